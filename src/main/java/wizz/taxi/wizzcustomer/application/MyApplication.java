/*
 * Sets up app-wide state when the process starts and hands it out through static access. onCreate
 * stores the instance, initialises the app config, loads the customer from shared preferences,
 * copies a stored booking's payment method onto the selected profile, then creates the Firebase
 * holder and the job-status singleton. Other classes reach the customer and the two SQL helpers
 * through getInstance, which returns null until onCreate has run.
 */
package wizz.taxi.wizzcustomer.application;

import android.app.Application;
import android.content.Context;

import java.util.List;

import wizz.taxi.wizzcustomer.activity.helper.NavigationHelper;
import wizz.taxi.wizzcustomer.booking.JobStatusHelper;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.customer.FirebasePojoInstance;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.sql.AddressSQLHelper;
import wizz.taxi.wizzcustomer.sql.BookingSQLHelper;

public class MyApplication extends Application {

    /**
     * Set in onCreate; static callers such as JobStatusHelper read it, so they must not run before
     * the application object is created.
     */
    private static MyApplication instance;
    /**
     * Static and assigned only by initCustomer, which onCreate calls once.
     */
    private static Customer customer;
    private AddressSQLHelper addressSQLHelper;
    private BookingSQLHelper bookingSQLHelper;

    public static boolean judoUpdated;
    public static NavigationHelper.ShowCardDialog showCardDialog = NavigationHelper.ShowCardDialog.NONE;
    public boolean shouldLogonBeSent = true;

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfigInstance.createInstance();
        AppConfigInstance.getInstance().init(getApplicationContext());

        initCustomer();
        List<Booking>bookings = new BookingSQLHelper(MyApplication.class, getApplicationContext()).getAllBookings(1);

        // Only when exactly one booking comes back does its payment method become the selected
        // profile's; none or several leave the profile unchanged.
        if (bookings != null && bookings.size() == 1) {
            PaymentMethod paymentMethod = bookings.get(0).getPaymentMethod();
            getCustomer().getProfileManager().getSelectedProfile().setPaymentMethod(paymentMethod);
        }

        FirebasePojoInstance.createInstance();
        FirebasePojoInstance.getInstance().init(getApplicationContext());
        JobStatusHelper.createInstance();
    }

    private void initCustomer(){
        customer = new AppSharedPreferences(getApplicationContext()).getCustomer();
    }

    public Customer getCustomer() {
        return customer;
    }

    public void updateCustomer(Customer customer){
        new AppSharedPreferences(getApplicationContext()).setCustomer(customer);
    }

    /**
     * Synchronized lazy creation: the first caller builds the helper, and every later call, from
     * any thread, gets that same object.
     */
    public synchronized BookingSQLHelper getBookingSQLHelper() {
        if (bookingSQLHelper == null) {
            bookingSQLHelper = new BookingSQLHelper(MyApplication.class, getApplicationContext());
        }
        return bookingSQLHelper;
    }

    public synchronized AddressSQLHelper getAddressSQLHelper() {
        if (addressSQLHelper == null) {
            addressSQLHelper = new AddressSQLHelper(MyApplication.class, getApplicationContext());
        }
        return addressSQLHelper;
    }
}
