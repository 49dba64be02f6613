/*
 * Verifies the customer's activation code with the server and, on success, fills in the customer
 * as a login or a registration and rebuilds the personal profile. sendActivationCodeRequest stores
 * the dialog in a field and gives it the completion callback before posting, so the reply handlers
 * can reach it; they push dialog updates onto the UI thread. The reply's "has_account" flag picks
 * completeLogin, which copies the names, email, id and verification code, or completeRegistration,
 * which only sets the type. Any exception while handling the reply turns into a dialog failure.
 */
package wizz.taxi.wizzcustomer.api.calls;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.customer.ProfileManager;
import wizz.taxi.wizzcustomer.progressdialog.ActivationCodeProgressDialog;
import wizz.taxi.wizzcustomer.progressdialog.ProgressDialog;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.util.AppSignatureHelper;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class ServerCallActivationCode extends ServerCall {
	private static final String URL = "customer/appcustomer/verify";
	private static final String ACTIVATION_CODE = "activationCode";
	private static final String HAS_ACCOUNT = "has_account";
	private static final String APP_SIGNATURE = "appSignature";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_SEND_SMS = "sendSMS";
	/**
	 * Set by each sendActivationCodeRequest and read by the reply handlers, so they use whichever
	 * dialog was set last on this instance.
	 */
	private ActivationCodeProgressDialog activationDialog;

	public void sendActivationCodeRequest(final Activity activity, final ActivationCodeProgressDialog activationCodeProgressDialog, final Customer customer, ProgressDialog.OnServerCallCompleted onCompleted) {
		this.activationDialog = activationCodeProgressDialog;
		activationDialog.setOnCompleted(onCompleted);
		sendPostCall(ServerCallActivationCode.class, getRequestMap(activity, customer), (isSuccess, responseCode, callResult) -> {
			if (isSuccess) {
				onSuccess(activity, customer, callResult);
			} else {
				showFailure(activity);
			}
		});
	}

	private HashMap<String, String> getRequestMap(Activity activity, Customer customer) {
		HashMap<String, String> map = new HashMap<>();
		// sendSMS is "false" while the customer is already waiting for a Firebase SMS, and "true"
		// otherwise.
		map.put(KEY_SEND_SMS, customer.getFirebaseSmsWaiting() ? "false" : "true");
		map.put(KEY_PHONE, customer.getFormattedPhoneNumber());
		// Only the first app signature is sent; get(0) throws on an empty list before any request
		// goes out.
		map.put(APP_SIGNATURE, new AppSignatureHelper(activity).getAppSignatures().get(0));
		map.put(ACTIVATION_CODE, String.valueOf(customer.getActivationCode()));
		return map;
	}

	private void onSuccess(final Activity activity, final Customer inputCustomer, String callResult) {
		try {
			final JSONObject response = new JSONObject(callResult);
			if (response.getBoolean(HAS_ACCOUNT)) {
				completeLogin(inputCustomer, response);
			} else {
				completeRegistration(inputCustomer);
			}

			//The following code prepares the customer's profiles
			Profile newProfile = new Profile();
			newProfile.setActive(true);
			newProfile.setName(inputCustomer.getFirstName() + " " + inputCustomer.getLastName());
			newProfile.setBusiness(false);
			newProfile.setEmail(inputCustomer.getEmail());
			// The profile is given to the application's customer here, while the selected profile
			// below is set on inputCustomer, which then replaces the application's customer in
			// updateCustomer.
			MyApplication.getInstance().getCustomer().getProfileManager().updatePersonalProfile(newProfile);
			AppSharedPreferences sharedPreferences = new AppSharedPreferences(activity);
			// The stored "ProfileArrayList" value is removed before addProfile writes newProfile.
			sharedPreferences.removeSingleValue("ProfileArrayList");
			sharedPreferences.addProfile(newProfile);
			ProfileManager profileManager = inputCustomer.getProfileManager();
			profileManager.setSelectedProfile(newProfile);
			inputCustomer.setProfileManager(profileManager);

            MyApplication.getInstance().updateCustomer(inputCustomer);
            SystemUtils.runOnUiThread(activity, () -> activationDialog.onSuccess());
        } catch (Exception e) {
			e.printStackTrace();
			showFailure(activity);
		}
	}

	/**
	 * Any missing field in the reply throws JSONException here, which onSuccess turns into a
	 * dialog failure.
	 */
	private void completeLogin(Customer currentCustomer, JSONObject response) throws JSONException {
		processCustomerDetails(currentCustomer, response);
	}

	private void processCustomerDetails(Customer currentCustomer, JSONObject response) throws JSONException {
		currentCustomer.setRegistrationType(Customer.RegistrationType.LOGIN);
		currentCustomer.setActivationCode(response.getString("verification_code"));
		currentCustomer.setFirstName(response.getString("first_name"));
		currentCustomer.setLastName(response.getString("last_name"));
		currentCustomer.setEmail(response.getString("email"));
		currentCustomer.setId(response.getLong("customer_id"));
	}

	/**
	 * Only the registration type changes; the names and email stay as they were on the customer
	 * passed in.
	 */
	private void completeRegistration(Customer currentCustomer) {
		currentCustomer.setRegistrationType(Customer.RegistrationType.REGISTRATION);
	}

	private void showFailure(final Activity activity) {
		SystemUtils.runOnUiThread(activity, () -> activationDialog.onFailure());
	}

	@Override
	public String getSubUrl() {
		return URL;
	}
}
