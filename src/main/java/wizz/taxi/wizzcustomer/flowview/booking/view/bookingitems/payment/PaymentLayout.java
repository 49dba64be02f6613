/*
 * Vertical payment tile with a name label above a framed icon, representing one payment method or,
 * when the method is null, an "Add card" entry. Selection is held in isSelected. setSelectedLayout
 * recolours the label and the icon background, and when selecting it either sets the booking's
 * payment method or opens PaymentActivity for the null tile. setOnClickListener wraps the given
 * listener, so a tap on an unselected tile selects it first and then calls that listener, while
 * taps on a selected tile are ignored. init must be called once after construction, because it
 * creates the views that setSelectedLayout recolours.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.payment.PaymentActivity;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class PaymentLayout extends LinearLayout {

    /**
     * Sizes are in dp and are converted to pixels through SystemUtils at each use.
     */
    private static final int LAYOUT_WIDTH_DP = 100;
    private static final int LAYOUT_HORIZONTAL_MARGIN_DP = 10;
    private static final int TEXT_VERTICAL_MARGIN_DP = 10;
    private static final int IMAGE_HEIGHT_DP = 60;
    private static final int IMAGE_VERTICAL_PADDING_DP = 15;
    private static final int LAYOUT_STROKE_DP = 2;
    private static final int LAYOUT_RADIUS_DP = 8;


    private static final String ADD_CARD = "Add card";

    /**
     * Resolved once in the constructor and used for both the selected text colour and the selected
     * fill and stroke.
     */
    private final int selectedPaymentColor;
    private PaymentMethod paymentMethod;
    private boolean isSelected;
    private TextView paymentTextView;
    private ImageView paymentImageView;

    public PaymentLayout(Context context) {
        super(context);
        selectedPaymentColor = ContextCompat.getColor(getContext(), android.R.color.holo_blue_dark);
        // The fixed width and margins are set here so the tile has them before it is added to a
        // parent.
        setLayoutParams(createLayoutParams());
        setOrientation(VERTICAL);
    }

    /**
     * The text view is added before the image, which places the name above the icon. A second call
     * would add another pair of views and repoint the fields to them.
     */
    public void init(PaymentMethod paymentMethod, boolean isSelected) {
        this.paymentMethod = paymentMethod;
        this.isSelected = isSelected;
        addPaymentTextView();
        addPaymentImageView();
    }


    /**
     * Deselecting only recolours the tile. Selecting the null tile opens the payments screen each
     * time and leaves the booking's method unchanged, and the tile stays marked selected.
     */
    public void setSelectedLayout(boolean isSelected) {
        this.isSelected = isSelected;

        getPaymentTextView().setTextColor(getTextColor(isSelected));
        getPaymentImageView().setBackground(getPaymentBackgroundDrawable(isSelected));

        if (isSelected) {
            if (paymentMethod != null)
                MyBooking.getInstance().getBooking().setPaymentMethod(paymentMethod);
            else
                goToPaymentsActivity();
        }
    }

    @Override
    public boolean isSelected() {
        return this.isSelected;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // The early return makes repeat taps on a selected tile do nothing, so the "Add card" tile
        // opens the payments screen only once until another tile deselects it.
        super.setOnClickListener(view -> {
            if (isSelected) {
                return;
            }

            setSelectedLayout(true);

            if (l != null) {
                l.onClick(view);
            }
        });
    }

    /**
     * The result is a fixed 100dp width with 10dp of space on each side, so tiles in the scroll
     * row are evenly spaced.
     */
    private LinearLayout.LayoutParams createLayoutParams() {
        int layoutWidth = SystemUtils.convertDpToPixels(getContext(), LAYOUT_WIDTH_DP);
        int marginDp = SystemUtils.convertDpToPixels(getContext(), LAYOUT_HORIZONTAL_MARGIN_DP);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = marginDp;
        layoutParams.leftMargin = marginDp;
        return layoutParams;
    }


    private void addPaymentImageView() {
        ImageView paymentImageView = createPaymentImageView(paymentMethod, isSelected);
        addView(paymentImageView);
        this.paymentImageView = paymentImageView;
    }

    private void addPaymentTextView() {
        TextView textView = createPaymentNameTextView(paymentMethod, isSelected);
        addView(textView);
        paymentTextView = textView;
    }

    private ImageView getPaymentImageView() {
        return paymentImageView;
    }

    private TextView getPaymentTextView() {
        return paymentTextView;
    }


    private TextView createPaymentNameTextView(PaymentMethod paymentMethod, boolean isSelected) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int verticalMargin = SystemUtils.convertDpToPixels(getContext(), TEXT_VERTICAL_MARGIN_DP);
        // The chained assignment gives the label a 10dp margin both above and below.
        layoutParams.topMargin = layoutParams.bottomMargin = verticalMargin;

        TextView textView = new TextView(getContext());
        textView.setTextColor(getTextColor(isSelected));
        textView.setGravity(Gravity.CENTER);
        textView.setText(getPaymentName(paymentMethod));
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    private ImageView createPaymentImageView(PaymentMethod paymentMethod, boolean isSelected) {
        int imageHeight = SystemUtils.convertDpToPixels(getContext(), IMAGE_HEIGHT_DP);
        int imageVerticalPadding = SystemUtils.convertDpToPixels(getContext(), IMAGE_VERTICAL_PADDING_DP);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(layoutParams);
        // 15dp of padding at the top and bottom leaves 30dp of the 60dp height for the icon
        // itself.
        imageView.setPadding(0, imageVerticalPadding, 0, imageVerticalPadding);
        imageView.setImageResource(getPaymentResource(paymentMethod));
        imageView.setBackground(getPaymentBackgroundDrawable(isSelected));
        return imageView;
    }


    /**
     * Builds a new drawable on each call. Selected gives a solid blue fill with a blue stroke;
     * unselected gives a transparent fill with a 2dp black stroke; both use 8dp rounded corners.
     */
    private Drawable getPaymentBackgroundDrawable(boolean isSelected) {
        int strokeSize = SystemUtils.convertDpToPixels(getContext(), LAYOUT_STROKE_DP);
        int strokeColor = isSelected ? selectedPaymentColor : Color.BLACK;
        int solidColor = isSelected ? selectedPaymentColor : Color.TRANSPARENT;
        int radius = SystemUtils.convertDpToPixels(getContext(), LAYOUT_RADIUS_DP);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(solidColor);
        gd.setStroke(strokeSize, strokeColor);
        gd.setCornerRadius(radius);

        return gd;
    }

    private void goToPaymentsActivity() {
        Intent intent = new Intent(getContext(), PaymentActivity.class);
        getContext().startActivity(intent);
    }

    private int getTextColor(boolean isSelected) {
        return isSelected ? selectedPaymentColor : Color.DKGRAY;
    }

    private String getPaymentName(PaymentMethod paymentMethod) {
        // A null method is labelled with ADD_CARD, which is what marks the trailing tile.
        return paymentMethod == null ? ADD_CARD : paymentMethod.getStringOfPaymentMethod();
    }

    private int getPaymentResource(PaymentMethod paymentMethod) {
        return R.drawable.icon_plus;
    }
}
