/*
 * Exercises the tracking screen of a dispatched job. Under HTTP tracking, polls place the driver's
 * car, locate frames pickup and driver, call and share fire intents, and status pushes change the
 * label and stop ETA polling. A push for another job must leave the tracked job shown. With
 * PUBNUB_TRACKING the car instead follows driver messages, and older timestamps are dropped.
 * Reflection helpers read private fields of MapHelper, TrackingFlowView and its PubNub helper.
 */
package wizz.taxi.wizzcustomer.flowview.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pubnub.api.PubNub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;

/** J10: the tracking screen of a job on its way, by HTTP polling or by the driver's PubNub channel. */
@RunWith(RobolectricTestRunner.class)
public class TrackDriverTest {

    private static final LatLng DRIVER = new LatLng(51.5101, -0.1340);
    private static final LatLng PICKUP = new LatLng(51.5080, -0.1281);

    /**
     * The PubNub test calls start on this rule with PUBNUB_TRACKING before opening the map.
     */
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /** The driver's car that HTTP tracking puts on the map (MapHelper keeps it). */
    private static LatLng httpCar(MapsActivity maps) {
        // Before the first poll the marker is null, so this returns null and DRIVER.equals fails
        // until the car appears.
        Marker car = (Marker) field(maps.getMapHelper(), "destinationHTTPMarker");
        return car == null ? null : car.getPosition();
    }

    @Test
    public void httpTrackingPollsTheDriverAndOffersCallShareAndBack() throws Exception {
        MapsActivity maps = openMap(51.5080, -0.1281);
        long job = trackDispatchedJob(maps);
        assertEquals("James Carter|Toyota Prius|LB19 WZA|On Route", text(maps, R.id.driverName) + "|"
                + text(maps, R.id.VehicleDetails) + "|" + text(maps, R.id.vehicleReg) + "|" + text(maps, R.id.statusOfJob));
        await(() -> DRIVER.equals(httpCar(maps)));
        // llDialog stays hidden under HTTP tracking; the PubNub test sees it shown until the first
        // driver message.
        assertEquals(View.GONE, maps.findViewById(R.id.llDialog).getVisibility());

        // Locate frames the pickup and the driver.
        maps.findViewById(R.id.ivCurrentLocation).performClick();
        // Idling the main looper runs the queued camera move before the target is read.
        shadowOf(Looper.getMainLooper()).idle();
        LatLng centre = maps.getMapHelper().getGoogleMap().getCameraPosition().target;
        // The centre latitude must fall strictly between pickup and driver, as framing both puts
        // it; the message prints the centre on failure.
        assertTrue(centre.toString(), centre.latitude > PICKUP.latitude && centre.latitude < DRIVER.latitude);

        maps.findViewById(R.id.callButton).performClick();
        Intent dial = shadowOf(maps).getNextStartedActivity();
        // Joining action and number into one string shows both in a single failure message.
        assertEquals(Intent.ACTION_DIAL + " +447700900101", dial.getAction() + " " + dial.getData().getSchemeSpecificPart());
        maps.findViewById(R.id.rlDriverInfoShare).performClick();
        // Share starts a chooser, and the text being shared lives in the intent under
        // EXTRA_INTENT.
        Intent share = shadowOf(maps).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("You can track my taxi, using this URL " + MyApplication.getInstance().getBookingSQLHelper()
                .getBooking(job).getTrackMyTaxi(), share.getStringExtra(Intent.EXTRA_TEXT));

        // The driver reaches the pickup; the next poll moves the car there, and the screen only
        // tells of the arrival.
        moveJob(job, 3);
        assertEquals("Arrived", text(maps, R.id.statusOfJob));
        // The notification's track button is hidden because the tracking screen is already open.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.txtNotificationTrack).getVisibility());
        // Advancing the looper clock 45 seconds lets the next poll run and move the car to the
        // pickup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        await(() -> PICKUP.equals(httpCar(maps)));

        // On board, the ETA is no longer fetched.
        moveJob(job, 4);
        Object tracking = tracking();
        // After status 4 the handler holds no pending runnable, so no further ETA request is
        // scheduled.
        assertFalse(((Handler) field(tracking, "handler")).hasCallbacks((Runnable) field(tracking, "runnable")));

        maps.findViewById(R.id.backButton).performClick();
        assertEquals(FlowView.FlowViewType.BOOKING, FlowView.getCurrentFlowTypeView());
    }

    @Test
    public void anotherJobsPushLeavesTheTrackedJobShown() throws Exception {
        MapsActivity maps = openMap(51.5080, -0.1281);
        long other = bookCash(maps).getJobId();
        trackDispatchedJob(maps);
        // Cancelling the other job must not take the screen away from the tracked one.
        moveJob(other, 7);
        assertEquals(FlowView.FlowViewType.TRACK_BOOKING, FlowView.getCurrentFlowTypeView());
        assertEquals("On Route", text(maps, R.id.statusOfJob));
    }

    /** The tracking screen, which the push listener it registered holds. */
    private static Object tracking() throws Exception {
        // The static listener captures the TrackingFlowView; its declared fields are scanned for
        // it. The last match wins, and null is returned if none matches.
        Object listener = TrackingFlowView.onBookingUpdate;
        Object tracking = null;
        for (Field captured : listener.getClass().getDeclaredFields()) {
            captured.setAccessible(true);
            if (captured.get(listener) instanceof TrackingFlowView)
                tracking = captured.get(listener);
        }
        return tracking;
    }

    /** The driver markers of the tracking screen. */
    private static Object trackingDriverMarkers() throws Exception {
        // pubNubHelper holds both the driver markers and the PubNub client that driverSends feeds.
        return field(tracking(), "pubNubHelper");
    }

    private static void driverSends(long time, LatLng at) throws Exception {
        // Sends as driver 101 with the time as a string with ".25" appended, such as
        // "1700000000.25".
        AppTestSupport.driverSends((PubNub) field(trackingDriverMarkers(), "pubNub"), 101, time + ".25", at.latitude, at.longitude);
    }

    @Test
    public void pubNubTrackingMovesTheCarOnTheDriversMessages() throws Exception {
        server.start(PUBNUB_TRACKING);

        MapsActivity maps = openMap(51.5080, -0.1281);
        trackDispatchedJob(maps);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.llDialog).getVisibility());

        LatLng first = new LatLng(51.5095, -0.1320);
        LatLng next = new LatLng(51.5090, -0.1300);
        driverSends(1700000000, first);
        // The first driver message hides llDialog.
        assertEquals(View.GONE, maps.findViewById(R.id.llDialog).getVisibility());
        // A one-element set shows the same car moved, not a second marker added.
        assertEquals(Set.of(first), cars(trackingDriverMarkers()));
        driverSends(1700000005, next);
        assertEquals(Set.of(next), cars(trackingDriverMarkers()));
        // A message older than the last one is dropped.
        driverSends(1700000001, first);
        assertEquals(Set.of(next), cars(trackingDriverMarkers()));
    }
}
