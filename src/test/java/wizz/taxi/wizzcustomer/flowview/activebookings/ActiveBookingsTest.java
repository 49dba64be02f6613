/*
 * Drives the maps screen under Robolectric to check the active-jobs badge and the active bookings
 * list. Two cash jobs are booked, then moveJob changes their status, and each step is read back
 * from the badge text and the list rows. The rule's server has to be running for openMap and
 * bookCash. The row and rowButton helpers read view holders by adapter position, so they only work
 * once the list is open and laid out.
 */
package wizz.taxi.wizzcustomer.flowview.activebookings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import wizz.taxi.wizzcustomer.flowview.activebookings.dialog.CancelActiveBookingDialogClass;

/** J9: the active bookings badge and list, kept up to date by pushes; J11 from a row. */
@RunWith(RobolectricTestRunner.class)
public class ActiveBookingsTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /** A row as "status|Track|Cancel|Share", each button by its visibility. */
    private static String row(MapsActivity maps, int position) {
        RecyclerView list = maps.findViewById(R.id.rvActiveBookings);
        // Runs pending main-looper work so the adapter has bound the latest status; otherwise a
        // row could still show the old status, or its view holder could be null.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        StringBuilder shown = new StringBuilder(((TextView) row.findViewById(R.id.txtJobStatus)).getText());
        // Adds one flag per button, in the order Track, Cancel, Share; a job with only Cancel
        // visible gives "Awaiting dispatch|n|y|n".
        for (int id : new int[]{R.id.txtActiveBookingTrack, R.id.txtActiveBookingCancel, R.id.llActiveBookingShare})
            shown.append(row.findViewById(id).getVisibility() == View.VISIBLE ? "|y" : "|n");
        return shown.toString();
    }

    private static View rowButton(MapsActivity maps, int position, int id) {
        RecyclerView list = maps.findViewById(R.id.rvActiveBookings);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void theListShowsEachActiveJobAndFollowsItsPushes() throws Exception {
        MapsActivity maps = openMap(51.5080, -0.1281);
        long waiting = bookCash(maps).getJobId();
        long onRoute = bookCash(maps).getJobId();
        assertEquals("2", ((TextView) maps.findViewById(R.id.activeJobsLabel)).getText().toString());
        // The status change opens a notification dialog over the map, which is dismissed before
        // the active booking bar is tapped.
        moveJob(onRoute, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNotificationDismiss).performClick();

        maps.findViewById(R.id.rlActiveBooking).performClick();
        assertEquals(FlowView.FlowViewType.MY_ACTIVE_BOOKINGS, FlowView.getCurrentFlowTypeView());
        // The job booked second, now On Route, sits at position 0 with all three buttons; the
        // waiting job is below it with only Cancel.
        assertEquals("On Route|y|y|y", row(maps, 0));
        assertEquals("Awaiting dispatch|n|y|n", row(maps, 1));

        rowButton(maps, 0, R.id.llActiveBookingShare).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, so the
        // text is read from the inner intent.
        Intent share = shadowOf(maps).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("You can track my taxi, using this URL " + MyApplication.getInstance().getBookingSQLHelper()
                .getBooking(onRoute).getTrackMyTaxi(), share.getStringExtra(Intent.EXTRA_TEXT));

        moveJob(onRoute, 4);
        assertEquals("On Board|y|n|y", row(maps, 0));
        moveJob(onRoute, 5);
        // After status 5 the job leaves the list, so the waiting job is now at position 0, which
        // the cancel tap below relies on.
        assertEquals(1, ((RecyclerView) maps.findViewById(R.id.rvActiveBookings)).getAdapter().getItemCount());

        // The waiting job is cancelled from its row; with no job left, the booking screen returns.
        rowButton(maps, 0, R.id.txtActiveBookingCancel).performClick();
        assertEquals(CancelActiveBookingDialogClass.class, ShadowDialog.getLatestDialog().getClass());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRight).performClick();
        await(() -> FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.BOOKING);
        // The cancelled job stays in the local booking store with status 7 instead of being
        // removed.
        assertEquals(7, MyApplication.getInstance().getBookingSQLHelper().getBooking(waiting).getJobStatus());
        assertEquals(View.GONE, maps.findViewById(R.id.rlActiveBooking).getVisibility());
    }

    @Test
    public void theBadgeFollowsAPushThatEndsAJob() throws Exception {
        MapsActivity maps = openMap(51.5080, -0.1281);
        long cancelled = bookCash(maps).getJobId();
        bookCash(maps);
        // A status 7 push for one of two jobs takes the badge from 2 to 1 without the list being
        // opened.
        moveJob(cancelled, 7);
        assertEquals("1", text(maps, R.id.activeJobsLabel));
    }
}
