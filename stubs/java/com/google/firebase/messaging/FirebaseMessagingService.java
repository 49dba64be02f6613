package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService (firebase-messaging), because Google's push
 * service can't be had here. It is an Android Service; a push reaches the app the way Android
 * hands it in: the service is created and given a RemoteMessage through onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called with a new push token for this install.
     */
    public void onNewToken(String token) {
    }

    /**
     * Called with each push message.
     */
    public void onMessageReceived(RemoteMessage message) {
    }
}
