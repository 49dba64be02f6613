/*
 * Dialog that shows why a promo code was rejected. Retry goes back to the code entry dialog
 * through the booking flow view, and dismiss just closes.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.booking.BookingFlowView;

public class DiscountCodeRejected extends Dialog {
    private final String body;
    private final BookingFlowView bookingFlowView;

    /**
     * The message text and the flow view both come from the caller. The flow view must not be
     * null, or retry cannot reopen the entry dialog.
     */
    public DiscountCodeRejected(Context context, String body, BookingFlowView bookingFlowView) {
        super(context);
        this.body = body;
        this.bookingFlowView = bookingFlowView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.dialog_discount_code_rejected);
        findViewById(R.id.retryDiscountCode).setOnClickListener(v -> onRetryDiscountCode());
        findViewById(R.id.dismissDiscountCode).setOnClickListener(v -> dismiss());

        TextView tvDetails = findViewById(R.id.tvDetails);
        // Shown as given, with no formatting added.
        tvDetails.setText(body);

    }

    /**
     * Asks the flow view to open the entry dialog first, then closes this one.
     */
    private void onRetryDiscountCode() {
        bookingFlowView.showDiscountCodeDialog();
        dismiss();
    }
}
