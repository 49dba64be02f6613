/*
 * Shared base for the address lookup calls. Subclasses send a request built by one of the
 * getRequestMap overloads and hand the reply to onSuccess, which turns a JSON array of places into
 * Address objects for an OnPlaceSearchRequest listener. Each entry's formatted string first loses
 * a comma that follows a leading house number with a letter, then splits at its first remaining
 * comma into two address lines. Subclasses call the listener's onStart before sending, and only
 * onSuccess calls onFinish.
 */
package wizz.taxi.wizzcustomer.api.calls.addresses;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.pojo.address.Address;

public abstract class ServerCallAddresses extends ServerCall {

    private static final String MAP_QUERY = "query";
    private static final String LATITUDE = "lat";
    private static final String LONGITUDE = "lng";

    /**
     * Every entry is parsed before onFinish. An entry that fails to parse is skipped, so the rest
     * still reach onFinish. A reply that is not a JSON array throws into the catch, and onFinish is
     * then never called after onStart.
     */
    void onSuccess(String output, ServerCallAddresses.OnPlaceSearchRequest onPlaceSearchRequest) {
        // The outer catch also takes anything thrown by the listener's own onFinish, so such
        // errors are printed rather than passed back to the HTTP callback.
        try {
            JSONArray jsonArray = new JSONArray(output);
            ArrayList<Address> results = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    results.add(getPlaceAddressFromJSON(jsonArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            onPlaceSearchRequest.onFinish(results);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onFailure() {
    }

    HashMap<String, String> getRequestMap(Location customerLocation) {
        HashMap<String, String> map = new HashMap<>();
        // A missing location is sent as 0.0 for both coordinates rather than leaving the keys out,
        // so the request always carries lat and lng.
        if (customerLocation != null) {
            map.put(LATITUDE, String.valueOf(customerLocation.getLatitude()));
            map.put(LONGITUDE, String.valueOf(customerLocation.getLongitude()));
        } else {
            map.put(LATITUDE, "0.0");
            map.put(LONGITUDE, "0.0");
        }
        return map;
    }

    HashMap<String, String> getRequestMap(LatLng latLng) {
        HashMap<String, String> map = new HashMap<>();
        // Unlike the Location overload there is no null branch here, so latLng must be non-null.
        map.put(LATITUDE, String.valueOf(latLng.latitude));
        map.put(LONGITUDE, String.valueOf(latLng.longitude));
        return map;
    }

    private Address getPlaceAddressFromJSON(JSONObject jsonObject) throws JSONException {
        // Splitting with limit 2 keeps every later comma in the second part. For example, "5 Mill
        // Rd, Leeds, LS1" gives "5 Mill Rd" and " Leeds, LS1", with the leading space kept.
        String[] formattedAddressSplit = getFormattedAddress(jsonObject.getString("formatted")).split(",", 2);

        String addressLine1 = formattedAddressSplit[0];
        // An address whose only comma was the house number's has no second line.
        String addressLine2 = formattedAddressSplit.length > 1 ? formattedAddressSplit[1] : "";
        double latitude = jsonObject.getDouble("lat");
        double longitude = jsonObject.getDouble("lng");
        // placeID is optional in the reply, and an address without one carries an empty places id.
        String placesId = jsonObject.has("placeID") ? jsonObject.getString("placeID") : "";

        return new Address.Builder()
                .addressLine1(addressLine1)
                .addressLine2(addressLine2)
                .lat(latitude)
                .placesId(placesId)
                .lng(longitude)
                .build();
    }

    private String getFormattedAddress(String formatted) {
        String clone = formatted;

        // The pattern is anchored at the start, so it matches at most once. "12a, High St, Town"
        // matches "12a,", and removing the first comma gives "12a High St, Town". "12, High St"
        // needs a letter after the digits to match, so it is left alone.
        Pattern p = Pattern.compile("^\\d+[a-zA-Z],");
        Matcher m = p.matcher(clone);

        while (m.find()) {
            clone = clone.replaceFirst(",", "");
        }

        return clone;
    }

    /**
     * onStart is called before the request goes out, and onFinish receives the parsed list, which
     * may be empty.
     */
    public interface OnPlaceSearchRequest {
        void onStart();

        void onFinish(ArrayList<Address> places);
    }
}
