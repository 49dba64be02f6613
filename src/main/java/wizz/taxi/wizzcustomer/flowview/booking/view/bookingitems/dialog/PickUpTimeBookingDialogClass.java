/*
 * Shows a date-and-time picker for either the pickup time or the return time of the booking in
 * MyBooking, and passes the picked date to the caller's OnDialogDoneClicked callback. The mode is
 * fixed at construction: the three-argument constructor gives pickup mode, and the four-argument
 * one takes the flag. onCreate sets the picker bounds from the booking, so a pickup cannot go past
 * the return date and a return cannot come before the pickup. Every button hides the shared blur
 * and closes the dialog. In return mode, the cancel button also clears the booking's return date.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.datetimepicker.SingleDateTimePicker;
import wizz.taxi.wizzcustomer.flowview.booking.helper.BookingDetailsHelper;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.DateItemView;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.util.DateUtils;

public class PickUpTimeBookingDialogClass extends Dialog implements android.view.View.OnClickListener {

    private final Context context;
    private final ImageView blureView;
    /**
     * True for pickup time and false for return time. It chooses the texts, whether the ASAP
     * button shows, the picker bounds and what cancel does.
     */
    private final boolean isSelectTime;
    private final BookingDetailsHelper.OnDialogDoneClicked onDialogDoneClicked;
    private DateItemView date_item_view;

    /**
     * Pickup-time mode only.
     */
    public PickUpTimeBookingDialogClass(Activity context, ImageView blureView, BookingDetailsHelper.OnDialogDoneClicked onDialogDoneClicked) {

        super(context);

        this.context = context;
        this.onDialogDoneClicked = onDialogDoneClicked;

        this.blureView = blureView;

        isSelectTime = true;
    }

    public PickUpTimeBookingDialogClass(Activity context, boolean isSelectTime, ImageView blureView, BookingDetailsHelper.OnDialogDoneClicked onDialogDoneClicked) {
        super(context);
        this.context = context;
        this.onDialogDoneClicked = onDialogDoneClicked;

        this.blureView = blureView;
        this.isSelectTime = isSelectTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        blureView.setVisibility(View.VISIBLE);
        setContentView(R.layout.dialog_pick_up_time);

        TextView tvDialogTitle = findViewById(R.id.tvDialogTitle);

        TextView tvBookingPickupDone = (TextView) findViewById(R.id.tvBookingPickupDone);
        TextView tvTimeASAP = (TextView) findViewById(R.id.tvTimeASAP);
        TextView tvBookingPickupCancel = (TextView) findViewById(R.id.tvBookingPickupCancel);
        // In return mode the cancel button becomes a red bold disable action, and ASAP is hidden
        // because a return trip has no as-soon-as-possible option here.
        if (isSelectTime) {
            tvDialogTitle.setText(context.getString(R.string.dialog_pick_up_header));

            tvTimeASAP.setVisibility(View.VISIBLE);

            tvBookingPickupCancel.setText(context.getString(R.string.dialog_cancel));
        } else {
            // disable is a red bold text
            tvBookingPickupCancel.setTextColor(ContextCompat.getColor(getContext(), R.color.judo_red));
            tvBookingPickupCancel.setTypeface(null, Typeface.BOLD);
            tvDialogTitle.setText(context.getString(R.string.dialog_return_time_header));

            tvTimeASAP.setVisibility(View.GONE);

            tvBookingPickupCancel.setText(context.getString(R.string.dialog_disable));
        }

        date_item_view = findViewById(R.id.date_item_view);

        SingleDateTimePicker singleDateTimePicker = date_item_view.getSingleDateTimePicker();

        // Lower bound for both modes; return mode replaces it with the pickup date below.
        Date min = DateUtils.defaultDateQuickFix().getTime();

        singleDateTimePicker.setMinDate(min);

        Booking booking = MyBooking.getInstance().getBooking();

        if(isSelectTime) {

            date_item_view.getSingleDateTimePicker().setDefaultDate(booking.getFutureDate());

            singleDateTimePicker.setMinDate(min);
            // With no return trip the pickup may be at most 48 hours ahead; with one, the return
            // date is the cap. Example: opened at 10:00 with no return date, the latest pickup is
            // 10:00 two days later.
            Date maxDate = booking.getReturnDate();
            if(maxDate == null) {
                Calendar newDate = Calendar.getInstance();
                newDate.add(Calendar.HOUR,48);

                maxDate = newDate.getTime();

            }
            singleDateTimePicker.setMaxDate(maxDate);
        } else {
            // A return cannot be picked earlier than the booked pickup date.
            singleDateTimePicker.setMinDate(booking.getFutureDate());

            Calendar newDate = Calendar.getInstance();
            // Forty-eight months, four years from now, as the latest return date.
            newDate.add(Calendar.MONTH,48);
            singleDateTimePicker.setMaxDate(newDate.getTime());
            // With no return date yet, the picker starts at the pickup date.
            if(booking.getReturnDate() == null) {
                date_item_view.getSingleDateTimePicker().setDefaultDate(booking.getFutureDate());
            } else {
                date_item_view.getSingleDateTimePicker().setDefaultDate(booking.getReturnDate());
            }
        }

        tvBookingPickupCancel.setOnClickListener(this);
        tvBookingPickupDone.setOnClickListener(this);
        tvTimeASAP.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBookingPickupCancel:
                // In return mode this button works as disable: it removes the return trip from the
                // booking and tells the caller with a null date.
                if(!isSelectTime) {
                    MyBooking.getInstance().getBooking().setReturnDate(null);
                    onDialogDoneClicked.onSetDate(null);
                }
                dismiss();

                break;
            case R.id.tvBookingPickupDone:

                // The picked date goes only to the callback; the booking is not changed here.
                onDialogDoneClicked.onSetDate(date_item_view.getSelectedDate());
                dismiss();

                break;
            case R.id.tvTimeASAP:

                // ASAP is visible only in pickup mode, and it passes the picker view's current
                // date instead of the selection.
                onDialogDoneClicked.onSetDate(date_item_view.getCurrentDate());
                dismiss();

                break;
        }
        // Every branch ends here, so the blur is hidden whichever button was pressed.
        blureView.setVisibility(View.GONE);
        dismiss();
    }
}
