/*
 * Second onboarding step: takes a mobile number and a dialling country and validates the number.
 * It stores the number on the shared customer as a region code, a dial prefix and the remaining
 * digits, then starts PhoneHelper. The country list comes from CountryHelper and fills a spinner
 * whose selection listener keeps currentCountrySelected in step. That field is the region used for
 * both validation and parsing. Values already stored on the customer override the detected country
 * and the spinner text, so coming back to this step shows what was entered. Back, from the back
 * text or the system back key, reloads the name step.
 */
package wizz.taxi.wizzcustomer.activity.registrationnew.fragment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.ArrayList;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.registrationnew.PhoneHelper;
import wizz.taxi.wizzcustomer.activity.registrationnew.RegistrationBaseFragment;
import wizz.taxi.wizzcustomer.activity.registrationnew.RegistrationMainActivity;
import wizz.taxi.wizzcustomer.adapter.MyCountryAdapter;
import wizz.taxi.wizzcustomer.pojo.country.Country;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.util.CountryHelper;
import wizz.taxi.wizzcustomer.util.PhoneNumberHelper;
import wizz.taxi.wizzcustomer.util.StringUtils;
import wizz.taxi.wizzcustomer.util.SystemUtils;
import wizz.taxi.wizzcustomer.view.materialspinner.MaterialSpinner;

public class RegistrationPhoneFragment extends RegistrationBaseFragment {

    private MaterialSpinner spinner_country_code;
    private EditText et_enter_registration_details;
    /**
     * Filled in onCreateView. The spinner adapter is built from this list, and its first entry
     * gives the fallback dial code when no current country is found.
     */
    private ArrayList<Country> countryArrayList = new ArrayList<>();
    /**
     * Region whose code drives validation and parsing in onNextClickPhone. It is changed by the
     * spinner listener or by the customer's stored country code.
     */
    private Country currentCountrySelected = null;

    public static RegistrationPhoneFragment getInstance(){
        return new RegistrationPhoneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_registration_phone, container,false);

        spinner_country_code = view.findViewById(R.id.spinner_country_code);
        et_enter_registration_details = view.findViewById(R.id.et_enter_registration_details);

