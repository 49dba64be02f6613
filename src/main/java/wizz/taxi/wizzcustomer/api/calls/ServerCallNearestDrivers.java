/*
 * Fetches the drivers nearest to a customer position for the current booking's vehicle type and
 * hands the whole JSON reply to an OnDriverLocationsReturned listener. getNearestDrivers returns
 * at once for a latitude of exactly 0; otherwise it posts the latitude, longitude and vehicle type
 * built by getRequestMap to the "driver/nearestpubnub" endpoint. The listener is called only for a
 * successful call whose body parses as a JSON object.
 */
package wizz.taxi.wizzcustomer.api.calls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.flowview.MyBooking;

public class ServerCallNearestDrivers extends ServerCall {

    private static final String URL = "driver/nearestpubnub";
    private static final String CUSTOMER_LATITUDE = "customer_latitude";
    private static final String CUSTOMER_LONGITUDE = "customer_longitude";
    private static final String VEHICLE_TYPE = "vehicle_type";

    public void getNearestDrivers(double lat, double lng, final OnDriverLocationsReturned onDriverLocationsReturned){
        // Only latitude is tested: a point at latitude 0 with any longitude sends nothing and
        // calls no listener.
        if (lat == 0) {
            return;
        }

        sendPostCall(ServerCallNearestDrivers.class, getRequestMap(lat, lng), (success, responseCode, callResult) -> {
            if(success) {
                try {
                    JSONObject jsonObject = new JSONObject(callResult);
                    onDriverLocationsReturned.onSuccess(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private HashMap<String, String> getRequestMap(double lat, double lng){
        HashMap<String, String> requestMap = new HashMap<>();
        // String.valueOf on a double gives "51.5074" for 51.5074, but scientific notation such as
        // "1.0E-4" for values below 0.001.
        requestMap.put(CUSTOMER_LATITUDE, String.valueOf(lat));
        requestMap.put(CUSTOMER_LONGITUDE, String.valueOf(lng));
        // Reads the vehicle type from the MyBooking singleton's current booking and falls back to
        // "R4" when its attribute is null; the booking and its vehicle type must be non-null here.
        requestMap.put(VEHICLE_TYPE, MyBooking.getInstance().getBooking().getVehicleType().getAttribute() != null ? MyBooking.getInstance().getBooking().getVehicleType().getAttribute() : "R4");
        return requestMap;
    }

    @Override
    public String getSubUrl() {
        return URL;
    }

    public interface OnDriverLocationsReturned {
        void onSuccess(JSONObject content);
    }
}
