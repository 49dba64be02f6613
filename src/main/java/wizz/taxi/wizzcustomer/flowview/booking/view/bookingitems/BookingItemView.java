/*
 * Defines the shared base for the booking detail panels, which are horizontal LinearLayouts whose
 * content is built by subclasses. Each panel gives a title, builds its child views in init(), and
 * sets up the shared book-now button when asked.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import wizz.taxi.wizzcustomer.view.loadingbutton.customViews.CircularProgressButton;

public abstract class BookingItemView extends LinearLayout {
    /**
     * Set by the host screen and read by subclasses in their button click handlers. It is null
     * until set, and subclasses return early in that case.
     */
    private OnDetailSelectedListener onDetailSelectedListener;

    public BookingItemView(Context context) {
        this(context, null);
    }

    /**
     * init() runs inside this super constructor, before any subclass field initializers run.
     * Subclass fields assigned in init() must therefore have no initializer of their own, or the
     * assignment would be overwritten.
     */
    public BookingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public abstract String getBookingItemTitle();

    public void setOnDetailSelectedListener(OnDetailSelectedListener onDetailSelectedListener) {
        this.onDetailSelectedListener = onDetailSelectedListener;
    }

    protected OnDetailSelectedListener getOnDetailSelectedListener() {
        return onDetailSelectedListener;
    }

    protected abstract void init();

    /**
     * Each subclass decides what the shared button shows and does while its panel is active.
     */
    public abstract void handleBookNowButton(CircularProgressButton bookNowButton);

    public interface OnDetailSelectedListener{
        void onSelected();
    }

}
