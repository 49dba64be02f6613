/*
 * Sends a typed search query for address suggestions, together with the customer's location and
 * E.164 phone number. The reply goes through the shared parser in ServerCallAddresses.
 */
package wizz.taxi.wizzcustomer.api.calls.addresses;

import android.location.Location;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.HashMap;

import wizz.taxi.wizzcustomer.api.OkHttpHelper;
import wizz.taxi.wizzcustomer.application.MyApplication;

public class ServerCallAutocomplete extends ServerCallAddresses {

    private static final String MAP_PHONE = "phone";
    private static final String MAP_QUERY = "query";

    @Override
    protected String getSubUrl() {
        return "api/v2/addresses/autocomplete";
    }

    private HashMap<String, String> getAutocompleteRequestMap(String query, Location customerLocation) {
        HashMap<String, String> map = getRequestMap(customerLocation);
        // The phone number is formatted as E.164, the same format the address history request
        // uses.
        map.put(MAP_PHONE, MyApplication.getInstance().getCustomer().getFullPhoneNumber(true, PhoneNumberUtil.PhoneNumberFormat.E164));
        map.put(MAP_QUERY, query);
        return map;
    }

    public void sendAutocompleteRequest(String query, Location customerLocation, OnPlaceSearchRequest onPlaceSearchRequest) {
        // The listener's onStart runs before the send. stopCall and sendGetCall are both keyed by
        // ServerCallAutocomplete.class, so autocomplete calls share one key that is separate from
        // the other lookups.
        onPlaceSearchRequest.onStart();
        stopCall(ServerCallAutocomplete.class);

        OkHttpHelper.onCallCompleted callback = (success, responseCode, output) -> {
            if (success) {
                onSuccess(output, onPlaceSearchRequest);
            } else {
                onFailure();
            }
        };
        sendGetCall(ServerCallAutocomplete.class, getAutocompleteRequestMap(query, customerLocation), callback);
    }
}
