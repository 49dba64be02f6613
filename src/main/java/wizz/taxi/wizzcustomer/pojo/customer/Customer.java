/*
 * Holds one taxi customer's serializable state: name, contact details, phone region, sign-up
 * progress, phone-verification data, saved card tokens and a ProfileManager that owns the payment
 * profiles. The constructor fills every field with a default and draws a fresh numeric activation
 * code, with its length read from the app config singleton. That config must already be loaded
 * when a Customer is built. Phone getters rebuild formatted numbers from phoneNumber and
 * numberCountryCode on each call, and payment changes go through the ProfileManager.
 */
package wizz.taxi.wizzcustomer.pojo.customer;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.talrono.judokit.android.api.model.response.CardToken;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.location.MyLatLng;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.util.StringUtils;

public class Customer implements Serializable {

    private long id;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String email;
    private String numberCode;
    /**
     * Passed as the default region to PhoneNumberUtil.parse, so a number stored without a leading
     * plus is read as a number in this region.
     */
    private String numberCountryCode;
    /**
     * Filled by the constructor with a code of authCodeLength digits, so each new Customer carries
     * its own code unless setActivationCode replaces it.
     */
    private String activationCode;

    private int registrationType;
    private int registrationStep;

    private int tipPercentage;
    private String pubNubAuthKey;
    private Boolean feedbackNeverShowAgain;
    private String firebaseVerificationId;
    private PhoneAuthProvider.ForceResendingToken firebaseToken;
    private Boolean firebaseSmsWaiting;
    private Boolean firebaseCustomerValidatedAutomatically;
    private String firebaseKey;
    /**
     * Assigned here and again by the constructor through setCards, so a new Customer starts with
     * an empty list.
     */
    private List<CardToken> cards = new ArrayList<>();

    private ProfileManager profileManager;
    private MyLatLng myLatLng;


    public Customer() {

        setId(0);
        setFirstName("");
        setLastName("");
        setPhoneNumber("");
        setEmail("");
        setNumberCode("");
        setNumberCountryCode("");
        setLatLng(new MyLatLng(0, 0));

        // Reads authCodeLength through AppConfigInstance at construction time. Building a Customer
        // before the app config has options therefore fails here.
        setActivationCode(generateRandomNumber(AppConfigInstance
                .getInstance()
                .getAppConfig()
                .getOptions()
                .getAuthCodeLength()));

        setRegistrationType(RegistrationType.NONE);
        // Sign-up begins at the name step rather than REG_PHONE, and no login method is recorded
        // yet (NONE).
        setRegistrationStep(RegistrationStep.REG_NAME);
        setProfileManager(new ProfileManager());
        setTipPercentage();
        setPubNubAuthKey();
        this.feedbackNeverShowAgain = false;

        setFirebaseVerificationId(null);
        setFirebaseToken(null);
        setFirebaseSmsWaiting(false);
        setFirebaseCustomerValidatedAutomatically(false);
        setCards(new ArrayList<>());

    }

    // Random number with the given count of digits, or 0 when the count is below 1.
    private String generateRandomNumber(int charLength) {
        // The bound is 9·10^(n-1) − 1 and the offset is 10^(n-1). For n = 4, nextInt(8999) gives
        // 0..8998, and adding 1000 yields 1000..9998, so the leading digit is never zero. For n =
        // 1 the result is 1..8.
        return String.valueOf(charLength < 1 ? 0 : new SecureRandom()
                .nextInt((9 * (int) Math.pow(10, charLength - 1)) - 1)
                + (int) Math.pow(10, charLength - 1));
    }

