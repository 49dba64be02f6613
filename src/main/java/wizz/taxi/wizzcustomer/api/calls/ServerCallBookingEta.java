/*
 * Requests the estimated arrival time and position for a booking and passes them to a TimeEstimate
 * listener. getBookingEta first cancels any pending call tagged with this class through
 * OkHttpHelper, so a new request supersedes an older one still waiting. It then posts the
 * booking's job ID with sendPostCallWithBooking. A reply with an integer "eta" and numeric "lat"
 * and "lng" becomes onSuccess with a LatLng.
 */
package wizz.taxi.wizzcustomer.api.calls;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.api.OkHttpHelper;
import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public class ServerCallBookingEta extends ServerCall {
    private static final String TAG = "SC_BookingEta";
    private static final String URL = "customer/booking/eta";
    private static final String BOOKING_ID = "booking_id";

    public void getBookingEta(Booking booking, TimeEstimate timeEstimateListener){
        // The tag is the class object itself, so pending calls started by any instance of this
        // class share it.
        cancelRequest();
        sendPostCallWithBooking(getClass(), booking, getRequestMap(booking), (success, responseCode, callResult) -> {
            if (success) {
                try {
                    JSONObject response = new JSONObject(callResult);
                    // A reply missing eta, lat or lng is logged and reported as a failure.
                    int eta = response.getInt("eta");
                    double lat = response.getDouble("lat");
                    double lng = response.getDouble("lng");
                    timeEstimateListener.onSuccess(eta, new LatLng(lat, lng));
                } catch (JSONException e) {
                    e.printStackTrace();
                    timeEstimateListener.onFailure();
                }
            } else {
                // A transport failure or an error code also reaches onFailure.
                timeEstimateListener.onFailure();
            }
        });
    }

    private HashMap<String, String> getRequestMap(Booking booking) {
        HashMap<String, String> map = new HashMap<>();
        // The job ID is sent as decimal text under "booking_id".
        map.put(BOOKING_ID, String.valueOf(booking.getJobId()));
        return map;
    }

    private String getExceptionMessage(int responseCode, String callResult) {
        return "ErrorCode: " + responseCode + " <-> " + callResult;
    }

    private void cancelRequest() {
        OkHttpHelper.getInstance().cancelCallWithTag(getClass());
    }

    @Override
    public String getSubUrl() {
        return URL;
    }

    public interface TimeEstimate {
        void onSuccess(int time, LatLng position);
        void onFailure();
    }
}
