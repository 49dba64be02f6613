/*
 * RecyclerView adapter listing active bookings, one row per Booking in the list given to the
 * constructor, which it keeps and changes directly. Each bind fills price, time, addresses,
 * payment, driver, vehicle and priority, then picks the visible actions from the job status code.
 * Track stores the booking in MyBooking and opens a TrackingFlowView; cancel confirms in a dialog,
 * calls the server and drops the row on success; share sends the tracking link through the system
 * chooser. updateItem merges a pushed booking by job id, and an emptied list makes MapsActivity
 * open the booking flow view.
 */
package wizz.taxi.wizzcustomer.flowview.activebookings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.api.calls.ServerCallCancelBooking;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.activebookings.dialog.CancelActiveBookingDialogClass;
import wizz.taxi.wizzcustomer.flowview.tracking.TrackingFlowView;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.progressdialog.ProgressDialog;
import wizz.taxi.wizzcustomer.view.DriverRatingImageView;

public class ActiveBookingAdapter extends RecyclerView.Adapter<ActiveBookingAdapter.ViewHolder> {

    public interface OnDialogYesClicked {
        void onCancelBooking();
    }

    /**
     * Cast to Activity for the dialogs and the tracking view, and to MapsActivity when the list
     * empties, so it must be a MapsActivity.
     */
    final Context context;
    /**
     * The caller's list itself, not a copy, so removals and replacements here show in it too.
     */
    final List<Booking> resultList;
    /**
     * Only changed after a successful cancel that leaves rows, when it is hidden.
     */
    final TextView tvActiveBookingNoRecords;
    /**
     * Handed to the cancel dialog; the adapter does nothing else with it.
     */
    private final ImageView blureView;

    public ActiveBookingAdapter(Context context, List<Booking> bookingArrayList, TextView tvActiveBookingNoRecords, ImageView ivBlockingView) {
        this.context = context;
        this.resultList = bookingArrayList;
        this.tvActiveBookingNoRecords = tvActiveBookingNoRecords;
        this.blureView = ivBlockingView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_active_booking_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // A null entry leaves the recycled row showing whatever its last bind set.
        if (this.resultList != null && this.resultList.get(position) != null) {

            // The est string is formatted with the price and parsed as HTML before styling.
            Spannable spannable = new SpannableString(Html.fromHtml(context.getResources().getString(R.string.est,
                    resultList.get(position).getPrice())));
            // Colours the last three characters dark gray: for a rendered text of length 10 the
            // span covers indices 7 to 9. Text shorter than three characters makes setSpan throw.
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_gray)), spannable.length() - 3, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.tvActiveBookingCost.setText(spannable);
            holder.tvActiveBookingTime.setText(this.resultList.get(position).getBookingTimeAsString());
            holder.txtPickup.setText(this.resultList.get(position).getAddresses().getFromAddress().getAddressLine1());
            holder.txtDestination.setText(this.resultList.get(position).getAddresses().getToAddress().getAddressLine1());
            holder.ivPaymentType.setImageDrawable(this.resultList.get(position).getPaymentMethod().getPaymentDrawable(context));
            holder.txtDriverName.setText(this.resultList.get(position).getDriver().getName());
            holder.txtVehicleDetail.setText(this.resultList.get(position).getTrackingVehicle().getMake() + " " + this.resultList.get(position).getTrackingVehicle().getModel());
            holder.txtVehicleReg.setText(this.resultList.get(position).getTrackingVehicle().getRegistration());

            // The photo object loads the driver's image into the rating view, keyed by driver id
            // and job id.
            this.resultList.get(position).getDriver().getPhoto().getDriverPhoto(this.resultList.get(position).getDriver().getId(), context, holder.imgDriverPhoto, this.resultList.get(position).getJobId());
            holder.imgDriverPhoto.setText(String.valueOf(this.resultList.get(position).getDriver().getRating()));
            holder.imgVehicleIcon.setImageResource(this.resultList.get(position).getVehicleType().getResIDForImage(context, true));
            holder.imgVehiclePhoto.setImageDrawable(this.resultList.get(position).getDriverCarImage(context));
            holder.imgDriverPhoto.setNotificationRatingText();

