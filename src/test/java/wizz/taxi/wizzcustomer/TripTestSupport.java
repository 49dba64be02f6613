package wizz.taxi.wizzcustomer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import stubserver.WizzStubServer;

import wizz.taxi.wizzcustomer.activity.LoadingScreen;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.helper.MapHelper;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.fcm.MyFirebaseMessagingService;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;

/**
 * A customer's trip as the booking and push tests need it: the map opened from the launcher, a
 * journey set on the app's booking, a booking made through the app's Book path, and the
 * dispatcher's pushes (the stand-in server's stub/dispatch) handed to the app's push service.
 */
public final class TripTestSupport {

    private TripTestSupport() {
    }

    /**
     * The backend the app is built for (the manifest's wizz_base_url), where the stand-in server
     * is started.
     */
    public static String baseUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("wizz_base_url");
    }

    public static WizzStubServer startServer() throws Exception {
        return WizzStubServer.start(new URL(baseUrl()).getPort());
    }

    /** A registered customer at Trafalgar Square opens the app and reaches the map. */
    public static MapsActivity openMap() {
        // The booking in progress is process-wide; a run starts without one.
        MyBooking.getInstance().resetBooking();
        MapsActivity.bookingFromNotif = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(51.5080);
        loc.setLongitude(-0.1281);
        loc.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(loc);
        AppTestSupport.registerCustomer("Jane", "Doe", "7700900123");
        // Registration also stores the personal profile.
        Profile personal = new Profile();
        personal.setActive(true);
        personal.setName("Jane Doe");
        new AppSharedPreferences(app).addProfile(personal);
        return openMapFrom(new Intent(app, LoadingScreen.class));
    }

    /** Runs the launcher with this intent and opens the screen it starts. */
    public static MapsActivity openMapFrom(Intent launch) {
        Activity loading = Robolectric.buildActivity(LoadingScreen.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(loading).getNextStartedActivity();
        return Robolectric.buildActivity(MapsActivity.class, next).setup().get();
    }

    /**
     * The pickup from the GPS fix (Trafalgar Square) and King's Cross as destination, paid by
     * paymentType; the route and quote are asked for, as when the destination is chosen.
     */
    public static void enterJourney(MapsActivity maps, int paymentType) {
        Booking booking = MyBooking.getInstance().getBooking();
        booking.setPaymentMethod(new PaymentMethod.Builder().paymentType(paymentType).build());
        booking.getAddresses().setAddress(new Address.Builder().addressLine1("Trafalgar Square")
                .addressLine2("London WC2N 5DN").lat(51.5080).lng(-0.1281).build(), 1);
        booking.getAddresses().setConfirmAddressStatus(3);
        maps.getMapHelper().getBookingFlowView().onAddressSelected(new Address.Builder()
                .addressLine1("King's Cross Station").addressLine2("Euston Road, London N1 9AL")
                .lat(51.5308).lng(-0.1238).build(), 2, false);
    }

    /** Book, then Confirm on the pickup check that a GPS pickup passes through. */
    public static void pressBook(MapsActivity maps) {
        maps.findViewById(R.id.btn_booking_confirm).performClick();
        View confirm = maps.findViewById(R.id.txtConfirmPointOnMap);
        if (confirm != null)
            confirm.performClick();
    }

    /** A cash booking made through the app; answers the stored booking. */
    public static Booking bookCash(MapsActivity maps) {
        enterJourney(maps, PaymentMethod.PaymentType.CASH);
        AppTestSupport.await(() -> !MapHelper.awaitingQuote);
        Booking booking = MyBooking.getInstance().getBooking();
        int before = activeBookings().size();
        pressBook(maps);
        AppTestSupport.await(() -> activeBookings().size() > before);
        // The booking screen starts afresh after the tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return MyApplication.getInstance().getBookingSQLHelper().getBooking(booking.getJobId());
    }

    /** The last activity the app started for a result, or null when it started none. */
    public static ShadowActivity.IntentForResult lastStartedForResult(Activity activity) {
        ShadowActivity.IntentForResult last = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            last = next.requestCode >= 0 ? next : last;
        return last;
    }

    public static List<Booking> activeBookings() {
        return MyApplication.getInstance().getBookingSQLHelper().getActiveBookings();
    }

    /** The dispatcher moves the job on; answers the jobJSON of the push for that change. */
    public static String dispatch(long jobId, int status) throws Exception {
        return post("stub/dispatch", "jobID=" + jobId + "&status=" + status);
    }

    /** The push reaches the app as Android hands it over. */
    public static void push(String jobJson) {
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("jobJSON", jobJson)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dispatches the job to the status and pushes the change. */
    public static void moveJob(long jobId, int status) throws Exception {
        push(dispatch(jobId, status));
    }

    /** A call to the stand-in server with the app's credentials; answers the body. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString("wizzapp:wizzsecret".getBytes(StandardCharsets.UTF_8)));
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
