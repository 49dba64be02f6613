package wizz.taxi.wizzcustomer.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wizz.taxi.wizzcustomer.activity.registrationnew.fragment.RegistrationVerifyFragment;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;

/**
 * Receives the SMS that the SMS Retriever started by PhoneHelper picked up for this app, takes the
 * activation code out of it and hands it to the verify screen, if one is listening.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    public interface OnSMSRecevied {
        void onSMS(String code);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        // A timeout carries no message.
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        String code = getCode((String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE));
        if (code != null && RegistrationVerifyFragment.onSMSRecevied != null) {
            RegistrationVerifyFragment.onSMSRecevied.onSMS(code);
        }
    }

    /**
     * The code is the first standalone run of exactly auth-code-length digits, for example "4821"
     * in "Your code is 4821 FA+9qCX9VSu". Returns null when the message has none.
     */
    private String getCode(String message) {
        if (message == null) {
            return null;
        }
        int length = AppConfigInstance.getInstance().getAppConfig().getOptions().getAuthCodeLength();
        Matcher matcher = Pattern.compile("\\b\\d{" + length + "}\\b").matcher(message);
        return matcher.find() ? matcher.group() : null;
    }
}
