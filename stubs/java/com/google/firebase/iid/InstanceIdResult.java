package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult (firebase-iid), because Google's push service can't be
 * had here: the app's push token.
 */
public interface InstanceIdResult {

    String getToken();
}
