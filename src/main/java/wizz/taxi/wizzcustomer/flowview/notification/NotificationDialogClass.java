/*
 * Shows a one-off dialog that sums up a booking's current job status in the row_notification
 * layout and sends the user's choice back into the map screen's flow views. onCreate picks the
 * title, the button labels and which panels show from the job status, then fills in the driver,
 * vehicle and address fields from the booking. onClick handles the two buttons. Dismiss may
 * refresh or reopen the booking flow when the host is MapsActivity. The second button opens
 * tracking, rating or rebooking in place, or starts MapsActivity with the booking as an extra when
 * hosted elsewhere. Results depend on the global flow type from FlowView and on the shared
 * MyBooking singleton.
 */
package wizz.taxi.wizzcustomer.flowview.notification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Objects;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.flowview.FlowView;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.BookingFlowView;
import wizz.taxi.wizzcustomer.flowview.driverrating.DriverRatingFlowView;
import wizz.taxi.wizzcustomer.flowview.tracking.TrackingFlowView;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.driver.Driver;
import wizz.taxi.wizzcustomer.pojo.vehicle.Vehicle;
import wizz.taxi.wizzcustomer.view.DriverRatingImageView;

/**
 * Custom class for the Notification Dialog
 */

public class NotificationDialogClass extends Dialog implements
        View.OnClickListener {

    /**
     * Host activity, also passed to the Dialog superclass; whether it is a MapsActivity decides if
     * clicks open flow views in place or launch MapsActivity.
     */
    private final Activity context;
    private final Booking booking;

    public Dialog d;

    /**
     * The booking must carry a driver with a photo, a tracking vehicle and both addresses, because
     * onCreate dereferences each of them without null checks for every status.
     */
    public NotificationDialogClass(Activity activity, Booking booking) {
        super(activity);
        this.context = activity;
        this.booking = booking;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // requireNonNull throws if the dialog has no window; the transparent background replaces
        // the default dialog frame so only the inflated layout is drawn.
        Objects.requireNonNull(window).setBackgroundDrawableResource(
                android.R.color.transparent);
        setContentView(R.layout.row_notification);
        TextView txt_notification_title = findViewById(R.id.txtNotificationTitle);
        TextView txt_notification_driverName = findViewById(R.id.txtNotificationDriverName);
        TextView txt_notification_vehicle_detail = findViewById(R.id.txtNotificationVehicleDetail);
        TextView txt_notification_vehicleReg = findViewById(R.id.txtNotificationVehicleReg);
        ImageView img_notification_vehicle_photo = findViewById(R.id.imgNotificationVehiclePhoto);
        TextView txtNotificationDismiss = findViewById(R.id.txtNotificationDismiss);
        TextView txtNotificationTrack = findViewById(R.id.txtNotificationTrack);
        RelativeLayout rl_notification_main = findViewById(R.id.rlNotificationMain);
        RelativeLayout rl_notification_detail = findViewById(R.id.rlNotificationDetail);
        DriverRatingImageView imgNotificationDriverPhoto = findViewById(R.id.imgNotificationDriverPhoto);
        TextView txtNotificationDestination = findViewById(R.id.txtNotificationDestination);
        View viewVertical = findViewById(R.id.viewVertical);
        TextView txtCancelNotification = findViewById(R.id.txtCancelNotification);
        ImageView imgHorizontalBar = findViewById(R.id.imgHorizontalBar);
        TextView txtNotificationPickup = findViewById(R.id.txtNotificationPickup);

        // Status 0 shows a single OK button and a message and hides the driver detail panel and
        // the Track button.
        if (booking.getJobStatus() == 0) {
            txt_notification_title.setText(context.getString(R.string.notification_job_waiting));
            viewVertical.setVisibility(View.GONE);
            txtNotificationDismiss.setText(context.getString(R.string.ok));
            txtNotificationDismiss.setTextColor(ContextCompat.getColor(
                    context, R.color.nv_view_color));
            txtNotificationTrack.setVisibility(View.GONE);
            rl_notification_detail.setVisibility(View.GONE);
            txtCancelNotification.setVisibility(View.VISIBLE);
            txtCancelNotification.setTextSize(15);
            txtCancelNotification.setText(context.getString(R.string.notification_job_waiting_message));
        } else if (booking.getJobStatus() == 2 || booking.getJobStatus() == 3 || booking.getJobStatus() == 4 || booking.getJobStatus() == 5) {
            txtNotificationDismiss.setText(context.getString(R.string.dismiss));
            txtNotificationDismiss.setTextColor(ContextCompat.getColor(
                    context, R.color.black));
            txtNotificationTrack.setText(context.getString(R.string.track));
            viewVertical.setVisibility(View.VISIBLE);
            txtNotificationPickup.setVisibility(View.VISIBLE);
            txtCancelNotification.setVisibility(View.GONE);
            imgHorizontalBar.setColorFilter(null);
            txtNotificationTrack.setVisibility(View.VISIBLE);
            if (booking.getJobStatus() == 2) {
                txt_notification_title.setText(context.getString(R.string.notification_taxi_dispatched));
            } else if (booking.getJobStatus() == 3) {
                // When MapsActivity is already in the TRACK_BOOKING flow, Track is hidden and
                // Dismiss becomes a lone OK, since tracking is already on screen.
                if ((getActivity() instanceof MapsActivity) && FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.TRACK_BOOKING) {
                    txtNotificationTrack.setVisibility(View.GONE);
                    viewVertical.setVisibility(View.GONE);
                    txtNotificationDismiss.setText(context.getString(R.string.ok));
                    txtNotificationDismiss.setTextColor(ContextCompat.getColor(
                            context, R.color.nv_view_color));
                }
                txt_notification_title.setText(context.getString(R.string.notification_taxi_arrived));
            } else if (booking.getJobStatus() == 5) {
                txt_notification_title.setText(context.getString(R.string.notification_job_complete));
                txtNotificationTrack.setText(context.getString(R.string.rate));
            } else if (booking.getJobStatus() == 4) {
                // This writes status 4 to the booking held by the MyBooking singleton, which may
                // be a different object from this dialog's booking.
                MyBooking.getInstance().getBooking().setJobStatus(4);
                txt_notification_title.setText(context.getString(R.string.notification_person_onboard));
                if ((getActivity() instanceof MapsActivity) && FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.TRACK_BOOKING) {
                    viewVertical.setVisibility(View.GONE);
                    txtNotificationDismiss.setText(context.getString(R.string.ok));
                    txtNotificationDismiss.setTextColor(ContextCompat.getColor(
                            context, R.color.nv_view_color));
                    txtNotificationTrack.setVisibility(View.GONE);
                }
            }
        } else if (booking.getJobStatus() == 7 || booking.getJobStatus() == 6) {
            // Statuses 6 and 7 turn the second button into Rebook, show the cancel text instead of
            // the detail panel and tint the bar red with MULTIPLY; status 7 picks the cancel
            // title, 6 the no-show title. Statuses outside 0 and 2 to 7 keep the layout's
            // defaults.
            txtNotificationDismiss.setText(context.getString(R.string.dismiss));
            txtNotificationTrack.setText(context.getString(R.string.rebook));
            txt_notification_title.setText(booking.getJobStatus() == 7 ? context.getString(R.string.notification_cancel) : context.getString(R.string.notification_noshow));
            rl_notification_detail.setVisibility(View.GONE);
            txtCancelNotification.setVisibility(View.VISIBLE);
            imgHorizontalBar.setColorFilter(ContextCompat.getColor(context, R.color.judo_red), PorterDuff.Mode.MULTIPLY);
            viewVertical.setVisibility(View.VISIBLE);
            txtNotificationDismiss.setTextColor(ContextCompat.getColor(
                    context, R.color.black));
        }

        // The driver fields below are filled for every status, even when the detail panel is
        // hidden; the photo loader gets the driver id and job id along with the target view.
        booking.getDriver().getPhoto().getDriverPhoto(booking.getDriver().getId(), context,
                imgNotificationDriverPhoto, booking.getJobId());
        imgNotificationDriverPhoto.setText(String.valueOf(booking.getDriver().getRating()));

        img_notification_vehicle_photo.setImageDrawable(booking.getDriverCarImage(context));

        txt_notification_driverName.setText(booking.getDriver().getName());

        // Make and model are joined by one space; unlike the adapter, the colour is not appended.
        txt_notification_vehicle_detail.setText(booking.getTrackingVehicle().getMake() + " " + booking.getTrackingVehicle().getModel());

        txt_notification_vehicleReg.setText(booking.getTrackingVehicle().getRegistration());

        txtNotificationDestination.setText(booking.getAddresses().getToAddress().getAddressLine1());

        txtNotificationPickup.setText(booking.getAddresses().getFromAddress().getAddressLine1());

        imgNotificationDriverPhoto.setNotificationRatingText();

        // Only these two views get this dialog as listener, so onClick only ever sees these two
        // ids.
        txtNotificationTrack.setOnClickListener(this);
        txtNotificationDismiss.setOnClickListener(this);
    }

    /**
     * Returns the constructor's activity; callers test it with instanceof to choose between
     * in-place flows and launching MapsActivity.
     */
    private Activity getActivity() {
        return context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtNotificationDismiss:
                // With a MapsActivity host, the BOOKING flow refreshes its active-booking button,
                // and TRACK_BOOKING returns to the booking flow only for status 5 or 0; any other
                // host or flow just closes the dialog.
                if (getActivity() instanceof MapsActivity) {
                    if (FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.BOOKING) {
                        ((MapsActivity) context).getMapHelper().getBookingFlowView().initActiveBookingButton();
                    } else if (FlowView.getCurrentFlowTypeView() == FlowView.FlowViewType.TRACK_BOOKING) {
                        if (booking.getJobStatus() == 5 ||
                                booking.getJobStatus() == 0) {
                            ((MapsActivity) context).getMapHelper().openBookingFlowView();
                        }
                    }
                }
                dismiss();
                break;
            case R.id.txtNotificationTrack:
                // Statuses 2 and 3 open tracking on the map, or launch MapsActivity with the
                // booking under "bookingBean" and the "openTrackingFlowView" flag; putExtra with
                // the booking needs Booking to be Serializable or Parcelable.
                if (booking.getJobStatus() == 2 || booking.getJobStatus() == 3) {
                    if (getActivity() instanceof MapsActivity) {
                        new TrackingFlowView(context, booking).onCreateView();
                    } else {
                        context.startActivity(new Intent(context, MapsActivity.class).putExtra("bookingBean", booking).putExtra("openTrackingFlowView", true));
                    }
                } else if (booking.getJobStatus() == 5) {
                    // Status 5 opens driver rating; outside MapsActivity it passes
                    // "isFromNotification" instead of the tracking flag.
                    if (getActivity() instanceof MapsActivity) {
                        new DriverRatingFlowView(booking, context).onCreateView();
                    } else {
                        context.startActivity(new Intent(context, MapsActivity.class).putExtra("bookingBean", booking).putExtra("isFromNotification", true));
                    }
                } else if (booking.getJobStatus() == 4) {
                    // Status 4 takes the same tracking route as 2 and 3.
                    if (getActivity() instanceof MapsActivity) {
                        new TrackingFlowView(context, booking).onCreateView();
                    } else {
                        context.startActivity(new Intent(context, MapsActivity.class).putExtra("bookingBean", booking).putExtra("openTrackingFlowView", true));
                    }
                } else if (booking.getJobStatus() == 7 || booking.getJobStatus() == 6) {
                    //Rebook
                    booking.setJobId(0L);
                    // Rebooking mutates the passed booking in place: the job id becomes 0 and the
                    // driver, vehicle and return date are cleared, while the addresses and other
                    // fields are kept. The booking is then stored in MyBooking, and the booking
                    // flow is created before onRebook runs on it.
                    booking.setDriver(new Driver.Builder().build());
                    booking.setTrackingVehicle(new Vehicle.Builder().build());
                    booking.setReturnDate(null);
                    MyBooking.getInstance().setBooking(booking);
                    BookingFlowView bookingFlowView = new BookingFlowView(context);
                    bookingFlowView.onCreateView();
                    bookingFlowView.onRebook();
                }
                dismiss();
                break;
            default:
                break;
        }

        // Closes the dialog for any clicked view, including ids the switch does not handle.
        dismiss();
    }
}
