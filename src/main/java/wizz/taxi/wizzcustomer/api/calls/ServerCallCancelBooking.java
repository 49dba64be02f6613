/*
 * Cancels a booking on the server and, if the call succeeds, marks it locally with job status 7
 * and saves it through the booking SQL helper. A JobCancelProgressDialog holding the booking is
 * created before posting. The reply is handled on the UI thread: success updates the booking first
 * and then tells the dialog, and failure only tells the dialog.
 */
package wizz.taxi.wizzcustomer.api.calls;

import android.app.Activity;

import java.util.HashMap;

import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.progressdialog.JobCancelProgressDialog;
import wizz.taxi.wizzcustomer.progressdialog.ProgressDialog;

public class ServerCallCancelBooking extends ServerCall {
    private static final String URL = "customer/booking/cancel";
    private static final String PARAM_JOB_ID = "job_id";


    public void sendCancelBooking(Activity activity, Booking booking, ProgressDialog.OnServerCallCompleted onServerCallCompleted) {
        JobCancelProgressDialog progressDialog = new JobCancelProgressDialog(activity, onServerCallCompleted);
        progressDialog.setBooking(booking);
        sendPostCallWithBooking(ServerCallCancelBooking.class, booking, getRequestMap(booking), (success, responseCode, callResult) ->

                activity.runOnUiThread(() -> {

            if (success) {
            	// The stored booking already carries the new status by the time the dialog reports
            	// success.
            	onSuccess(booking);
                progressDialog.onSuccess();
            } else {
                progressDialog.onFailure();
            }
        }));
    }

	private void onSuccess(Booking booking) {
		// The status is set on the caller's Booking object itself, so the caller's reference sees
		// the change too.
		booking.setJobStatus(7);
		MyApplication.getInstance().getBookingSQLHelper().updateBooking(booking);
	}

	private HashMap<String, String> getRequestMap(Booking booking) {
        HashMap<String, String> requestMap = new HashMap<>();
        requestMap.put(PARAM_JOB_ID, String.valueOf(booking.getJobId()));
        return requestMap;
    }

    @Override
    public String getSubUrl() {
        return URL;
    }
}
