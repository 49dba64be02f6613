package com.google.firebase.auth;

/**
 * Stand-in for Firebase's AuthCredential (firebase-auth), because Google's sign-in service can't
 * be had here: what FirebaseAuth.signInWithCredential takes.
 */
public abstract class AuthCredential {

    AuthCredential() {
    }
}
