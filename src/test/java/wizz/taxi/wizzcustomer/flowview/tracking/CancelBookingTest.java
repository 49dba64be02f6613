/*
 * Cancels a tracked, dispatched job through the cancel button and its confirmation panel. On
 * success the app returns to the booking flow, the local record holds status 7 and no active
 * bookings remain. If the office has already moved the job to status 5 without a push, the cancel
 * fails. A TaxiDialog then offers Try again, and the job stays at status 2 on the tracking screen.
 */
package wizz.taxi.wizzcustomer.flowview.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.view.dialog.TaxiDialog;

/** J11: cancelling a job from its tracking screen. */
@RunWith(RobolectricTestRunner.class)
public class CancelBookingTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /**
     * The first click must reveal the are-you-sure panel; only the Yes click sends the cancel.
     */
    private static void confirmCancel(MapsActivity maps) {
        maps.findViewById(R.id.cancelButton).performClick();
        assertEquals(View.VISIBLE, maps.findViewById(R.id.areYouSureCancel).getVisibility());
        maps.findViewById(R.id.cancelYesButton).performClick();
    }

    @Test
    public void aConfirmedCancelEndsTheJob() throws Exception {
        MapsActivity maps = openMap(51.5080, -0.1281);
        long job = trackDispatchedJob(maps);
        confirmCancel(maps);
        await(() -> FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.BOOKING);
        // The status is read from the app's local SQL store, so this checks what the app recorded.
        assertEquals(7, MyApplication.getInstance().getBookingSQLHelper().getBooking(job).getJobStatus());
        assertTrue(activeBookings().isEmpty());
    }

    @Test
    public void aFailedCancelOffersToTryAgain() throws Exception {
        MapsActivity maps = openMap(51.5080, -0.1281);
        long tracked = trackDispatchedJob(maps);
        // The job has just been completed at the office; its push has not come yet.
        dispatch(tracked, 5);
        confirmCancel(maps);
        await(() -> ShadowDialog.getLatestDialog() instanceof TaxiDialog);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("We could not cancel your taxi, please try again",
                ((TextView) failed.findViewById(R.id.dialog_title)).getText().toString());
        // A failed cancel leaves the local status at 2 and the tracking screen in place.
        assertEquals(2, MyApplication.getInstance().getBookingSQLHelper().getBooking(tracked).getJobStatus());
        assertEquals(FlowView.FlowViewType.TRACK_BOOKING, FlowView.getCurrentFlowTypeView());

        // The dialog's first action button is Try again.
        TextView tryAgain = (TextView) ((ViewGroup) failed.findViewById(R.id.dialog_buttons_action_layout)).getChildAt(0);
        assertEquals("Try again", tryAgain.getText().toString());
        tryAgain.performClick();
        // The retry must show a new TaxiDialog distinct from the first. The job is still completed
        // at the server, so it fails again and the status stays 2.
        await(() -> ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog() instanceof TaxiDialog);
        assertEquals(2, MyApplication.getInstance().getBookingSQLHelper().getBooking(tracked).getJobStatus());
    }
}