            // Status 0 shows the booking details panel with the awaiting-dispatch text; any other
            // status shows the driver panel and the booking's short status message.
            if (this.resultList.get(position).getJobStatus() == 0) {

                holder.txtJobStatus.setText(context.getString(R.string.awaitingdispatched));

                holder.llBookingInfo.setVisibility(View.VISIBLE);
                holder.rlDriverInfo.setVisibility(View.GONE);

            } else {

                holder.txtJobStatus.setText(this.resultList.get(position).getShortJobStatusMessage());

                holder.llBookingInfo.setVisibility(View.GONE);
                holder.rlDriverInfo.setVisibility(View.VISIBLE);
            }
            holder.ivPaymentType.setImageDrawable(this.resultList.get(position).getPaymentMethod().getPaymentDrawable(context));
            holder.imgVehiclePhoto.setImageDrawable(this.resultList.get(position).getDriverCarImage(context));
            // The priority label comes from app config alone, while the icon also depends on this
            // booking's priority.
            holder.txtPriority.setText(AppConfigInstance.getInstance().getAppConfig().getPayment().getPriority().getStringForPriority(context));
            holder.imgPriority.setImageDrawable(AppConfigInstance.getInstance().getAppConfig().getPayment().getPriority().getDrawableForPriority(context, resultList.get(position).getPriority()));

            // Action buttons by status: 2 or 3 shows track, cancel, share and the divider; 1 shows
            // cancel only; 4 shows track and share without cancel; any other code, 0 included,
            // shows cancel only. Each branch sets all four views, so a recycled row never keeps
            // visibility from its previous booking.
            if (this.resultList.get(position).getJobStatus() == 2
                    || this.resultList.get(position).getJobStatus() == 3) {

                holder.txtActiveBookingTrack.setVisibility(View.VISIBLE);
                holder.txtActiveBookingCancel.setVisibility(View.VISIBLE);
                holder.llActiveBookingShare.setVisibility(View.VISIBLE);
                holder.viewVertical.setVisibility(View.VISIBLE);

            } else if (this.resultList.get(position).getJobStatus() == 1) {

                holder.txtActiveBookingTrack.setVisibility(View.GONE);
                holder.txtActiveBookingCancel.setVisibility(View.VISIBLE);
                holder.llActiveBookingShare.setVisibility(View.GONE);
                holder.viewVertical.setVisibility(View.GONE);

            } else if (this.resultList.get(position).getJobStatus() == 4) {

                holder.txtActiveBookingTrack.setVisibility(View.VISIBLE);
                holder.txtActiveBookingCancel.setVisibility(View.GONE);
                holder.llActiveBookingShare.setVisibility(View.VISIBLE);
                holder.viewVertical.setVisibility(View.GONE);

            } else {
                holder.txtActiveBookingTrack.setVisibility(View.GONE);
                holder.txtActiveBookingCancel.setVisibility(View.VISIBLE);
                holder.llActiveBookingShare.setVisibility(View.GONE);
                holder.viewVertical.setVisibility(View.GONE);
            }

            // Uses the position captured at this bind; each list change in this class calls
            // notifyDataSetChanged, which rebinds rows with fresh positions.
            holder.txtActiveBookingTrack.setOnClickListener(view -> {

                // The booking is stored in MyBooking before the tracking view is built and shown.
                MyBooking.getInstance().setBooking(resultList.get(position));
                new TrackingFlowView((Activity) context, resultList.get(position)).onCreateView();
            });

            // The listener holds the Booking object, not its position, so a successful cancel
            // removes that object wherever it now sits.
            holder.txtActiveBookingCancel.setOnClickListener(cancelBookingClick(this.resultList.get(position)));

            holder.llActiveBookingShare.setOnClickListener(view -> {
                // Plain-text share offered through the system chooser, carrying the booking's
                // tracking URL.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "You can track my taxi, using this URL " + resultList.get(position).getTrackMyTaxi());
                context.startActivity(Intent.createChooser(sendIntent, "Share via"));
            });
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvActiveBookingTime;
        final TextView txtActiveBookingCancel;
        final TextView txtActiveBookingTrack;
        final LinearLayout llActiveBookingShare;
        final ImageView ivPaymentType;
        final TextView txtJobStatus;
        final RelativeLayout rlDriverInfo;
        final DriverRatingImageView imgDriverPhoto;
        final TextView txtDriverName;
        final TextView txtVehicleDetail;
        final TextView txtVehicleReg;
        final ImageView imgVehiclePhoto;
        final LinearLayout llBookingInfo;
        final TextView tvActiveBookingCost;
        final TextView txtPickup;
        final TextView txtDestination;
        final View viewVertical;
        final ImageView imgPriority;
        final TextView txtPriority;
        final ImageView imgVehicleIcon;


