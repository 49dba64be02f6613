/*
 * Subscribes to the live position channels of drivers near the customer. start resolves the
 * customer's location, retrying while none is known, then asks the server for the nearest drivers.
 * On the UI thread it clears the drivers from the map, reads the PubNub subscribe key, driver auth
 * key and channel names from the response, and passes them to the inherited startPubNub in
 * non-tracking mode.
 */
package wizz.taxi.wizzcustomer.pubnub;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.api.calls.ServerCallNearestDrivers;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public class MapMarkerPubnub extends PubNubHelper{

    private final Booking booking;

    public MapMarkerPubnub(Activity activity, Booking booking) {
        super(activity);
        // Kept only to pass on to startPubNub.
        this.booking = booking;
    }

    /**
     * Uses the pickup address of the booking held by MyBooking first, then the map helper's
     * current location; returns null when neither is known, which sends start into its retry.
     */
    private LatLng getCustomerLocation(){

        if(MyBooking.getInstance().getBooking().getAddresses().getFromAddress() != null){
            return new LatLng(MyBooking.getInstance().getBooking().getAddresses().getFromAddress().
                    getLatitude(), MyBooking.getInstance().getBooking().getAddresses().
                    getFromAddress().getLongitude() );
        }

        if(((MapsActivity) context).getMapHelper().
                getCurrentLocation() != null){
            return new LatLng(((MapsActivity) context).getMapHelper().getCurrentLocation().
                    getLatitude(), ((MapsActivity) context).getMapHelper().getCurrentLocation().
                    getLongitude());
        }

        return null;
    }

    public void start(){

        ServerCallNearestDrivers serverCallNearestDrivers = new ServerCallNearestDrivers();
        LatLng customerLocation = getCustomerLocation();

        // With no location yet, this retries every 100 ms until one is known or the screen is
        // destroyed.
        if(customerLocation == null){
            if (((Activity) context).isDestroyed()) return;
            Handler h = new Handler();
            h.postDelayed(() -> ((Activity)context).runOnUiThread(this::start), 100);
            return;
        }

        //If the activity doesnt exist anymore, return
        if(context == null) return;

        // The reply is handled on the UI thread because clearing the drivers touches the map.
        serverCallNearestDrivers.getNearestDrivers(customerLocation.latitude,
                customerLocation.longitude,
                response -> ((Activity) context).runOnUiThread(
                        () -> {
                            try {
                                // Existing driver markers are cleared before the new channel set
                                // is subscribed.
                                clearDriversOnMap();
                                List<String> listChannel = new ArrayList<>();
                                // A missing pubnub object or key throws JSONException, which is
                                // logged; by then the map is already cleared, and no subscription
                                // starts.
                                JSONObject jsonObject = response.getJSONObject("pubnub");
                                String subKey = jsonObject.getString("subscribe_key");
                                String authKey = jsonObject.getString("driver_auth_key");

                                // Every entry of driverChannels becomes one channel to subscribe,
                                // so an empty array passes an empty list.
                                JSONArray channels = response.getJSONArray("driverChannels");
                                for (int i = 0; i < channels.length(); i++) {
                                    listChannel.add(channels.getString(i));
                                }
                                // false with three null panels selects non-tracking mode, whereas
                                // DriverTrackingPubnub passes true with real panels for a single
                                // booking channel.
                                startPubNub(subKey, authKey, listChannel, booking,false, null, null, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }));
    }

}
