/*
 * Subscribes to PubNub channels and turns incoming "gps" messages into driver car markers on the
 * Google Map of a MapsActivity. startPubNub builds the client and registers a listener whose
 * message handler runs on the UI thread, parses the payload, drops out-of-order timestamps, and
 * then either adds a marker for an unseen driver id or moves the existing one. Moves inside the
 * visible map region go through animateMarker, which interpolates position and heading (via
 * computeRotation) and swaps the car icon from the shared bitmap cache as the heading changes.
 * Markers and their animators live in listDriverOnMap keyed by driver id, and stop and
 * clearDriversOnMap remove them all.
 */
package wizz.taxi.wizzcustomer.pubnub;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.LongSparseArray;
import android.util.LruCache;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.util.DriverCarUtils;

public class PubNubHelper {
    private static final String TAG = "PubNubHelper";
    private PubNub pubNub;
    final Context context;
    /**
     * Car icons keyed by the drawable name from DriverCarUtils.getDrawableString, so the bitmap
     * for each heading name is built once and then reused by both addMarker and the animation
     * frames.
     */
    private final LruCache<String, BitmapDescriptor> cache;
    /**
     * Per-driver state: the last drawn position, its marker, the animator currently moving it, and
     * the payload time of its last update, which sizes the next animation.
     */
    private class DriversOnMap {
        private LatLng latLng;
        private Marker marker;
        private ValueAnimator valueAnimator;
        /**
         * The wall-clock default is overwritten with the message time as soon as the entry is
         * created in the gps handler.
         */
        private long lastUpdateTime = System.currentTimeMillis();
    }
    /**
     * Keyed by driver_id from the gps payload; entries and their markers are removed together in
     * clearDriversOnMap.
     */
    private final LongSparseArray<DriversOnMap> listDriverOnMap = new LongSparseArray<>();
    private Booking booking;
    public double latitude_ar = 0;
    public double longitude_ar = 0;
    public String eta_ar = "";
    /**
     * Highest message time accepted so far, shared by all drivers, so a message older than the
     * newest one from any driver is dropped.
     */
    private long lastTimestamp = 0;


