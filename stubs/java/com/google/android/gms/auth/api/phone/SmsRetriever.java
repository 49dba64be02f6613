package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * Stand-in for Play services' SmsRetriever (play-services-auth-api-phone), because the Play
 * services SMS Retriever can't be had here. A retrieved SMS reaches the app as Android's broadcast
 * SMS_RETRIEVED_ACTION with a Status under EXTRA_STATUS and the message text under
 * EXTRA_SMS_MESSAGE, the same way the real service sends it.
 */
public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
