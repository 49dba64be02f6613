/*
 * Booking step that shows the estimated price above a horizontally scrolling row of payment tiles.
 * The selected profile's payment method comes first and is pre-selected, followed by the profile's
 * other methods and a trailing "Add card" tile. init builds these in a required order:
 * initVariables creates the tile list and reads the selection, then the container is created, and
 * only then are tiles added to it. Tapping a tile selects it inside PaymentLayout; this view then
 * deselects every other tile and notifies the detail-selected listener.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.BookingItemView;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.util.SystemUtils;
import wizz.taxi.wizzcustomer.util.animation.SlideAnimationUtils;
import wizz.taxi.wizzcustomer.view.loadingbutton.customViews.CircularProgressButton;

public class PaymentItemView extends BookingItemView {

    /**
     * A snapshot taken once in init, used only to order and pre-select the tiles; later taps do
     * not update it.
     */
    private PaymentMethod selectedPaymentMethod;
    private LinearLayout paymentContainerLayout;
    private List<PaymentLayout> paymentLayoutArray;

    public PaymentItemView(Context context) {
        super(context);
    }

    public PaymentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getBookingItemTitle() {
        return getContext().getString(R.string.booking_details_payment_title);
    }

    @Override
    public void handleBookNowButton(CircularProgressButton bookNowButton) {
        SlideAnimationUtils.showBookNowButton(getContext(), bookNowButton, false);
    }



    @Override
    public void init() {
        // Vertical orientation puts the price text above the scroll row.
        setOrientation(LinearLayout.VERTICAL);
        // initVariables must run first, because addPaymentViews uses the list and the selection it
        // sets up.
        initVariables();
        addEstimatedPriceView();
        addHorizontalScrollView();
        addPaymentViews();
    }

    private void initVariables() {
        paymentLayoutArray = new ArrayList<>();
        selectedPaymentMethod = MyApplication.getInstance().getCustomer().getProfileManager().getSelectedProfile().getPaymentMethod();
    }


    private void addHorizontalScrollView() {
        // This is the container every tile is added to, so it must exist before addPaymentViews
        // runs.
        paymentContainerLayout = new LinearLayout(getContext());
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getContext());
        horizontalScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        horizontalScrollView.addView(paymentContainerLayout);
        addView(horizontalScrollView);
    }


    private void addPaymentViews() {
        List<PaymentMethod> paymentMethods = MyApplication.getInstance().getCustomer().getProfileManager().getPaymentMethods();
        // The selected method goes first and is marked selected, which places it leftmost. If it
        // were null, this leading tile would itself be an "Add card" tile.
        addPaymentDetailView(selectedPaymentMethod, true);
        for (PaymentMethod paymentMethod : paymentMethods) {
            // Methods equal to the selected one are skipped so that it is not shown twice.
            if (!paymentMethod.equals(selectedPaymentMethod))
                addPaymentDetailView(paymentMethod, false);
        }
        // Trailing entry without a payment method acts as the "add card" option
        addPaymentDetailView(null, false);
    }

    /**
     * Each tile is also kept in paymentLayoutArray so that a click can find and deselect its
     * siblings.
     */
    private void addPaymentDetailView(PaymentMethod paymentMethod, boolean isSelected) {

        PaymentLayout paymentDetailLayout = new PaymentLayout(getContext());
        paymentDetailLayout.init(paymentMethod, isSelected);
        paymentDetailLayout.setOnClickListener(getOnPaymentLayoutClickListener());
        paymentContainerLayout.addView(paymentDetailLayout);
        paymentLayoutArray.add(paymentDetailLayout);
    }

    private View.OnClickListener getOnPaymentLayoutClickListener() {
        // By the time this runs, the tile's own wrapper has already marked it selected and set the
        // booking method or opened the payments screen, so only the other tiles are cleared,
        // matched by identity. A tap on a tile that is already selected never reaches this
        // listener.
        return view -> {
            PaymentLayout clickedLayout = (PaymentLayout) view;
            for (PaymentLayout paymentDetailLayout : paymentLayoutArray) {
                if (paymentDetailLayout != clickedLayout)
                    paymentDetailLayout.setSelectedLayout(false);
            }

            // The listener is optional; without one, selection still works locally.
            if (getOnDetailSelectedListener() != null)
                getOnDetailSelectedListener().onSelected();
        };
    }


    private void addEstimatedPriceView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a 10dp gap between the price text and the tiles.
        layoutParams.bottomMargin = SystemUtils.convertDpToPixels(getContext(), 10.0F);

        TextView textView = new TextView(getContext());
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20.0F);
        textView.setText(getEstPriceSpannable());
        addView(textView);
    }

    private SpannableString getEstPriceSpannable() {

        String estPriceNumber = MyBooking.getInstance().getBooking().getPrice();
        // The bold black span covers the price plus the space after it. For the price "12.50",
        // firstEndIndex is 6, the text is "12.50 Est", indices 0–6 are bold and black, and 6–9
        // ("Est") is set to 14dp. A null price becomes "null Est", and the spans still line up.
        int firstEndIndex = String.valueOf(estPriceNumber).length() + 1;

        String finalString = estPriceNumber + " Est";
        SpannableString priceSpannable = new SpannableString(finalString);

        priceSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, firstEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, firstEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes 14 a dip size, which keeps "Est" smaller than the 20sp price.
        priceSpannable.setSpan(new AbsoluteSizeSpan(14, true), String.valueOf(estPriceNumber).length() + 1, finalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        return priceSpannable;

    }

}
