/*
 * Builds, in code, one address search row: a vertical column with two small dot images stacked
 * above a sub-row that holds an info icon and an EditText. The EditText sits inside its own
 * rounded-background wrapper, and focus changes swap that wrapper's background between two shared
 * drawables. A caller then picks one of three populate methods to set the row up for the
 * destination, a via stop or the pickup. Each of them adds a right-hand cross icon. Tapping it
 * clears the text, restores the hint and nulls the matching address slot (2, 3 or 1) in the shared
 * MyBooking booking.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class SearchAddressView extends LinearLayout {

    private EditText searchAddressEditText;
    private LinearLayout linearLayoutSub;
    /**
     * backImageViewTo is assigned only by populateViews, so hideDotImageView needs populateViews
     * to have run first.
     */
    private ImageView dotImageView, dotImageView2, infoImageView, backImageViewTo;

    /**
     * Both drawables are created once in initVariables and reused for every focus change; the
     * default focus listener applies them to the EditText's parent wrapper.
     */
    private GradientDrawable focusedDrawable, notFocusedDrawable;

    /**
     * setCornerRadius takes pixels, so this radius is not scaled by screen density.
     */
    private static final float BORDER_RADIUS  = 5;

    private static final int CROSS_IMAGE_ID = R.drawable.icon_cross;

    /**
     * The two colours are resource IDs, resolved in createDrawable; the size values are dp,
     * converted with SystemUtils.convertDpToPixels where they are used.
     */
    private static final int NOT_FOCUSED_BACKGROUND_COLOR = R.color.very_light_gray,
                             FOCUSED_BACKGROUND_COLOR = R.color.light_gray,
                             IMAGE_HEIGHT = 18,
                             IMAGE_HORIZONTAL_MARGIN = 6,
                             IMAGE_HORIZONTAL_MARGIN_DOT = 12,
                             TEXT_PADDING = 5;

    /**
     * setTextSize(float) reads this value as scaled pixels (sp).
     */
    private static final float TEXT_SIZE = 15F;

    /**
     * The call order matters: addChildViews builds the EditText wrapper with notFocusedDrawable,
     * so initVariables must run before it or the wrapper would get a null background.
     */
    public SearchAddressView(Context baseContext) {
        super(baseContext);

        init();
        initVariables();
        addChildViews();

    }

    /**
     * Destination setup. Unlike the via and pickup variants, it leaves the field multi-line and
     * the dots visible, and it stores the back image that hideDotImageView later shows.
     */
    public void populateViews(String hint, int infoImageViewResID, ImageView backImageViewTo) {
        searchAddressEditText.setHint(hint);
        this.backImageViewTo = backImageViewTo;

        Drawable icon = ContextCompat.getDrawable(getContext(), CROSS_IMAGE_ID);
        // The cross is sized to 70% of the text line height, e.g. a 40 px line gives a 28 px
        // square. Bounds must be set by hand because setCompoundDrawables uses the drawable's
        // existing bounds rather than its intrinsic size.
        int cornerSize = (int) Math.round(searchAddressEditText.getLineHeight() * 0.7);
        icon.setBounds(0, 0, cornerSize, cornerSize);
        searchAddressEditText.setCompoundDrawables(null, null, icon, null);

        infoImageView.setImageResource(infoImageViewResID);

        // Tapping the clear icon on the right empties the field and resets the destination address
        searchAddressEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP){
                // A release counts as a tap on the clear icon when its x, taken within the field,
                // falls on the right-hand drawable set above or the padding beside it.
                if(event.getX() >= (searchAddressEditText.getWidth() - searchAddressEditText.getTotalPaddingRight())) {
                    EditText et = (EditText)v;

                    et.setText("");
                    et.setHint(getResources().getString(R.string.search_bar_text_going_to));

                // Slot 2 is the address this destination field clears; the via and pickup variants
                // clear slots 3 and 1.
                MyBooking.getInstance().getBooking().getAddresses().setAddress(null, 2);

                v.requestFocus();
                    
                    // Returning true consumes the release, so the EditText does not also handle it
                    // as a normal tap. Any other event falls through to the default touch handling
                    // via false.
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Via-stop setup: single-line field, both dots hidden, and the cross clears address slot 3 and
     * restores the via hint.
     */
    public void populateViaViews(String hint, int infoImageViewResID) {
        searchAddressEditText.setHint(hint);
        searchAddressEditText.setSingleLine(true);

        Drawable icon = ContextCompat.getDrawable(getContext(), CROSS_IMAGE_ID);
        int cornerSize = (int) Math.round(searchAddressEditText.getLineHeight() * 0.7);
        icon.setBounds(0, 0, cornerSize, cornerSize);
        searchAddressEditText.setCompoundDrawables(null, null, icon, null);

        infoImageView.setImageResource(infoImageViewResID);
        dotImageView.setVisibility(GONE);
        dotImageView2.setVisibility(GONE);

        searchAddressEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP){
                if(event.getX() >= (searchAddressEditText.getWidth() - searchAddressEditText.getTotalPaddingRight())) {
                    EditText et = (EditText)v;

                    et.setText("");
                    et.setHint(getResources().getString(R.string.search_bar_text_via));

                    MyBooking.getInstance().getBooking().getAddresses().setAddress(null, 3);

                    v.requestFocus();
                    
                    return true;
                }
            }
            return false;
        });

        // The input type is switched to plain text only when the field is clicked, not at setup.
        searchAddressEditText.setOnClickListener(v -> searchAddressEditText.setInputType(InputType.TYPE_CLASS_TEXT));
    }

    /**
     * Pickup setup, parallel to populateViaViews: single-line, dots hidden, and the cross clears
     * slot 1 and restores the current-location hint.
     */
    public void populateViewsFrom(String hint, int infoImageViewResID) {
        searchAddressEditText.setHint(hint);
        searchAddressEditText.setSingleLine(true);

        Drawable icon = ContextCompat.getDrawable(getContext(), CROSS_IMAGE_ID);
        int cornerSize = (int) Math.round(searchAddressEditText.getLineHeight() * 0.7);
        icon.setBounds(0, 0, cornerSize, cornerSize);
        searchAddressEditText.setCompoundDrawables(null, null, icon, null);

        infoImageView.setImageResource(infoImageViewResID);
        dotImageView.setVisibility(GONE);
        dotImageView2.setVisibility(GONE);

        searchAddressEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP){
                if(event.getX() >= (searchAddressEditText.getWidth() - searchAddressEditText.getTotalPaddingRight())) {
                    EditText et = (EditText)v;

                    et.setText("");
                    et.setHint(getResources().getString(R.string.search_bar_text_current_location));

                    MyBooking.getInstance().getBooking().getAddresses().setAddress(null, 1);

                    v.requestFocus();
                    
                    return true;
                }
            }
            return false;
        });
        searchAddressEditText.setOnClickListener(v -> searchAddressEditText.setInputType(InputType.TYPE_CLASS_TEXT));
    }

    public void setAddressText(String address) {
        searchAddressEditText.setText(address);
    }

    /**
     * Besides hiding both dots, this shows the back image passed to populateViews.
     */
    public void hideDotImageView() {
        dotImageView.setVisibility(GONE);
        dotImageView2.setVisibility(GONE);
        backImageViewTo.setVisibility(VISIBLE);
    }

    public void setAddressHintText(String hintText) {
        searchAddressEditText.setHint(hintText);
    }

    /**
     * isDigitClick wins over isComeFromConfirm. For "12 High Street", a digit click puts the
     * cursor at 2, after "12", while coming from confirm puts it at the end, 14. If both flags are
     * false, focus moves but the cursor stays where it was.
     */
    public void requestSearchEditFocus(boolean isDigitClick, boolean isComeFromConfirm) {
        searchAddressEditText.requestFocus();
        if (isDigitClick) {
            searchAddressEditText.setSelection(getFirstWord(searchAddressEditText.getText().toString()).length());
        } else if (isComeFromConfirm) searchAddressEditText.setSelection(searchAddressEditText.getText().length());
    }

    /**
     * Returns the text before the first space, or the whole text when there is no space. A leading
     * space gives an empty string, which places the cursor at 0.
     */
    private String getFirstWord(String text) {
        int index = text.indexOf(' ');

        if (index > -1) {
            return text.substring(0, index).trim();
        } else {
            return text;
        }
    }

    public EditText getSearchAddressEditText() {
        return searchAddressEditText;
    }

    /**
     * This replaces the default listener set in createEditTextView. It therefore calls that
     * default first, to keep the background swap, and then the caller's listener.
     */
    public void setOnSwitchFocusListener(OnFocusChangeListener onSwitchFocusListener) {
        searchAddressEditText.setOnFocusChangeListener((view, hasFocus) -> {
            getDefaultFocusListener().onFocusChange(view, hasFocus);
            onSwitchFocusListener.onFocusChange(view, hasFocus);
        });
    }



    private void init() {
        setOrientation(HORIZONTAL);

        setGravity(Gravity.CENTER_VERTICAL);
    }

    private void initVariables() {
        focusedDrawable = createDrawable(FOCUSED_BACKGROUND_COLOR);
        notFocusedDrawable = createDrawable(NOT_FOCUSED_BACKGROUND_COLOR);
    }

    /**
     * Resulting tree: this horizontal row holds a vertical layout made of dot, dot, then
     * linearLayoutSub (info icon plus the wrapped EditText).
     */
    private void addChildViews() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        linearLayout.setLayoutParams(linearLayoutLP);
        linearLayout.setOrientation(VERTICAL);

        linearLayoutSub = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutSubLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        linearLayoutSub.setLayoutParams(linearLayoutSubLP);
        linearLayoutSub.setOrientation(HORIZONTAL);

        linearLayoutSub.setGravity(Gravity.CENTER_VERTICAL);

        // Each dot is 4 dp square; the first has a 2 dp bottom margin and the second a 2 dp top
        // margin, leaving a 4 dp gap between them.
        int imageViewSize = SystemUtils.convertDpToPixels(getContext(), 4);
        dotImageView = new ImageView(getContext());
        LinearLayout.LayoutParams imageViewLP = new LinearLayout.LayoutParams(imageViewSize, imageViewSize);
        imageViewLP.bottomMargin = SystemUtils.convertDpToPixels(getContext(), 2);
        imageViewLP.leftMargin = imageViewLP.rightMargin = SystemUtils.convertDpToPixels(getContext(), IMAGE_HORIZONTAL_MARGIN_DOT);
        dotImageView.setLayoutParams(imageViewLP);
        dotImageView.setBackgroundResource(R.drawable.graphic_small_dot);

        linearLayout.addView(dotImageView);

        dotImageView2 = new ImageView(getContext());
        LinearLayout.LayoutParams imageView2LP = new LinearLayout.LayoutParams(imageViewSize, imageViewSize);
        imageView2LP.topMargin = SystemUtils.convertDpToPixels(getContext(), 2);
        imageView2LP.leftMargin = imageView2LP.rightMargin = SystemUtils.convertDpToPixels(getContext(), IMAGE_HORIZONTAL_MARGIN_DOT);
        dotImageView2.setLayoutParams(imageView2LP);
        dotImageView2.setBackgroundResource(R.drawable.graphic_small_dot);

        linearLayout.addView(dotImageView2);

        // linearLayoutSub must already exist here. Adding the icon before the field puts it to the
        // left of the field.
        addInfoImageView();
        addSearchAddressEditText();

        linearLayout.addView(linearLayoutSub);

        addView(linearLayout);
    }

    private void addInfoImageView() {
        infoImageView = new ImageView(getContext());

        linearLayoutSub.addView(infoImageView, getInfoImageParams());
    }

    /**
     * The info icon is an 18 dp square with 6 dp margins on both sides.
     */
    private LinearLayout.LayoutParams getInfoImageParams() {
        int INFO_SIZE = SystemUtils.convertDpToPixels(getContext(), IMAGE_HEIGHT);

        LinearLayout.LayoutParams imageViewLP = new LinearLayout.LayoutParams(INFO_SIZE, INFO_SIZE);
        imageViewLP.leftMargin = imageViewLP.rightMargin = SystemUtils.convertDpToPixels(getContext(), IMAGE_HORIZONTAL_MARGIN);

        return imageViewLP;
    }

    /**
     * The EditText gets its own wrapper because the default focus listener colours
     * view.getParent(); the wrapper, not the EditText, shows the focus state.
     */
    private void addSearchAddressEditText() {
        searchAddressEditText = createEditTextView();

        LinearLayout linearLayout = createEditTextParentLayout();

        linearLayout.addView(searchAddressEditText);

        linearLayoutSub.addView(linearLayout);
    }

    private LinearLayout createEditTextParentLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutLP);

        linearLayout.setBackground(notFocusedDrawable);
        return linearLayout;
    }

    private EditText createEditTextView() {
        int PADDING = SystemUtils.convertDpToPixels(getContext(), TEXT_PADDING);
        LinearLayout.LayoutParams editTextLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        EditText searchAddressEditText = new EditText(getContext());
        searchAddressEditText.setLayoutParams(editTextLP);
        // The extra 20 px on the right is part of getTotalPaddingRight, along with the cross
        // width. The clear-tap test therefore treats that padding as part of the icon's hit area.
        searchAddressEditText.setPadding(PADDING + 20, PADDING, PADDING + 20, PADDING);

        searchAddressEditText.setBackgroundColor(Color.TRANSPARENT);
        searchAddressEditText.setTextSize(TEXT_SIZE);

        searchAddressEditText.setOnFocusChangeListener(getDefaultFocusListener());

        return searchAddressEditText;
    }

    private GradientDrawable createDrawable(int backgroundColorId) {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(ContextCompat.getColor(getContext(), backgroundColorId));

        drawable.setCornerRadius(BORDER_RADIUS);

        return drawable;
    }

    /**
     * The listener casts the parent to ViewGroup, which holds because addSearchAddressEditText
     * always places the EditText inside a LinearLayout wrapper.
     */
    private OnFocusChangeListener getDefaultFocusListener() {
        return ((View view, boolean hasFocus) ->
                ((ViewGroup) view.getParent()).setBackground(hasFocus ?
                        focusedDrawable : notFocusedDrawable));
    }
}
