package com.google.firebase.auth;

/**
 * Stand-in for Firebase's PhoneAuthCredential (firebase-auth), because Google's sign-in service
 * can't be had here: a verification id with the SMS code the user entered.
 */
public class PhoneAuthCredential extends AuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
