/*
 * Reverse-geocodes the customer's device location into candidate addresses. It sends lat and lng
 * to the geocode endpoint and parses the reply through the shared base.
 */
package wizz.taxi.wizzcustomer.api.calls.addresses;

import android.location.Location;

import java.util.HashMap;

import wizz.taxi.wizzcustomer.api.OkHttpHelper;

public class ServerCallGeocode extends ServerCallAddresses {

    public void sendGeocodeRequest(Location customerLocation, OnPlaceSearchRequest onPlaceSearchRequest) {
        onPlaceSearchRequest.onStart();
        stopCall(ServerCallGeocode.class);

        OkHttpHelper.onCallCompleted callback = (success, responseCode, output) -> {
            if (success) {
                onSuccess(output, onPlaceSearchRequest);
            } else {
                onFailure();
            }
        };
        sendGetCall(ServerCallGeocode.class, getGeocodeRequestMap(customerLocation), callback);
    }

    private HashMap<String, String> getGeocodeRequestMap(Location customerLocation) {
        // A null location reaches the server as 0.0, 0.0 through the base overload.
        return getRequestMap(customerLocation);
    }

    @Override
    protected String getSubUrl() {
        return "api/v2/addresses/geocode";
    }
}
