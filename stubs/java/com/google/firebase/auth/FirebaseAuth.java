package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase's FirebaseAuth (firebase-auth), because Google's sign-in service can't be
 * had here and is not rebuilt. This PhoneAuthProvider never sends a code, so no verification id
 * is ever issued, and every credential is refused as invalid.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String id = credential instanceof PhoneAuthCredential ? ((PhoneAuthCredential) credential).getVerificationId() : null;
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                "Verification id " + id + " was not issued by this sign-in service, which issues none"));
    }
}
