/*
 * A yes/no dialog on the shared dialog_common_layout, with its header and body filled from the
 * defaultPayment and noPaymentMethodAdded strings. The constructor stores a caller-owned overlay
 * view and a callback. onCreate shows that overlay, inflates the layout and wires both buttons to
 * this class's onClick. A tap on the right button runs the callback first; a tap on either button
 * then hides the overlay and dismisses the dialog.
 */
package wizz.taxi.wizzcustomer.activity.myaccount.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;

public class AddPaymentMethodDialogClass extends Dialog implements View.OnClickListener {

    /**
     * Runs only for the right-hand button; the left-hand button closes the dialog without calling
     * it.
     */
    private final onClickEvent onClickEvent;
    /**
     * Overlay that belongs to the caller: shown in onCreate and hidden only in onClick.
     */
    private final ImageView blureView;

    public AddPaymentMethodDialogClass(Activity activity, ImageView blureView, onClickEvent onClickEvent) {
        super(activity);
        this.blureView = blureView;
        this.onClickEvent=onClickEvent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        blureView.setVisibility(View.VISIBLE);
        setContentView(R.layout.dialog_common_layout);
        intView();
    }

    /**
     * Must run after setContentView, because the dialog's findViewById searches only the inflated
     * content and would return null before it.
     */
    private void intView() {
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        TextView tvLeft = (TextView) findViewById(R.id.tvLeft);
        TextView txtHeaderDialog = (TextView) findViewById(R.id.txtHeaderDialog);
        TextView tvDetailsDialog = (TextView) findViewById(R.id.tvDetailsDialog);
        tvRight.setText(getContext().getResources().getString(R.string.yes));
        tvLeft.setText(getContext().getResources().getString(R.string.no));
        txtHeaderDialog.setText(getContext().getResources().getString(R.string.defaultPayment));
        tvDetailsDialog.setText(getContext().getResources().getString(R.string.noPaymentMethodAdded));
        txtHeaderDialog.setTextColor(getContext().getResources().getColor(R.color.blue_terms_color));
        tvLeft.setTextColor(getContext().getResources().getColor(R.color.lightBlack));
        tvRight.setTextColor(getContext().getResources().getColor(R.color.blue_terms_color));

        // A null family keeps the default font and changes only the style, making the right button
        // look like the main action.
        tvLeft.setTypeface(null, Typeface.NORMAL);
        tvRight.setTypeface(null, Typeface.BOLD);

        tvRight.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
    }

    public interface onClickEvent {
        void onClickEventDialog();
    }

    @Override
    public void onClick(View v) {
        // Only tvRight reaches the callback; tvLeft matches no case and goes straight to the
        // shared closing steps below.
        switch (v.getId()) {
            case R.id.tvRight:
                onClickEvent.onClickEventDialog();
                break;
        }
        // Runs for both buttons, so the overlay never stays visible after a tap.
        blureView.setVisibility(View.GONE);
        dismiss();
    }
}
