/*
 * Final onboarding step: the customer enters the SMS code, which is checked either through
 * Firebase phone sign-in or against the activation code stored on the customer. On success the
 * addresses are downloaded and RegistrationCompleteActivity is opened. Login customers go there
 * directly, while other registrations first send the customer to the server and continue only on
 * success. The static onSMSRecevied callback lets an SMS receiver fill in the code while this view
 * exists. A one-second Handler countdown keeps the resend link from acting until it reaches zero,
 * and the countdown is stopped once a valid code is accepted.
 */
package wizz.taxi.wizzcustomer.activity.registrationnew.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.AboutActivity;
import wizz.taxi.wizzcustomer.activity.registration.RegistrationCompleteActivity;
import wizz.taxi.wizzcustomer.activity.registrationnew.PhoneHelper;
import wizz.taxi.wizzcustomer.activity.registrationnew.RegistrationBaseFragment;
import wizz.taxi.wizzcustomer.activity.registrationnew.RegistrationMainActivity;
import wizz.taxi.wizzcustomer.api.calls.ServerCallRegistration;
import wizz.taxi.wizzcustomer.api.calls.addresses.ServerCallDownloadAddresses;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.broadcastreceiver.MySMSBroadcastReceiver;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.progressdialog.ProgressDialog;
import wizz.taxi.wizzcustomer.progressdialog.VerifyingCodeProgressDialog;
import wizz.taxi.wizzcustomer.util.StringUtils;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class RegistrationVerifyFragment extends RegistrationBaseFragment {

    /**
     * Static so the SMS broadcast receiver can reach the live fragment; assigned in onCreateView
     * and cleared in onDestroyView.
     */
    public static MySMSBroadcastReceiver.OnSMSRecevied onSMSRecevied;
    private EditText et_enter_registration_details;
    private TextView tv_resend_code;

    private static final String DEBUG_ACTIVATION_CODE = "181091";
    public static RegistrationVerifyFragment getInstance(){
        return new RegistrationVerifyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_verify, container ,false);

        et_enter_registration_details = view.findViewById(R.id.et_enter_registration_details);
        tv_resend_code = view.findViewById(R.id.tv_resend_code);
        CheckBox chk_register_terms = view.findViewById(R.id.chk_register_terms);
        TextView tv_register_terms = view.findViewById(R.id.tv_register_terms);
        TextView txt_registration_code_back = view.findViewById(R.id.txt_registration_phone_back);
        View ll_register_with_back_next = view.findViewById(R.id.ll_register_with_back_next);

        tv_register_terms.setOnClickListener(v -> onTermsConditionClick());
        tv_resend_code.setOnClickListener(v -> onResendCodeClicked());
        txt_registration_code_back.setOnClickListener(v -> ((RegistrationMainActivity)getActivity()).loadFragment(true, Customer.RegistrationStep.REG_PHONE));
        ll_register_with_back_next.setOnClickListener(v -> checkForValidCode());

        // When Firebase has already validated the number automatically and a code is stored, the
        // code is shown and editing is locked.
        if (getCustomer().getFirebaseCustomerValidatedAutomatically() && !StringUtils.isNullOrEmpty(getCustomer().getActivationCode())) {
            et_enter_registration_details.setText(getCustomer().getActivationCode());
            et_enter_registration_details.setEnabled(false);
        }

        onSMSRecevied = code -> {
            // Ignores incoming codes unless the customer's registration step is REG_VERIFY.
            if (getCustomer().getRegistrationStep() == Customer.RegistrationStep.REG_VERIFY) {
                et_enter_registration_details.setText(code);
                et_enter_registration_details.setEnabled(false);
            }
        };

        // Next validates the code and then hides the keyboard; every action is consumed.
        et_enter_registration_details.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                checkForValidCode();
                SystemUtils.hideKeyboard(getActivity());
            }
            return true;
        });

        if (getActivity() != null) {
            new Handler().postDelayed(() -> getActivity().runOnUiThread(() -> {
                SystemUtils.showKeyboardAndFocusView(getActivity(), et_enter_registration_details);

            }), 100);
        }


        // The countdown starts with each new view, so returning to this step restarts the
        // 60-second wait.
        startResendTimer();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set again when the view is made again; until then no SMS reaches a gone view.
        onSMSRecevied = null;
    }

    @Override
    public Spanned getDialogString() {
        // Spaces are stripped from the stored number only: "+44" and "7911 123456" display as "+44
        // 7911123456".
        return Html.fromHtml
                ("<b>Almost there!</b><br>Please enter the validation code we've sent you by SMS to <b>"+getCustomer().getNumberCode()+" "+getCustomer().getPhoneNumber().replaceAll(" ", "")+"</b>");
    }

    @Override
    public Drawable getBackGroundImageForBubble() {
        return getResources().getDrawable(R.drawable.graphic_onboarding_right);
    }

    @Override
    public Drawable getBackGroundImageForNumbers() {
        return getResources().getDrawable(R.drawable.graphic_onborading_stage3);
    }

    @Override
    public void onBackPressed() {
        ((RegistrationMainActivity)getActivity()).loadFragment(true, Customer.RegistrationStep.REG_PHONE);
    }


    /**
     * Seconds left before resend is allowed; 0 or less means the link is active. Shared between
     * the tick runnable and the click handler.
     */
    private int handlerTimeRemaining = RESEND_CODE_TIMEOUT_IN_SECONDS;
    /**
     * Created lazily, and set to null in onValidCodeEntered once a code is accepted.
     */
    private Handler resendCodeHandler;
    private final static int RESEND_CODE_TIMEOUT_IN_SECONDS = 60;
    private final static int ONE_SECOND = 1000; // in millis

    private void onTermsConditionClick() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    private void resetResendTimer() {
        // Disables the link before restarting, so it cannot be pressed during the new countdown.
        tv_resend_code.setEnabled(false);
        startResendTimer();
    }

    private void startResendTimer() {
        // Resets the count to 60 and posts the first tick one second later; each tick posts the
        // next one until the count reaches zero.
        handlerTimeRemaining = RESEND_CODE_TIMEOUT_IN_SECONDS;
        if (resendCodeHandler == null) {
            resendCodeHandler = new Handler();
        }
        resendCodeHandler.postDelayed(resendCodeRunnable, ONE_SECOND);
    }

    private void onResendCodeClicked() {
        // Clicks while the countdown is still running are ignored.
        if (handlerTimeRemaining <= 0) {
            handlerTimeRemaining = RESEND_CODE_TIMEOUT_IN_SECONDS;

            // Shows the full 60 right away, since the first tick only lands a second later and
            // shows 59.
            tv_resend_code.setText(getResources().getString(R.string.registration_resend_code_in_time, handlerTimeRemaining));

            resetResendTimer();
            // Calls PhoneHelper again, the same call the phone step makes after saving the number.
            PhoneHelper.getInstance().startPhoneHelper(getActivity());

        }
    }

    private Runnable resendCodeRunnable = new Runnable() {

        @Override
        public void run() {
            SystemUtils.runOnUiThread(getActivity(), () -> {
                // The decrement runs on the UI thread together with the text update. Starting from
                // 60, ticks show 59 down to 1; the 60th tick reaches 0, shows the resend text and
                // enables the link without posting again.
                handlerTimeRemaining--;
                if (handlerTimeRemaining <= 0) {
                    tv_resend_code.setText(getString(R.string.registration_resend_code));
                    tv_resend_code.setEnabled(true);
                } else {
                    tv_resend_code.setText(getString(R.string.registration_resend_code_in_time, handlerTimeRemaining));
                    resendCodeHandler.postDelayed(resendCodeRunnable, ONE_SECOND);
                }
            });

        }
    };

    private void onValidCodeEntered() {
        SystemUtils.hideKeyboard(getActivity());
        // Removes pending ticks so the countdown no longer updates the view after the code is
        // accepted.
        if (resendCodeHandler != null) {
            resendCodeHandler.removeCallbacks(resendCodeRunnable);
            resendCodeHandler = null;
            resendCodeRunnable = null;
        }

        // Login customers skip the registration call. Both paths download addresses, open the
        // completion screen and finish this activity.
        if (getCustomer().getRegistrationType() == Customer.RegistrationType.LOGIN) {
            ServerCallDownloadAddresses serverCallDownloadAddresses = new ServerCallDownloadAddresses();
            serverCallDownloadAddresses.downloadAddresses();

            Intent intent = new Intent(getActivity(), RegistrationCompleteActivity.class);
            startActivity(intent);
            getActivity().supportFinishAfterTransition();
        } else {
            // The registration payload is the customer held by the application instance.
            Customer customer = MyApplication.getInstance().getCustomer();
            ServerCallRegistration serverCallRegistration = new ServerCallRegistration();
            // Moving on to the completion screen waits for the server's success callback.
            serverCallRegistration.sendRegistration(getActivity(), customer, new ProgressDialog.OnServerCallCompleted() {
                @Override
                public void onSuccess() {
                    ServerCallDownloadAddresses serverCallDownloadAddresses = new ServerCallDownloadAddresses();
                    serverCallDownloadAddresses.downloadAddresses();

                    Intent intent = new Intent(getActivity(), RegistrationCompleteActivity.class);
                    startActivity(intent);
                    getActivity().supportFinishAfterTransition();
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }


    /**
     * Picks how to check the code. Empty input fails at once. When a Firebase SMS is pending, the
     * code is checked by Firebase sign-in unless the number was validated automatically. Otherwise
     * the code must equal the stored activation code.
     */
    private void checkForValidCode() {
        String code = et_enter_registration_details.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(code)) {
            et_enter_registration_details.setError(getString(R.string.enter_validation_code));
        } else if (getCustomer().getFirebaseSmsWaiting()) {
            if (!getCustomer().getFirebaseCustomerValidatedAutomatically()) {

                final VerifyingCodeProgressDialog verifyingCodeProgressDialog = new VerifyingCodeProgressDialog(getActivity());
                // Builds the credential from the verification id saved earlier on the customer
                // plus the typed code.
                PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(getCustomer().getFirebaseVerificationId(), code);
                // Passing the activity ties the listener to it, so the listener is removed when
                // that activity stops.
                FirebaseAuth.getInstance().signInWithCredential(phoneAuthCredential).addOnCompleteListener(getActivity(), task -> {
                    if (task.isSuccessful() == false) {
                        setErrorOnFailedCode();
                        // The progress dialog's onSuccess is called on both outcomes.
                        verifyingCodeProgressDialog.onSuccess();
                        boolean isInvalidCredentialsException = task.getException() instanceof FirebaseAuthInvalidCredentialsException;// The verification code entered was invalid
                    } else {
                        onValidCodeEntered();
                        verifyingCodeProgressDialog.onSuccess();
                    }
                });

            } else {
                // Firebase already verified the number, so the entered code is accepted without a
                // further check.
                onValidCodeEntered();
            }
        } else if (isValidCode()) {
            onValidCodeEntered();
        } else {
            setErrorOnFailedCode();
        }
    }

    private void setErrorOnFailedCode() {
        // Reopens the keyboard so the user can type the code again.
        SystemUtils.showKeyboard(getActivity()); // Show keyboard after invalid code is entered
        et_enter_registration_details.setError(getActivity().getString(R.string.you_have_entered_an_invalid_code));
    }

    private boolean isDebugCode() {
        return DEBUG_ACTIVATION_CODE.equals(et_enter_registration_details.getText().toString().trim());
    }

    /**
     * Exact match against the trimmed input; used when no Firebase SMS is pending.
     */
    private boolean isValidCode() {
        return getCustomer().getActivationCode().equals(et_enter_registration_details.getText().toString().trim());
    }


}
