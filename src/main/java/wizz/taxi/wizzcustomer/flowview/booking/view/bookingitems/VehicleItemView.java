/*
 * Booking panel that shows three vehicle choices side by side, centred. Each choice is a small
 * vertical tile with a name above an icon. This panel does not attach a click action to the
 * book-now button. It only asks SlideAnimationUtils to animate the button.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.util.animation.SlideAnimationUtils;
import wizz.taxi.wizzcustomer.view.loadingbutton.customViews.CircularProgressButton;

public class VehicleItemView extends BookingItemView {
    public VehicleItemView(Context context) {
        super(context);
    }

    public VehicleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        // LinearLayout defaults to horizontal orientation, so the three tiles added next sit in a
        // row and this gravity centres that row.
        setGravity(Gravity.CENTER);

        // Tiles are added in call order, so this order is the left-to-right order on screen.
        addTaxiTypeView("Saloon");
        addTaxiTypeView("Van");
        addTaxiTypeView("Bus");
    }

    @Override
    public String getBookingItemTitle() {
        return getContext().getString(R.string.booking_details_vehicle_title);
    }

    @Override
    public void handleBookNowButton(CircularProgressButton bookNowButton) {
        // No click listener is set here. Whatever listener a panel shown earlier attached to the
        // same button stays in place.
        SlideAnimationUtils.showBookNowButton(getContext(), bookNowButton, false);
    }

    /**
     * Builds a column with the name text first and the icon below it, on a dark blue background.
     * The column is then added as one child of this panel.
     */
    private void addTaxiTypeView(String taxiName){
        TextView taxiTypeTextView = new TextView(getContext());
        taxiTypeTextView.setText(taxiName);


        ImageView taxiTypeImageView = new ImageView(getContext());
        // Van and Bus take the people-carrier icon.
        taxiTypeImageView.setImageResource("Saloon".equals(taxiName) ? R.drawable.icon_saloon : R.drawable.icon_mpv);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.holo_blue_dark));
        linearLayout.addView(taxiTypeTextView);
        linearLayout.addView(taxiTypeImageView);


        addView(linearLayout);
    }
}
