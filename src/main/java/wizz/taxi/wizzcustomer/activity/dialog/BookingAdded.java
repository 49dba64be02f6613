/*
 * Builds the notice from the shared dialog_common_layout. onCreate fills the header and detail
 * texts from the booking_added strings, hides the left button and turns the right one into an OK
 * that dismisses the dialog.
 */
package wizz.taxi.wizzcustomer.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;

/**
 * One-button notice after a booking paid by card has been added. It tells the user that the card
 * amount is only reserved until the journey ends.
 */
public class BookingAdded extends Dialog {

    public BookingAdded(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The transparent window background means only the layout's own drawing shows, without the
        // default dialog window background behind it.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_common_layout);
        TextView txtHeaderDialog = findViewById(R.id.txtHeaderDialog);
        TextView tvDetailsDialog = findViewById(R.id.tvDetailsDialog);
        TextView tvLeft = findViewById(R.id.tvLeft);
        TextView tvRight = findViewById(R.id.tvRight);
        txtHeaderDialog.setText(getContext().getResources().getString(R.string.booking_added_header));
        tvDetailsDialog.setText(getContext().getResources().getString(R.string.booking_added_detail));
        // GONE rather than INVISIBLE, so the hidden left button takes no space and OK stands
        // alone.
        tvLeft.setVisibility(View.GONE);
        tvRight.setText(getContext().getResources().getString(R.string.ok));
        tvRight.setOnClickListener(v -> dismiss());
    }

}
