package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid), because Google's push service can't
 * be had here. The token is a random UUID made once per install and kept in the app's own
 * SharedPreferences file below, so it stays the same until the app's data is cleared.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences preferences = currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_TOKEN, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_TOKEN, stored).apply();
        }
        String token = stored;
        return Tasks.forResult(() -> token);
    }

    /**
     * Firebase finds the app's context by itself (its init provider); this stand-in asks Android's
     * ActivityThread for the running Application.
     */
    private static Application currentApplication() {
        Application application;
        try {
            application = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot find the running application", e);
        }
        if (application == null) {
            throw new IllegalStateException("FirebaseInstanceId needs a running application");
        }
        return application;
    }
}
