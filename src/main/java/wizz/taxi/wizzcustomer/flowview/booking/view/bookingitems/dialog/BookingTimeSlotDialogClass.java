/*
 * Dialog that lists booking time slots in a two-column grid and saves the chosen slot as the
 * booking date. Accept starts disabled and becomes enabled once the adapter reports a tap. On
 * accept, the selected slot's time string is parsed and stored in the singleton booking, and the
 * caller's callback runs. An optional blur view behind the dialog is shown in onCreate and hidden
 * whenever the dialog closes through its buttons or by being cancelled.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.adapter.BookingTimeSlotAdapter;
import wizz.taxi.wizzcustomer.pojo.appconfig.BookingTimeSlotList;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.util.DateUtils;

public class BookingTimeSlotDialogClass extends Dialog implements android.view.View.OnClickListener ,BookingTimeSlotAdapter.OnItemClickListener {
    private TextView tvBookingTimeSlotAccept;
    private final Activity context;
    private RecyclerView rvBookingTimeSlot;
    /**
     * Called only when accept is pressed with a valid selection. It is not called on cancel or
     * when nothing is selected.
     */
    private final onAcceptTimeSlotEvent onAcceptTimeSlotEvent;
    private final ImageView blureView;
    /**
     * May be null. In that case no adapter is set, the grid stays empty, and accept can never
     * become enabled.
     */
    private ArrayList<BookingTimeSlotList> bookingTimeSlotArrayList;
    private BookingTimeSlotAdapter bookingTimeSlotAdapter;

    /**
     * The caller keeps ownership of the blur view, and this dialog only toggles its visibility.
     */
    public BookingTimeSlotDialogClass(Activity activity, ImageView blureView, ArrayList<BookingTimeSlotList> bookingTimeSlotArrayList, onAcceptTimeSlotEvent onAcceptTimeSlotEvent) {
        super(activity);
        this.context = activity;
        this.blureView = blureView;
        this.bookingTimeSlotArrayList = bookingTimeSlotArrayList;
        this.onAcceptTimeSlotEvent=onAcceptTimeSlotEvent;

    }


    public interface onAcceptTimeSlotEvent {
        void onAcceptTimeSlotEventDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The blur view is optional here. When given, it is shown while the dialog is open and
        // hidden after any button click, or when the back key or a tap outside closes the dialog.
        if (blureView != null) {
            blureView.setVisibility(View.VISIBLE);
            setOnCancelListener(dialog -> blureView.setVisibility(View.GONE));
        }
        setContentView(R.layout.dialog_booking_time_slot);
        tvBookingTimeSlotAccept = findViewById(R.id.tvBookingTimeSlotAccept);
        TextView tvBookingTimeSlotCancel = findViewById(R.id.tvBookingTimeSlotCancel);

        rvBookingTimeSlot = findViewById(R.id.rvBookingTimeSlot);
        rvBookingTimeSlot.setHasFixedSize(true);
        // Two columns, so slots fill rows left to right, two per row.
        rvBookingTimeSlot.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // Kept disabled until onItemClick runs, so accept cannot be pressed before a slot is
        // tapped.
        tvBookingTimeSlotAccept.setEnabled(false);


        setUpAdapter();
        tvBookingTimeSlotCancel.setOnClickListener(this);
        tvBookingTimeSlotAccept.setOnClickListener(this);

    }


    private void setUpAdapter() {
        if (bookingTimeSlotArrayList != null) {
            // -1 means no slot is selected at first. Taps come back through onItemClick, and the
            // adapter tracks which position is chosen.
            bookingTimeSlotAdapter = new BookingTimeSlotAdapter(getContext(), bookingTimeSlotArrayList, -1, this::onItemClick);
            rvBookingTimeSlot.setAdapter(bookingTimeSlotAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons end by closing the dialog. The accept branch also saves the slot first.
        switch (v.getId()) {
            case R.id.tvBookingTimeSlotCancel:
                dismiss();
                break;
            case R.id.tvBookingTimeSlotAccept:
                // Checks that a list and an adapter exist and that the adapter holds a selection.
                // If any check fails, accept just closes the dialog without saving.
                if (bookingTimeSlotArrayList != null && bookingTimeSlotAdapter !=null && bookingTimeSlotAdapter.selectedPosition()!=-1) {
                    Booking booking = MyBooking.getInstance().getBooking();
                    // The slot string must match the pattern year-month-day, a literal T, then
                    // hour:minute:second, for the parse to give the intended date.
                    Date convertedDate = DateUtils.convertStringToDate(bookingTimeSlotArrayList.get(bookingTimeSlotAdapter.selectedPosition()).getTime_slot(),"yyyy-MM-dd'T'HH:mm:ss");
                    booking.setBookingDate(convertedDate);
                    // The booking was edited in place. Setting it back stores the same object
                    // again.
                    MyBooking.getInstance().setBooking(booking);
                    // Runs after the date is saved, so the callback sees the new booking date.
                    onAcceptTimeSlotEvent.onAcceptTimeSlotEventDialog();
                }
                dismiss();
                break;
            default:
                break;
        }
        // Hides the blur after either button. Cancelling by back key or outside tap is handled by
        // the cancel listener set in onCreate.
        if (blureView != null)
            blureView.setVisibility(View.GONE);
        dismiss();

    }

    @Override
    public void onItemClick(int position) {
        // The position is not used here, because the adapter tracks the selection itself. This
        // only enables accept and colours it blue.
        tvBookingTimeSlotAccept.setEnabled(true);
        tvBookingTimeSlotAccept.setTextColor(context.getResources().getColor(R.color.colorBlue));
    }
}
