/*
 * Keeps the device's Firebase messaging token and a send flag in one static instance, mirrored to
 * shared preferences. createInstance must run before getInstance returns anything other than null.
 * Each instance method reads and writes the static instance's fields instead of its own. init
 * loads the stored values first, then falls back to the customer's firebaseKey, and finally
 * fetches a token asynchronously from FirebaseInstanceId. Every update writes both memory and
 * preferences.
 */
package wizz.taxi.wizzcustomer.pojo.customer;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.sharedpreferences.MySharedPreferences;
import wizz.taxi.wizzcustomer.util.StringUtils;

public class FirebasePojoInstance {

    private static final String FIREBASE_ID = "firebaseID";
    private static final String FIREBASE_SEND = "sendFirebase";

    private static FirebasePojoInstance firebasePojoInstance;

    public static void createInstance() {
        firebasePojoInstance = new FirebasePojoInstance();
    }

    private String fcmToken;
    private Boolean sendFirebase;

    /**
     * Needs MyApplication to already hold a Customer, because the fallback reads
     * getCustomer().getFirebaseKey().
     */
    public void init(Context context) {

        MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
        firebasePojoInstance.fcmToken = mySharedPreferences.getString(FIREBASE_ID, "");
        firebasePojoInstance.sendFirebase = mySharedPreferences.getBoolean(FIREBASE_SEND, false);

        // If the customer's key is null or empty, this update stores that empty value with send =
        // true, so the next check still sees no token and starts the async fetch.
        if (StringUtils.isNullOrEmpty(firebasePojoInstance.fcmToken))
            update(context, MyApplication.getInstance().getCustomer().getFirebaseKey(), true);


        // The fetch returns before the listener runs, so getFirebaseID can still return "" or null
        // until the success callback calls update. A failed fetch leaves the token empty.
        if (StringUtils.isNullOrEmpty(firebasePojoInstance.fcmToken))
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(instanceIdResult -> update(context, instanceIdResult.getToken(), true));


    }

    public static FirebasePojoInstance getInstance() {
        return firebasePojoInstance;
    }

    /**
     * Memory and preferences are written together, so a later init on a new process restores the
     * same token and flag.
     */
    public void update(Context context, String token, Boolean send) {
        firebasePojoInstance.fcmToken = token;
        firebasePojoInstance.sendFirebase = send;

        MySharedPreferences mySharedPreferences = new MySharedPreferences(context);
        mySharedPreferences.setString(FIREBASE_ID, token);
        mySharedPreferences.setBoolean(FIREBASE_SEND, send);
    }

    public String getFirebaseID() {
        return this.fcmToken;
    }

    public Boolean getSendFirebase() {
        return this.sendFirebase;
    }

}
