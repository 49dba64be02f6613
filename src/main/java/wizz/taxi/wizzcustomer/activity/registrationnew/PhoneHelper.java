/*
 * Runs phone-number verification for registration through Firebase phone auth, then requests an
 * activation code from the server. startPhoneHelper creates a progress dialog and starts
 * verification. Whichever Firebase callback fires writes its result onto the shared customer from
 * MyApplication, persists it and calls makeServerCall. A successful server call moves the host
 * RegistrationMainActivity to the verify step; the helper itself keeps no state beyond its single
 * instance.
 */
package wizz.taxi.wizzcustomer.activity.registrationnew;

import android.app.Activity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

import wizz.taxi.wizzcustomer.activity.registrationnew.fragment.RegistrationVerifyFragment;
import wizz.taxi.wizzcustomer.api.calls.ServerCallActivationCode;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.progressdialog.ActivationCodeProgressDialog;
import wizz.taxi.wizzcustomer.progressdialog.ProgressDialog;

public class PhoneHelper
{
// ------------------------------ FIELDS ------------------------------

    private static PhoneHelper phoneHelper; // singleton instance

// --------------------- GETTER & SETTER METHODS ---------------------

    public static PhoneHelper getInstance()
    {
        if (phoneHelper == null) phoneHelper = new PhoneHelper();
        return phoneHelper;
    }

// -------------------------- OTHER METHODS --------------------------

    /**
     * Start making the phone registration
     */
    public void startPhoneHelper(final Activity activity)
    {
        // One dialog is created per start and shared by the server call from every callback.
        ActivationCodeProgressDialog activationCodeProgressDialog = new ActivationCodeProgressDialog(activity);
        sendSmsViaFirebase(activity, activationCodeProgressDialog);
    }

    /**
     * Server call.
     */
    private void makeServerCall(final Activity activity, final ActivationCodeProgressDialog progressDialog)
    {
        new ServerCallActivationCode().sendActivationCodeRequest(activity, progressDialog, MyApplication.getInstance().getCustomer(), new ProgressDialog.OnServerCallCompleted()
        {
            @Override
            public void onSuccess()
            {
                ((RegistrationMainActivity) activity).loadFragment(true, Customer.RegistrationStep.REG_VERIFY);
            }

            @Override
            public void onFailure()
            {
            }
        });
    }

    private void sendSmsViaFirebase(final Activity activity, final ActivationCodeProgressDialog activationCodeProgressDialog)
    {
        // Every callback except the timeout ends in a server call, so the activation code is
        // requested whether Firebase verifies, fails or only sends the SMS.
        PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks()
        {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential)
            {
                Customer customer = MyApplication.getInstance().getCustomer();
                // Marks the customer as validated without user input and stores the SMS code
                // Firebase read, so the customer passed to the server call below holds it.
                customer.setFirebaseCustomerValidatedAutomatically(true);
                customer.setActivationCode(credential.getSmsCode());
                MyApplication.getInstance().updateCustomer(customer);
                makeServerCall(activity, activationCodeProgressDialog);

                // The static listener may be null when no verify screen has set it, so the code is
                // forwarded only if one exists.
                if (RegistrationVerifyFragment.onSMSRecevied != null)
                    RegistrationVerifyFragment.onSMSRecevied.onSMS(credential.getSmsCode());
            }

            @Override
            public void onVerificationFailed(FirebaseException e)
            {
                Customer customer = MyApplication.getInstance().getCustomer();
                customer.setFirebaseSmsWaiting(false);
                MyApplication.getInstance().updateCustomer(customer);
                makeServerCall(activity, activationCodeProgressDialog); // we tried, but failed.

                // Starts the Play services SMS Retriever after the failure; both of its result
                // listeners are empty, so its outcome is not acted on here.
                Task<Void> task = SmsRetriever.getClient(activity).startSmsRetriever();
                task.addOnSuccessListener(aVoid -> {
                });
                task.addOnFailureListener(e1 -> {
                });
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token)
            {
                Customer customer = MyApplication.getInstance().getCustomer();
                // The verification ID and resend token are kept on the customer; the stored token
                // decides which request the check at the end of this method makes on the next
                // start.
                customer.setFirebaseVerificationId(verificationId);
                customer.setFirebaseToken(token);
                customer.setFirebaseSmsWaiting(true);
                MyApplication.getInstance().updateCustomer(customer);
                makeServerCall(activity, activationCodeProgressDialog);
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(final String s)
            {

            }
        };
        // With a stored resend token the token is passed so Firebase resends to the same number;
        // without one a fresh request is made. Both wait up to 30 seconds for automatic SMS
        // retrieval.
        if (MyApplication.getInstance().getCustomer().getFirebaseToken() != null)
            PhoneAuthProvider.getInstance().verifyPhoneNumber(MyApplication.getInstance().getCustomer().getFormattedPhoneNumber(),
                                                              30,
                                                              TimeUnit.SECONDS,
                                                              activity,
                                                              mCallbacks,
                                                              MyApplication.getInstance().getCustomer().getFirebaseToken());
        else PhoneAuthProvider.getInstance().verifyPhoneNumber(MyApplication.getInstance().getCustomer().getFormattedPhoneNumber(),
                                                               30,
                                                               TimeUnit.SECONDS,
                                                               activity,
                                                               mCallbacks);
    }
}
