/*
 * Registers a new customer and, when the server returns a non-zero customer ID, completes the
 * local customer and creates its personal profile. sendRegistration builds a
 * RegistrationProgressDialog and posts the phone, email, names, device type, registration type and
 * activation code. On a good reply, the ID and REG_COMPLETE are written to the application's
 * current customer, the profile is saved to that customer and to shared preferences, and
 * updateCustomer stores the result. A zero ID, a missing or non-integer "customer_id", or a failed
 * call all end in the dialog's onFailure on the UI thread.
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
import wizz.taxi.wizzcustomer.progressdialog.ProgressDialog;
import wizz.taxi.wizzcustomer.progressdialog.RegistrationProgressDialog;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class ServerCallRegistration extends ServerCall {
	private static final String URL = "customer/appcustomer/create";
	private static final String PHONE = "phone";
	private static final String EMAIL = "email";
	private static final String FIRST_NAME = "first_name";
	private static final String LAST_NAME = "last_name";
	private static final String REGISTRATION_TYPE = "registrationType";
	private static final String ACTIVATION_CODE = "activationCode";
	/**
	 * Public text constant sent as the deviceType value; it is a string, not a number.
	 */
	public static final String DEVICE_TYPE_ANDROID = "1";
	private static final String RESPONSE_CUSTOMER_ID = "customer_id";
	private static final String DEVICE_TYPE = "deviceType";

	public void sendRegistration(final Activity activity, final Customer customer, final ProgressDialog.OnServerCallCompleted onServerCallCompleted) {

		final RegistrationProgressDialog registrationProgressDialog = new RegistrationProgressDialog(activity, onServerCallCompleted);

		sendPostCall(ServerCallRegistration.class, getRequestMap(customer), (success, responseCode, callResult) -> {

			// Starts at 0, the value treated below as no customer created.
			int customerId = 0;
			if (success) {
				try {
					JSONObject jObject = new JSONObject(callResult);
					customerId = jObject.getInt(RESPONSE_CUSTOMER_ID);
					if (customerId != 0) {

						// Writes to the application's current customer rather than to the customer
						// argument, which was used only to build the request.
						Customer mcustomer = MyApplication.getInstance().getCustomer();
						mcustomer.setId(customerId);
						mcustomer.setRegistrationStep(Customer.RegistrationStep.REG_COMPLETE);

						//The following code creates the customer's personal profile
						Profile newProfile = new Profile();
						newProfile.setActive(true);
						newProfile.setName(mcustomer.getFirstName() + " " + mcustomer.getLastName());
						newProfile.setBusiness(false);
						newProfile.setEmail(mcustomer.getEmail());
						MyApplication.getInstance().getCustomer().getProfileManager().updatePersonalProfile(newProfile);
						AppSharedPreferences sharedPreferences = new AppSharedPreferences(activity);
						// The stored "ProfileArrayList" key is removed first, and then addProfile
						// writes the new profile.
						sharedPreferences.removeSingleValue("ProfileArrayList");
						sharedPreferences.addProfile(newProfile);
                        MyApplication.getInstance().updateCustomer(mcustomer);
                        // The dialog's onSuccess runs only after updateCustomer has stored the
                        // completed customer.
                        activity.runOnUiThread(registrationProgressDialog::onSuccess);
                    } else {
                        SystemUtils.runOnUiThread(activity, registrationProgressDialog::onFailure);
                    }
                } catch (JSONException e) {
                    SystemUtils.runOnUiThread(activity, registrationProgressDialog::onFailure);
                    e.printStackTrace();
                }
            } else {
                SystemUtils.runOnUiThread(activity, registrationProgressDialog::onFailure);
            }

        });
	}

	private HashMap<String, String> getRequestMap(Customer customer) {
		HashMap<String, String> requestMap = new HashMap<>();
		requestMap.put(PHONE, customer.getFormattedPhoneNumber());
		requestMap.put(EMAIL, customer.getEmail());
		requestMap.put(FIRST_NAME, customer.getFirstName());
		requestMap.put(LAST_NAME, customer.getLastName());
		requestMap.put(DEVICE_TYPE, DEVICE_TYPE_ANDROID);
		// If the registration type is an enum without its own toString, String.valueOf sends its
		// constant name, such as "REGISTRATION" or "LOGIN".
		requestMap.put(REGISTRATION_TYPE, String.valueOf(customer.getRegistrationType()));
		requestMap.put(ACTIVATION_CODE, String.valueOf(customer.getActivationCode()));
		return requestMap;
	}

	@Override
	public String getSubUrl() {
		return URL;
	}
}
