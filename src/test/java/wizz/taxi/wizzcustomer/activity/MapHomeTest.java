/*
 * Runs the map home screen of a registered customer against the test server, with location fixes
 * set by fix(). setUp grants location and registers a customer before each test. Tests then set
 * fixes, launch the map and poll with runUntil until the driver markers settle. cars() merges the
 * positions held by the booking flow view's HTTP marker poller and its PubNub helper, read through
 * field(), so a test can check the shown taxis whichever way they arrived. Other tests cover the
 * drawer items, the call button, a paused and a recreated map, and the logon when connectivity
 * returns.
 */
package wizz.taxi.wizzcustomer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.pubnub.api.PubNub;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.favourite.FavouriteActivity;
import wizz.taxi.wizzcustomer.activity.helper.MapHelper;
import wizz.taxi.wizzcustomer.activity.myaccount.MyAccountActivity;
import wizz.taxi.wizzcustomer.activity.payment.PaymentActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.address.Address;

/** The map home of a registered customer: own position, nearby taxis, drawer, call, network. */
@RunWith(RobolectricTestRunner.class)
public class MapHomeTest {

    // The stand-in server's free drivers (stubs/server/data/drivers.tsv) nearest central London.
    private static final Set<LatLng> LONDON_SALOONS = Set.of(new LatLng(51.5101, -0.134), new LatLng(51.5155, -0.1419), new LatLng(51.4975, -0.1357));

    /**
     * Each test gets a server from this rule; some tests restart it with other data through
     * server.start.
     */
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Before
    public void setUp() {
        // Both run before any launch, so launch() opens the map home of a registered customer.
        allowLocation();
        registerCustomer();
    }

    /** The cars of the map home's driver markers, by HTTP polling or from the drivers' PubNub channels. */
    private static Set<LatLng> cars(MapsActivity maps) {
        // A HashSet merges the two sources, drops duplicates and lets set equality ignore order.
        Set<LatLng> cars = new HashSet<>(AppTestSupport.cars(field(maps.getMapHelper().getBookingFlowView(), "mapMarkerHTTP")));
        cars.addAll(AppTestSupport.cars(field(maps.getMapHelper().getBookingFlowView(), "pubNubHelper")));
        return cars;
    }

    private static void save(String alias, String line2, double lat, double lng) {
        // The alias fills both the nickname and the first line; the address strip later finds a
        // saved place by that alias text.
        MyApplication.getInstance().getAddressSQLHelper().addAddress(new Address.Builder()
                .addressNickName(alias).addressLine1(alias).addressLine2(line2).lat(lat).lng(lng).build());
    }

