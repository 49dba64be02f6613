package com.google.firebase.auth;

/**
 * Stand-in for Firebase's AuthResult (firebase-auth), because Google's sign-in service can't be
 * had here. No sign-in succeeds here, so the app never reads one.
 */
public interface AuthResult {
}
