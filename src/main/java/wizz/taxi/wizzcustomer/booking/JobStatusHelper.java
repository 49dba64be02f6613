/*
 * Applies a job-status push payload to the locally stored booking and, when the status changes,
 * tells the user and the app. processJobStatusChange reads the trip id and loads the booking.
 * processJobUpdateJSON then overwrites its status, price, driver, vehicle and PubNub data through
 * the JobStatusJsonHelper getters and saves it. A status change then runs updateInterfaces, which
 * posts a notification, calls the visible flow view's callback and the top bar's, and sends a
 * local broadcast. The single instance is created in MyApplication.onCreate, and booking reads and
 * writes go through MyApplication's shared BookingSQLHelper.
 */
package wizz.taxi.wizzcustomer.booking;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.LoadingScreen;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.fcm.MyFirebaseMessagingService;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.flowview.activebookings.ActiveBookingsFlowView;
import wizz.taxi.wizzcustomer.flowview.booking.view.MorphingTopBarLayout;
import wizz.taxi.wizzcustomer.flowview.tracking.TrackingFlowView;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public class JobStatusHelper extends JobStatusJsonHelper {

    private static JobStatusHelper instance;
    /**
     * Set at the start of every processJobStatusChange call and read later in updateInterfaces, so
     * updateInterfaces relies on that call order.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Replaces any earlier instance; getInstance returns null until this runs.
     */
    public static void createInstance() {
        instance = new JobStatusHelper();
    }

    public static JobStatusHelper getInstance() {
        return instance;
    }

    public void processJobStatusChange(Context context, JSONObject jsonObject) {
        try {
            localBroadcastManager = LocalBroadcastManager.getInstance(context);
            long jobNumber = getJobNumber(jsonObject);
            final Booking booking = getBookingFromDatabase(jobNumber);
            // Assigned before the null check, so a trip id with no stored booking leaves this
            // field null.
            MapsActivity.bookingFromNotif = booking;

            if (booking == null)
                return;
            processJobUpdateJSON(context, booking, jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void processJobUpdateJSON(Context context, Booking booking, JSONObject jsonObject) {
        try {
            // Read before setJobStatus overwrites it, so the comparison below sees the old and new
            // values. Every field is then replaced, and a key absent from the payload resets its
            // field to the getter's default rather than keeping the stored value.
            int previousJobStatus = booking.getJobStatus();
            booking.setJobStatus(getJobStatus(jsonObject));
            booking.setTrackMyTaxi(getTrackMyTaxiUrl(jsonObject));
            booking.setPrice(getPrice(jsonObject));

            booking.getDriver().setName(getDriverName(jsonObject));
            booking.getDriver().setPhone(getDriverPhone(jsonObject));
            booking.getDriver().setId(getDriverID(jsonObject));
            booking.getDriver().setLatitude(getDriverLat(jsonObject));
            booking.getDriver().setLongitude(getDriverLng(jsonObject));
            booking.getDriver().setRating(getDriverRating(jsonObject));

            booking.getTrackingVehicle().setMake(getVehicleMake(jsonObject));
            booking.getTrackingVehicle().setModel(getVehicleModel(jsonObject));
            booking.getTrackingVehicle().setRegistration(getVehicleRegistration(jsonObject));
            booking.getTrackingVehicle().setColour(getVehicleColour(jsonObject));
            booking.getTrackingVehicle().setImageName(getVehicleImageName(jsonObject));

            booking.getPubNubData().setAuthKey(getPubnubAuthKey(jsonObject));
            booking.getPubNubData().setChannel(getPubnubChannel(jsonObject));
            booking.getPubNubData().setSubKey(getPubnubSubKey(jsonObject));

            // Saved whether or not the status changed, so driver position and price updates are
            // persisted without notifying anyone.
            updateBookingInDatabase(booking);
            // Only send new notification if the job status has changed
            if (booking.getJobStatus() != previousJobStatus)
                updateInterfaces(context, booking);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private Booking getBookingFromDatabase(long jobNumber) {
        return MyApplication.getInstance().getBookingSQLHelper().getBooking(jobNumber);
    }

    private void updateBookingInDatabase(Booking booking) {
        MyApplication.getInstance().getBookingSQLHelper().updateBooking(booking);
    }

    private void updateInterfaces(Context context, Booking booking) {
        // The notification is posted before any callback runs, so it still appears if a callback
        // throws, though the broadcast below is then skipped.
        sendNotification(context, booking);

        // Only the flow view currently showing, active bookings or tracking, is called back; an
        // unset callback is skipped.
        if(FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.MY_ACTIVE_BOOKINGS) {
            if (ActiveBookingsFlowView.onBookingUpdate != null) {
                ActiveBookingsFlowView.onBookingUpdate.onBookingUpdated(booking);
            }
        }
        if(FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.TRACK_BOOKING) {
            if (TrackingFlowView.onBookingUpdate != null) {
                TrackingFlowView.onBookingUpdate.onBookingUpdated(booking);
            }
        }
        // The booking screen's top bar recounts the active jobs.
        if (MorphingTopBarLayout.onBookingUpdate != null) {
            MorphingTopBarLayout.onBookingUpdate.onBookingUpdated(booking);
        }

        try{
            // Receivers registered with LocalBroadcastManager for the action MyData get the
            // updated booking under the extra key booking.
            Intent intent = new Intent("MyData");
            intent.putExtra("booking", booking);
            localBroadcastManager.sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void sendNotification(Context context, Booking booking) {
        Intent intent = new Intent(context, LoadingScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tap opens the app at this job, tracking it while the driver is on the way or on board.
        intent.putExtra(MyFirebaseMessagingService.INTENT_JOB_ID, booking.getJobId()).putExtra(MyFirebaseMessagingService.INTENT_TRACK_DRIVER, booking.getJobStatus() >= 2 && booking.getJobStatus() <= 4);
        // Request code 0 for every notification, so each one's extras replace the last. FLAG_ONE_SHOT
        // lets the pending intent fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "123")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(booking.getJobStatusMessage())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Channels exist only from Android O. There the channel is deleted and recreated with
            // high importance before every notification, and older versions rely on the builder's
            // priority instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannel("123");
                NotificationChannel channel = new NotificationChannel("123", "Booking Updates", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            // Fixed id 0, so each booking update replaces the previous notification instead of
            // stacking.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
