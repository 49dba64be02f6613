/*
 * Stores app data in the default shared preferences through MySharedPreferences. The Customer and
 * a list of Profile objects are saved as Gson JSON strings under fixed keys. Adding a profile
 * reads the whole stored list, appends to it and writes the list back. The snap and pickup
 * distances are constants, not stored values.
 */
package wizz.taxi.wizzcustomer.sharedpreferences;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.util.StringUtils;

public class AppSharedPreferences extends MySharedPreferences {

    private static final String CUSTOMER_INSTANCE = "CustomerInstance";
    public static final String DEVICE_SUPPORT_AR = "DeviceSupportAR";
    public static final String UNIQUE_DEVICE_ID = "UniqueDeviceID";
    private static final String PROFILE_ARRAY_LIST = "ProfileArrayList";
    private static final int SNAP_TO_DISTANCE_IN_METER = 25;
    /**
     * Both radius getters return this value, in meters. AddressSQLHelper uses it as a strict upper
     * bound when it picks the nearest saved address.
     */
    private static final int PICKUP_RADIUS = 200; // meters

    public static final String MANUAL_COUNTER = "ManualCounter";
    public static final String GEOCODED_COUNTER = "GeoCodedCounter";
    public static final String POINT_ON_MAP_COUNTER = "PointOnMapCounter";


    public AppSharedPreferences(Context context) {
        super(context);
    }

    public Customer getCustomer() {
        String customerDetails = getString(CUSTOMER_INSTANCE, "");
        // When nothing is stored yet, a new empty Customer is returned instead of null, so callers
        // can read its fields without a null check.
        return StringUtils.isNullOrEmpty(customerDetails) ? new Customer() : new Gson().fromJson(customerDetails, Customer.class);
    }

    public ArrayList<Profile> getProfileList() {
        String profileList = getString(PROFILE_ARRAY_LIST, "");
        Type token = new TypeToken<ArrayList<Profile>>() {}.getType();
        // Gson returns null for the empty default, so this stays null until a list has been saved;
        // addProfile handles that case.
        return new Gson().fromJson(profileList, token);
    }

    public void addProfile(Profile profile) {
        ArrayList<Profile> profiles = getProfileList();
        if (profiles == null)
            profiles = new ArrayList<>();

        // There is no duplicate check, so adding the same profile twice stores it twice.
        profiles.add(profile);
        updateProfileList(profiles);
    }

    public int getSnapToDistatnce() {
        return SNAP_TO_DISTANCE_IN_METER;
    }

    public void setCustomer(Customer customer) {
        // Goes through setString, which commits synchronously, so the JSON is written by the time
        // this returns.
        setString(CUSTOMER_INSTANCE, new Gson().toJson(customer));
    }

    private void setProfileList(ArrayList<Profile> profileList) {
        setString(PROFILE_ARRAY_LIST, new Gson().toJson(profileList));
    }

    public void removeSingleValue(String keyToRemove) {
        removeSingleValueData(keyToRemove);
    }

    public void updateProfileList(ArrayList<Profile> profile) {
        setProfileList(profile);
    }

    public int getPickupRadius() {
        return PICKUP_RADIUS;
    }

    public int getRadius() {
        return PICKUP_RADIUS;
    }
}
