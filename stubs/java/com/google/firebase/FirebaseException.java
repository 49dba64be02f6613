package com.google.firebase;

/**
 * Stand-in for Firebase's FirebaseException (firebase-common), because Google's Firebase services
 * can't be had here: a failure reported by a Firebase service.
 */
public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