    /**
     * Source-only marker for the int step codes. setRegistrationStep is annotated with it so lint
     * can flag other ints, though any int still compiles and is stored.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RegistrationStep {
        int
                REG_PHONE = 1,
                REG_VERIFY = 2,
                REG_NAME = 3,
                REG_COMPLETE = 4,
                REG_NONE = 5;
    }

    /**
     * Source-only marker for how the customer signed in. It constrains setRegistrationType in the
     * same lint-only way.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RegistrationType {
        int
                NONE = 0,
                REGISTRATION = 1,
                LOGIN = 2,
                FACEBOOK = 3,
                GOOGLE = 4;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFullName() {
        // Returns "" whenever the first name is null or empty, even if a last name is set.
        // Otherwise both parts are joined with one space, so "Ann" with last name "" gives "Ann ".
        if (StringUtils.isNullOrEmpty(getFirstName()))
            return "";

        return getFirstName() + " " + getLastName();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullPhoneNumber(boolean removeSpaces, PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {

            // Parses with numberCountryCode as the region. A parse failure falls through to the
            // catch, and the method returns "".
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(getPhoneNumber(), getNumberCountryCode());
            String tel = phoneUtil.format(phoneNumber, phoneNumberFormat);

            // Only plain spaces are removed, so other separators the chosen format emits remain.
            // INTERNATIONAL output such as "+44 20 …" becomes "+4420…".
            if (removeSpaces)
                tel = tel.replaceAll(" ", "");

            return tel;

        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getFormattedPhoneNumber() {

        try {

            Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(getPhoneNumber(), getNumberCountryCode());
            // E164 output has no spaces and always begins with '+' and the country code.
            return PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);

        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        // Lowercases on every read and leaves the stored value unchanged. The constructor stores
        // "", so a fresh customer returns "".
        return (email.toLowerCase());
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNumberCode() {
        return numberCode;
    }

    public void setNumberCode(String numberCode) {
        this.numberCode = numberCode;
    }

    public String getNumberCountryCode() {
        return numberCountryCode;
    }

    public void setNumberCountryCode(String numberCountryCode) {
        this.numberCountryCode = numberCountryCode;
    }

    public MyLatLng getLatLng() {
        return myLatLng;
    }

    public void setLatLng(MyLatLng myLatLng) {
        this.myLatLng = myLatLng;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public int getRegistrationType() {
        return registrationType;
    }

    public void setRegistrationType(@RegistrationType int loginType) {
        this.registrationType = loginType;
    }

    public int getRegistrationStep() {
        return registrationStep;
    }

    public void setRegistrationStep(@RegistrationStep int registrationStep) {
        this.registrationStep = registrationStep;
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    public void setProfileManager(ProfileManager profileManager) {
        this.profileManager = profileManager;
    }

    /**
     * Appends through ProfileManager.addPaymentMethod rather than replacing an entry, so calling
     * it twice with the same method stores it twice.
     */
    public void updatePaymentMethods(PaymentMethod paymentMethod) {
        profileManager.addPaymentMethod(paymentMethod);
    }


    public int getTipPercentage() {
        return tipPercentage;
    }

    /**
     * Private and called only from the constructor, so within this class tipPercentage is always
     * 0.
     */
    private void setTipPercentage() {
        this.tipPercentage = 0;
    }

    public String getPubNubAuthKey() {
        return pubNubAuthKey;
    }

    /**
     * Private and called only from the constructor, so within this class the key stays null.
     */
    private void setPubNubAuthKey() { this.pubNubAuthKey = null; }

    public String getFirebaseVerificationId() {
        return firebaseVerificationId;
    }

    public void setFirebaseVerificationId(String verificationId) {
        this.firebaseVerificationId = verificationId;
    }

    public PhoneAuthProvider.ForceResendingToken getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(PhoneAuthProvider.ForceResendingToken token) {
        this.firebaseToken = token;
    }

    public Boolean getFirebaseSmsWaiting() {
        return firebaseSmsWaiting;
    }

    public void setFirebaseSmsWaiting(Boolean waiting) {
        this.firebaseSmsWaiting = waiting;
    }

    public Boolean getFirebaseCustomerValidatedAutomatically() {
        return firebaseCustomerValidatedAutomatically;
    }

    public void setFirebaseCustomerValidatedAutomatically(Boolean firebaseCustomerValidatedAutomatically) {
        this.firebaseCustomerValidatedAutomatically = firebaseCustomerValidatedAutomatically;
    }

    public Boolean getFeedbackNeverShowAgain(){ return this.feedbackNeverShowAgain; }

    public void setFeedbackNeverShowAgain(Boolean value){ this.feedbackNeverShowAgain = value; }

    /**
     * Has no setter in this class. FirebasePojoInstance.init reads it as a fallback token when
     * shared preferences hold none.
     */
    @Deprecated
    public String getFirebaseKey() { return firebaseKey; }

    /**
     * Returns the live list, so a caller's additions or removals change this customer's cards
     * directly.
     */
    public List<CardToken> getCards(){
        return this.cards;
    }

    public void addCard(CardToken cardToken){
        this.cards.add(cardToken);
    }

    /**
     * Private, so the card list can only be replaced during construction. Later changes go through
     * addCard or the list returned by getCards.
     */
    private void setCards(List<CardToken> cards) {
        this.cards = cards;
    }
}
