/*
 * Resolves an address's coordinates from its place id and writes them back into the same Address
 * object, then reports through a ProgressDialog callback. The reply is a single JSON object, not
 * the array the other address calls parse, and there is no onStart step.
 */
package wizz.taxi.wizzcustomer.api.calls.addresses;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.api.OkHttpHelper;
import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.progressdialog.ProgressDialog;

public class ServerCallPlaceSearchById extends ServerCall {

    public void getPlaceByPlaceId(Address address, ProgressDialog.OnServerCallCompleted onServerCallCompleted) {
        stopCall(ServerCallPlaceSearchById.class);

        OkHttpHelper.onCallCompleted callback = (success, responseCode, output) -> {
            if (success) {
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    // Latitude is set before longitude is read. A reply missing lng therefore
                    // leaves the address with a new latitude and its old longitude, while
                    // onFailure is reported.
                    address.setLatitude(jsonObject.getDouble("lat"));
                    address.setLongitude(jsonObject.getDouble("lng"));
                    onServerCallCompleted.onSuccess();
                } catch (JSONException e) {
                    onServerCallCompleted.onFailure();
                    e.printStackTrace();
                }
            } else {
                onServerCallCompleted.onFailure();
            }
        };

        // Addresses built from a reply without a placeID carry an empty places id, and that empty
        // value is sent as it is.
        sendGetCall(ServerCallPlaceSearchById.class, getRequestMap(address.getPlacesId()), callback);
    }

    private HashMap<String, String> getRequestMap(String placeID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("placeID", placeID);
        return map;
    }

    @Override
    protected String getSubUrl() {
        return "api/v2/addresses/placeid";
    }
}
