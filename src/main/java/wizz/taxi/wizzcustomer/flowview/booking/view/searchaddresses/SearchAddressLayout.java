/*
 * Builds the booking screen's address panel. The panel is a rounded vertical box holding a from
 * row, a container of via rows, an empty center container and a to row, and the constructor fills
 * every row from the shared MyBooking addresses. A tap on any row goes to the
 * OnRoundedMainLayoutClickListener with a row type (1 from, 2 to, 3 via) and an index, and then
 * the to row is updated with the current via count. The focus listener given to
 * setOnSwitchFocusListener is stored and handed to every row again each time a via row is added.
 * Because of that, listeners set after construction still reach later rows. resetLayout clears the
 * via rows and their list but leaves the from and to rows in place.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnAddressBackClickListener;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnRoundedMainLayoutClickListener;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnSwitchFocusRoundedLayoutListener;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.util.SystemUtils;

/**
 * Class that represents a layout with all three rounded views of the search address.
 */

public class SearchAddressLayout extends LinearLayout {

    /**
     * The rounded panel that holds every row; the constructor adds it as this layout's child only
     * after all rows are inside it.
     */
    private LinearLayout mainLayout;
    /**
     * Vertical container between the from row and the center container; via rows are appended here
     * in the order they are added.
     */
    private LinearLayout viaPlaceHolderLinearLayout;
    private LinearLayout centerViewLayout;
    private CompleteSearchRoundedAddressView fromAddressView;
    private CompleteSearchRoundedAddressView toAddressView;
    /**
     * Via rows in display order. A row's position here equals the index stored in its edit text
     * tag, and the list size is what each tap reports to the to row through updateView.
     */
    private List<CompleteSearchRoundedAddressView> viaAddressViews;
    private LinearLayout dotImageView;

    private View viewSeparater;

    private OnRoundedMainLayoutClickListener onRoundedMainLayoutClickListener;
    /**
     * Kept so the listener can be applied again to via rows added later.
     */
    private OnSwitchFocusRoundedLayoutListener onSwitchFocusListener;

    private OnAddressBackClickListener onAddressBackClickListener;
    private static final int MAIN_VIEW_LEFT_MARGIN = 20;
    private static final int DOT_IMAGE_ID= R.drawable.graphic_small_dot;


    public SearchAddressLayout(Context context) {
        this(context, null);
    }

