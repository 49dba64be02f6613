package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Stand-in for Firebase's FirebaseAuthInvalidCredentialsException (firebase-auth), because
 * Google's sign-in service can't be had here: a credential the sign-in service does not accept.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
