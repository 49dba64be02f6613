/*
 * Shows nearby drivers as car markers on the map from a single server request. start resolves the
 * customer's location, retrying until one exists, then asks the server for the nearest drivers and
 * hands the returned positions to startHTTP on the UI thread. startHTTP keeps one DriversOnMap
 * entry per driver id in listDriverOnMap: unknown ids get a new marker, and known ids are moved,
 * animated by animateMarker when the new point is on screen. The context must be a MapsActivity
 * whose map helper holds a GoogleMap, since every marker operation casts to it. clearDriversOnMap
 * removes the markers and forgets all entries.
 */
package wizz.taxi.wizzcustomer.pubnub;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.LongSparseArray;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.api.calls.ServerCallNearestDriversManual;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.util.DriverCarUtils;

public class MapMarkerHTTP {

    private final Context context;
    private float lastMapCameraZoom = 0;
    private int eta;
    private final Booking booking;
    /**
     * Maps a driver id to its marker state; the int ids from the response widen to the long keys.
     */
    private final LongSparseArray<DriversOnMap> listDriverOnMap = new LongSparseArray<>();

    public MapMarkerHTTP(Context context, Booking booking) {
        this.context = context;
        this.booking = booking;
    }

    /**
     * Uses the pickup address of the booking held by the MyBooking singleton (not the booking
     * field) first, then the map helper's current device location; returns null when neither
     * exists, which makes start retry.
     */
    private LatLng getCustomerLocation(){

        if (MyBooking.getInstance().getBooking().getAddresses().getFromAddress() != null) {
            return new LatLng(MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getLatitude(), MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getLongitude());
        }

        if (((MapsActivity) context).getMapHelper() != null && ((MapsActivity) context).getMapHelper().getCurrentLocation() != null) {
            return new LatLng(((MapsActivity) context).getMapHelper().getCurrentLocation().getLatitude(),
                    ((MapsActivity) context).getMapHelper().getCurrentLocation().getLongitude());
        }
        return null;
    }

    /**
     * Removes each marker from the GoogleMap before emptying the array; clearing only the array
     * would leave markers drawn with no entry, and the next poll would add duplicates over them.
     */
    public void clearDriversOnMap(){

            for (int i = 0; i < listDriverOnMap.size(); i++) {
                listDriverOnMap.get(listDriverOnMap.keyAt(i)).marker.remove();
            }
            listDriverOnMap.clear();
    }

