/*
 * First onboarding step: collects the customer's full name and splits it into a first and a last
 * name on the shared customer object. It then tells the registration activity to load the phone
 * step. The field is prefilled from the stored full name. The keyboard Next action and the next
 * button both run the same validation, and if it fails the user stays here with a field error. The
 * bubble text and the two step graphics reach the base fragment through the overridden getters.
 */
package wizz.taxi.wizzcustomer.activity.registrationnew.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.registrationnew.RegistrationBaseFragment;
import wizz.taxi.wizzcustomer.activity.registrationnew.RegistrationMainActivity;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class RegistrationNameFragment extends RegistrationBaseFragment {

    private EditText et_enter_registration_details;

    public static RegistrationNameFragment getInstance() {
        return new RegistrationNameFragment();
    }

    @Override
    public Spanned getDialogString() {
        return Html.fromHtml("<b>Hi!</b> <br> </br> Let's get you on your way.<br> </br><br> </br>What's your full name?");
    }

    @Override
    public Drawable getBackGroundImageForBubble() {
        return getResources().getDrawable(R.drawable.graphic_onboarding_left);
    }

    @Override
    public Drawable getBackGroundImageForNumbers() {
        return getResources().getDrawable(R.drawable.graphic_onborading_stage1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_name, container, false);

        et_enter_registration_details = view.findViewById(R.id.et_enter_registration_details);
        // Prefills from the customer held by the base fragment, so coming back from the phone step
        // shows the name entered earlier.
        et_enter_registration_details.setText(getCustomer().getFullName());
        TextView buttonNextName = view.findViewById(R.id.buttonNextName);
        // Returns true for every action, so the editor event is always consumed here; only Next
        // starts validation.
        et_enter_registration_details.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                processName();
            }
            return true;
        });
        buttonNextName.setOnClickListener(view1 -> {
            processName();
        });

        if (getActivity() != null) {
            // Opens the keyboard after 100 ms. The activity is checked again inside the callback
            // because the fragment may have been detached during the delay.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (getActivity() != null) {
                    SystemUtils.showKeyboardAndFocusView(getActivity(), et_enter_registration_details);

                }
            }, 100);
        }

        return view;
    }

    private void processName() {
        String fullName = et_enter_registration_details.getText().toString().trim();
        if (isValidName(fullName)) {
            // The limit of 2 keeps everything after the first run of whitespace as the last name:
            // "Mary Ann  Smith" gives "Mary" and "Ann  Smith". isValidName has already made sure
            // there are two words, so index 1 exists.
            String[] splitName = fullName.split("\\s+", 2);
            Customer customer = getCustomer();
            customer.setFirstName(splitName[0]);
            customer.setLastName(splitName[1]);
            updateCustomer(customer);
            ((RegistrationMainActivity) getActivity()).loadFragment(true, Customer.RegistrationStep.REG_PHONE);
        } else {
            et_enter_registration_details.setError(getResources().getString(R.string.errorEnterFirstAndLast));
        }
    }

    /**
     * Needs at least two whitespace-separated words. The input is already trimmed, so no empty
     * leading token is counted: "Cher" fails and "Jean Paul" passes. An empty string splits to one
     * element and fails as well.
     */
    private boolean isValidName(String fullName) {
        return !fullName.isEmpty() && fullName.split("\\s+").length > 1;
    }

    /**
     * Left empty, so back does nothing on the first step; the phone and verify steps go back one
     * step instead.
     */
    @Override
    public void onBackPressed() {
    }
}
