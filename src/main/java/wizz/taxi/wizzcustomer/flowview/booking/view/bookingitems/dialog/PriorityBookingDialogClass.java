/*
 * Asks the customer to turn priority or meet-and-greet on or off for the booking in MyBooking, or
 * shows an OK-only notice when priority cannot be used. onCreate chooses the layout from the
 * dialog type and a status number. Meet-and-greet and status 3 show the cost with Enable and
 * Disable buttons, while other statuses show the given body text with a single OK button. Both
 * types flip the booking's single priority flag, ask MapsActivity's map helper for a new quote
 * into the estimate view, and update the host's priority icon when one was passed. Enabling
 * priority with a payment method that does not allow it opens another instance of this class as a
 * notice and hands it the shared blur.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;

public class PriorityBookingDialogClass extends Dialog implements
        android.view.View.OnClickListener {

    public Dialog d;
    private final Activity context;
    private final ImageView blureView;
    private final ImageView ivPriority;
    private final TextView tvBookingDetailsEstimate;
    /**
     * Read only for the PRIORITY type. 3 gives the priced choice, 0 a plain notice, and any other
     * value a notice that turns priority off as soon as it is created.
     */
    private final int priorityStatus;
    private final DialogType dialogType;
    /**
     * Shown only in the notice layout.
     */
    private final String bodyText;

    public enum DialogType {
        PRIORITY,
        MEETANDGREET
    }

    public PriorityBookingDialogClass(Activity context,
                                      ImageView blureView,
                                      ImageView ivPriority,
                                      TextView tvBookingDetailsEstimate,
                                      int priorityStatus,
                                      DialogType dialogType,
                                      String body) {
        super(context);
        this.context = context;
        this.blureView = blureView;
        this.ivPriority = ivPriority;
        this.tvBookingDetailsEstimate = tvBookingDetailsEstimate;
        this.priorityStatus = priorityStatus;
        this.dialogType = dialogType;
        this.bodyText = body;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The same overlay the opening dialog used; this dialog hides it again on close unless it
        // hands it to a notice.
        blureView.setVisibility(View.VISIBLE);
        // The back key closes the dialog without a button, so the blur goes with it then too.
        setOnCancelListener(dialog -> blureView.setVisibility(View.GONE));
        setContentView(R.layout.dialog_priority_booking);
        TextView tvBookingPriorityEnable = (TextView) findViewById(R.id.tvBookingPriorityEnable);
        TextView tvBookingPriorityDisable = (TextView) findViewById(R.id.tvBookingPriorityDisable);
        TextView tvBookingPriorityPrice = (TextView) findViewById(R.id.tvBookingPriorityPrice);
        View viewCenter = findViewById(R.id.viewCenter);
        TextView txtPriorityTitle = (TextView) findViewById(R.id.txtPriorityTitle);

        if (dialogType == DialogType.MEETANDGREET) {
            txtPriorityTitle.setText(context.getString(R.string.meet_amp_greet));

            // The cost follows the detail text after one space. The spans start at the detail
            // text's length and run to the end, so only the space and the cost turn black and
            // bold. Example: a 20-character detail with cost "2.50" gives a span from 20 to 25.
            Spannable wordToSpan = new SpannableString(context.getResources().getString(R.string.dialog_meet_detail) + " " +
                    AppConfigInstance.getInstance().getAppConfig().getPayment().getPriority().getCost());

            wordToSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)),
                    context.getResources().getString(R.string.dialog_meet_detail).length(),
                    wordToSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            wordToSpan.setSpan(new StyleSpan(Typeface.BOLD),
                    context.getResources().getString(R.string.dialog_meet_detail).length(),
                    wordToSpan.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvBookingPriorityPrice.setText(wordToSpan);
        } else {
            // Both branches below replace this title, so it never stays on screen.
            txtPriorityTitle.setText(context.getString(R.string.dialog_priority_header));

            if (priorityStatus == 3) {

                Spannable wordToSpan = new SpannableString(context.getResources().getString(R.string.dialog_q_jump_detail) + " " +
                        AppConfigInstance.getInstance().getAppConfig().getPayment().getPriority().getCost());

                wordToSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)),
                        context.getResources().getString(R.string.dialog_q_jump_detail).length(),
                        wordToSpan.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                wordToSpan.setSpan(new StyleSpan(Typeface.BOLD),
                        context.getResources().getString(R.string.dialog_q_jump_detail).length(),
                        wordToSpan.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvBookingPriorityPrice.setText(wordToSpan);

                txtPriorityTitle.setText(context.getString(R.string.booking_option_q_jump));
            } else {

                //hide view confim disabling priority
                viewCenter.setVisibility(View.GONE);
                tvBookingPriorityEnable.setVisibility(View.GONE);
                // The disable button becomes OK, so pressing OK in a notice also runs the disable
                // path and turns priority off.
                tvBookingPriorityDisable.setText(context.getResources().getString(R.string.ok));
                tvBookingPriorityDisable.setTextColor(context.getResources().getColor(R.color.colorBlue));



                tvBookingPriorityPrice.setText(new SpannableString(bodyText));
                txtPriorityTitle.setText(context.getString(R.string.booking_option_priority));

                // Status 0 waits for OK before turning priority off; any other status except 3
                // turns it off and requests a new quote right away.
                if (priorityStatus != 0) {
                    disablePriority();
                }
            }
        }



        tvBookingPriorityDisable.setOnClickListener(this);
        tvBookingPriorityEnable.setOnClickListener(this);
    }

    /**
     * Clears the booking's priority flag, stores the booking back, then quotes the fare again into
     * the estimate view. context must be a MapsActivity, or the cast throws ClassCastException.
     */
    private void disablePriority() {
        Booking booking = MyBooking.getInstance().getBooking();
        booking.setPriority(false);
        MyBooking.getInstance().setBooking(booking);

        MapsActivity activity = (MapsActivity) context;
        activity.getMapHelper().sendQuoteAPICall(
                context,
                tvBookingDetailsEstimate,
                null,
                null);
    }

    @Override
    public void onClick(View v) {
        Booking booking = MyBooking.getInstance().getBooking();

        switch (v.getId()) {
            case R.id.tvBookingPriorityDisable:
                // The icon is reset only when the host passed one; the booking change below
                // happens either way.
                if (dialogType == DialogType.MEETANDGREET) {
                    if (ivPriority != null)
                        ivPriority.setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.icon_meet_greet_unselected));
                } else {
                    if (ivPriority != null)
                        ivPriority.setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.icon_priorityunselected_small));
                }
                disablePriority();
                break;
            case R.id.tvBookingPriorityEnable:
                // Meet-and-greet is enabled without the payment-method check that priority goes
                // through, yet it sets the same priority flag.
                if (dialogType == DialogType.MEETANDGREET) {
                    if (ivPriority != null)
                        ivPriority.setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.icon_meet_greet_h));
                    enablePriority(booking);
                } else if (AppConfigInstance.getInstance().getAppConfig()
                        .getPayment().isPaymentPriorityEnabled(booking.getPaymentMethod())) {

                    enablePriority(booking);

                    if (ivPriority != null)
                        ivPriority.setImageDrawable(context.getResources()
                                .getDrawable(R.drawable.icon_priority_small));
                } else {
                    // The status-0 notice replaces this dialog and leaves priority as it was until
                    // its OK is pressed.
                    openPriorityDisabledDialog(0,
                            AppConfigInstance.getInstance().getAppConfig().getPayment().getBodyQjumpMeet());
                    // The notice keeps the blur it shows; only this dialog closes.
                    dismiss();
                    return;
                }
                break;
        }
        // Reached after Disable and after any successful Enable; the early return above skips this
        // so the notice keeps the blur.
        blureView.setVisibility(View.GONE);
        dismiss();
    }

    /**
     * The new notice gets this dialog's blur, icon and estimate view, and touching outside does
     * not close it.
     */
    private void openPriorityDisabledDialog(int priority, String body) {
        PriorityBookingDialogClass pbdc =
                new PriorityBookingDialogClass(context,
                        blureView,
                        ivPriority,
                        tvBookingDetailsEstimate,
                        priority,
                        PriorityBookingDialogClass.DialogType.PRIORITY,
                        body);
        pbdc.setCanceledOnTouchOutside(false);

        Animation animation = dialogWithAmination();

        ((ViewGroup) pbdc.getWindow().getDecorView())
                .getChildAt(0).startAnimation(animation);
        pbdc.show();

    }

    private Animation dialogWithAmination() {
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.bounce);
        // setInterpolator replaces any interpolator set in the bounce resource.
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    /**
     * Mirrors disablePriority with the flag set to true, using the booking read when the button
     * was clicked, and it dismisses this dialog itself; onClick still hides the blur afterwards.
     */
    private void enablePriority(Booking booking) {

        booking.setPriority(true);

        MyBooking.getInstance().setBooking(booking);

        MapsActivity activity = (MapsActivity) context;
        activity.getMapHelper().sendQuoteAPICall(
                context,
                tvBookingDetailsEstimate,
                null,
                null);

        dismiss();
    }

}