        // Prefills the stored number in national format, which leaves out the country calling code
        // that the spinner shows.
        et_enter_registration_details.setText(getCustomer().getFullPhoneNumber(true, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
        CountryHelper countryHelper = new CountryHelper();
        countryArrayList = countryHelper.getListOfCountries(getActivity());
        currentCountrySelected = countryHelper.getCurrentCountry(countryArrayList);
        // Runs after the current country is chosen, because it reads currentCountrySelected to
        // pick the spinner's first dial code.
        setUpSpinner();

        // A country code already saved on the customer replaces the detected country. This runs
        // after setUpSpinner, so the spinner text is corrected separately below from the stored
        // dial prefix.
        if(!getCustomer().getNumberCountryCode().equalsIgnoreCase("")){
            currentCountrySelected = countryHelper.getUsersCountry(getCustomer().getNumberCountryCode(), countryArrayList);
        }

        TextView backTextView = view.findViewById(R.id.txt_registration_phone_back);
        View nextView = view.findViewById(R.id.ll_register_with_back_next);
        nextView.setOnClickListener(v -> onNextClickPhone());
        backTextView.setOnClickListener(v -> ((RegistrationMainActivity)getActivity()).loadFragment(true, Customer.RegistrationStep.REG_NAME));

        String numberCode =  getCustomer().getNumberCode();
        if(!numberCode.equalsIgnoreCase("")){
            spinner_country_code.setText(numberCode);
        }

        // Focuses the field and opens the keyboard 100 ms after the view is created.
        new Handler().postDelayed(() -> getActivity().runOnUiThread(() -> {
            SystemUtils.showKeyboardAndFocusView(getActivity(), et_enter_registration_details);
        }), 100);
        // Consumes every editor action; only Next submits the number.
        et_enter_registration_details.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                onNextClickPhone();
            }
            return true;
        });
        return view;
    }

    private void showErrorMessageEmpty() {
        et_enter_registration_details.setError(getString(R.string.registration_empty_phone));
    }

    private void showErrorMessage()
    {
        et_enter_registration_details.setError(getString(R.string.registration_invalid_phone));
    }

    /**
     * Empty input gets its own message. Otherwise the number must pass PhoneNumberHelper for the
     * selected country before libphonenumber parses it again to split it.
     */
    private void onNextClickPhone() {
        String phoneString = et_enter_registration_details.getText().toString();
        if(StringUtils.isNullOrEmpty(phoneString))
        {
           showErrorMessageEmpty();
        } else {
            if (new PhoneNumberHelper().isValidMobileNumber(phoneString, currentCountrySelected)) {
                et_enter_registration_details.setError(null);
                String [] numberParts;
                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                PhoneNumber numberProto;
                try {
                    // Parsing with the selected region lets a national number without a plus sign
                    // be read. INTERNATIONAL format puts the calling code first, followed by a
                    // space, e.g. "+44 7911 123456".
                    numberProto = phoneNumberUtil.parse(phoneString, currentCountrySelected.getCode());
                    String extractedPhoneNumberInIntervalFormat = phoneNumberUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    // Splitting at the first space only gives "+44" and "7911 123456"; the second
                    // part keeps its inner spaces.
                    numberParts = extractedPhoneNumberInIntervalFormat.split(" ", 2);
                } catch (NumberParseException e) {
                    // A parse failure is reported as an invalid number, and the customer is left
                    // unchanged.
                    e.printStackTrace();
                    showErrorMessage();
                    return;
                }

                Customer customer = getCustomer();
                // The region code, the dial prefix and the rest are stored separately; the verify
                // step's bubble text later joins the prefix and the number.
                customer.setNumberCountryCode(currentCountrySelected.getCode());
                customer.setNumberCode(numberParts[0]);
                customer.setPhoneNumber(numberParts[1]);
                updateCustomer(customer);
                // Called only after the customer holds the new number.
                PhoneHelper.getInstance().startPhoneHelper(getActivity());

            } else {
                showErrorMessage();
            }
        }
    }

    private void setUpSpinner() {
        // Keep the scrollbar of the country list visible
        spinner_country_code.getPopupWindow().getContentView().setScrollbarFadingEnabled(false);
        spinner_country_code.setAdapter(new MyCountryAdapter(getActivity(), spinner_country_code, countryArrayList));
        spinner_country_code.setGravity(Gravity.CENTER_HORIZONTAL);
        // Keeps the selected country and the bold dial code shown in the spinner in step.
        spinner_country_code.setOnItemSelectedListener((view, position, id, item) -> {
            currentCountrySelected = (Country) item;
            view.setText(StringUtils.getBoldText(((Country) item).getDialCode()));
        });
        // With an empty or null list the spinner text is left unchanged; otherwise the first
        // country is the fallback when no current country was found.
        if(countryArrayList!=null&&countryArrayList.size()>0) {
            String countryCodeString = countryArrayList.get(0).getDialCode();
            if(currentCountrySelected!=null)
            {
                countryCodeString = currentCountrySelected.getDialCode();
            }
            spinner_country_code.setText(StringUtils.getBoldText(countryCodeString));
        }
        // Hides the keyboard when the spinner is touched; returning false lets the spinner still
        // handle the touch and open its list.
        spinner_country_code.setOnTouchListener((v, event) -> {
            SystemUtils.hideKeyboard(getActivity());
            return false;
        });

    }

    @Override
    public Spanned getDialogString() {
        String mobilelabel = getResources().getString(R.string.registraion_phone_label_first);
        SpannableStringBuilder spannableStringMobile =new SpannableStringBuilder(mobilelabel);
        // Bolds the first six characters of the label and sizes the rest from the
        // txt_registration_label dimension. The label string therefore needs at least six
        // characters for these span bounds.
        spannableStringMobile.setSpan(
                new android.text.style.StyleSpan(Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringMobile.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.txt_registration_label)), 6, mobilelabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringMobile;
    }

    @Override
    public Drawable getBackGroundImageForBubble() {
        return getResources().getDrawable(R.drawable.graphic_onboarding_centre);
    }

    @Override
    public Drawable getBackGroundImageForNumbers() {
        return getResources().getDrawable(R.drawable.graphic_onborading_stage2);
    }
    /**
     * Same target as the back text: the name step.
     */
    @Override
    public void onBackPressed() {
        ((RegistrationMainActivity)getActivity()).loadFragment(true, Customer.RegistrationStep.REG_NAME);
    }
}
