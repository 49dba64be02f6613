/*
 * Asks the server for a driver's current rating by posting the driver id of a booking. The
 * returned whole-number rating is written onto that booking's driver, and the booking is saved
 * through the booking SQL helper. A failed call, or a reply without an integer "rating", leaves
 * the booking untouched.
 */
package wizz.taxi.wizzcustomer.api.calls.driverrating;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public class ServerCallGetDriverRating extends ServerCall{
    private static final String TAG = "ServerCallGetDriverRating";

    private static final String URL = "customer/drivers/getRating/";

    public void getDriverRating(final Booking booking) {
        // The callback acts only on success. It updates the same Booking object that was passed
        // in, so callers holding it see the new rating once the reply arrives.
        sendPostCall(ServerCallGetDriverRating.class, getRatingGetMap(booking), (isSuccessful, responseCode, response) -> {
            if(isSuccessful) {
                try {
                    JSONObject ratingObject = new JSONObject(response);
                    int rating = ratingObject.getInt("rating");
                    booking.getDriver().setRating(rating);
                    MyApplication.getInstance().getBookingSQLHelper().updateBooking(booking);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private HashMap<String, String> getRatingGetMap(Booking booking) {
        HashMap<String, String> map = new HashMap<>();
        map.put(PARAM_DRIVER_ID, String.valueOf(booking.getDriver().getId()));
        return map;
    }

    private static final String PARAM_DRIVER_ID = "driver_id";

    @Override
    public String getSubUrl() {
        return URL;
    }
}
