/*
 * Asks the server to validate an account identifier for a customer phone and reports the result to
 * an OnAccountCallCompleted listener on the UI thread. The request map carries both values, and
 * the reply's boolean "success" decides the outcome: onSuccess gets the account ID and name, while
 * onFailure gets the server's "failureReason". Parse errors and failed calls send a fixed retry
 * message instead. An AddAccountProgressDialog is built before the call, and the finally block
 * calls its onSuccess after every outcome.
 */
package wizz.taxi.wizzcustomer.api.calls;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.progressdialog.AddAccountProgressDialog;

public class ServerCallAccountValidate extends ServerCall {
    private final static String TAG = "ServerCallAccountValidate";
	private static final String URL = "customer/account/validate";
	private static final String PARAM_CUSTOMER_PHONE = "customerPhone";
	private static final String PARAM_ACCOUNT_IDENTIFIER = "accountIdentifier";
	/**
	 * Holds the text of the last parsed response object. It is static, so all instances share and
	 * overwrite it, and it keeps its previous value when a call fails before parsing.
	 */
	public static String response_json = "";

	public void serverCallAccountValidate(Activity activity,
										  String customerPhone,
										  String accountIdentifier,
                                          final OnAccountCallCompleted onServerCallCompleted) {

        AddAccountProgressDialog progressDialog = new AddAccountProgressDialog(activity, onServerCallCompleted, customerPhone, accountIdentifier);
        sendPostCall(ServerCallAccountValidate.class, getRequestMap(customerPhone, accountIdentifier), (success, responseCode, callResult) ->

                activity.runOnUiThread(() -> {

			try {
				if (success) {
					try {
						JSONObject response = new JSONObject(callResult);
                        response_json = response.toString();
                        // getBoolean throws when "success" is missing or not a boolean, so such a
                        // reply lands in the catch below with the generic message.
                        if (response.getBoolean("success")) {
                            onServerCallCompleted.onSuccess(response.getLong("accountID"), response.getString("accountName"));
                        } else {
							onServerCallCompleted.onFailure(response.getString("failureReason"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onServerCallCompleted.onFailure("We could not add your account, please try again");
                    }
				} else {
                    onServerCallCompleted.onFailure("We could not add your account, please try again");
                }
            } finally {
                // Runs after every branch, failures and listener exceptions included, so the
                // dialog's onSuccess is called whichever listener method was used.
                progressDialog.onSuccess();
            }
        })
        );
    }

    private HashMap<String, String> getRequestMap(String customerPhone, String accountIdentifier) {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put(PARAM_CUSTOMER_PHONE, customerPhone);
        requestMap.put(PARAM_ACCOUNT_IDENTIFIER, accountIdentifier);
        return requestMap;
    }

	@Override
	public String getSubUrl() {
		return URL;
	}

	public interface OnAccountCallCompleted {
		void onSuccess(long accountId, String accountName);
		void onFailure(String failureReason);
	}
}
