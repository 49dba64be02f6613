/*
 * Progress dialog for cancelling a booking: supplies its texts, and on retry resends the cancel
 * request for the booking last given to setBooking, with the same completion callback.
 */
package wizz.taxi.wizzcustomer.progressdialog;

import android.app.Activity;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.api.calls.ServerCallCancelBooking;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public class JobCancelProgressDialog extends ProgressDialog {

    private Booking booking;

    public JobCancelProgressDialog(Activity activity, OnServerCallCompleted onCompleted) {
        super(activity, onCompleted);
    }

    public void setBooking(Booking bookingPojo) {
        this.booking = bookingPojo;
    }

    @Override
    String getProgressMessage() {
        return getActivity().getString(R.string.blocking_socket_booking_cancel);
    }

    /**
     * setBooking must be called first; otherwise the retry passes a null booking to the cancel
     * call.
     */
    @Override
    void onRetry() {
        new ServerCallCancelBooking().sendCancelBooking(getActivity(), booking, getOnServerCallCompleted());
    }

    @Override
    String getFailureMessage() {
        return "We could not cancel your taxi, please try again";
    }

}
