/*
 * Binds one booking notification card for a RecyclerView, reusing the row_notification layout that
 * the dialog uses, and the item count is fixed at 1. onBindViewHolder picks texts, visibility and
 * the bar tint from the job status. It then fills the driver, vehicle and address fields and wires
 * the two buttons to onTrackClick and onDismissClick. Both handlers cast the context, to Activity
 * for tracking or rating and to MapsActivity for dismiss. Any other context throws
 * ClassCastException on click.
 */
package wizz.taxi.wizzcustomer.flowview.notification.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.flowview.driverrating.DriverRatingFlowView;
import wizz.taxi.wizzcustomer.flowview.tracking.TrackingFlowView;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.view.DriverRatingImageView;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

    /**
     * Used for strings, colours and photo loading, and cast to Activity or MapsActivity in the
     * click handlers.
     */
    private final Context context;
    private final Booking booking;

    public NotificationsAdapter(Context context, Booking booking) {
        this.context = context;
        this.booking = booking;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed only so the layout params resolve.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Status 0 has no branch here, unlike the dialog, so for it the layout's default texts and
        // visibility stay.
        if (booking.getJobStatus() == 2 || booking.getJobStatus() == 3 || booking.getJobStatus() == 4 || booking.getJobStatus() == 5) {
            viewHolder.txtNotificationDismiss.setText(context.getString(R.string.dismiss));
            viewHolder.txtNotificationDismiss.setTextColor(ContextCompat.getColor(
                    context, R.color.black));
            viewHolder.txtNotificationTrack.setText(context.getString(R.string.track));
            viewHolder.viewVertical.setVisibility(View.VISIBLE);
            viewHolder.txtNotificationPickup.setVisibility(View.VISIBLE);
            viewHolder.txtCancelNotification.setVisibility(View.GONE);
            // A recycled holder may still carry the red tint set by the cancelled branch, so the
            // filter is cleared here along with the visibility resets.
            viewHolder.imgHorizontalBar.setColorFilter(null);
            viewHolder.txtNotificationTrack.setVisibility(View.VISIBLE);
            if (booking.getJobStatus() == 2) {
                viewHolder.txt_notification_title.setText(context.getString(R.string.notification_taxi_dispatched));
            } else if (booking.getJobStatus() == 3) {
                viewHolder.txt_notification_title.setText(context.getString(R.string.notification_taxi_arrived));
            } else if (booking.getJobStatus() == 5) {
                viewHolder.txt_notification_title.setText(context.getString(R.string.notification_job_complete));
                viewHolder.txtNotificationTrack.setText(context.getString(R.string.rate));
            } else if (booking.getJobStatus() == 4) {
                // For status 4, Track is always hidden and Dismiss becomes OK, with no check of
                // the current flow type as the dialog does.
                viewHolder.txt_notification_title.setText(context.getString(R.string.notification_person_onboard));
                viewHolder.viewVertical.setVisibility(View.GONE);
                viewHolder.txtNotificationDismiss.setText(context.getString(R.string.ok));
                viewHolder.txtNotificationDismiss.setTextColor(ContextCompat.getColor(
                        context, R.color.nv_view_color));
                viewHolder.txtNotificationTrack.setVisibility(View.GONE);
            }
        } else if (booking.getJobStatus() == 7 || booking.getJobStatus() == 6) {
            viewHolder.txtNotificationDismiss.setText(context.getString(R.string.dismiss));
            viewHolder.txtNotificationTrack.setText(context.getString(R.string.rebook));
            // Both 6 and 7 show the cancel title here; the dialog shows the no-show title for 6.
            viewHolder.txt_notification_title.setText(context.getString(R.string.notification_cancel));
            viewHolder.rl_notification_detail.setVisibility(View.GONE);
            viewHolder.txtCancelNotification.setVisibility(View.VISIBLE);
            viewHolder.imgHorizontalBar.setColorFilter(ContextCompat.getColor(context, R.color.judo_red), PorterDuff.Mode.MULTIPLY);
            viewHolder.viewVertical.setVisibility(View.VISIBLE);
            viewHolder.txtNotificationDismiss.setTextColor(ContextCompat.getColor(
                    context, R.color.black));
        }

        booking.getDriver().getPhoto().getDriverPhoto(booking.getDriver().getId(), context,
                viewHolder.imgNotificationDriverPhoto, booking.getJobId());
        viewHolder.imgNotificationDriverPhoto.setText(String.valueOf(booking.getDriver().getRating()));

        viewHolder.img_notification_vehicle_photo.setImageDrawable(booking.getDriverCarImage(context));

        viewHolder.txt_notification_driverName.setText(booking.getDriver().getName());

        // Produces "Make Model, Colour", adding the colour after a comma, which the dialog leaves
        // out.
        viewHolder.txt_notification_vehicle_detail.setText(booking.getTrackingVehicle().getMake() + " " + booking.getTrackingVehicle().getModel() + ", " + booking.getTrackingVehicle().getColour());

        viewHolder.txt_notification_vehicleReg.setText(booking.getTrackingVehicle().getRegistration());

        viewHolder.txtNotificationDestination.setText(booking.getAddresses().getToAddress().getAddressLine1());

        viewHolder.txtNotificationPickup.setText(booking.getAddresses().getFromAddress().getAddressLine1());

        viewHolder.imgNotificationDriverPhoto.setNotificationRatingText();

        // The position tags are set, but both lambdas ignore the clicked view and act on the
        // adapter's single booking field.
        viewHolder.txtNotificationDismiss.setTag(position);
        viewHolder.txtNotificationDismiss.setOnClickListener(view -> {
            onDismissClick();
        });

        viewHolder.txtNotificationTrack.setTag(position);
        viewHolder.txtNotificationTrack.setOnClickListener(view -> {
            onTrackClick();
        });
    }

    /**
     * The booking's POB and on-route-or-arrived predicates are tested before status 5; if none of
     * them holds, the click does nothing.
     */
    private void onTrackClick() {

        if (booking.isBookingPOB() || booking.isBookingOnRouteOrArrived()) {
            new TrackingFlowView((Activity) context, booking).onCreateView();
        } else if (booking.getJobStatus() == 5) {
            new DriverRatingFlowView(booking, (Activity) context).onCreateView();
        }
    }

    /**
     * Returns to the booking flow for every status, unlike the dialog, whose dismiss depends on
     * the flow type and status.
     */
    private void onDismissClick() {

        ((MapsActivity) context).getMapHelper().openBookingFlowView();

    }

    @Override
    public int getItemCount() {
        // One card only, since the adapter holds a single booking rather than a list.
        return 1;
    }

    /**
     * Caches the row's views once per inflated item so each rebind skips the findViewById lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView txt_notification_title;
        final TextView txt_notification_driverName;
        final TextView txt_notification_vehicle_detail;
        final TextView txt_notification_vehicleReg;
        final ImageView img_notification_vehicle_photo;
        final TextView txtNotificationDismiss;
        final TextView txtNotificationTrack;
        final RelativeLayout rl_notification_main;
        final RelativeLayout rl_notification_detail;
        final DriverRatingImageView imgNotificationDriverPhoto;
        final TextView txtNotificationDestination;
        final View viewVertical;
        final TextView txtCancelNotification;
        final ImageView imgHorizontalBar;
        final TextView txtNotificationPickup;

        private ViewHolder(View itemView) {
            super(itemView);
            txt_notification_title = itemView.findViewById(R.id.txtNotificationTitle);
            txt_notification_driverName = itemView.findViewById(R.id.txtNotificationDriverName);
            txt_notification_vehicle_detail = itemView.findViewById(R.id.txtNotificationVehicleDetail);
            txt_notification_vehicleReg = itemView.findViewById(R.id.txtNotificationVehicleReg);
            img_notification_vehicle_photo = itemView.findViewById(R.id.imgNotificationVehiclePhoto);
            txtNotificationDismiss = itemView.findViewById(R.id.txtNotificationDismiss);
            txtNotificationTrack = itemView.findViewById(R.id.txtNotificationTrack);
            rl_notification_main = itemView.findViewById(R.id.rlNotificationMain);
            rl_notification_detail = itemView.findViewById(R.id.rlNotificationDetail);
            imgNotificationDriverPhoto = itemView.findViewById(R.id.imgNotificationDriverPhoto);
            txtNotificationDestination = itemView.findViewById(R.id.txtNotificationDestination);
            viewVertical = itemView.findViewById(R.id.viewVertical);
            txtCancelNotification = itemView.findViewById(R.id.txtCancelNotification);
            imgHorizontalBar = itemView.findViewById(R.id.imgHorizontalBar);
            txtNotificationPickup = itemView.findViewById(R.id.txtNotificationPickup);
        }
    }
}