    @Test
    public void mapCentresOnTheDeviceAndShowsTheTaxisNearIt() throws Exception {
        fix(51.5074, -0.1278, 5);
        save("Home", "10 Downing Street", 51.5034, -0.1276);
        save("Airport", "Heathrow Terminal 5", 51.4723, -0.4885);
        MapsActivity maps = (MapsActivity) launch();
        // The map and the driver poll arrive asynchronously, so the wait covers both the map and
        // all three nearby cars.
        runUntil(maps, () -> maps.getMapHelper().getGoogleMap() != null && cars(maps).size() == 3);
        GoogleMap map = maps.getMapHelper().getGoogleMap();
        assertEquals(LONDON_SALOONS, cars(maps));
        // No PubNub client exists in the default mode, so these cars came from HTTP polling.
        assertNull(pubNub(maps));
        assertEquals(new LatLng(51.5074, -0.1278), map.getCameraPosition().target);

        // The customer drags the map away, then the my-location button brings it back.
        View mapView = maps.findViewById(R.id.map);
        // A 100 ms down-move-up gesture, shifted by 100 and 150 pixels, drags the camera off the
        // fix; run then lets the camera settle.
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 250, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 250, 0));
        run(maps, 200);
        assertNotEquals(new LatLng(51.5074, -0.1278), map.getCameraPosition().target);
        maps.findViewById(R.id.iv_my_location_button).performClick();
        run(maps, 200);
        assertEquals(new LatLng(51.5074, -0.1278), map.getCameraPosition().target);

        // With a journey entered, another vehicle type restarts the drivers: one estate nearby.
        RecyclerView strip = maps.findViewById(R.id.rv_addressChooser);
        // Only laid-out children are searched, so the Airport chip must be on screen to be
        // clicked.
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((TextView) strip.getChildAt(i).findViewById(R.id.addressAlias)).getText().toString().equals("Airport")) {
                strip.getChildAt(i).performClick();
            }
        }
        // Choosing a destination brings up the booking options, whose vehicle row opens the
        // vehicle-type dialog.
        runUntil(maps, () -> maps.findViewById(R.id.rlBookingOptionVehicle).isShown());
        maps.findViewById(R.id.rlBookingOptionVehicle).performClick();
        Dialog vehicles = ShadowDialog.getLatestDialog();
        run(maps, 100);
        RecyclerView grid = vehicles.findViewById(R.id.rvBookingVehicleType);
        // After the second type in the grid is confirmed, the drivers are asked for again, and
        // only one car remains near the fix.
        grid.getChildAt(1).findViewById(R.id.rlMainVehicleSelect).performClick();
        vehicles.findViewById(R.id.tvBookingVehicleDone).performClick();
        runUntil(maps, () -> cars(maps).size() == 1);
        assertEquals(Set.of(new LatLng(51.523, -0.105)), cars(maps));
    }

    @Test
    public void beforeAFixNoTaxisAreAskedForAndAfterItTheTaxisNearItShow() throws Exception {
        MapsActivity maps = (MapsActivity) launch();
        // A full second passes, to show that no poll happens without a fix, not just that none has
        // happened yet.
        run(maps, 1000);
        assertTrue(cars(maps).isEmpty());
        // Without a fix the camera target stays at latitude 0 and the customer has no stored
        // location.
        assertEquals(0, maps.getMapHelper().getGoogleMap().getCameraPosition().target.latitude, 0);
        assertNull(MyApplication.getInstance().getCustomer().getLatLng().getLocation());

        // Near this fix the three nearest drivers are the saloon there plus two central ones, so
        // the set differs from LONDON_SALOONS.
        fix(51.4700, -0.4550, 5);
        runUntil(maps, () -> cars(maps).size() == 3);
        assertEquals(new LatLng(51.4700, -0.4550), maps.getMapHelper().getGoogleMap().getCameraPosition().target);
        assertEquals(51.4700, MyApplication.getInstance().getCustomer().getLatLng().getLocation().getLatitude(), 0);
        // Near Heathrow: the saloon there and two of central London's.
        assertTrue(cars(maps).contains(new LatLng(51.47, -0.455)));
        assertNotEquals(LONDON_SALOONS, cars(maps));
    }

    @Test
    public void whenThePhoneMovesTheTaxisNearItsNewPositionShow() throws Exception {
        fix(51.5074, -0.1278, 5);
        MapsActivity maps = (MapsActivity) launch();
        runUntil(maps, () -> cars(maps).equals(LONDON_SALOONS));

        // About 24 km west, at Heathrow: the drivers are asked for again, near there.
        fix(51.4700, -0.4550, 5);
        runUntil(maps, () -> cars(maps).contains(new LatLng(51.47, -0.455)));
    }

    @Test
    public void aMapLeftForAnotherScreenTakesNoFixUntilTheCustomerIsBack() throws Exception {
        fix(51.5074, -0.1278, 5);
        MapsActivity maps = (MapsActivity) launch();
        runUntil(maps, () -> cars(maps).equals(LONDON_SALOONS));

        // onPause runs on the same instance; a fix taken while paused must leave the current
        // location at the first fix.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(maps);
        fix(51.4700, -0.4550, 5);
        // Draining the main looper makes any queued location callback run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51.5074, maps.getMapHelper().getCurrentLocation().getLatitude(), 0);

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(maps);
        // The fix is given again after resume, because the one given during the pause was not
        // taken.
        fix(51.4700, -0.4550, 5);
        runUntil(maps, () -> cars(maps).contains(new LatLng(51.47, -0.455)));
    }

    @Test
    public void aMapClosedBeforeAFixNoLongerWaitsForOneToAskForTaxis() throws Exception {
        MapsActivity closed = (MapsActivity) launch();
        // This map ran half a second with no fix, so it is still waiting for one when recreate
        // destroys it.
        run(closed, 500);
        // The phone is turned: this map screen is destroyed and a new one made.
        closed.recreate();
        run(closed, 500);

        // The customer opens the map with a fix and chooses a journey: its pickup is known now.
        MapsActivity maps = openMap(51.5074, -0.1278);
        chooseDestination(maps, kingsCross());
        // awaitingQuote is static, so one flag serves every MapHelper instance; the wait ends once
        // the quote is back and three cars show.
        runUntil(maps, () -> !MapHelper.awaitingQuote && cars(maps).size() == 3);
        run(maps, 1000);
        // The destroyed map must still hold no cars: the later fix and pickup did not make it ask
        // for taxis.
        assertTrue(cars(closed).isEmpty());
    }

    /** The PubNub client of the booking flow view's driver markers (nothing else reaches it). */
    private static PubNub pubNub(MapsActivity maps) {
        // Two field lookups: the view's pubNubHelper, then its pubNub client, which is null unless
        // PubNub tracking created it.
        return (PubNub) field(field(maps.getMapHelper().getBookingFlowView(), "pubNubHelper"), "pubNub");
    }

    @Test
    public void inPubNubModeTheCarsComeFromTheDriversChannels() throws Exception {
        server.start(PUBNUB_TRACKING);
        fix(51.5074, -0.1278, 5);
        MapsActivity maps = (MapsActivity) launch();
        runUntil(maps, () -> pubNub(maps) != null);
        PubNub pubNub = pubNub(maps);
        // There is one channel per driver, named driver_ followed by the id.
        assertEquals(Set.of("driver_101", "driver_102", "driver_103"), new HashSet<>(pubNub.getSubscribedChannels()));
        // No PubNub network here: the client stays subscribed and no car shows until a message.
        run(maps, 1000);
        assertTrue(cars(maps).isEmpty());

        driverSends(pubNub, 101, "1000", 51.5101, -0.1340);
        // A message for driver 101 yields one marker at the sent position.
        runUntil(maps, () -> cars(maps).equals(Set.of(new LatLng(51.5101, -0.1340))));
        driverSends(pubNub, 101, "2000", 51.5110, -0.1330);
        // The second message for 101 moves that marker rather than adding one, so the set again
        // holds one position.
        runUntil(maps, () -> cars(maps).equals(Set.of(new LatLng(51.5110, -0.1330))));
    }

    @Test
    public void drawerOpensFromTheMenuAndItsItemsOpenTheirScreens() throws Exception {
        fix(51.5074, -0.1278, 5);
        MapsActivity maps = (MapsActivity) launch();
        maps.findViewById(R.id.iv_search_menu).performClick();
        DrawerLayout drawer = maps.findViewById(R.id.drawer_layout);
        // Opening the drawer animates, so the test polls until it reports open.
        runUntil(maps, () -> drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Jane Doe", text(maps, R.id.tv_customer_name));
        // The config enables card and account besides cash.
        assertTrue(maps.findViewById(R.id.tvPaymentsNavigation).isShown());

        int[] items = {R.id.tvMyAccountNavigation, R.id.tvBookingHistoryNavigation, R.id.tvFavouritesNavigation,
                R.id.tvAboutNavigation, R.id.tvPaymentsNavigation};
        Class<?>[] screens = {MyAccountActivity.class, BookingHistoryActivity.class, FavouriteActivity.class,
                AboutActivity.class, PaymentActivity.class};
        // Items and screens are paired by index; each click must start its own screen, read from
        // the queue of started activities.
        for (int i = 0; i < items.length; i++) {
            maps.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void callOpensTheDialerWithTheOfficePhone() throws Exception {
        fix(51.5074, -0.1278, 5);
        MapsActivity maps = (MapsActivity) launch();
        maps.findViewById(R.id.tvCall).performClick();
        Intent dial = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number is the scheme-specific part of the tel: URI.
        assertEquals("+442079460000", dial.getData().getSchemeSpecificPart());
    }

    /**
     * Sets the shadow's active network to a connected or disconnected Wi-Fi network, then
     * broadcasts CONNECTIVITY_ACTION so registered receivers react as they would to a real change.
     */
    private static void network(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void whenTheNetworkReturnsTheLogonIsSentOnceAndItsConfigApplies() throws Exception {
        fix(51.5074, -0.1278, 5);
        MapsActivity maps = (MapsActivity) launch();
        View payments = maps.findViewById(R.id.tvPaymentsNavigation);
        assertEquals(View.VISIBLE, payments.getVisibility());

        // Going offline first makes the next connection a return of the network, which sends the
        // logon that fetches the changed config.
        network(false);
        // Meanwhile the office allows cash only.
        server.start(replacing("\"name\": \"card\", \"enabled\": true", "\"name\": \"card\", \"enabled\": false",
                "\"name\": \"account\", \"enabled\": true", "\"name\": \"account\", \"enabled\": false"));
        network(true);
        // Payments are hidden once the new config leaves only cash.
        runUntil(maps, () -> payments.getVisibility() == View.GONE);

        // Connected again without a loss: no logon, so the next config change is not fetched.
        server.start();
        network(true);
        run(maps, 1000);
        assertEquals(View.GONE, payments.getVisibility());
    }
}
