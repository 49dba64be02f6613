package wizz.taxi.wizzcustomer.flowview.booking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WizzStubServer;
import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.LoadingScreen;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.helper.MapHelper;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;

/**
 * What the quote, promo code and booking tests share: the stand-in server on its data or on a
 * changed config, the map home of a registered customer, a journey picked the way the app's
 * saved-address strip picks one, and taps on the screen and its dialogs.
 */
final class BookingTestSupport {

    private BookingTestSupport() {
    }

    /** The stand-in server on its own data. */
    static WizzStubServer startServer() throws IOException {
        return start("stubs/server/data");
    }

    /** Other test runs on this machine may hold the server's port for a while. */
    private static WizzStubServer start(String data) throws IOException {
        System.setProperty("wizz.stub.data", data);
        for (int tries = 0; ; tries++) {
            try {
                return WizzStubServer.start(8089);
            } catch (BindException e) {
                if (tries == 600)
                    throw e;
                LockSupport.parkNanos(500_000_000L);
            }
        }
    }

    /**
     * The stand-in server on a config with two companies: users may pick the operator, pay in car
     * is on (without priority or promo codes), account bookings are off, and the Heathrow area
     * belongs to the second company ("Heathrow Cars", dearer per mile), which refuses cash there.
     */
    static WizzStubServer startTwoCompanyServer() throws IOException {
        Path data = Paths.get("stubs/server/data"), copy = Files.createTempDirectory("wizz-data");
        for (Path file : Files.list(data).toList())
            Files.copy(file, copy.resolve(file.getFileName()));
        String config = Files.readString(data.resolve("config.json")).trim();
        String company = config.substring(1, config.length() - 1);
        String first = replace(company, "\"userSelectableCompany\": false", "\"userSelectableCompany\": true",
                "\"name\": \"payInCar\", \"enabled\": false", "\"name\": \"payInCar\", \"enabled\": true",
                "\"name\": \"account\", \"enabled\": true, \"priorityEnabled\": true, \"discountEnabled\": true",
                "\"name\": \"account\", \"enabled\": false, \"priorityEnabled\": false, \"discountEnabled\": false",
                "\"southWestLatitude\": 51.455", "\"southWestLatitude\": 51.14", "\"northEastLatitude\": 51.49", "\"northEastLatitude\": 51.18");
        String second = replace(company, "\"companyID\": 1", "\"companyID\": 2", "Wizz Cars London", "Heathrow Cars",
                "\"disableCash\": false", "\"disableCash\": true", "\"perMile\": 2.20", "\"perMile\": 3.00");
        Files.writeString(copy.resolve("config.json"), "[" + first + "," + second + "]");
        return start(copy.toString());
    }

    private static String replace(String text, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            assertTrue(pairs[i], text.contains(pairs[i]));
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        return text;
    }

    /** A registered customer at Trafalgar Square opens the app and reaches the map home. */
    static MapsActivity openMap() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(51.5074);
        loc.setLongitude(-0.1278);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
        AppTestSupport.registerCustomer("Jane", "Doe", "7700900123");
        // Registration also stores the customer's personal profile (ServerCallRegistration).
        Profile profile = new Profile();
        profile.setActive(true);
        profile.setName("Jane Doe");
        new AppSharedPreferences(app).addProfile(profile);
        Activity loading = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(loading).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return maps;
    }

    /** A business account as adding one leaves it (AddAccountHelper): typed number, server id. */
    static void addAccount(long number, long id, String name) {
        Customer customer = MyApplication.getInstance().getCustomer();
        customer.updatePaymentMethods(new PaymentMethod.Builder().paymentType(3).accountId(number)
                .accountIdentifier(id).accountName(name).build());
        MyApplication.getInstance().updateCustomer(customer);
    }

    static Address place(String name, String street, double lat, double lng) {
        return new Address.Builder().addressLine1(name).addressLine2(street).lat(lat).lng(lng).build();
    }

    static Address heathrow() {
        return place("London Heathrow Airport Terminal 5", "Wallis Road, Hounslow TW6 2GA", 51.4723, -0.4898);
    }

    static Address kingsCross() {
        return place("King's Cross Station", "Euston Road, London N1 9AL", 51.5308, -0.1238);
    }

    /**
     * Picks the destination the way a saved-address card does (BookingFlowView's strip): the
     * pickup is then the nearest saved address or the geocoded GPS fix, and the quote follows.
     */
    static void chooseDestination(MapsActivity maps, Address destination) {
        maps.getMapHelper().getBookingFlowView().onAddressSelected(destination, 2, true);
    }

    static Booking booking() {
        return MyBooking.getInstance().getBooking();
    }

    /** Waits for the quote asked last to come back priced. */
    static void awaitQuote() {
        AppTestSupport.await(() -> !MapHelper.awaitingQuote && !booking().getPrice().isEmpty());
    }

    /** Taps a view the user can see. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is not shown", view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    static void tap(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    /** Taps row position of a dialog's grid or list. */
    static void tapRow(Dialog dialog, int listId, int position, int rowId) {
        RecyclerView list = dialog.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(rowId));
    }

    /** Picks payment tile (cash, then pay in car and card where the config has them, then accounts). */
    static void choosePayment(Activity maps, int tile) {
        tap(maps, R.id.rlBookingOptionPayment);
        Dialog payments = dialog();
        tapRow(payments, R.id.rvBookingPaymentType, tile, R.id.rlPaymentBooking);
        tap(payments, R.id.tvBookingPaymentDone);
    }

    static String text(Object screen, int id) {
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static List<Booking> activeBookings() {
        return MyApplication.getInstance().getBookingSQLHelper().getActiveBookings();
    }
}
