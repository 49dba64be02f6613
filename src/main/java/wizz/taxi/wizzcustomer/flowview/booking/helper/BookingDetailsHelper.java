/*
 * Drives the booking details panel. It finds the confirm and cancel buttons, the estimate text,
 * the error text and the discount code panel, and lets the activity attach handlers for booking,
 * discount code and cancel. The constructor also stores a listener in the static onJobBlocked
 * field. Other code calls it to swap the estimate and book button for an error message and back,
 * or to show the cash-unavailable dialog. Each new instance replaces that static listener, so only
 * the latest panel reacts.
 */
package wizz.taxi.wizzcustomer.flowview.booking.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.flowview.booking.dialog.CashPaymentUnavailable;
import wizz.taxi.wizzcustomer.flowview.booking.view.MorphingTopBarLayout;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.view.loadingbutton.customViews.CircularProgressButton;

public class BookingDetailsHelper extends ActivityHelper {
    /**
     * Static and shared: it holds this instance's views and activity until another
     * BookingDetailsHelper is created.
     */
    public static OnJobBlocked onJobBlocked;
    public CircularProgressButton bookNowButton;
    private CircularProgressButton ivBookingCancel;
    private TextView tvBookingDetailsEstimate;
    private TextView bookingErrorTextView;
    private View discountCodePanel;
    private OnCancelClicked onCancelClicked;

    public BookingDetailsHelper(Activity activity) {
        super(activity);
        findViews();
        setUpListeners();
        // Set after findViews because each callback touches the views found there.
        onJobBlocked = new OnJobBlocked() {
            @Override
            public void onBlocked(String reason) {
                // Blocked state hides the estimate and book button and shows the reason in the
                // error text; onAvailable reverses all three.
                tvBookingDetailsEstimate.setVisibility(View.GONE);
                bookNowButton.setVisibility(View.GONE);
                bookingErrorTextView.setText(reason);
                bookingErrorTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAvailable() {
                tvBookingDetailsEstimate.setVisibility(View.VISIBLE);
                bookNowButton.setVisibility(View.VISIBLE);
                bookingErrorTextView.setVisibility(View.GONE);
            }

            @Override
            public void onCashUnavailable() {
                final CashPaymentUnavailable cashPaymentUnavailable = new CashPaymentUnavailable(
                        getActivity());
                cashPaymentUnavailable.show();
                // On dismiss, the payment choice is forced through the static listener, posted to
                // the UI thread, so another payment can be picked.
                cashPaymentUnavailable.setOnDismissListener(dialog -> activity.runOnUiThread(() -> MorphingTopBarLayout.onCashUnavailable.forcePaymentDialog()));
            }
        };
    }

    public void setOnBookNowClick(View.OnClickListener onClickListener) {
        bookNowButton.setOnClickListener(onClickListener);
    }

    public void setOnDiscountCodeClick(View.OnClickListener onClickListener) {
        discountCodePanel.setOnClickListener(onClickListener);
    }

    private void findViews() {
        bookingErrorTextView = findViewById(R.id.bookingErrorTextView);
        ivBookingCancel = findViewById(R.id.ivBookingCancel);
        bookNowButton = findViewById(R.id.btn_booking_confirm);
        discountCodePanel = findViewById(R.id.discountCodePanel);
        tvBookingDetailsEstimate = findViewById(R.id.tvBookingDetailsEstimate);

        // The same discount flag is read again below. When discounts are off, the panel is GONE
        // and rlBookingView gets a 20-pixel top margin instead.
        discountCodePanel.setVisibility(
                AppConfigInstance.getInstance().getAppConfig().getOptions().isDiscountEnabled() ?
                        View.VISIBLE : View.GONE);

        if (!AppConfigInstance.getInstance().getAppConfig().getOptions().isDiscountEnabled()) {
            final View view = findViewById(R.id.rlBookingView);
            // Casts the layout params to margin params, so rlBookingView's parent must give its
            // children margin-capable params.
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(0, 20, 0, 0);
            view.setLayoutParams(params);
        }
    }

    private void setUpListeners() {
        setOnCrossClickListener();
    }

    private void setOnCrossClickListener() {
        ivBookingCancel.setOnClickListener(view -> goToBackFlow());
    }

    /**
     * A cancel tap does nothing until setOnBookingCancel has supplied a listener.
     */
    private void goToBackFlow() {
        if (onCancelClicked != null) {
            onCancelClicked.onCancelClicked();
        }
    }

    public void setOnBookingCancel(final OnCancelClicked onCancelClicked) {
        this.onCancelClicked = onCancelClicked;
    }

    public interface OnCashUnavailable {
        void forcePaymentDialog();
    }

    public interface OnJobBlocked {
        void onBlocked(String reason);

        void onAvailable();

        void onCashUnavailable();
    }

    public interface OnDialogDoneClicked {
        void onSetDate(Date date);
    }

    public interface OnCancelClicked {
        void onCancelClicked();
    }
}
