package wizz.taxi.wizzcustomer.flowview.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WizzStubServer;
import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.TripTestSupport;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.view.dialog.TaxiDialog;

/** J11: cancelling a job from its tracking screen. */
@RunWith(RobolectricTestRunner.class)
public class CancelBookingTest {

    private WizzStubServer server;

    @Before
    public void setUp() throws Exception {
        server = TripTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Books a job, has it dispatched and tracks it. */
    private static long trackDispatchedJob(MapsActivity maps) throws Exception {
        long job = TripTestSupport.bookCash(maps).getJobId();
        TripTestSupport.moveJob(job, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNotificationTrack).performClick();
        return job;
    }

    private static void confirmCancel(MapsActivity maps) {
        maps.findViewById(R.id.cancelButton).performClick();
        assertEquals(View.VISIBLE, maps.findViewById(R.id.areYouSureCancel).getVisibility());
        maps.findViewById(R.id.cancelYesButton).performClick();
    }

    @Test
    public void aConfirmedCancelEndsTheJob() throws Exception {
        MapsActivity maps = TripTestSupport.openMap();
        long job = trackDispatchedJob(maps);
        confirmCancel(maps);
        AppTestSupport.await(() -> FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.BOOKING);
        assertEquals(7, MyApplication.getInstance().getBookingSQLHelper().getBooking(job).getJobStatus());
        assertTrue(TripTestSupport.activeBookings().isEmpty());
    }

    @Test
    public void aFailedCancelOffersToTryAgain() throws Exception {
        MapsActivity maps = TripTestSupport.openMap();
        long tracked = trackDispatchedJob(maps);
        // The job has just been completed at the office; its push has not come yet.
        TripTestSupport.dispatch(tracked, 5);
        confirmCancel(maps);
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof TaxiDialog);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("We could not cancel your taxi, please try again",
                ((TextView) failed.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(2, MyApplication.getInstance().getBookingSQLHelper().getBooking(tracked).getJobStatus());
        assertEquals(FlowView.FlowViewType.TRACK_BOOKING, FlowView.getCurrentFlowTypeView());

        TextView tryAgain = (TextView) ((ViewGroup) failed.findViewById(R.id.dialog_buttons_action_layout)).getChildAt(0);
        assertEquals("Try again", tryAgain.getText().toString());
        tryAgain.performClick();
        AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog() instanceof TaxiDialog);
        assertEquals(2, MyApplication.getInstance().getBookingSQLHelper().getBooking(tracked).getJobStatus());
    }
}
