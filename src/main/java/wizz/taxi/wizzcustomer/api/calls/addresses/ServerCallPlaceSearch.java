/*
 * Looks up addresses for a map coordinate on the same geocode endpoint as ServerCallGeocode, but
 * takes a LatLng, which must be non-null.
 */
package wizz.taxi.wizzcustomer.api.calls.addresses;

import com.google.android.gms.maps.model.LatLng;

import wizz.taxi.wizzcustomer.api.OkHttpHelper;

public class ServerCallPlaceSearch extends ServerCallAddresses {

    public void sendPlaceRequest(LatLng latLng, OnPlaceSearchRequest onPlaceSearchRequest) {
        onPlaceSearchRequest.onStart();
        // stopCall and sendGetCall use this class as their key, which is separate from the key
        // ServerCallGeocode uses.
        stopCall(ServerCallPlaceSearch.class);

        OkHttpHelper.onCallCompleted callback = (success, responseCode, output) -> {
            if (success) {
                onSuccess(output, onPlaceSearchRequest);
            } else {
                onFailure();
            }
        };
        sendGetCall(ServerCallPlaceSearch.class, getRequestMap(latLng), callback);
    }

    @Override
    protected String getSubUrl() {
        return "api/v2/addresses/geocode";
    }
}
