/*
 * Builds one row of an address search bar in code: a horizontal inner LinearLayout holds a left
 * icon, a SearchAddressView editor and a right icon, weighted 0.3, 2.3 and 0.4 out of a sum of 3.
 * The constructor creates the inner layout first and then fills it. Callers set the address type
 * before calling populateViews, which picks the icons and default text for that type. The listener
 * setters wrap the child views' callbacks, and the focus wrapper also passes this row so the
 * receiver knows which row changed. removeViewFromUI drops the inner layout, starts a transition
 * on the parent and asks for editor focus again.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.transition.TransitionManager;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnAddViaListener;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnAddressBackClickListener;
import wizz.taxi.wizzcustomer.flowview.booking.listeners.OnSwitchFocusListener;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class CompleteSearchAddressView extends LinearLayout {

    /**
     * This is static and not final, so all rows share it; the constructor sets it back to 2.3
     * before the children are built, so each new row lays out with this value.
     */
    private static float WEIGHT_ADDRESS = 2.3f;

    private static float WEIGHT_IMAGE_RIGHT = 0.4f;

    private static final float WEIGHT_SUM = 3f;

    private static final float WEIGHT_IMAGE = 0.3f;

    /**
     * All three margins are in dp and are converted to pixels in init.
     */
    private static final int MAIN_VIEW_LEFT_MARGIN = 10;

    private static final int MAIN_VIEW_RIGHT_MARGIN = 5;

    private static final int MAIN_VIEW_VERTICAL_MARGIN = 5;

    private static final int PICKUP_DEFAULT_TEXT_ID = R.string.search_bar_text_current_location;

    private static final int DESTINATION_DEFAULT_TEXT_ID = R.string.search_bar_text_going_to;

    private static final int VIA_DEFAULT_TEXT_ID = R.string.search_bar_text_via;

    private static final int PICKUP_IMAGE_ID = R.drawable.graphic_current_location;

    private static final int DESTINATION_IMAGE_ID = R.drawable.graphic_location;

    private static final int VIA_IMAGE_ID = R.drawable.graphic_via;

    private static final int ADD_IMAGE_ID = R.drawable.icon_plus;

    private static final int BACK_IMAGE_ID = R.drawable.icon_back;

    private static final int CROSS_IMAGE_ID = R.drawable.icon_cross;

    /**
     * Holds every child of the row; after removeViewFromUI detaches it, this outer layout has no
     * children left.
     */
    private LinearLayout mainLinear;

    private ImageView leftImageView, rightImageView;

    private SearchAddressView searchAddressView;

    /**
     * Chooses the branch in populateViews and updateView; the default 0 matches no case, so
     * populateViews changes nothing until a type is set.
     */
    private int addressType;

    public CompleteSearchAddressView(Context context) {
        super(context);
        WEIGHT_ADDRESS = 2.3f;
        WEIGHT_IMAGE_RIGHT = 0.4f;
        // init must run before addChildViews, because addChildViews adds the icons and the editor
        // to mainLinear.
        init();
        addChildViews();
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public int getAddressType() {
        return addressType;
    }

    public void setOnSwitchFocusListener(final OnSwitchFocusListener onSwitchFocusListener) {
        // Turns the editor's two-argument focus callback into the three-argument one by adding
        // this row as the source.
        searchAddressView.setOnSwitchFocusListener((v, hasFocus) ->
                onSwitchFocusListener.onFocusChange(v, this, hasFocus));
    }

    public void setOnBackClickListener(final OnAddressBackClickListener onBackClickListener) {
        leftImageView.setOnClickListener(onBackClickListener::onAddressBackClick);
    }

    public void setOnAddViaListener(final OnAddViaListener onAddViaListener) {
        rightImageView.setOnClickListener(onAddViaListener::onAddVia);
    }

    /**
     * Runs the listener that setOnAddViaListener registered, if there is one, as though the icon
     * had been tapped.
     */
    public void setClickRightImageView() {
        rightImageView.performClick();
    }

    /**
     * A null address falls back to the default string for its type. Type 1 leaves the right icon
     * empty. Type 2 hides the back icon with INVISIBLE, which keeps its space, and hands it to
     * searchAddressView. Types 3 and 4 set neither icon.
     */
    public void populateViews(Address address) {
        // address types: 1 pickup, 2 destination, 3 and 4 via
        switch (getAddressType()) {
            case 1:
                leftImageView.setImageResource(BACK_IMAGE_ID);
                String addressFrom = address != null ? address.getAddressName() : getContext().getString(PICKUP_DEFAULT_TEXT_ID);
                searchAddressView.populateViewsFrom(addressFrom, PICKUP_IMAGE_ID);
                break;
            case 2:
                rightImageView.setImageResource(ADD_IMAGE_ID);
                leftImageView.setImageResource(BACK_IMAGE_ID);
                leftImageView.setVisibility(View.INVISIBLE);
                String addressTo = address != null ? address.getAddressName() : getContext().getString(DESTINATION_DEFAULT_TEXT_ID);
                searchAddressView.populateViews(addressTo, DESTINATION_IMAGE_ID, leftImageView);
                break;
            case 3:
            case 4:
                String addressVia = address != null ? address.getAddressName() : getContext().getString(VIA_DEFAULT_TEXT_ID);
                searchAddressView.populateViaViews(addressVia, VIA_IMAGE_ID);
                break;
        }
    }

    /**
     * Only the destination row reacts: the plus icon is hidden when the via count equals the
     * configured limit. For example, a limit of 2 with 2 vias hides it and 1 via shows it. Any
     * count other than the limit shows it.
     */
    public void updateView(int numberOfVias) {
        if (getAddressType() == 2) {
            int rightImageViewVisibility = numberOfVias == AppConfigInstance.getInstance().getAppConfig().getOptions().getNumberOfVias() ?
                    View.INVISIBLE : View.VISIBLE;
            rightImageView.setVisibility(rightImageViewVisibility);
        }
    }

    public void setAddressText(String text) {
        if (searchAddressView != null) {
            searchAddressView.setAddressText(text);
        }
    }

    public void hideDotImageview(){
        searchAddressView.hideDotImageView();
    }

    public void setAddressHintText(String text) {
        searchAddressView.setAddressHintText(text);
    }

    public EditText getSearchAddressEditText() {
        return searchAddressView.getSearchAddressEditText();
    }

    public void requestSearchEditFocus() {
        searchAddressView.requestSearchEditFocus(false, false);
    }

    public void requestSearchEditFocus(boolean isDigitClick, boolean isComeFromConfirm) {
        searchAddressView.requestSearchEditFocus(isDigitClick, isComeFromConfirm);
    }

    public void setKeyListener() {
        // The typeface is saved before setInputType and put back afterwards, because TextView
        // switches password variations to a monospace face.
        final Typeface currentTypeface = getSearchAddressEditText().getTypeface();
        getSearchAddressEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        getSearchAddressEditText().setTypeface(currentTypeface);
    }

    private void init() {
        mainLinear = new LinearLayout(getContext());
        // The row fills the parent's width; its margins are 5 dp below, 10 dp on the left and 5 dp
        // on the right.
        LinearLayout.LayoutParams mainLinearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLinearLayoutParams.bottomMargin = SystemUtils.convertDpToPixels(getContext(), MAIN_VIEW_VERTICAL_MARGIN);
        mainLinearLayoutParams.leftMargin = SystemUtils.convertDpToPixels(getContext(), MAIN_VIEW_LEFT_MARGIN);
        mainLinearLayoutParams.rightMargin = SystemUtils.convertDpToPixels(getContext(), MAIN_VIEW_RIGHT_MARGIN);
        mainLinear.setLayoutParams(mainLinearLayoutParams);
        // Each child has width 0 and gets its share of the weight sum. For example, the left icon
        // takes 0.3 of 3, which is 10% of the width.
        mainLinear.setWeightSum(WEIGHT_SUM);
        mainLinear.setGravity(Gravity.CENTER_VERTICAL);
        mainLinear.setOrientation(LinearLayout.HORIZONTAL);
    }

    private void addChildViews() {
        leftImageView = createImageView();
        mainLinear.addView(leftImageView);
        addSearchAddressView();
        rightImageView = createRightImageView();
        mainLinear.addView(rightImageView);
        addView(mainLinear);
    }

    private void addSearchAddressView() {
        searchAddressView = new SearchAddressView(getContext());
        LinearLayout.LayoutParams searchAddressParams = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, WEIGHT_ADDRESS);
        mainLinear.addView(searchAddressView, searchAddressParams);
    }

    /**
     * Used only for the left icon, which gets weight WEIGHT_IMAGE (0.3).
     */
    private ImageView createImageView() {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, WEIGHT_IMAGE);
        imageView.setLayoutParams(iconParams);
        return imageView;
    }

    private ImageView createRightImageView() {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, WEIGHT_IMAGE_RIGHT);
        // A 7 dp top margin moves the right icon down from the centre line that the row's gravity
        // sets.
        iconParams.setMargins(0, SystemUtils.convertDpToPixels(getContext()
                , 7), 0, 0);
        imageView.setLayoutParams(iconParams);
        return imageView;
    }

    /**
     * After mainLinear is removed, focus goes through this row's own requestSearchEditFocus with
     * both flags false.
     */
    public void removeViewFromUI() {
        removeView(mainLinear);
        transitionAndRequestFocus(this);
    }

    private void transitionAndRequestFocus(final CompleteSearchAddressView searchAddressView) {
        // The cast requires this row to sit directly inside a ViewGroup.
        TransitionManager.beginDelayedTransition((ViewGroup) getParent());
        searchAddressView.requestSearchEditFocus();
    }
}