        private ViewHolder(View itemView) {
            super(itemView);

            this.tvActiveBookingTime = itemView.findViewById(R.id.tvActiveBookingTime);
            this.txtActiveBookingCancel = itemView.findViewById(R.id.txtActiveBookingCancel);
            this.txtActiveBookingTrack = itemView.findViewById(R.id.txtActiveBookingTrack);
            this.llActiveBookingShare = itemView.findViewById(R.id.llActiveBookingShare);
            this.ivPaymentType = itemView.findViewById(R.id.ivPaymentType);
            this.txtJobStatus = itemView.findViewById(R.id.txtJobStatus);
            this.rlDriverInfo = itemView.findViewById(R.id.rlDriverInfo);
            this.imgDriverPhoto = itemView.findViewById(R.id.imgDriverPhoto);
            this.txtDriverName = itemView.findViewById(R.id.txtDriverName);
            this.txtVehicleDetail = itemView.findViewById(R.id.txtVehicleDetail);
            this.txtVehicleReg = itemView.findViewById(R.id.txtVehicleReg);
            this.imgVehiclePhoto = itemView.findViewById(R.id.imgVehiclePhoto);
            this.llBookingInfo = itemView.findViewById(R.id.llBookingInfo);
            this.tvActiveBookingCost = itemView.findViewById(R.id.tvActiveBookingCost);
            this.txtPickup = itemView.findViewById(R.id.txtPickup);
            this.txtDestination = itemView.findViewById(R.id.txtDestination);
            this.viewVertical = itemView.findViewById(R.id.viewVertical);
            this.imgPriority = itemView.findViewById(R.id.imgPriority);
            this.txtPriority = itemView.findViewById(R.id.txtPriority);
            this.imgVehicleIcon = itemView.findViewById(R.id.imgVehicleIcon);
        }
    }

    @Override
    public int getItemCount() {
        return this.resultList.size();
    }

    public void updateItem(Booking bookingObj) {

        // Only the first booking with a matching job id is touched; the break also stops the loop
        // from reading past a removed index.
        for (int i = 0; i < this.resultList.size(); i++) {
            if (this.resultList.get(i).getJobId() == bookingObj.getJobId()) {
                // Status 5, 6 or 7 drops the row and any other status replaces it: updating the
                // second of two bookings with status 6 leaves one row.
                if (bookingObj.getJobStatus() == 5
                        || bookingObj.getJobStatus() == 6
                        || bookingObj.getJobStatus() == 7) {
                    this.resultList.remove(i);
                } else {
                    this.resultList.set(i, bookingObj);
                }
                break;
            }
        }
        // Runs even when no job id matched, redrawing unchanged rows.
        this.notifyDataSetChanged();
        // An emptied list, as after removing the last row above, switches the screen to the
        // booking flow.
        if (this.resultList.size() == 0) {
            ((MapsActivity) this.context).getMapHelper().openBookingFlowView();
        }
    }

    private View.OnClickListener cancelBookingClick(Booking booking) {

        // Confirming in the dialog starts the cancel call; the rows change only once the server
        // reports success.
        return view -> {
            CancelActiveBookingDialogClass cabdc = new CancelActiveBookingDialogClass((Activity) context, blureView, () -> {
                new ServerCallCancelBooking().sendCancelBooking((Activity) context, booking, new ProgressDialog.OnServerCallCompleted() {
                    @Override
                    public void onSuccess() {
                        // Removes by the captured Booking object, then redraws.
                        resultList.remove(booking);
                        notifyDataSetChanged();
                        // If the list is now empty the booking flow replaces this screen;
                        // otherwise the no-records label is hidden.
                        if (resultList != null && resultList.size() == 0) {
                            ((MapsActivity) context).getMapHelper().openBookingFlowView();
                        } else {
                            tvActiveBookingNoRecords.setVisibility(View.GONE);
                        }
                    }

                    // Failure leaves the list and rows unchanged.
                    @Override
                    public void onFailure() {
                    }
                });
            });
            // Neither outside touches nor back can close the dialog, which leaves closing it to
            // the dialog itself.
            cabdc.setCanceledOnTouchOutside(false);
            cabdc.setCancelable(false);
            // The loaded animation is started on the dialog's root content view before show, so it
            // plays as the dialog appears.
            Animation dialogAnimation = dialogWithAmination();
            ((ViewGroup) cabdc.getWindow().getDecorView()).getChildAt(0).startAnimation(dialogAnimation);
            cabdc.show();
        };
    }

    private Animation dialogWithAmination() {
        // The bounce resource's own interpolator is replaced by accelerate-decelerate.
        Animation dialogAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce);
        dialogAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        return dialogAnimation;
    }
}
