/*
 * Robolectric tests that book cash jobs from MapsActivity and move them through statuses with
 * moveJob, checking the stored Booking, the posted notification and the buttons of the
 * NotificationDialogClass dialog. stored reads a booking back from the app's booking database by
 * job id, and dialogButtons reduces the dialog on screen to "dismiss|other". The first test takes
 * one job to status 2, opens the app from its notification and ends the job at 5; the second shows
 * that a status 2 after 4, and a push for a job not booked here, change neither the booking nor
 * the dialogs.
 */
package wizz.taxi.wizzcustomer.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static wizz.taxi.wizzcustomer.AppTestSupport.*;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import wizz.taxi.wizzcustomer.AppTestSupport;
import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.flowview.notification.NotificationDialogClass;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

/** J12: the dispatcher's status pushes reach the booking, the notification bar and the open screen. */
@RunWith(RobolectricTestRunner.class)
public class JobStatusPushTest {

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    private static Booking stored(long jobId) {
        return MyApplication.getInstance().getBookingSQLHelper().getBooking(jobId);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The buttons of the status dialog on screen: "dismiss button|other button" (- when hidden). */
    private static String dialogButtons() {
        // Fails unless the latest dialog is a NotificationDialogClass still showing; a hidden
        // track button is written as "-", as in "OK|-".
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof NotificationDialogClass && shown.isShowing());
        TextView other = shown.findViewById(R.id.txtNotificationTrack);
        return ((TextView) shown.findViewById(R.id.txtNotificationDismiss)).getText() + "|"
                + (other.getVisibility() == View.VISIBLE ? other.getText() : "-");
    }

    @Test
    public void pushesMoveTheBookingOnAndAskWhatNext() throws Exception {
        MapsActivity maps = openMap(51.5080, -0.1281);
        long job = bookCash(maps).getJobId();

        // Statuses 1 then 0; the dialog after 0 offers only OK.
        moveJob(job, 1);
        moveJob(job, 0);
        assertEquals("OK|-", dialogButtons());
        long other = bookCash(maps).getJobId();
        // A second job moved to 7 gets Dismiss and Rebook, and its stored status is 7.
        moveJob(other, 7);
        assertEquals("Dismiss|Rebook", dialogButtons());
        assertEquals(7, stored(other).getJobStatus());

        // Status 2 fills the driver, the vehicle and the price into the stored booking and posts
        // notification 0.
        moveJob(job, 2);
        Booking onRoute = stored(job);
        assertEquals(2, onRoute.getJobStatus());
        assertEquals("James Carter", onRoute.getDriver().getName());
        assertEquals("Toyota Prius LB19 WZA", onRoute.getTrackingVehicle().getMake() + " "
                + onRoute.getTrackingVehicle().getModel() + " " + onRoute.getTrackingVehicle().getRegistration());
        assertEquals("£6.99", onRoute.getPrice());
        Notification posted = shadowOf(notifications()).getNotification(0);
        assertEquals("Your driver is on their way", shadowOf(posted).getContentTitle());
        assertEquals("Dismiss|Track", dialogButtons());

        // Tapping the notification opens the app at the job's tracking.
        launch(shadowOf(posted.contentIntent).getSavedIntent());
        assertEquals(FlowView.FlowViewType.TRACK_BOOKING, FlowView.getCurrentFlowTypeView());
        assertNull(shadowOf(notifications()).getNotification(0));

        // Status 5 ends the job and offers Rate; the job left at 7 is not counted as active
        // either.
        moveJob(job, 5);
        assertEquals("Dismiss|Rate", dialogButtons());
        assertTrue(activeBookings().isEmpty());
    }

    @Test
    public void aStatusThatMayNotFollowIsIgnored() throws Exception {
        MapsActivity maps = openMap(51.5080, -0.1281);
        long job = bookCash(maps).getJobId();
        moveJob(job, 2);
        moveJob(job, 4);
        // Dialogs are counted after reaching 4, so any later push that shows a dialog would change
        // the count.
        int dialogs = ShadowDialog.getShownDialogs().size();

        // A late "on its way" after boarding is ignored.
        moveJob(job, 2);
        // The stored status stays 4 and the notification remains the on-board one.
        assertEquals(4, stored(job).getJobStatus());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("You are now on board the taxi", shadowOf(shadowOf(notifications()).getNotification(0)).getContentTitle());

        // A push for a job this phone did not book changes nothing.
        push("{\"trip_id\":999,\"status\":7}");
        assertEquals(1, activeBookings().size());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
