package wizz.taxi.wizzcustomer.flowview.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;
import com.pubnub.api.PubNub;
import com.pubnub.api.managers.ListenerManager;
import com.pubnub.api.models.consumer.pubsub.BasePubSubResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import stubserver.WizzStubServer;
import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.TripTestSupport;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.pubnub.PubNubHelper;

/** J10: the tracking screen of a job on its way, by HTTP polling or by the driver's PubNub channel. */
@RunWith(RobolectricTestRunner.class)
public class TrackDriverTest {

    private static final LatLng DRIVER = new LatLng(51.5101, -0.1340);
    private static final LatLng PICKUP = new LatLng(51.5080, -0.1281);

    private WizzStubServer server;

    @Before
    public void setUp() throws Exception {
        server = TripTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Books a job, has it dispatched and taps Track on the status dialog. */
    private static long trackDispatchedJob(MapsActivity maps) throws Exception {
        long job = TripTestSupport.bookCash(maps).getJobId();
        TripTestSupport.moveJob(job, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNotificationTrack).performClick();
        assertEquals(FlowView.FlowViewType.TRACK_BOOKING, FlowView.getCurrentFlowTypeView());
        return job;
    }

    private static boolean carAt(MapsActivity maps, LatLng position) {
        for (Marker marker : maps.getMapHelper().getGoogleMap().getMarkers())
            if (marker.getPosition().equals(position))
                return true;
        return false;
    }

    private static String text(MapsActivity maps, int id) {
        return ((TextView) maps.findViewById(id)).getText().toString();
    }

    @Test
    public void httpTrackingPollsTheDriverAndOffersCallShareAndBack() throws Exception {
        MapsActivity maps = TripTestSupport.openMap();
        long job = trackDispatchedJob(maps);
        assertEquals("James Carter|Toyota Prius|LB19 WZA|On Route", text(maps, R.id.driverName) + "|"
                + text(maps, R.id.VehicleDetails) + "|" + text(maps, R.id.vehicleReg) + "|" + text(maps, R.id.statusOfJob));
        AppTestSupport.await(() -> carAt(maps, DRIVER));
        assertEquals(View.GONE, maps.findViewById(R.id.llDialog).getVisibility());

        // Locate frames the pickup and the driver.
        maps.findViewById(R.id.ivCurrentLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LatLng centre = maps.getMapHelper().getGoogleMap().getCameraPosition().target;
        assertTrue(centre.toString(), centre.latitude > PICKUP.latitude && centre.latitude < DRIVER.latitude);

        maps.findViewById(R.id.callButton).performClick();
        Intent dial = shadowOf(maps).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " +447700900101", dial.getAction() + " " + dial.getData().getSchemeSpecificPart());
        maps.findViewById(R.id.rlDriverInfoShare).performClick();
        Intent share = shadowOf(maps).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("You can track my taxi, using this URL " + MyApplication.getInstance().getBookingSQLHelper()
                .getBooking(job).getTrackMyTaxi(), share.getStringExtra(Intent.EXTRA_TEXT));

        // The driver reaches the pickup; the next poll moves the car there, and the screen only
        // tells of the arrival.
        TripTestSupport.moveJob(job, 3);
        assertEquals("Arrived", text(maps, R.id.statusOfJob));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.txtNotificationTrack).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        AppTestSupport.await(() -> carAt(maps, PICKUP));

        maps.findViewById(R.id.backButton).performClick();
        assertEquals(FlowView.FlowViewType.BOOKING, FlowView.getCurrentFlowTypeView());
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The PubNub network can't be had here: the message is handed to the listener the tracking
     * screen registered on its client.
     */
    private static void driverSends(String channel, String message) throws Exception {
        Object listener = TrackingFlowView.onBookingUpdate;
        Object tracking = null;
        for (Field captured : listener.getClass().getDeclaredFields()) {
            captured.setAccessible(true);
            if (captured.get(listener) instanceof TrackingFlowView)
                tracking = captured.get(listener);
        }
        PubNub pubNub = (PubNub) field(field(tracking, TrackingFlowView.class, "pubNubHelper"), PubNubHelper.class, "pubNub");
        ListenerManager listeners = (ListenerManager) field(field(pubNub, PubNub.class, "subscriptionManager"),
                Class.forName("com.pubnub.api.managers.SubscriptionManager"), "listenerManager");
        listeners.announce(new PNMessageResult(BasePubSubResult.builder().channel(channel).subscribedChannel(channel).build(),
                JsonParser.parseString(message)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String gps(long time, LatLng at) {
        return "{\"event\":\"gps\",\"payload\":{\"timestamp\":\"" + time + ".25\",\"driver_id\":101,\"lat\":"
                + at.latitude + ",\"lng\":" + at.longitude + ",\"heading\":90}}";
    }

    @Test
    public void pubNubTrackingMovesTheCarOnTheDriversMessages() throws Exception {
        // The company tracks its drivers over PubNub.
        server.stop();
        Path data = Files.createTempDirectory("wizz-stub-data");
        try (Stream<Path> files = Files.list(Paths.get("stubs/server/data"))) {
            for (Path file : (Iterable<Path>) files::iterator)
                Files.copy(file, data.resolve(file.getFileName()));
        }
        Path config = data.resolve("config.json");
        Files.writeString(config, Files.readString(config).replace("\"trackingMode\": \"HTTP\"", "\"trackingMode\": \"PUBNUB\""));
        System.setProperty("wizz.stub.data", data.toString());
        try {
            server = TripTestSupport.startServer();
        } finally {
            System.clearProperty("wizz.stub.data");
        }

        MapsActivity maps = TripTestSupport.openMap();
        trackDispatchedJob(maps);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.llDialog).getVisibility());

        LatLng first = new LatLng(51.5095, -0.1320);
        LatLng next = new LatLng(51.5090, -0.1300);
        driverSends("driver_101", gps(1700000000, first));
        assertEquals(View.GONE, maps.findViewById(R.id.llDialog).getVisibility());
        assertTrue(carAt(maps, first));
        driverSends("driver_101", gps(1700000005, next));
        assertTrue(carAt(maps, next));
        // A message older than the last one is dropped.
        driverSends("driver_101", gps(1700000001, first));
        assertTrue(carAt(maps, next) && !carAt(maps, first));
    }
}
