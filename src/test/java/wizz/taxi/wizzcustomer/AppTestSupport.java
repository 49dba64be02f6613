package wizz.taxi.wizzcustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.pubnub.api.PubNub;
import com.pubnub.api.managers.ListenerManager;
import com.pubnub.api.models.consumer.pubsub.BasePubSubResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WizzStubServer;
import wizz.taxi.wizzcustomer.activity.LoadingScreen;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.helper.MapHelper;
import wizz.taxi.wizzcustomer.activity.payment.AddAccountActivity;
import wizz.taxi.wizzcustomer.api.OkHttpHelper;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.fcm.MyFirebaseMessagingService;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.defaultPayment.MakePaymentDefaultDialog;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;

/**
 * What the tests share: the stand-in server, the device (location, clock, display), a customer as
 * registration leaves one, the app launched as its users launch it, taps on its screens and
 * dialogs, a journey and a booking made through the app, and the office's side of a trip
 * (dispatches and pushes).
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    // ---------------------------------------------------------------------------------------------
    // The stand-in server

    /**
     * The stand-in server on the port of the backend the app is built for (the manifest's
     * wizz_base_url, which -Dwizz.base.url sets), started before each test and stopped after it.
     * A new process has no booking in progress: what an earlier test left in the app's statics
     * (one Robolectric sandbox serves many tests) is cleared first.
     */
    public static final class Server extends ExternalResource {

        private WizzStubServer server;

        @Override
        protected void before() throws Exception {
            MyBooking.getInstance().resetBooking();
            MapsActivity.bookingFromNotif = null;
            // Process-wide singletons outlive a test: its map screens stay registered for the app's
            // local broadcasts.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            start();
        }

        @Override
        protected void after() {
            // A call or driver photo still loading would land in the next test's app (every test's
            // first job is 1001): the app's calls and then Glide's loads end here, while this server
            // still answers.
            Dispatcher calls = ((OkHttpClient) field(OkHttpHelper.getInstance(), "okHttpClient")).dispatcher();
            while (calls.runningCallsCount() + calls.queuedCallsCount() > 0)
                sleep(10);
            Glide.tearDown();
            stop();
        }

        public void start() throws IOException {
            start(UnaryOperator.identity());
        }

        /** (Re)starts the server on a copy of its data whose config.json is edited. */
        public void start(UnaryOperator<String> configEdit) throws IOException {
            stop();
            Path data = Files.createTempDirectory("wizz-stub");
            for (File file : new File("stubs/server/data").listFiles())
                Files.copy(file.toPath(), data.resolve(file.getName()));
            Path config = data.resolve("config.json");
            Files.writeString(config, configEdit.apply(Files.readString(config)));
            System.setProperty("wizz.stub.data", data.toString());
            try {
                server = WizzStubServer.start(URI.create(metaData("wizz_base_url")).getPort());
            } finally {
                // The server has read its data.
                System.clearProperty("wizz.stub.data");
                for (File file : data.toFile().listFiles())
                    file.delete();
                Files.delete(data);
            }
        }

        public void stop() {
            if (server != null)
                server.stop();
            server = null;
        }
    }

    /** A config edit that replaces each text with the next one; each must be there. */
    public static UnaryOperator<String> replacing(String... pairs) {
        return text -> {
            for (int i = 0; i < pairs.length; i += 2) {
                assertTrue(pairs[i], text.contains(pairs[i]));
                text = text.replace(pairs[i], pairs[i + 1]);
            }
            return text;
        };
    }

    /** The company tracks its drivers over PubNub. */
    public static final UnaryOperator<String> PUBNUB_TRACKING = replacing("\"trackingMode\": \"HTTP\"", "\"trackingMode\": \"PUBNUB\"");

    /**
     * Two companies: users may pick the operator, pay in car is on (without priority or promo
     * codes), account bookings are off, and the Heathrow area belongs to the second company
     * ("Heathrow Cars", dearer per mile), which refuses cash there.
     */
    public static String twoCompanies(String config) {
        String company = config.trim();
        company = company.substring(1, company.length() - 1);
        String first = replacing("\"userSelectableCompany\": false", "\"userSelectableCompany\": true",
                "\"name\": \"payInCar\", \"enabled\": false", "\"name\": \"payInCar\", \"enabled\": true",
                "\"name\": \"account\", \"enabled\": true, \"priorityEnabled\": true, \"discountEnabled\": true",
                "\"name\": \"account\", \"enabled\": false, \"priorityEnabled\": false, \"discountEnabled\": false",
                "\"southWestLatitude\": 51.455", "\"southWestLatitude\": 51.14", "\"northEastLatitude\": 51.49", "\"northEastLatitude\": 51.18").apply(company);
        String second = replacing("\"companyID\": 1", "\"companyID\": 2", "Wizz Cars London", "Heathrow Cars",
                "\"disableCash\": false", "\"disableCash\": true", "\"perMile\": 2.20", "\"perMile\": 3.00").apply(company);
        return "[" + first + "," + second + "]";
    }

    private static String metaData(String key) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            return app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key).toString();
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A call to the stand-in server as the office or another device makes it, with the app's
     * credentials: a POST of the form, or a GET without one. Answers the body.
     */
    public static String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) URI.create(metaData("wizz_base_url") + path).toURL().openConnection();
        c.setRequestProperty("companyID", metaData("wizz_company_id"));
        String auth = metaData("wizz_auth_username") + ":" + metaData("wizz_auth_password");
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The dispatcher moves the job on; answers the jobJSON of the push for that change. */
    public static String dispatch(long jobId, int status) throws IOException {
        return post("stub/dispatch", "jobID=" + jobId + "&status=" + status);
    }

    /** The push reaches the app as Android hands it over. */
    public static void push(String jobJson) {
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("jobJSON", jobJson)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dispatches the job to the status and pushes the change. */
    public static void moveJob(long jobId, int status) throws IOException {
        push(dispatch(jobId, status));
    }

    // ---------------------------------------------------------------------------------------------
    // The device and the customer

    /** Location allowed and on, as on the user's device. */
    public static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * A GPS fix at the position, as the device's receiver reports it. The app's location updates
     * drop a fix without accuracy (0): that one reaches it only as the last known location.
     */
    public static void fix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Jane Doe (+44 7700900001, allowed on both accounts of accounts.tsv), who finished
     * registration: stored through the app's own storage with the personal profile that
     * registration stores (as ServerCallActivationCode does).
     */
    public static void registerCustomer() {
        // The app has been running: its push token has come in.
        shadowOf(Looper.getMainLooper()).idle();
        Customer customer = MyApplication.getInstance().getCustomer();
        customer.setId(1);
        customer.setFirstName("Jane");
        customer.setLastName("Doe");
        customer.setNumberCode("+44");
        customer.setNumberCountryCode("GB");
        customer.setPhoneNumber("7700900001");
        customer.setRegistrationStep(4);
        Profile personal = new Profile();
        personal.setActive(true);
        personal.setName(customer.getFirstName() + " " + customer.getLastName());
        personal.setBusiness(false);
        personal.setEmail(customer.getEmail());
        customer.getProfileManager().updatePersonalProfile(personal);
        customer.getProfileManager().setSelectedProfile(personal);
        AppSharedPreferences preferences = new AppSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.removeSingleValue("ProfileArrayList");
        preferences.addProfile(personal);
        MyApplication.getInstance().updateCustomer(customer);
    }

    /** The registered customer opens the app at the position (its last known location) and reaches the map. */
    public static MapsActivity openMap(double latitude, double longitude) {
        allowLocation();
        fix(latitude, longitude, 0);
        registerCustomer();
        return (MapsActivity) launch();
    }

    public static Activity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), LoadingScreen.class));
    }

    /**
     * Launches the app with this intent, lets the 2 s splash pass while the logon's answer comes
     * back, and opens the screen the app starts.
     */
    public static Activity launch(Intent intent) {
        Activity loading = Robolectric.buildActivity(LoadingScreen.class, intent).setup().get();
        // The device's clock and the server's answers go on together, as on a phone.
        for (int i = 0; i < 60 && shadowOf(loading).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        Intent next = shadowOf(loading).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The clock

    /** Runs the main looper until the condition holds, while the app's calls reach the server. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("condition not reached");
    }

    /** The device runs on for the time given: clock, server answers and drawn frames. */
    public static void run(Activity activity, long millis) {
        runUntil(activity, millis, () -> false);
    }

    /** The device runs on until the condition holds. */
    public static void runUntil(Activity activity, BooleanSupplier condition) {
        if (!runUntil(activity, 15000, condition)) {
            fail("condition not reached");
        }
    }

    private static boolean runUntil(Activity activity, long millis, BooleanSupplier condition) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The display draws a frame; drawing drives the views' own animations (a drawer's slide).
            decor.draw(canvas);
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(16);
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Screens, views and dialogs

    /** Taps a view the user can see. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is not shown", view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    public static void tap(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    /** The dialog on screen. */
    public static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Taps row position of a dialog's grid or list. */
    public static void tapRow(Dialog dialog, int listId, int position, int rowId) {
        RecyclerView list = dialog.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(rowId));
    }

    /** The text of a TextView on a screen, a dialog or in a view. */
    public static String text(Object screen, int id) {
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id)
                : screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
        return String.valueOf(((TextView) view).getText());
    }

    /** Row i of a list as its adapter shows it: the app's own row view, bound with its listeners. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Row i as a scrolled list shows it: bound into the row view that showed row before. */
    @SuppressWarnings("unchecked")
    public static View recycledRow(RecyclerView list, int before, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(before));
        adapter.bindViewHolder(holder, before);
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Opens the map's drawer as a swipe does (the host draws no frames to animate it). */
    public static void openDrawer(MapsActivity maps) {
        DrawerLayout drawer = maps.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
    }

    /** Taps a drawer item of the map and returns the screen it starts. */
    public static <T extends Activity> T openFromDrawer(MapsActivity maps, int itemId, Class<T> screen) {
        openDrawer(maps);
        maps.findViewById(itemId).performClick();
        return next(maps, screen);
    }

    /** The screen the given one started last, built from the app's own intent and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        return start(from, screen).get();
    }

    /** As next, keeping the controller to pause and resume the screen as the user leaves and returns. */
    public static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The user leaves a screen for another one and comes back to it. */
    public static <T extends Activity> T leaveAndReturn(ActivityController<T> screen) {
        return screen.pause().stop().restart().start().resume().visible().get();
    }

    /** Hands the result that a finished screen set back to the screen that started it. */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    // ---------------------------------------------------------------------------------------------
    // Payment accounts, journeys and bookings

    /**
     * Adds an account from the Payments screen as the user does ("+", number, Submit) and takes
     * or declines the offer to make it the default.
     */
    public static void addAccount(Activity payments, String number, boolean makeDefault) {
        payments.findViewById(R.id.ivHeaderAdd).performClick();
        Activity add = next(payments, AddAccountActivity.class);
        ((EditText) add.findViewById(R.id.txt_account_number)).setText(number);
        add.findViewById(R.id.tv_submit_account_number).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof MakePaymentDefaultDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(makeDefault ? R.id.makeDefaultPayment : R.id.dismissCardDefault).performClick();
    }

    /** A business account as adding one leaves it (AddAccountHelper): typed number, server id. */
    public static void addAccount(long number, long id, String name) {
        Customer customer = MyApplication.getInstance().getCustomer();
        customer.updatePaymentMethods(new PaymentMethod.Builder().paymentType(3).accountId(number)
                .accountIdentifier(id).accountName(name).build());
        MyApplication.getInstance().updateCustomer(customer);
    }

    public static Address place(String name, String street, double lat, double lng) {
        return new Address.Builder().addressLine1(name).addressLine2(street).lat(lat).lng(lng).build();
    }

    public static Address heathrow() {
        return place("London Heathrow Airport Terminal 5", "Wallis Road, Hounslow TW6 2GA", 51.4723, -0.4898);
    }

    public static Address kingsCross() {
        return place("King's Cross Station", "Euston Road, London N1 9AL", 51.5308, -0.1238);
    }

    public static Booking booking() {
        return MyBooking.getInstance().getBooking();
    }

    /**
     * Picks the destination the way a saved-address card does (BookingFlowView's strip): the
     * pickup is then the nearest saved address or the geocoded GPS fix, and the quote follows.
     */
    public static void chooseDestination(MapsActivity maps, Address destination) {
        maps.getMapHelper().getBookingFlowView().onAddressSelected(destination, 2, true);
    }

    /** Waits for the quote asked last to come back priced. */
    public static void awaitQuote() {
        await(() -> !MapHelper.awaitingQuote && !booking().getPrice().isEmpty());
    }

    /** Picks payment tile (cash, then pay in car and card where the config has them, then accounts). */
    public static void choosePayment(Activity maps, int tile) {
        tap(maps, R.id.rlBookingOptionPayment);
        Dialog payments = dialog();
        tapRow(payments, R.id.rvBookingPaymentType, tile, R.id.rlPaymentBooking);
        tap(payments, R.id.tvBookingPaymentDone);
    }

    /**
     * The pickup from the GPS fix (Trafalgar Square) and King's Cross as destination, paid by
     * paymentType; the route and quote are asked for, as when the destination is chosen.
     */
    public static void enterJourney(MapsActivity maps, int paymentType) {
        booking().setPaymentMethod(new PaymentMethod.Builder().paymentType(paymentType).build());
        booking().getAddresses().setAddress(place("Trafalgar Square", "London WC2N 5DN", 51.5080, -0.1281), 1);
        booking().getAddresses().setConfirmAddressStatus(3);
        maps.getMapHelper().getBookingFlowView().onAddressSelected(kingsCross(), 2, false);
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
        await(() -> !MapHelper.awaitingQuote);
        Booking booking = booking();
        int before = activeBookings().size();
        pressBook(maps);
        await(() -> activeBookings().size() > before);
        // The booking screen starts afresh after the tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return MyApplication.getInstance().getBookingSQLHelper().getBooking(booking.getJobId());
    }

    /** Books a job, has it dispatched and taps Track on the status dialog. */
    public static long trackDispatchedJob(MapsActivity maps) throws IOException {
        long job = bookCash(maps).getJobId();
        moveJob(job, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNotificationTrack).performClick();
        assertEquals(FlowView.FlowViewType.TRACK_BOOKING, FlowView.getCurrentFlowTypeView());
        return job;
    }

    public static List<Booking> activeBookings() {
        return MyApplication.getInstance().getBookingSQLHelper().getActiveBookings();
    }

    // ---------------------------------------------------------------------------------------------
    // The app's own state where no screen shows it

    /** A field the app keeps on an object (declared by its class or a superclass). */
    public static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Where the cars of one of the app's driver-marker helpers (MapMarkerHTTP, a PubNubHelper) stand. */
    public static Set<LatLng> cars(Object driverMarkers) {
        Set<LatLng> cars = new HashSet<>();
        LongSparseArray<?> drivers = driverMarkers == null ? new LongSparseArray<>() : (LongSparseArray<?>) field(driverMarkers, "listDriverOnMap");
        for (int i = 0; i < drivers.size(); i++)
            cars.add(((Marker) field(drivers.valueAt(i), "marker")).getPosition());
        return cars;
    }

    /**
     * A driver's GPS message on their PubNub channel. The PubNub network can't be had here: it is
     * handed to the listeners the app registered on its client.
     */
    public static void driverSends(PubNub pubNub, int driver, String timestamp, double latitude, double longitude) {
        String channel = "driver_" + driver;
        String message = "{\"event\":\"gps\",\"payload\":{\"timestamp\":\"" + timestamp + "\",\"driver_id\":" + driver
                + ",\"lat\":" + latitude + ",\"lng\":" + longitude + ",\"heading\":90}}";
        ListenerManager listeners = (ListenerManager) field(field(pubNub, "subscriptionManager"), "listenerManager");
        listeners.announce(new PNMessageResult(BasePubSubResult.builder().channel(channel).subscribedChannel(channel).build(),
                JsonParser.parseString(message)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
