package wizz.taxi.wizzcustomer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;
import com.pubnub.api.PubNub;
import com.pubnub.api.managers.ListenerManager;
import com.pubnub.api.models.consumer.pubsub.BasePubSubResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.WizzStubServer;
import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.StartSupport;
import wizz.taxi.wizzcustomer.activity.favourite.FavouriteActivity;
import wizz.taxi.wizzcustomer.activity.myaccount.MyAccountActivity;
import wizz.taxi.wizzcustomer.activity.payment.PaymentActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.address.Address;

/** The map home of a registered customer: own position, nearby taxis, drawer, call, network. */
@RunWith(RobolectricTestRunner.class)
public class MapHomeTest {

    // The stand-in server's free drivers (stubs/server/data/drivers.tsv) nearest central London.
    private static final Set<String> LONDON_SALOONS = Set.of("51.5101,-0.134", "51.5155,-0.1419", "51.4975,-0.1357");

    private WizzStubServer server;

    @Before
    public void setUp() throws Exception {
        server = StartSupport.startServer();
        StartSupport.allowLocation();
        AppTestSupport.registerCustomer("Jane", "Doe", "7700900123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Set<String> cars(MapsActivity maps) {
        Set<String> cars = new HashSet<>();
        for (Marker marker : maps.getMapHelper().getGoogleMap().getMarkers()) {
            if (marker.getZIndex() == 5) {
                cars.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
            }
        }
        return cars;
    }

    private static void save(String alias, String line2, double lat, double lng) {
        MyApplication.getInstance().getAddressSQLHelper().addAddress(new Address.Builder()
                .addressNickName(alias).addressLine1(alias).addressLine2(line2).lat(lat).lng(lng).build());
    }

    @Test
    public void mapCentresOnTheDeviceAndShowsTheTaxisNearIt() throws Exception {
        StartSupport.fix(51.5074, -0.1278);
        save("Home", "10 Downing Street", 51.5034, -0.1276);
        save("Airport", "Heathrow Terminal 5", 51.4723, -0.4885);
        MapsActivity maps = (MapsActivity) StartSupport.launch();
        StartSupport.runUntil(maps, () -> maps.getMapHelper().getGoogleMap() != null && cars(maps).size() == 3);
        GoogleMap map = maps.getMapHelper().getGoogleMap();
        assertEquals(LONDON_SALOONS, cars(maps));
        assertNull(pubNub(maps));
        assertEquals(new LatLng(51.5074, -0.1278), map.getCameraPosition().target);

        // The customer drags the map away, then the my-location button brings it back.
        View mapView = maps.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 250, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 250, 0));
        StartSupport.run(maps, 200);
        assertNotEquals(new LatLng(51.5074, -0.1278), map.getCameraPosition().target);
        maps.findViewById(R.id.iv_my_location_button).performClick();
        StartSupport.run(maps, 200);
        assertEquals(new LatLng(51.5074, -0.1278), map.getCameraPosition().target);

