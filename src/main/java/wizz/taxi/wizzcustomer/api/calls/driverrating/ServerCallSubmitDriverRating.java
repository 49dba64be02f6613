/*
 * Sends a customer's rating of a driver for one booking. The driver id, the booking's job id, the
 * score and the comment are posted to the rate endpoint, and the caller's callback fires once the
 * call finishes.
 */
package wizz.taxi.wizzcustomer.api.calls.driverrating;

import java.util.HashMap;

import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public class ServerCallSubmitDriverRating extends ServerCall {

    private static final String URL = "customer/drivers/rate/";

    /**
     * The callback takes no arguments, so the caller learns only that the rating call has ended,
     * not whether it succeeded.
     */
    public interface RatingAPIResponse {
        void onRatingAPIResponse();
    }

    public void sendRating(Booking booking, int driverRating, String comment, RatingAPIResponse api) {
        HashMap<String, String> ratingSendParameters = getRatingSendMap(booking, driverRating, comment);

        // The listener is invoked on success and failure alike, and the response code and body are
        // discarded.
        sendPostCall(ServerCallGetDriverRating.class, ratingSendParameters, (isSuccessful, responseCode, response) -> api.onRatingAPIResponse());

    }

    private HashMap<String, String> getRatingSendMap(Booking booking, int driverRating, String comment) {
        HashMap<String, String> map = new HashMap<>();
        map.put(PARAM_DRIVER_ID, String.valueOf(booking.getDriver().getId()));
        map.put(PARAM_BOOKING_ID, String.valueOf(booking.getJobId()));
        map.put(PARAM_DRIVER_RATING, String.valueOf(driverRating));
        map.put(PARAM_COMMENT, comment);
        return map;
    }

    private static final String PARAM_DRIVER_ID = "driver_id";
    private static final String PARAM_BOOKING_ID = "booking_id";
    private static final String PARAM_DRIVER_RATING = "driver_rating";
    private static final String PARAM_COMMENT = "comment";

    public String getSubUrl() {
        return URL;
    }
}
