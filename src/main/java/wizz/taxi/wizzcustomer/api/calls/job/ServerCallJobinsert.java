/*
 * Books a job on the server and records it locally. sendJobInsert first validates the addresses,
 * payment type availability and the cash-area rule, then posts the shared request map, handling
 * replies on the activity's UI thread. On success the job id and price are saved with the booking,
 * and the addresses are added to or updated in the address store. When the server also creates a
 * return journey, it is stored as a reversed clone. Each failure path ends in onError, which may
 * show a dialog and then calls the listener's onFailure.
 */
package wizz.taxi.wizzcustomer.api.calls.job;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.sql.AddressSQLHelper;
import wizz.taxi.wizzcustomer.util.SystemUtils;
import wizz.taxi.wizzcustomer.view.dialog.TaxiDialog;

public class ServerCallJobinsert extends ServerCallJob {

    private static final String TAG = "ServerCallJobInsert";
    private static final String URL = "customer/booking/add";


    public interface OnJobInsertCompleted {
        void onSuccess();

        void onFailure(int errorCode, String errorMessage);
    }

    /**
     * The address and payment checks read the booking held by MyBooking, while the cash check and
     * the request use the mBooking argument.
     */
    public void sendJobInsert(Activity activity, final Booking mBooking, final OnJobInsertCompleted onJobInsertCompleted) {
        if (MyBooking.getInstance().getBooking().getAddresses().getFromAddress() == null
                || MyBooking.getInstance().getBooking().getAddresses().getToAddress() == null) {
            // Code 456 makes onError show this exact text instead of the generic message.
            onError(activity, onJobInsertCompleted, 456, "Please enter a pickup and a destination");
            return;
        }

        if((MyBooking.getInstance().getBooking().getPaymentMethod().isCardayment() && !AppConfigInstance.getInstance().getAppConfig().getPayment().isCardEnabled()) ) {
            onError(activity, onJobInsertCompleted, 456, "Card bookings are currently disabled, please choose another payment type");
            return;
        } else if(MyBooking.getInstance().getBooking().getPaymentMethod().isAccountPayment() && !AppConfigInstance.getInstance().getAppConfig().getPayment().isAccountEnabled()){
            onError(activity, onJobInsertCompleted, 456, "Account bookings are currently disabled, please choose another payment type");
            return;
        }



        if (isJobInAreaAndCashAndCashDisabled(mBooking)) {
            onJobInsertCompleted.onFailure(-1, "");
            onError(activity, onJobInsertCompleted, 456, "Cash payments are not available for this journey, please select another payment method");
            return;
        }

        // A null activity stops here without any callback, after the checks above have passed.
        if (activity == null) return;

        // Insert requests always ask the server to ignore the route polyline.
        HashMap<String, String> request = getRequestMap(mBooking, false);
        sendPostCriticalCallWithBooking(ServerCallJobinsert.class, mBooking, request, (success, responseCode, response) -> {
            // The whole reply, including the database writes in onSuccess, is processed on the UI
            // thread.
            activity.runOnUiThread(() -> {
                if (success) {
                    onSuccess(activity, mBooking, response, onJobInsertCompleted);
                } else {
                    onError(activity, onJobInsertCompleted, responseCode, response);
                }
            });
        });
    }

    /**
     * Saves the new job locally with the server's jobID and status 0. A JSON or clone failure is
     * reported as an error.
     */
    private void onSuccess(Activity activity, final Booking mBooking, String response, final OnJobInsertCompleted onJobInsertCompleted) {
        try {
            AddressSQLHelper addressSQLHelper = MyApplication.getInstance().getAddressSQLHelper();

            JSONObject jsonObject = new JSONObject(response);
            mBooking.setJobId(jsonObject.getLong("jobID"));
            mBooking.setJobStatus(0);

            Address fromAddress = mBooking.getAddresses().getFromAddress();
            // The pickup is always flagged as customer-corrected, then added when unknown or
            // updated when already stored.
            if (addressSQLHelper.getAddressByAddress(fromAddress) == null) {
                fromAddress.setCustomerCorrectedLocation(true);
                addressSQLHelper.addAddress(fromAddress);
            } else {
                fromAddress.setCustomerCorrectedLocation(true);
                addressSQLHelper.updateAddress(fromAddress);
            }

            Address destinationAddress = mBooking.getAddresses().getToAddress();
            // Destination and via addresses are only added when absent; existing entries are left
            // unchanged.
            if (addressSQLHelper.getAddressByAddress(destinationAddress) == null) {
                addressSQLHelper.addAddress(destinationAddress);
            }

            for (int i = 0; i < mBooking.getAddresses().getViaAddresses().size(); i++) {
                Address via = mBooking.getAddresses().getViaAddresses().get(i);
                if (addressSQLHelper.getAddressByAddress(via) == null) {
                    addressSQLHelper.addAddress(via);
                }
            }

            // When present, outgoingPrice takes precedence over price for the outbound job.
            if(jsonObject.has("outgoingPrice"))
                mBooking.setPrice(jsonObject.getString("outgoingPrice"));
            else
                mBooking.setPrice(jsonObject.getString("price"));

            MyApplication.getInstance().getBookingSQLHelper().insertBooking(mBooking);

            // A returnID means the server also created a return job. It is stored as a clone
            // carrying the return id, date and price, with pickup and destination swapped and vias
            // reversed.
            if(jsonObject.has("returnID")) {
                Booking clone = mBooking.clone();
                clone.setJobId(jsonObject.getLong("returnID"));
                clone.setBookingDate(mBooking.getReturnDate());
                clone.setPrice(jsonObject.getString("returnPrice"));
                // The outbound destination goes into position 1 and the outbound pickup into
                // position 2 of the clone's addresses.
                clone.getAddresses().setAddress(destinationAddress, 1);
                clone.getAddresses().setAddress(fromAddress, 2);
                reverse(clone.getAddresses().getViaAddresses());

                MyApplication.getInstance().getBookingSQLHelper().insertBooking(clone);
            }

            // This runs inside the runOnUiThread block of sendJobInsert, so the listener is called
            // on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onJobInsertCompleted.onSuccess();
                }
            });
        } catch (JSONException | CloneNotSupportedException ex) {
            ex.printStackTrace();
            onError(activity, onJobInsertCompleted, 0, ex.toString());
        }
    }

    /**
     * Reverses in place by appending each element from the end and removing it from its old index.
     * For [A,B,C]: i=2 gives [A,B,C], i=1 gives [A,C,B], and i=0 gives [C,B,A].
     */
    private void reverse(ArrayList<Address> viaAddresses) {
        if(viaAddresses == null || viaAddresses.size() == 0) return;

        for(int i = viaAddresses.size()-1; i >= 0; i--) {
            viaAddresses.add(viaAddresses.get(i));
            viaAddresses.remove(i);
        }
    }

    /**
     * Code 456 shows the server's text and any other code shows a generic message, except code
     * 468, which shows no dialog. onFailure always receives the original code and response.
     */
    private void onError(Activity activity, final OnJobInsertCompleted onJobInsertCompleted, int responseCode, final String response) {
        SystemUtils.runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                String errorString;
                if(responseCode == 456)          //Icabbi error
                    errorString = response;
                else
                    errorString = "An error has occurred";

                if(responseCode != 468) {
                    TaxiDialog dialog = new TaxiDialog(activity);
                    dialog.setMessage(errorString);
                    dialog.show();
                }
                onJobInsertCompleted.onFailure(responseCode, response);
            }
        });
    }

    public String getSubUrl() {
        return URL;
    }
}