        // With a journey entered, another vehicle type restarts the drivers: one estate nearby.
        RecyclerView strip = maps.findViewById(R.id.rv_addressChooser);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((TextView) strip.getChildAt(i).findViewById(R.id.addressAlias)).getText().toString().equals("Airport")) {
                strip.getChildAt(i).performClick();
            }
        }
        StartSupport.runUntil(maps, () -> maps.findViewById(R.id.rlBookingOptionVehicle).isShown());
        maps.findViewById(R.id.rlBookingOptionVehicle).performClick();
        Dialog vehicles = ShadowDialog.getLatestDialog();
        StartSupport.run(maps, 100);
        RecyclerView grid = vehicles.findViewById(R.id.rvBookingVehicleType);
        grid.getChildAt(1).findViewById(R.id.rlMainVehicleSelect).performClick();
        vehicles.findViewById(R.id.tvBookingVehicleDone).performClick();
        StartSupport.runUntil(maps, () -> cars(maps).size() == 1);
        assertEquals(Set.of("51.523,-0.105"), cars(maps));
    }

    @Test
    public void beforeAFixNoTaxisAreAskedForAndAfterItTheTaxisNearItShow() throws Exception {
        MapsActivity maps = (MapsActivity) StartSupport.launch();
        StartSupport.run(maps, 1000);
        assertTrue(cars(maps).isEmpty());
        assertEquals(0, maps.getMapHelper().getGoogleMap().getCameraPosition().target.latitude, 0);
        assertNull(MyApplication.getInstance().getCustomer().getLatLng().getLocation());

        StartSupport.fix(51.4700, -0.4550);
        StartSupport.runUntil(maps, () -> cars(maps).size() == 3);
        assertEquals(new LatLng(51.4700, -0.4550), maps.getMapHelper().getGoogleMap().getCameraPosition().target);
        assertEquals(51.4700, MyApplication.getInstance().getCustomer().getLatLng().getLocation().getLatitude(), 0);
        // Near Heathrow: the saloon there and two of central London's.
        assertTrue(cars(maps).contains("51.47,-0.455"));
        assertNotEquals(LONDON_SALOONS, cars(maps));
    }

    private static Object field(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The PubNub client of the booking flow view's driver markers (nothing else reaches it). */
    private static PubNub pubNub(MapsActivity maps) {
        return (PubNub) field(field(maps.getMapHelper().getBookingFlowView(), "pubNubHelper"), "pubNub");
    }

    /** A message on a driver's channel, handed to the listeners the app registered on the client. */
    private static void gps(PubNub pubNub, int driver, long time, double lat, double lng) {
        String json = "{\"event\":\"gps\",\"payload\":{\"timestamp\":\"" + time + "\",\"driver_id\":" + driver
                + ",\"lat\":" + lat + ",\"lng\":" + lng + ",\"heading\":90}}";
        ListenerManager listeners = (ListenerManager) field(field(pubNub, "subscriptionManager"), "listenerManager");
        listeners.announce(new PNMessageResult(BasePubSubResult.builder().channel("driver_" + driver).build(), JsonParser.parseString(json)));
    }

    @Test
    public void inPubNubModeTheCarsComeFromTheDriversChannels() throws Exception {
        server.stop();
        server = StartSupport.startServer(config -> config.replace("\"trackingMode\": \"HTTP\"", "\"trackingMode\": \"PUBNUB\""));
        StartSupport.fix(51.5074, -0.1278);
        MapsActivity maps = (MapsActivity) StartSupport.launch();
        StartSupport.runUntil(maps, () -> pubNub(maps) != null);
        PubNub pubNub = pubNub(maps);
        assertEquals(Set.of("driver_101", "driver_102", "driver_103"), new HashSet<>(pubNub.getSubscribedChannels()));
        // No PubNub network here: the client stays subscribed and no car shows until a message.
        StartSupport.run(maps, 1000);
        assertTrue(cars(maps).isEmpty());

        gps(pubNub, 101, 1000, 51.5101, -0.1340);
        StartSupport.runUntil(maps, () -> cars(maps).equals(Set.of("51.5101,-0.134")));
        gps(pubNub, 101, 2000, 51.5110, -0.1330);
        StartSupport.runUntil(maps, () -> cars(maps).equals(Set.of("51.511,-0.133")));
    }

    @Test
    public void drawerOpensFromTheMenuAndItsItemsOpenTheirScreens() throws Exception {
        StartSupport.fix(51.5074, -0.1278);
        MapsActivity maps = (MapsActivity) StartSupport.launch();
        maps.findViewById(R.id.iv_search_menu).performClick();
        DrawerLayout drawer = maps.findViewById(R.id.drawer_layout);
        StartSupport.runUntil(maps, () -> drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Personal", ((TextView) maps.findViewById(R.id.tv_customer_name)).getText().toString());
        // The config enables card and account besides cash.
        assertTrue(maps.findViewById(R.id.tvPaymentsNavigation).isShown());

        int[] items = {R.id.tvMyAccountNavigation, R.id.tvBookingHistoryNavigation, R.id.tvFavouritesNavigation,
                R.id.tvAboutNavigation, R.id.tvPaymentsNavigation};
        Class<?>[] screens = {MyAccountActivity.class, BookingHistoryActivity.class, FavouriteActivity.class,
                AboutActivity.class, PaymentActivity.class};
        for (int i = 0; i < items.length; i++) {
            maps.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void callOpensTheDialerWithTheOfficePhone() throws Exception {
        StartSupport.fix(51.5074, -0.1278);
        MapsActivity maps = (MapsActivity) StartSupport.launch();
        maps.findViewById(R.id.tvCall).performClick();
        Intent dial = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+442079460000", dial.getData().getSchemeSpecificPart());
    }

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
        StartSupport.fix(51.5074, -0.1278);
        MapsActivity maps = (MapsActivity) StartSupport.launch();
        View payments = maps.findViewById(R.id.tvPaymentsNavigation);
        assertEquals(View.VISIBLE, payments.getVisibility());

        network(false);
        // Meanwhile the office allows cash only.
        server.stop();
        server = StartSupport.startServer(config -> config.replace("\"name\": \"card\", \"enabled\": true", "\"name\": \"card\", \"enabled\": false")
                .replace("\"name\": \"account\", \"enabled\": true", "\"name\": \"account\", \"enabled\": false"));
        network(true);
        StartSupport.runUntil(maps, () -> payments.getVisibility() == View.GONE);

        // Connected again without a loss: no logon, so the next config change is not fetched.
        server.stop();
        server = StartSupport.startServer();
        network(true);
        StartSupport.run(maps, 1000);
        assertEquals(View.GONE, payments.getVisibility());
    }
}