    public void start(){

        ServerCallNearestDriversManual serverCallNearestDriversManuals = new ServerCallNearestDriversManual();
        LatLng customerLocation = getCustomerLocation();

        // With no location yet, this retries every 100 ms until one is known or the screen is
        // destroyed.
        if(customerLocation == null){
            if (((Activity) context).isDestroyed()) return;
            Handler h = new Handler();
            // The Handler binds to the calling thread's looper, and runOnUiThread makes sure start
            // runs again on the main thread.
            h.postDelayed(() -> ((Activity)context).runOnUiThread(this::start), 100);
            return;
        }

        //If the activity doesnt exist anymore, return
        if(context == null) return;

        // Parsing and all marker work are posted to the UI thread, where GoogleMap objects must be
        // used.
        serverCallNearestDriversManuals.getNearestDriversManual(customerLocation.latitude,
                customerLocation.longitude,
                response -> ((Activity) context).runOnUiThread(
                        () -> {
                            try {
                                // Only the driverPositions array is read; if that key is missing,
                                // the exception is logged and no marker changes.
                                startHTTP(response.getJSONArray("driverPositions"), booking, false, null, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }));
    }

    public int getEstimatedTime(){
        return eta;
    }

    /**
     * With isComeFromTracking set, each position also recentres the map around the driver;
     * driverInfoFrameLayout and flTrackingBottomPanel are only passed on to getTrackCarCenter in
     * that case.
     */
    private void startHTTP(JSONArray jsonArray, Booking booking, boolean isComeFromTracking, RelativeLayout driverInfoFrameLayout, FrameLayout flTrackingBottomPanel){

        int driverId;
        double latitude, longitude;
        JSONObject jsonObject;

        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is parsed in its own try, so an element missing id, lat or lng is
            // skipped and the remaining drivers are still drawn.
            try {
                jsonObject = jsonArray.getJSONObject(i);
                driverId = jsonObject.getInt("id");
                latitude = jsonObject.getDouble("lat");
                longitude = jsonObject.getDouble("lng");

                // nextInt(361) yields a whole number from 0 to 360 inclusive; it only selects the
                // drawable name stored on the entry and as the marker tag, while the icon itself
                // comes from getDrawableHTTP.
                float randomDegree = new Random().nextInt(360 - 0 + 1) + 0;

                LatLng newLatLng = new LatLng(latitude, longitude);

                if(isComeFromTracking){
                    DriverCarUtils.setDriverLatLng(newLatLng);
                    // Job status 4 frames the driver together with the drop-off address; any
                    // status other than 4 or 5 frames the pickup address with the driver; status 5
                    // does no recentring.
                    if(booking.getJobStatus() == 4){
                        LatLng sourcePosition = new LatLng(booking.getAddresses().getToAddress().getLatitude(), booking.getAddresses().getToAddress().getLongitude());
                        LatLng driverPosition = DriverCarUtils.getDriverLatLng();
                        List<LatLng> latLngList = new ArrayList<>();
                        latLngList.add(driverPosition);
                        latLngList.add(sourcePosition);
                        ((MapsActivity)context).getMapHelper().getTrackCarCenter((Activity) context, booking, latLngList, driverInfoFrameLayout, flTrackingBottomPanel);
                    }else if(booking.getJobStatus() != 4 && booking.getJobStatus() != 5){
                        LatLng sourcePosition = new LatLng(booking.getAddresses().getFromAddress().getLatitude(), booking.getAddresses().getFromAddress().getLongitude());
                        LatLng driverPosition = DriverCarUtils.getDriverLatLng();
                        List<LatLng> latLngList = new ArrayList<>();
                        latLngList.add(sourcePosition);
                        latLngList.add(driverPosition);
                        ((MapsActivity)context).getMapHelper().getTrackCarCenter((Activity) context, booking, latLngList, driverInfoFrameLayout, flTrackingBottomPanel);
                    }
                }

                // A known driver inside the visible region is animated to the new position over a
                // second. Off screen, the marker is set directly.
                if (listDriverOnMap.get(driverId) != null) {
                    // The test uses the map's current viewport, so panning the map changes which
                    // updates animate.
                    if(((MapsActivity)context).getMapHelper().getGoogleMap().getProjection().getVisibleRegion().latLngBounds.contains(newLatLng)){
                        animateMarker(latitude, longitude, driverId, 1000);
                    }else{
                        // latLng is kept in step with the marker so the entry mirrors what is
                        // drawn.
                        listDriverOnMap.get(driverId).latLng = newLatLng;
                        listDriverOnMap.get(driverId).marker.setPosition(listDriverOnMap.get(driverId).latLng);
                    }
                } else {
                    String resName = DriverCarUtils.getDrawableString(randomDegree);
                    DriversOnMap driversOnMap = new DriversOnMap();
                    // A fresh animator that has not been started means animateMarker's isRunning
                    // check finds a non-null animator on this driver's first move.
                    ValueAnimator mMarkerAnimator = new ValueAnimator();
                    mMarkerAnimator.setFloatValues(0, 1);

                    driversOnMap.valueAnimator = mMarkerAnimator;
                    // Zero overrides the field's initial current-time value.
                    driversOnMap.lastUpdateTime = 0;
                    driversOnMap.markerDrawable = resName;
                    addMarker(driversOnMap, new LatLng(latitude, longitude));
                    driversOnMap.marker.setTag(resName);
                    // Stored only after addMarker, so every entry in the array already has a
                    // marker.
                    listDriverOnMap.put(driverId, driversOnMap);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the driver's marker in a straight line from its currently drawn position to the target
     * over duration ms; a duration of zero or less leaves the marker where it is.
     */
    private void animateMarker(final double toLat, final double toLng, final int driverId, final int duration) {

        if (duration <= 0){
            return;
        }
        final LatLng toPosition = new LatLng(toLat, toLng);
        final LatLng fromPosition = listDriverOnMap.get(driverId).marker.getPosition();

        // A move that is still running is ended first, so two animators do not write the same
        // marker; end() jumps it to its final frame.
        if(listDriverOnMap.get(driverId).valueAnimator.isRunning()){
            listDriverOnMap.get(driverId).valueAnimator.end();
            listDriverOnMap.get(driverId).valueAnimator = null;
        }

        ValueAnimator mMarkerAnimator = ValueAnimator.ofFloat(0, 1);
        mMarkerAnimator.setDuration(duration);
        mMarkerAnimator.setInterpolator(new LinearInterpolator());
        mMarkerAnimator.addUpdateListener(valueAnimator -> {
            try {
                // The entry is fetched again on every frame rather than captured once.
                final DriversOnMap onMap = listDriverOnMap.get(driverId);

                final Marker marker = onMap.marker;
                final float fraction = valueAnimator.getAnimatedFraction();

                // Linear interpolation: at fraction 0.25 from latitude 10 to 20 this gives 12.5.
                final double latitude = (fraction * (toPosition.latitude - fromPosition.latitude)) + fromPosition.latitude;
                double lngDelta = toPosition.longitude - fromPosition.longitude;
                // Take the shorter way across the antimeridian
                if (Math.abs(lngDelta) > 180) {
                    // Example: from 179 to -179 the raw delta is -358, which becomes +2, so at
                    // fraction 0.5 the longitude is 180 and the marker crosses the line instead of
                    // sweeping round the globe.
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double longitude = fraction * (lngDelta) + fromPosition.longitude;
                onMap.latLng = new LatLng(latitude, longitude);
                marker.setPosition( new LatLng(latitude, longitude) );
            } catch (Exception ex) {
                // Marker may already be gone; skip this frame
            }
        });
        mMarkerAnimator.start();
        // Stored after start so the next update for this driver can find and end it.
        listDriverOnMap.get(driverId).valueAnimator = mMarkerAnimator;
    }

    private BitmapDescriptor getBitmapDescriptorHTTP(){

        // Every driver gets the same bitmap from DriverCarUtils, built anew for each marker.
        return BitmapDescriptorFactory.fromBitmap(DriverCarUtils.getDrawableHTTP((Activity) context));
    }

    private void addMarker(DriversOnMap passMarker, LatLng position) {
        passMarker.latLng = position;
        // Anchor 0.5, 0.5 centres the icon on the position, and zIndex 5 draws it above markers
        // with a lower z-index.
        passMarker.marker = ( ((MapsActivity)context).getMapHelper().getGoogleMap().addMarker(
                new MarkerOptions()
                        .position(position)
                               .anchor(0.5f, 0.5f)
                        .zIndex(5)
                        .icon(getBitmapDescriptorHTTP())));
    }

    /**
     * Interpolates a heading along the shorter arc. Example: start 350, end 10, fraction 0.5 gives
     * normalizeEnd -340, normalizedEndAbs 20, clockwise, result 360, which wraps to 0. For start
     * 10 and end 350, normalizedEndAbs is 340, so rotation is -20 and fraction 0.5 also gives 0.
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

        float result = fraction * rotation + start;
        // Adding 360 before the modulo keeps negative results within 0 to 360, since Java's %
        // keeps the sign of the dividend.
        return (result + 360) % 360;
    }

    /**
     * Per-driver state: the marker, the last position written to it, its move animator and the
     * chosen drawable name.
     */
    private class DriversOnMap {
        private LatLng latLng;
        private String markerDrawable;
        private Marker marker;
        private long lastUpdateTime = System.currentTimeMillis();
        private ValueAnimator valueAnimator;
    }

}
