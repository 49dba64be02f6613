/*
 * Builds the notice from the shared dialog_common_layout. onCreate fills the header and detail
 * from the cash_unavailable strings, hides the left button and turns the right one into a single
 * OK.
 */
package wizz.taxi.wizzcustomer.flowview.booking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;

/**
 * One-button notice that cash cannot be used in the journey's area. Callers open the payment
 * choice from its dismiss listener.
 */
public class CashPaymentUnavailable extends Dialog {

    public CashPaymentUnavailable(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The transparent window background means only the layout's own drawing shows, without the
        // default dialog window background behind it.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The content view must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.dialog_common_layout);
        TextView txtHeaderDialog = findViewById(R.id.txtHeaderDialog);
        TextView tvDetailsDialog = findViewById(R.id.tvDetailsDialog);
        TextView tvLeft = findViewById(R.id.tvLeft);
        TextView tvRight = findViewById(R.id.tvRight);
        txtHeaderDialog.setText(getContext().getResources().getString(R.string.cash_unavailable_header));
        tvDetailsDialog.setText(getContext().getResources().getString(R.string.cash_unavailable_detail));
        // GONE rather than INVISIBLE, so the hidden left button takes no space.
        tvLeft.setVisibility(View.GONE);
        tvRight.setText(getContext().getResources().getString(R.string.ok));
        tvRight.setOnClickListener(v -> dismiss());
    }

}
