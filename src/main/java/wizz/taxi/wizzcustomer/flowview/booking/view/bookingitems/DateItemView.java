/*
 * Booking panel that holds a date-time picker. When the confirm button is pressed, the picked date
 * is written into the shared booking and the detail listener is told. The picker is created in
 * init(), which the base constructor calls, so it exists by the time any public method is used.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.datetimepicker.SingleDateTimePicker;
import wizz.taxi.wizzcustomer.util.DateUtils;
import wizz.taxi.wizzcustomer.view.loadingbutton.customViews.CircularProgressButton;

public class DateItemView extends BookingItemView {
    /**
     * This field has no initializer, so the value assigned in init() during the super constructor
     * is kept.
     */
    private SingleDateTimePicker singleDateTimePicker;
    /**
     * Static, so it is already set when init() reads it from the super constructor.
     */
    private static final int VISIBLE_ITEM_COUNT = 4;

    public DateItemView(Context context) {
        super(context);
    }

    public DateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        addDateTimePicker();
    }

    @Override
    public String getBookingItemTitle() {
        return getContext().getString(R.string.booking_details_date_title);
    }

    public Date getSelectedDate(){
        return singleDateTimePicker.getDate();
    }

    /**
     * Taken from DateUtils and not from the picker, so it does not change with the user's
     * selection.
     */
    public Date getCurrentDate(){
        return DateUtils.today();
    }

    @Override
    public void handleBookNowButton(CircularProgressButton bookNowButton) {
        bookNowButton.setText(R.string.booking_details_confirm_item);

        // The date is saved only when a listener is set. With no listener, the click has no effect
        // at all.
        bookNowButton.setOnClickListener(v -> {
            if (getOnDetailSelectedListener() == null) return;

            // Writes into the singleton booking before notifying the listener, so the listener can
            // read the new date.
            MyBooking.getInstance().getBooking().setBookingDate(singleDateTimePicker.getDate());
            getOnDetailSelectedListener().onSelected();
        });
    }

    public SingleDateTimePicker getSingleDateTimePicker() {
        return singleDateTimePicker;
    }

    private void addDateTimePicker(){
        singleDateTimePicker = new SingleDateTimePicker(getContext());
        singleDateTimePicker.setVisibleItemCount(VISIBLE_ITEM_COUNT);

        addView(singleDateTimePicker);
    }
}