    PubNubHelper(final Context context) {
        this.context = context;
        // LruCache without a sizeOf override counts entries, so this is an entry limit: a 256 MB
        // heap gives 262144 KB / 8 = 32768 icons.
        cache = new LruCache<String, BitmapDescriptor>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        try {
            // Only a MapsActivity exposes the map helper; any leftover markers and drawings are
            // wiped so the helper starts from an empty map, and failures are printed rather than
            // thrown.
            if (context instanceof MapsActivity) {
                clearDriversOnMap();
                if (((MapsActivity) context).getMapHelper().getGoogleMap() != null) {
                    ((MapsActivity) context).getMapHelper().getGoogleMap().clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Markers are removed before unsubscribing; once pubNub is null, a second call only clears the
     * already empty list.
     */
    public void stop() {
        clearDriversOnMap();
        if (pubNub != null) {
            pubNub.unsubscribeAll();
            pubNub = null;
        }
    }

    /**
     * Removes every marker from the map before emptying the array, so the next gps message for any
     * driver creates a fresh marker.
     */
    public void clearDriversOnMap() {
        for (int i = 0; i < listDriverOnMap.size(); i++) {
            listDriverOnMap.get(listDriverOnMap.keyAt(i)).marker.remove();
        }
        listDriverOnMap.clear();
    }

    /**
     * The tracking branch of the gps handler reads this booking on every message, so replacing it
     * changes which points the camera frames.
     */
    public void updateBooking(Booking myBooking) {
        booking = myBooking;
    }

    /**
     * The listener is added before subscribePubNub runs, so messages from the channels always
     * reach it; the passed views are captured by the listener and used on every message.
     */
    void startPubNub(String subscriberKey, String authKey, List<String> channels, Booking booking,
                     boolean isComeFromTracking,
                     LinearLayout llDialog,
                     RelativeLayout driverInfoFrameLayout,
                     FrameLayout flTrackingBottomPanel) {
        updateBooking(booking);
        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setSecure(true);
        pnConfiguration.setAuthKey(authKey);
        pnConfiguration.setSubscribeKey(subscriberKey);
        pubNub = new PubNub(pnConfiguration);
        pubNub.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {
                // Handle new message stored in message.message
                if (context == null) return; //доверяй но проверяй
                ((Activity) context).runOnUiThread(() -> {
                    // Any message, gps or not, hides the dialog and calls
                    // disableEnableMapscroll(false) before the event type is checked.
                    if (llDialog != null) {
                        ((MapsActivity) context).getMapHelper().disableEnableMapscroll(false);
                        llDialog.setVisibility(View.GONE);
                    }
                    // Only "gps" events change the map; the "booking" branch does nothing.
                    if (message.getMessage().getAsJsonObject().get("event").getAsString().equals("gps")) {
                        JsonObject obj_driver = message.getMessage().getAsJsonObject().getAsJsonObject("payload");
                        long time = 0;
                        // The timestamp may carry a fractional part; only the text before the
                        // first dot is parsed, so "12345.678" gives 12345.
                        String timestamp = obj_driver.get("timestamp").getAsJsonPrimitive().getAsString();
                        if (timestamp.contains(".")) {
                            String[] time_arr = timestamp.split("\\.", 2);
                            if (time_arr.length > 0) {
                                try {
                                    time = Long.parseLong(time_arr[0]);
                                } catch (Exception e) {
                                    // unparsable timestamp leaves time at 0 and the message is dropped
                                }
                            }
                        } else {
                            try {
                                time = Long.parseLong(timestamp);
                            } catch (Exception e) {
                                // unparsable timestamp leaves time at 0 and the message is dropped
                            }
                        }
                        // A timestamp that failed to parse stays 0 and is dropped; an equal
                        // timestamp passes because the check is strictly less-than.
                        if (time == 0) return;
                        if (time < lastTimestamp) {
                            return;
                        }
                        lastTimestamp = time;
                        int driverID = obj_driver.get("driver_id").getAsInt();
                        double lat = obj_driver.get("lat").getAsDouble();
                        double lng = obj_driver.get("lng").getAsDouble();
                        float heading = obj_driver.get("heading").getAsFloat();

                        LatLng latlng = new LatLng(lat, lng);
                        // In tracking mode the position is stored in DriverCarUtils and the map
                        // helper frames the driver with the destination when the job status is 4,
                        // otherwise with the pickup address.
                        if (isComeFromTracking) {
                            DriverCarUtils.setDriverLatLng(latlng);
                            if (PubNubHelper.this.booking.getJobStatus() == 4) {
                                LatLng destinationPosition = new LatLng(PubNubHelper.this.booking.getAddresses().getToAddress().getLatitude(), PubNubHelper.this.booking.getAddresses().getToAddress().getLongitude());
                                LatLng driverPosition = DriverCarUtils.getDriverLatLng();
                                List<LatLng> latLngs = new ArrayList<>();
                                latLngs.add(driverPosition);
                                latLngs.add(destinationPosition);
                                ((MapsActivity) context).getMapHelper().getTrackCarCenter((Activity) context, PubNubHelper.this.booking, latLngs, driverInfoFrameLayout, flTrackingBottomPanel);
                            } else if (PubNubHelper.this.booking.getJobStatus() != 4 || PubNubHelper.this.booking.getJobStatus() != 5) {
                                LatLng pickupPosition = new LatLng(PubNubHelper.this.booking.getAddresses().getFromAddress().getLatitude(), PubNubHelper.this.booking.getAddresses().getFromAddress().getLongitude());
                                LatLng driverPosition = DriverCarUtils.getDriverLatLng();
                                List<LatLng> latLngs = new ArrayList<>();
                                latLngs.add(pickupPosition);
                                latLngs.add(driverPosition);
                                ((MapsActivity) context).getMapHelper().getTrackCarCenter((Activity) context, PubNubHelper.this.booking, latLngs, driverInfoFrameLayout, flTrackingBottomPanel);
                            }
                        }
                        // A new driver gets an entry whose animator is a placeholder that is never
                        // started, plus a marker whose tag holds the icon name so animateMarker
                        // can tell when the icon must change.
                        if (listDriverOnMap.get(driverID) == null) {
                            //ADD CAR
                            String title = DriverCarUtils.getDrawableString(heading);
                            DriversOnMap driversOnMap = new DriversOnMap();
                            ValueAnimator valueAnimator = new ValueAnimator();
                            valueAnimator.setFloatValues(0, 1);
                            driversOnMap.valueAnimator = valueAnimator;
                            // Stored so the next update's animation length is the gap between
                            // payload timestamps.
                            driversOnMap.lastUpdateTime = time;
                            addMarker(driversOnMap, new LatLng(lat, lng), heading, title);
                            driversOnMap.marker.setTag(title);
                            listDriverOnMap.put(driverID, driversOnMap);
                        } else {
                            //UPDATE CAR
                            long duration = time - listDriverOnMap.get(driverID).lastUpdateTime;
                            // Duration is this payload time minus the previous one for the same
                            // driver, used as milliseconds: 5000 after 3000 gives a 2000 ms move.
                            listDriverOnMap.get(driverID).lastUpdateTime = time;
                            // Cars inside the visible bounds glide to the new point; cars outside
                            // it jump straight there, with no animator work for unseen markers.
                            if (((MapsActivity) context).getMapHelper().getGoogleMap().getProjection().getVisibleRegion().latLngBounds.contains(latlng)) {
                                animateMarker(lat, lng, heading, driverID, (int) duration);
                            } else {
                                listDriverOnMap.get(driverID).latLng = latlng;
                                listDriverOnMap.get(driverID).marker.setPosition(listDriverOnMap.get(driverID).latLng);
                                listDriverOnMap.get(driverID).marker.setRotation(heading);
                            }
                        }
                    } else if (message.getMessage().getAsJsonObject().get("event").getAsString().equals("booking")) {
                    }
                });
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
            }

            @Override
            public void signal(PubNub pubnub, PNSignalResult pnSignalResult) {

            }

            @Override
            public void user(PubNub pubnub, PNUserResult pnUserResult) {

            }

            @Override
            public void space(PubNub pubnub, PNSpaceResult pnSpaceResult) {

            }

            @Override
            public void membership(PubNub pubnub, PNMembershipResult pnMembershipResult) {

            }

            @Override
            public void messageAction(PubNub pubnub, PNMessageActionResult pnMessageActionResult) {

            }
        });
        subscribePubNub(channels);
    }

    /**
     * Centre anchoring makes rotation pivot around the middle of the car icon, and zIndex 5 draws
     * it above markers with a lower z-index.
     */
    private void addMarker(DriversOnMap driversOnMap, LatLng latLng, float degree, String title) {
        driversOnMap.latLng = latLng;
        driversOnMap.marker = ((MapsActivity) context).getMapHelper().getGoogleMap().addMarker(new MarkerOptions()
                .position(latLng)
                .rotation(degree)
                .anchor(0.5f, 0.5f) //center
                .zIndex(5.0f)
                .icon(getBitmapDescriptor(title)));
    }

    /**
     * Builds the bitmap from DriverCarUtils only on a cache miss, then stores it under the same
     * name.
     */
    private BitmapDescriptor getBitmapDescriptor(String title) {
        BitmapDescriptor descriptor = cache.get(title);
        if (descriptor == null) {
            descriptor = BitmapDescriptorFactory.fromBitmap(DriverCarUtils.getDrawable((Activity) context, title));
            cache.put(title, descriptor);
        }
        return descriptor;
    }

    private void subscribePubNub(List<String> listChannels) {
        pubNub.subscribe()
                .channels(listChannels)
                .execute();
    }

    /**
     * A zero or negative gap, such as a repeated timestamp, skips the animation and leaves the
     * marker where it is.
     */
    private void animateMarker(double lat, double lng, final float toRotation, final int driverID, int duration) {
        if (duration <= 0) return;
        // Start values are read from the marker before any running animator is ended, so the new
        // move starts from where the car is currently drawn.
        final LatLng startPosition = listDriverOnMap.get(driverID).marker.getPosition();
        final LatLng finalPosition = new LatLng(lat, lng);
        final float startRotation = listDriverOnMap.get(driverID).marker.getRotation();
        // Ending the running animator keeps two animators from driving the same marker at once.
        if (listDriverOnMap.get(driverID).valueAnimator.isRunning()) {
            listDriverOnMap.get(driverID).valueAnimator.end();
            listDriverOnMap.get(driverID).valueAnimator = null;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            try {
                // Each frame looks the entry up again by id; if the map was cleared meanwhile, the
                // lookup returns null and the catch swallows the resulting exception.
                DriversOnMap driversOnMap = listDriverOnMap.get(driverID);
                Marker marker = driversOnMap.marker;
                float fraction = valueAnimator1.getAnimatedFraction();
                // Latitude is interpolated linearly: halfway from 10 to 20 gives 15.
                double newLat = (finalPosition.latitude - startPosition.latitude) * fraction
                        + startPosition.latitude;
                double diffLng = finalPosition.longitude - startPosition.longitude;
                // take the short way across the antimeridian
                if (Math.abs(diffLng) > 180) {
                    // From 170 to -170 the raw difference is -340, which becomes +20, so the car
                    // moves 20 degrees east across 180 instead of 340 degrees west; LatLng wraps
                    // the resulting longitude back into range.
                    diffLng = diffLng - Math.signum(diffLng) * 360;
                }
                double newLng = startPosition.longitude + fraction * diffLng;
                driversOnMap.latLng = new LatLng(newLat, newLng);
                marker.setPosition(driversOnMap.latLng);
                marker.setRotation(computeRotation(valueAnimator1.getAnimatedFraction(), startRotation, toRotation));
                // The icon is replaced only when the interpolated heading maps to a different
                // drawable name, and it comes through the cache.
                if (!DriverCarUtils.getDrawableString(marker.getRotation()).equals(marker.getTag())) {
                    marker.setTag(DriverCarUtils.getDrawableString(marker.getRotation()));
                    marker.setIcon(getBitmapDescriptor((String) marker.getTag()));
                }
            } catch (Exception e) {
            }
        });
        valueAnimator.start();
        // Kept on the entry so the next update can end it before starting a new one.
        listDriverOnMap.get(driverID).valueAnimator = valueAnimator;
    }

    /**
     * Interpolates the heading along the shorter arc, assuming both angles are in 0..360: from 350
     * to 10 the difference becomes +20 clockwise, and from 10 to 350 it becomes -20 anticlockwise.
     */
    private float computeRotation(float fraction, float start, float end) {
        float normalizeEnd = end - start; // rotate start to 0
        float normalizedEndAbs = (normalizeEnd + 360) % 360;

        float direction = (normalizedEndAbs > 180) ? -1 : 1; // -1 = anticlockwise, 1 = clockwise
        float rotation;
        if (direction > 0) {
            rotation = normalizedEndAbs;
        } else {
            rotation = normalizedEndAbs - 360;
        }
        // Adding 360 before % keeps the result non-negative, since Java's % keeps the dividend's
        // sign: 350 to 10 at fraction 0.5 gives (10 + 350 + 360) % 360 = 0.
        rotation = (fraction * rotation + start + 360) % 360;
        return rotation;
    }
}
