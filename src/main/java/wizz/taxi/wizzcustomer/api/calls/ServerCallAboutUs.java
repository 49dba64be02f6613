/*
 * Fetches the terms text from the server with a POST that carries no parameters, and hands it to
 * an OnAboutUsResult listener. getAboutUs sends the call. A successful call goes to onSuccess,
 * which parses the JSON body and reads "terms"; a failed call goes to onFailure.
 */
package wizz.taxi.wizzcustomer.api.calls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.api.ServerCall;

public class ServerCallAboutUs extends ServerCall {
    private static final String URL = "customer/config/terms";

    public void getAboutUs(final OnAboutUsResult aboutUsResult) {
        sendPostCall(ServerCallAboutUs.class, new HashMap<>(), (success, responseCode, callResult) -> {
            if (success) {
                onSuccess(aboutUsResult, callResult);
            } else {
                onFailure(aboutUsResult);
            }
        });
    }

    private void onSuccess(OnAboutUsResult aboutUsResult, String callResult) {
        try {
            JSONObject response = new JSONObject(callResult);
            // A body that is not a JSON object, or one without a string "terms", throws
            // JSONException and is reported through onFailure instead of onComplete.
            aboutUsResult.onComplete(response.getString("terms"));
        } catch (JSONException e) {
            aboutUsResult.onFailure();
            e.printStackTrace();
        }
    }

    private void onFailure(OnAboutUsResult aboutUsResult) {
        aboutUsResult.onFailure();
    }

    @Override
    public String getSubUrl() {
        return URL;
    }

    public interface OnAboutUsResult {
        void onComplete(String terms);
        void onFailure();
    }
}
