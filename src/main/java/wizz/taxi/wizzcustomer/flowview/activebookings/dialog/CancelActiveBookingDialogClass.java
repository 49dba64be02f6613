/*
 * A yes/no dialog asks whether to cancel an active booking, shown over a blur image that the
 * caller owns and passes in. onCreate makes the window background transparent, shows the blur and
 * inflates the shared dialog layout. intView fills that layout's header, message and two buttons
 * with cancel-booking text and colours. The right button is "yes" and the left button is "no", and
 * both are routed to onClick.
 */
package wizz.taxi.wizzcustomer.flowview.activebookings.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.activebookings.adapter.ActiveBookingAdapter;

public class CancelActiveBookingDialogClass extends Dialog implements View.OnClickListener {
    /**
     * Callback owned by the adapter's caller; onClick fires it only for the right-hand "yes"
     * button.
     */
    private final ActiveBookingAdapter.OnDialogYesClicked onDialogYesClicked;
    private final ImageView blureView;

    public CancelActiveBookingDialogClass(Activity activity, ImageView blureView, ActiveBookingAdapter.OnDialogYesClicked onDialogYesClicked) {
        super(activity);
        this.blureView = blureView;
        this.onDialogYesClicked = onDialogYesClicked;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window's own background so only the layout's drawn shape shows over the
        // blurred screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        blureView.setVisibility(View.VISIBLE);
        setContentView(R.layout.dialog_common_layout);
        intView();
    }

    private void intView() {
        final TextView tvRight = findViewById(R.id.tvRight);
        final TextView tvLeft = findViewById(R.id.tvLeft);
        final TextView tvHeader = findViewById(R.id.txtHeaderDialog);
        final TextView tvDetails = findViewById(R.id.tvDetailsDialog);
        tvHeader.setText(getContext().getString(R.string.cancelBooking));
        tvDetails.setText(getContext().getString(R.string.cancelBookingMessage));
        tvRight.setText(getContext().getString(R.string.yes));
        tvLeft.setText(getContext().getString(R.string.no));
        tvRight.setTextColor(getContext().getResources().getColor(R.color.judo_red));
        tvLeft.setTextColor(getContext().getResources().getColor(R.color.lightBlack));
        tvHeader.setTextColor(getContext().getResources().getColor(R.color.judo_red));
        // Bold on the confirming button and normal on the other mark which choice cancels the
        // booking.
        tvRight.setTypeface(null, Typeface.BOLD);
        tvLeft.setTypeface(null, Typeface.NORMAL);
        tvRight.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                // The callback runs before dismiss, so the caller acts while the dialog is still
                // attached.
                onDialogYesClicked.onCancelBooking();
                dismiss();
                break;
            case R.id.tvLeft:
                dismiss();
                break;
        }
        // Reached after either button, so the blur opened in onCreate is hidden whichever choice
        // was made.
        blureView.setVisibility(View.GONE);
    }
}