    /**
     * These steps must run in this order: init creates mainLayout, initVariables creates the via
     * list, addChildViews fills both while restoring vias from the booking, and only then is the
     * filled panel attached. Both listeners are still null at this point, so restored rows receive
     * them only when the setters are called afterwards.
     */
    public SearchAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
        this.initVariables();
        this.addChildViews();
        this.addView(mainLayout);
    }

    public void setMainLayoutListener(OnRoundedMainLayoutClickListener onRoundedMainLayoutClickListener) {
        this.onRoundedMainLayoutClickListener = onRoundedMainLayoutClickListener;
    }

    /**
     * Gives the same listener to the from row, the to row and each current via row; calling it
     * again reaches rows added since the last call.
     */
    public void setOnSwitchFocusListener (OnSwitchFocusRoundedLayoutListener onSwitchFocusListener) {
        this.onSwitchFocusListener = onSwitchFocusListener;

        fromAddressView.setOnSwitchFocusListener(onSwitchFocusListener);
        toAddressView.setOnSwitchFocusListener(onSwitchFocusListener);

        for (CompleteSearchRoundedAddressView searchAddressRoundedView : viaAddressViews) {
            searchAddressRoundedView.setOnSwitchFocusListener(onSwitchFocusListener);
        }
    }


    /**
     * Removes only the via rows and the center container's children. The from and to rows and the
     * booking's stored addresses stay as they were, and the to row is not updated with the lower
     * via count.
     */
    public void resetLayout() {
        viaPlaceHolderLinearLayout.removeAllViews();
        centerViewLayout.removeAllViews();
        viaAddressViews.clear();
    }


    /**
     * The panel gets a 30dp top margin and 10dp padding on all sides. This layout itself is
     * transparent and takes CoordinatorLayout params. It is clickable, so touches on its empty
     * area are consumed here instead of reaching views behind it.
     */
    private void init() {
        mainLayout = new LinearLayout(getContext());

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, SystemUtils.convertDpToPixels(getContext(), 30), 0,0);

        mainLayout.setLayoutParams(linearLayoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        int padding = SystemUtils.convertDpToPixels(getContext(), 10);
        mainLayout.setPadding(padding, padding,padding,padding);
        mainLayout.setBackground(getResources().getDrawable(R.drawable.graphic_panel_destination));


        CoordinatorLayout.LayoutParams coordinatorLayoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);

        this.setBackgroundColor(Color.TRANSPARENT);
        this.setLayoutParams(coordinatorLayoutParams);
        this.setOrientation(LinearLayout.VERTICAL);

        this.setFocusable(true);
        this.setClickable(true);

    }

    private void initVariables () {
        viaAddressViews = new ArrayList<>();
    }

    /**
     * The call order sets the visual stack from top to bottom: from, vias, center, to. The via
     * container is filled before the to row exists, which is why addViaAddressView checks
     * toAddressView for null.
     */
    private void addChildViews () {
        this.addFromAddressView();
        this.addViaPlaceHolderView();
        this.addCenterView();
        this.addToAddressView();
    }

    private void addFromAddressView () {
        Address fromAddress = MyBooking.getInstance().getBooking().getAddresses().getFromAddress();
        fromAddressView = new CompleteSearchRoundedAddressView(getContext());
        fromAddressView.setAddressType(1);
        fromAddressView.populateViews(fromAddress);

        // The from row always reports index 0. After the listener runs, the to row is refreshed
        // with the via count.
        fromAddressView.setEditTextClickListener(v -> {
            if (onRoundedMainLayoutClickListener != null) {
                onRoundedMainLayoutClickListener.onRoundedMainLayoutClickListener(v, true, 1, 0);
            }
            toAddressView.updateView(viaAddressViews.size());
        });

        mainLayout.addView(fromAddressView);
    }

    private void addToAddressView () {
        Address toAddress = MyBooking.getInstance().getBooking().getAddresses().getToAddress();
        toAddressView = new CompleteSearchRoundedAddressView(getContext());
        toAddressView.setAddressType(2);
        toAddressView.populateViews(toAddress);

        // Tapping add-via on the to row reports index -1, while tapping the same row's edit field
        // reports false and index 0, so the listener can tell the two apart.
        toAddressView.setOnAddViaListener(v -> {
            if (onRoundedMainLayoutClickListener != null) {
                onRoundedMainLayoutClickListener.onRoundedMainLayoutClickListener(v, true, 2, -1);
            }
            toAddressView.updateView(viaAddressViews.size());

        });

        toAddressView.setEditTextClickListener(v -> {
            if (onRoundedMainLayoutClickListener != null) {
                onRoundedMainLayoutClickListener.onRoundedMainLayoutClickListener(v, false, 2, 0);
            }
            toAddressView.updateView(viaAddressViews.size());
        });

        mainLayout.addView(toAddressView);
    }

    private void addViaPlaceHolderView () {
        viaPlaceHolderLinearLayout = new LinearLayout(getContext());
        viaPlaceHolderLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(viaPlaceHolderLinearLayout);
        populateViaViews();
    }

    private void addCenterView () {
        centerViewLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams centerViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        centerViewLayout.setLayoutParams(centerViewLayoutParams);
        centerViewLayout.setGravity(Gravity.NO_GRAVITY);

        mainLayout.addView(centerViewLayout);

    }


    /**
     * Adds one via row for each via address in the booking, in list order; an empty list adds
     * none. Existing rows are not cleared first, so calling this again without resetLayout adds
     * the rows a second time.
     */
    public void populateViaViews() {
        List<Address> viaAddresses = MyBooking.getInstance().getBooking().getAddresses().getViaAddresses();
        if (viaAddresses.size() <= 0) {
            return;
        }

        for (Address addressDetails : viaAddresses) {
            addViaAddressView(addressDetails);
        }
    }

    private void addViaAddressView (final Address addressDetails) {

        // The check compares the length of the booking's whole via list with the configured
        // maximum, not the number of rows already shown. For example, with a maximum of 2, a
        // booking holding 3 vias gets no via row at all, while one holding 2 gets both.
        if(MyBooking.getInstance().getBooking().getAddresses().getViaAddresses().size()> AppConfigInstance.getInstance().getAppConfig().getOptions().getNumberOfVias()){
            return;
        }
        final CompleteSearchRoundedAddressView viaView = new CompleteSearchRoundedAddressView(getContext());

        viaView.setAddressType(3);
        viaView.populateViews(addressDetails);
        // The tag is the list size before this row is added, so the first via gets 0 and the
        // second gets 1. The tap handler reads it back to report which via was tapped, and
        // R.string.account is used here only as the tag key.
        viaView.getSearchAddressEditText().setTag(R.string.account, viaAddressViews.size());
        viaView.setEditTextClickListener(v -> {
            if (onRoundedMainLayoutClickListener != null) {
                onRoundedMainLayoutClickListener.onRoundedMainLayoutClickListener(v, false, 3, (Integer) v.getTag(R.string.account));
            }
            toAddressView.updateView(viaAddressViews.size());

        });

        // The row goes into the list before updateView, so the to row sees the new count, for
        // example 1 after the first via.
        viaAddressViews.add(viaView);
        if (toAddressView != null) {
            toAddressView.updateView(viaAddressViews.size());
        }
        viaPlaceHolderLinearLayout.addView(viaView);

        // Applies the stored listener to every row again so the new via row gets it too. During
        // construction the field is still null and this step is skipped.
        if (onSwitchFocusListener != null) {
            setOnSwitchFocusListener(onSwitchFocusListener);
        }

        transitionAndRequestFocus(viaView);
    }

    private void transitionAndRequestFocus (final CompleteSearchRoundedAddressView addressView) {
        // The parent must be a ViewGroup. Layout changes inside it are animated on the next frame.
        // Vias restored while this layout is built have no parent yet, so nothing is animated.
        if (getParent() != null)
            TransitionManager.beginDelayedTransition((ViewGroup)getParent());
        addressView.requestSearchEditFocus();
    }

    /**
     * Builds a wrap-content small-dot image with 2dp margins above and below.
     */
    private ImageView createImageView () {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = SystemUtils.convertDpToPixels(getContext(), 2);
        params.topMargin = SystemUtils.convertDpToPixels(getContext(), 2);

        imageView.setLayoutParams(params);

        imageView.setBackgroundResource(R.drawable.graphic_small_dot);
        return imageView;
    }


    /**
     * For type 1 the from row's hint is set unless isComeFromSavedAddress is true, for type 2 the
     * to row's hint is always set, and any other type changes no hint. When isComeFromSavedAddress
     * is true, the booking's from address and the from hint are then replaced as below.
     */
    public void setAddressText(String text, int type,boolean isComeFromSavedAddress) {
        switch (type) {
            case 1:
                if (!isComeFromSavedAddress) {
                    fromAddressView.getSearchAddressEditText().setHint(text);
                }
                break;

            case 2:
                toAddressView.getSearchAddressEditText().setHint(text);
                break;
        }

        if (isComeFromSavedAddress) {
            // The cast requires this view's context to be a MapsActivity. The nearest saved
            // address is preferred, and the booking's current from address is the fallback.
            Address tempAddress = MyApplication.getInstance().getAddressSQLHelper().getNearestAddress((MapsActivity) getContext());
            if (tempAddress == null) {
                tempAddress = MyBooking.getInstance().getBooking().getAddresses().getFromAddress();

            }

            if (tempAddress != null) {

                // A current-location address gets status 3 whatever its corrected flag says, an
                // address the customer has not corrected gets 2, and any other address gets 0.
                if (tempAddress.isCurrentAddress()) {
                    MyBooking.getInstance().getBooking().getAddresses().setConfirmAddressStatus(3);
                } else if (!tempAddress.isCustomerCorrectedLocation()) {
                    MyBooking.getInstance().getBooking().getAddresses().setConfirmAddressStatus(2);
                } else {
                    MyBooking.getInstance().getBooking().getAddresses().setConfirmAddressStatus(0);
                }

                // Stores the chosen address at slot 1, the same number used as the from row's
                // address type, and shows its name as the from hint.
                MyBooking.getInstance().getBooking().getAddresses().setAddress(tempAddress, 1);
                fromAddressView.getSearchAddressEditText().setHint(tempAddress.getAddressName());
            } else if (MyBooking.getInstance().getBooking().getAddresses().getFromAddress() != null) {

                String address = MyBooking.getInstance().getBooking().getAddresses().getFromAddress().getAddressName();
                Spannable spannable = new SpannableString(Html.fromHtml(address));
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), android.R.color.holo_blue_dark)), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.hint_color_registration_step1)), 17, address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), 17, address.length(), 0);
                fromAddressView.getSearchAddressEditText().setHint(spannable);
            } else {
                // Reached when there is neither a nearest saved address nor a booking from
                // address.
                fromAddressView.getSearchAddressEditText().setHint(getContext().getResources().getString(R.string.search_bar_text_current_location));
            }
        }
    }



}
