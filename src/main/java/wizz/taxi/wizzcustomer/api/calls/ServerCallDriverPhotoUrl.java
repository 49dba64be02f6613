/*
 * Looks up a driver's photo URL by driver ID with a POST and passes the "url" string from the JSON
 * reply to a DownloadPhotoListener. The listener has only a success method and is called only when
 * the call succeeds and the reply parses; parse errors are only printed.
 */
package wizz.taxi.wizzcustomer.api.calls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.api.ServerCall;

public class ServerCallDriverPhotoUrl extends ServerCall {
    private static final String URL = "customer/drivers/index/";

    private HashMap<String, String> getServerCallHashMap(int driverId){
        HashMap<String, String> map = new HashMap<>();
        // The int ID is sent as decimal text under "driver_id".
        map.put("driver_id", String.valueOf(driverId));
        return map;
    }

    public void getPhotoUrl(int driverId, DownloadPhotoListener downloadPhotoListener){
        sendPostCall(ServerCallDriverPhotoUrl.class, getServerCallHashMap(driverId), (success, responseCode, callResult) -> {
            if (success) {
                try {
                    JSONObject response = new JSONObject(callResult);
                    downloadPhotoListener.onDownloadSuccessful(response.getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public String getSubUrl() {
        return URL;
    }

    public interface DownloadPhotoListener{
        void onDownloadSuccessful(String photoUrl);
    }
}
