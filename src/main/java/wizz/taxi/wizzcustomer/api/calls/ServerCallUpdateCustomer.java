/*
 * Posts a customer's edited name, email and phone to the server and, once the server reports
 * success, mirrors the change locally. sendCall builds the form from the customer id held by
 * MyApplication plus the four new values. The completion callback then hands off to onSuccess,
 * which rewrites the in-memory customer, replaces the stored profile at the given position and
 * reopens the account screen. The position argument must index an existing entry in the stored
 * profile list.
 */
package wizz.taxi.wizzcustomer.api.calls;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import wizz.taxi.wizzcustomer.activity.myaccount.MyAccountActivity;
import wizz.taxi.wizzcustomer.api.OkHttpHelper;
import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;

class ServerCallUpdateCustomer extends ServerCall {

    private static final String URL = "customer/appcustomer/updateCustomer";
    private static final String PARAM_PHONE = "phone";
    private static final String PARAM_FIRST_NAME = "first_name";
    private static final String PARAM_LAST_NAME = "last_name";
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_CUSTOMER_ID = "customer_id";

    public void sendCall(Activity activity, int position, String firstName, String lastName, String email, String phone) {
        HashMap<String, String> map = getRequestMap(firstName, lastName, email, phone);

        // The lambda captures the original arguments, so onSuccess writes back exactly the values
        // that were sent; the server output is ignored here.
        OkHttpHelper.onCallCompleted callback = (success, responseCode, output) -> {
            if (success) {
                onSuccess(activity, position, firstName, lastName, email, phone);
            } else {
                onError();
            }
        };

        sendPostCall(ServerCallUpdateCustomer.class, map, callback);
    }

    private void onSuccess(Activity activity, int position, String firstName, String lastName, String email, String phone) {
        try {
            AppSharedPreferences appSharedPreferences = new AppSharedPreferences(activity);
            Customer customer = MyApplication.getInstance().getCustomer();

            // The customer setters run first. If a later step throws, for example set at an index
            // outside the stored list, the catch swallows it after these fields have changed, and
            // updateCustomer and the navigation are skipped.
            customer.setFirstName(firstName);
            customer.setLastName(lastName);
            customer.setEmail(email);
            customer.setPhoneNumber(phone);

            Profile profile = new Profile();
            profile.setActive(true);
            // The name joins the two parts with a single space, so "Ann" and "Lee" give "Ann Lee".
            // The rebuilt profile is always active and never business.
            profile.setName(customer.getFirstName() + " " + customer.getLastName());
            profile.setBusiness(false);
            profile.setEmail(customer.getEmail());

            ArrayList<Profile> profileList = appSharedPreferences.getProfileList();
            // set replaces an entry rather than inserting one, so the list length stays the same;
            // position 0 of a one-item list overwrites that item.
            profileList.set(position, profile);
            appSharedPreferences.updateProfileList(profileList);

            MyApplication.getInstance().updateCustomer(customer);

            // Starting the account screen and then finishing this activity replaces the edit
            // screen instead of stacking on top of it.
            activity.startActivity(new Intent(activity, MyAccountActivity.class));
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private HashMap<String, String> getRequestMap(String firstName, String lastName, String email, String phone) {
        HashMap<String, String> map = new HashMap<>();
        // The id comes from the customer held by MyApplication, so a customer must be loaded
        // before sendCall is made.
        map.put(PARAM_CUSTOMER_ID, String.valueOf(MyApplication.getInstance().getCustomer().getId()));
        map.put(PARAM_FIRST_NAME, firstName);
        map.put(PARAM_LAST_NAME, lastName);
        map.put(PARAM_EMAIL, email);
        map.put(PARAM_PHONE, phone);
        return map;
    }

    private void onError() {

    }

    @Override
    public String getSubUrl() {
        return URL;
    }
}
