/*
 * Fetches the customer's address history, looked up by the E.164 phone number, and stores each
 * parsed entry through the application's address SQL helper. Nothing is returned to a caller, and
 * a failed call leaves the store untouched.
 */
package wizz.taxi.wizzcustomer.api.calls.addresses;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.api.OkHttpHelper;
import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.address.Address;

public class ServerCallDownloadAddresses extends ServerCall {

    private static final String URL = "api/v2/addresses/history";
    private static final String MAP_PHONE = "phoneNumber";

    private HashMap<String, String> getRequestMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(MAP_PHONE, MyApplication.getInstance().getCustomer().getFullPhoneNumber(true, PhoneNumberUtil.PhoneNumberFormat.E164));
        return map;
    }

    public void downloadAddresses() {
        OkHttpHelper.onCallCompleted callback = (success, responseCode, output) -> {
            if (success) {
                try {
                    JSONArray jsonArray = new JSONArray(output);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Unlike ServerCallAddresses, no house-number comma cleanup happens here,
                        // so "12a, High St" splits into "12a" and " High St". No places id is set
                        // on these addresses.
                        String[] formattedAddressSplit = jsonObject.getString("formatted").split(",", 2);
                        // Entries whose formatted text has no comma are skipped rather than saved
                        // with an empty second line.
                        if (formattedAddressSplit.length > 1) {
                            Address address = new Address.Builder()
                                    .addressLine1(formattedAddressSplit[0])
                                    .addressLine2(formattedAddressSplit[1])
                                    .lat(jsonObject.getDouble("lat"))
                                    .lng(jsonObject.getDouble("lng"))
                                    .build();
                            // Each address is written as soon as it parses. A later entry that is
                            // missing lat or lng throws out of the loop, so earlier rows stay
                            // stored and the remaining entries are never processed.
                            MyApplication.getInstance().getAddressSQLHelper().addAddress(address);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        sendGetCall(ServerCallDownloadAddresses.class, getRequestMap(), callback);
    }

    @Override
    protected String getSubUrl() {
        return URL;
    }
}
