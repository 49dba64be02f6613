/*
 * Builds a rounded-style address row directly on this LinearLayout: a SearchAddressRoundedView
 * editor and a padded right icon, weighted 2.6 and 0.4 out of a sum of 3. Unlike
 * CompleteSearchAddressView, it has no inner layout and adds no left icon, so children go straight
 * into this view. Callers set the address type and then call populateViews. On the destination row
 * the plus icon is set only while the booking's via count is below the configured limit, and
 * updateView later shows or hides it. The focus callback is wrapped so it also receives this row.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnAddViaListener;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnAddressBackClickListener;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnSwitchFocusRoundedLayoutListener;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class CompleteSearchRoundedAddressView extends LinearLayout {

    /**
     * This is static and not final, so all rows share it; the constructor sets it back to 2.6
     * before the children are built.
     */
    private static float WEIGHT_ADDRESS = 2.6f;

    private static float WEIGHT_IMAGE = 0.4f;

    private static final float WEIGHT_SUM = 3f;

    private static final int MAIN_VIEW_LEFT_MARGIN = 10;

    private static final int MAIN_VIEW_RIGHT_MARGIN = 5;

    private static final int MAIN_VIEW_VERTICAL_MARGIN = 0;

    /**
     * In dp, and applied to all four sides of the right icon.
     */
    private static final int RIGHT_IMAGEVIEW_PADDING = 6;

    private static final int DESTINATION_DEFAULT_TEXT_ID = R.string.search_bar_text_going_to;

    private static final int VIA_DEFAULT_TEXT_ID = R.string.search_bar_text_via;

    private static final int PICKUP_IMAGE_ID = R.drawable.graphic_current_location;

    private static final int DESTINATION_IMAGE_ID = R.drawable.graphic_location;

    private static final int VIA_IMAGE_ID = R.drawable.graphic_via;

    private static final int ADD_IMAGE_ID = R.drawable.button_plus_large;

    private ImageView rightImageView;

    /**
     * Nothing in this class assigns it, so setOnBackClickListener checks it for null.
     */
    private ImageView leftImageView;

    private SearchAddressRoundedView searchAddressView;

    /**
     * The default 0 matches no case, so populateViews and updateView do nothing until a type is
     * set.
     */
    private int addressType;

    public CompleteSearchRoundedAddressView(Context context) {
        super(context);
        WEIGHT_ADDRESS = 2.6f;
        WEIGHT_IMAGE = 0.4f;
        init();
        addChildViews();
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    /**
     * This getter is private here, so the type can be read only inside the row.
     */
    private int getAddressType() {
        return addressType;
    }

    public void setOnSwitchFocusListener(final OnSwitchFocusRoundedLayoutListener onSwitchFocusListener) {
        searchAddressView.setOnSwitchFocusListener((v, hasFocus) ->
                onSwitchFocusListener.onFocusChange(v, this, hasFocus));
    }

    public void setOnBackClickListener(final OnAddressBackClickListener onBackClickListener) {
        // This row adds no back icon, so there is nothing to click.
        if (leftImageView != null)
            leftImageView.setOnClickListener(onBackClickListener::onAddressBackClick);
    }

    public void setOnAddViaListener(final OnAddViaListener onAddViaListener) {
        rightImageView.setOnClickListener(onAddViaListener::onAddVia);
    }

    /**
     * The listener goes on the editor itself, not on the row.
     */
    public void setEditTextClickListener(final OnClickListener onClickListener) {
        getSearchAddressEditText().setOnClickListener(onClickListener);
    }

    /**
     * Pickup passes the Address itself, which may be null, to populateViewsFrom. The other types
     * first resolve a name or a default string. All types use the same hint colour.
     */
    public void populateViews(Address address) {
        // address types: 1 pickup, 2 destination, 3 and 4 via
        switch (getAddressType()) {
            case 1:
                searchAddressView.populateViewsFrom(address, PICKUP_IMAGE_ID, R.color.hint_color_registration_step1);
                break;
            case 2:
                // This reads the booking singleton, so a booking with addresses must already
                // exist. For example, a limit of 2 with 1 via sets the plus image, while 2 vias
                // leave the icon empty.
                if (MyBooking.getInstance().getBooking().getAddresses().getNumVias() < AppConfigInstance.getInstance().getAppConfig().getOptions().getNumberOfVias()) {
                    rightImageView.setImageResource(ADD_IMAGE_ID);
                }
                String toAddress = address != null ? address.getAddressName() : getContext().getString(DESTINATION_DEFAULT_TEXT_ID);
                searchAddressView.populateViews(toAddress, DESTINATION_IMAGE_ID, R.color.hint_color_registration_step1);
                break;
            case 3:
            case 4:
                String addressVia = address != null ? address.getAddressName() : getContext().getString(VIA_DEFAULT_TEXT_ID);
                searchAddressView.populateViews(addressVia, VIA_IMAGE_ID, R.color.hint_color_registration_step1);
                break;
        }
    }

    /**
     * For example, with a limit of 3, a count of 3 gives INVISIBLE and a count of 2 gives VISIBLE.
     */
    public void updateView(int numberOfVias) {
        if (getAddressType() == 2) {
            int rightImageViewVisibility = numberOfVias == AppConfigInstance.getInstance().getAppConfig().getOptions().getNumberOfVias() ? View.INVISIBLE : View.VISIBLE;
            rightImageView.setVisibility(rightImageViewVisibility);
            // A row built at the limit has no plus image yet.
            rightImageView.setImageResource(ADD_IMAGE_ID);
        }
    }

    public void setAddressText(String address) {
        searchAddressView.setAddressText(address);
    }

    public void setAddressHintText(String text) {
        searchAddressView.setAddressHintText(text);
    }


    public EditText getSearchAddressEditText() {
        return searchAddressView.getSearchAddressEditText();
    }

    public void requestSearchEditFocus() {
        searchAddressView.requestSearchEditFocus();
    }

    private void init() {
        LinearLayout.LayoutParams mainLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLinearLayoutParams.bottomMargin = SystemUtils.convertDpToPixels(getContext(), MAIN_VIEW_VERTICAL_MARGIN);
        mainLinearLayoutParams.leftMargin = SystemUtils.convertDpToPixels(getContext(), MAIN_VIEW_LEFT_MARGIN);
        mainLinearLayoutParams.rightMargin = SystemUtils.convertDpToPixels(getContext(), MAIN_VIEW_RIGHT_MARGIN);
        // These params go on this view itself, so the row's margins come from here; the bottom
        // margin is 0 dp in this layout.
        setLayoutParams(mainLinearLayoutParams);
        setWeightSum(WEIGHT_SUM);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    private void addChildViews() {
        // The editor is added before the right icon, so the icon ends up at the right-hand end of
        // the row.
        addSearchAddressView();
        rightImageView = createImageView();
        addView(rightImageView);
    }

    private void addSearchAddressView() {
        searchAddressView = new SearchAddressRoundedView(getContext());
        LinearLayout.LayoutParams searchAddressParams = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, WEIGHT_ADDRESS);
        addView(searchAddressView, searchAddressParams);
    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(getContext());
        // The icon matches the row's height; its 5 dp top margin and 6 dp padding on each side
        // shrink the area the drawable is drawn in.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, WEIGHT_IMAGE);
        iconParams.topMargin = SystemUtils.convertDpToPixels(getContext(), 5);
        imageView.setLayoutParams(iconParams);
        int right_icon_padding = SystemUtils.convertDpToPixels(getContext(), RIGHT_IMAGEVIEW_PADDING);
        imageView.setPadding(right_icon_padding, right_icon_padding, right_icon_padding, right_icon_padding);
        return imageView;
    }

}
