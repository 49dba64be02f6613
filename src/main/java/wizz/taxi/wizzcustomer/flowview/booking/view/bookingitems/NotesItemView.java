/*
 * Booking panel for driver notes, holding one full-width text field whose hint is the panel title.
 * Its confirm button only notifies the detail listener and does nothing else.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.view.edittext.TaxiEditText;
import wizz.taxi.wizzcustomer.view.loadingbutton.customViews.CircularProgressButton;

public class NotesItemView extends BookingItemView {
    public NotesItemView(Context context) {
        super(context);
    }

    public NotesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        addDriverNotesTextView();
    }

    @Override
    public String getBookingItemTitle() {
        return getContext().getString(R.string.booking_details_notes_title);
    }

    @Override
    public void handleBookNowButton(CircularProgressButton bookNowButton) {
        bookNowButton.setText(R.string.booking_details_confirm_item);

        // Unlike the date panel, nothing from the text field is read or stored here. A click does
        // nothing if no listener is set.
        bookNowButton.setOnClickListener(v -> {
            if (getOnDetailSelectedListener() == null) return;

            getOnDetailSelectedListener().onSelected();
        });
    }

    private void addDriverNotesTextView(){
        // The same string resource serves as both the panel title and the field hint.
        String hint = getContext().getString(R.string.booking_details_notes_title);

        TaxiEditText driverNotesEditText = new TaxiEditText(getContext());
        driverNotesEditText.setHint(hint, true);
        // MATCH_PARENT width stretches the field across the panel, and WRAP_CONTENT height lets it
        // grow with its text.
        addView(driverNotesEditText, new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
        ));


    }
}
