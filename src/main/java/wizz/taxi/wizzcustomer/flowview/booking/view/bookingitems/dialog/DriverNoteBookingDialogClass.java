/*
 * Dialog for editing the note to the driver, which is kept on the driver object of the singleton
 * booking. It shows the blur view, pre-fills the field with the current note, and opens the
 * keyboard after a short delay. Done saves the note and, if an icon view was given, switches it
 * between the notes and no-notes icon. Both buttons hide the keyboard and the blur before closing.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.booking.Booking;
import wizz.taxi.wizzcustomer.pojo.driver.Driver;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class DriverNoteBookingDialogClass extends Dialog implements android.view.View.OnClickListener {
    private final Activity activity;
    private EditText edDriverNotes;
    private final ImageView noteImageView;
    /**
     * Used without null checks, unlike in the time slot dialog, so callers must pass a blur view.
     */
    private final ImageView blureView;

    public DriverNoteBookingDialogClass(Activity activity, ImageView blureView, ImageView imageViewDriverNotes) {
        super(activity);
        this.blureView=blureView;
        this.activity = activity;
        // May be null. In that case no icon is updated on Done.
        this.noteImageView = imageViewDriverNotes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        blureView.setVisibility(View.VISIBLE);
        setContentView(R.layout.dialog_driver_note_booking);
        TextView tvBookingNotesDone = findViewById(R.id.tvBookingNotesDone);
        TextView tvBookingNotesCancel = findViewById(R.id.tvBookingNotesCancel);
        edDriverNotes = findViewById(R.id.edDriverNotes);

        // append() puts the current note after any text already in the field. The booking must
        // already have a driver.
        edDriverNotes.append(MyBooking.getInstance().getBooking().getDriver().getNote());
        tvBookingNotesCancel.setOnClickListener(this);
        tvBookingNotesDone.setOnClickListener(this);
        // The 300 ms delay lets the dialog show before focus moves and the keyboard opens.
        Handler handler=new Handler();
        handler.postDelayed(() -> activity.runOnUiThread(() -> {
            if (edDriverNotes!=null) {
                edDriverNotes.requestFocus();
                SystemUtils.showKeyboard(activity);
            }
        }), 300);
    }

    @Override
    public void onClick(View v) {
        // Fetched on every click, though only Done uses it.
        Booking booking = MyBooking.getInstance().getBooking();
        switch (v.getId()) {
            case R.id.tvBookingNotesCancel:
                SystemUtils.hideKeyboard(activity, edDriverNotes);
                dismiss();
                break;
            case R.id.tvBookingNotesDone:
                Driver driver = booking.getDriver();
                // Stored exactly as typed, with no trimming.
                driver.setNote(edDriverNotes.getText().toString());
                booking.setDriver(driver);

                MyBooking.getInstance().setBooking(booking);

                if (noteImageView!=null){
                    // Trimmed here only for the icon choice, so a note of only spaces is saved but
                    // still shows the no-notes icon.
                    boolean driverNoteIsEmpty = edDriverNotes.getText().toString().trim().equalsIgnoreCase("");
                    noteImageView.setImageDrawable(driverNoteIsEmpty?
                            activity.getResources().getDrawable(R.drawable.icon_nonotes_small)
                            : activity.getResources().getDrawable(R.drawable.icon_notes_small));
                }

                SystemUtils.hideKeyboard(activity, edDriverNotes);
                dismiss();
                break;
            default:
                break;
        }
        // Runs after either button, so the blur is cleared whichever one was pressed.
        blureView.setVisibility(View.GONE);
        dismiss();

    }
}
