/*
 * Draws one address row. The row is a vertical stack of a small dot, a thin separator line, a
 * second dot, and then a horizontal line holding an icon and a single-line EditText inside a
 * rounded box. The box starts on the unfocused background, and a default focus listener swaps it
 * to the focused one and back. populateViews leaves the dots and separator showing and sets a
 * plain hint, while populateViewsFrom hides them and builds the hint from an Address. The EditText
 * starts non-focusable, and callers reach it through getSearchAddressEditText.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.searchaddresses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.util.SystemUtils;

/**
 *  Class that represents a rounded view that may contain a search address as well as an info image view.
 */

public class SearchAddressRoundedView extends LinearLayout {

    private ImageView infoImageView;
    private EditText searchAddressEditText;

    /**
     * Both are shared by every call of the default focus listener; focusedDrawable is shown while
     * the field has focus and notFocusedDrawable the rest of the time.
     */
    private GradientDrawable focusedDrawable;
    private GradientDrawable notFocusedDrawable;

    private LinearLayout linearLayoutMain;
    private LinearLayout linearLayoutSub;
    private ImageView dotImageView;
    private ImageView dotImageView2;
    private View separatorView;


    /**
     * BORDER_RADIUS goes to setCornerRadius as raw pixels, unlike the dp sizes below. TEXT_SIZE is
     * read as sp, because setTextSize(float) uses sp.
     */
    private static final float BORDER_RADIUS = 5.f;
    private static final float TEXT_SIZE = 15.f;

    private static final int FOCUSED_BACKGROUND_COLOR = R.color.light_gray;
    private static final int NOT_FOCUSED_BACKGROUND_COLOR = R.color.very_light_gray;

    /**
     * These are dp values; IMAGE_HEIGHT is both the icon's size and the separator's right margin.
     */
    private static final int IMAGE_HEIGHT = 18;
    private static final int VIEW_HORIZONTAL_MARGIN_LEFT = 40;
    private static final int IMAGE_HORIZONTAL_MARGIN = 6;
    private static final int IMAGE_HORIZONTAL_MARGIN_DOT = 12;

    private static final int TEXT_PADDING = 5;

    public SearchAddressRoundedView(Context context) {
        super(context);
        // init makes this row horizontal before the children are added. initVariables makes the
        // field backgrounds that the children read.
        init();
        initVariables();
        this.addChildViews();
    }

    /**
     * The hint color comes from the given color resource. The dots and separator keep their
     * current visibility, so this suits rows that show the decorations.
     */
    public void populateViews(String addressTitle, int imageResource, int hintColor) {

        searchAddressEditText.setHint(addressTitle);
        searchAddressEditText.setEllipsize(TextUtils.TruncateAt.END);
        searchAddressEditText.setSingleLine(true);
        searchAddressEditText.setHintTextColor(ContextCompat.getColor(getContext(), hintColor));
        infoImageView.setImageResource(imageResource);

    }

    /**
     * With an address, the name is parsed as HTML so markup becomes styling, and one fixed color
     * then spans the whole hint; hintColor is applied only when addressDetails is null and the
     * current-location text is shown. In both cases the dots and separator are hidden.
     */
    public void populateViewsFrom(Address addressDetails, int imageResource, int hintColor) {

        String addressTitle = "";

        if (addressDetails != null) {
            addressTitle = addressDetails.getAddressName();
            Spannable spannable = new SpannableString(Html.fromHtml(addressTitle));
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hint_color_registration_step1)),0,spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchAddressEditText.setHint(spannable);
        } else {
            addressTitle =  getContext().getString(R.string.search_bar_text_current_location);
            searchAddressEditText.setHint(addressTitle);
            searchAddressEditText.setHintTextColor(ContextCompat.getColor(getContext(), hintColor));
        }

        searchAddressEditText.setEllipsize(TextUtils.TruncateAt.END);
        infoImageView.setImageResource(imageResource);


        searchAddressEditText.setSingleLine(true);
        dotImageView.setVisibility(GONE);
        dotImageView2.setVisibility(GONE);
        separatorView.setVisibility(GONE);
    }


    /**
     * Sets the field's actual text, which replaces the hint on screen while it is non-empty.
     */
    public void setAddressText(String addressText) {
        searchAddressEditText.setText(addressText);
    }

    public void setAddressHintText(String addressHint) {
        searchAddressEditText.setHint(addressHint);

    }

    /**
     * Android gives focus only to focusable views, and addSearchAddressEditText turns focus off,
     * so this takes effect only after a caller turns focus back on for the field.
     */
    public void requestSearchEditFocus () {
        searchAddressEditText.requestFocus();
    }



    public EditText getSearchAddressEditText() {
        return searchAddressEditText;
    }

    /**
     * A view holds a single focus listener, so this installs a wrapper that runs the background
     * swap first and the given listener second. Each call replaces the previous wrapper, and a
     * null listener fails at the first focus change.
     */
    public void setOnSwitchFocusListener (OnFocusChangeListener focusChangeListener) {
        searchAddressEditText.setOnFocusChangeListener((v, hasFocus) -> {
            OnFocusChangeListener defaultFocusListener = getDefaultFocusListener();
            defaultFocusListener.onFocusChange(v, hasFocus);
            focusChangeListener.onFocusChange(v, hasFocus);
        });
    }


    private void init() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    private void initVariables () {
        focusedDrawable = this.createDrawable(FOCUSED_BACKGROUND_COLOR);
        notFocusedDrawable = this.createDrawable(NOT_FOCUSED_BACKGROUND_COLOR);
    }

    /**
     * The order gives the stack from top to bottom: first dot, separator, second dot,
     * icon-and-field row. addDotSecond only creates its view, which is why it is added here.
     */
    private void addChildViews () {

        linearLayoutMain = new LinearLayout(getContext());
        LinearLayout.LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayoutMain.setLayoutParams(mainParams);
        linearLayoutMain.setOrientation(LinearLayout.VERTICAL);


        linearLayoutSub = new LinearLayout(getContext());
        LinearLayout.LayoutParams subParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayoutSub.setLayoutParams(subParams);
        linearLayoutSub.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutSub.setGravity(Gravity.CENTER_VERTICAL);

        addDotFirst();
        linearLayoutMain.addView(addHorizontalView());
        addDotSecond();
        linearLayoutMain.addView(dotImageView2);
        addInfoImageView();
        addSearchAddressEditText();
        linearLayoutMain.addView(linearLayoutSub);

        this.addView(linearLayoutMain);
    }


    /**
     * A 4dp square dot with 12dp side margins and a 2dp gap below it, above the separator.
     */
    private void addDotFirst() {
        int dotSize = SystemUtils.convertDpToPixels(getContext(), 4);
        dotImageView = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LayoutParams(dotSize, dotSize);
        params.bottomMargin = SystemUtils.convertDpToPixels(getContext(), 2);
        int margin = SystemUtils.convertDpToPixels(getContext(), 12);
        params.leftMargin = params.rightMargin = margin;

        dotImageView.setLayoutParams(params);
        dotImageView.setBackgroundResource(R.drawable.graphic_small_dot);
        linearLayoutMain.addView(dotImageView);
    }

    private void addDotSecond() {
        int dotSize = SystemUtils.convertDpToPixels(getContext(), 4);
        dotImageView2 = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LayoutParams(dotSize, dotSize);
        params.topMargin = SystemUtils.convertDpToPixels(getContext(), 2);
        int margin = SystemUtils.convertDpToPixels(getContext(), 12);
        params.leftMargin = params.rightMargin = margin;
        dotImageView2.setLayoutParams(params);
        dotImageView2.setBackgroundResource(R.drawable.graphic_small_dot);
    }

    private void addInfoImageView () {
        infoImageView = new ImageView(getContext());
        LinearLayout.LayoutParams imageParams = this.getInfoImageParams();
        linearLayoutSub.addView(infoImageView, imageParams);
    }

    /**
     * A 1dp-high line with a 40dp left margin and an 18dp right margin.
     */
    private View addHorizontalView (){
        separatorView = new View(getContext());
        int margin = SystemUtils.convertDpToPixels(getContext(), IMAGE_HEIGHT);
        int marginSize = SystemUtils.convertDpToPixels(getContext(), VIEW_HORIZONTAL_MARGIN_LEFT);
        int height = SystemUtils.convertDpToPixels(getContext(), 1);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.setMargins(marginSize, 0, margin, 0);

        separatorView.setLayoutParams(params);
        separatorView.setBackgroundColor(getResources().getColor(R.color.light_gray));
        return separatorView;
    }

    /**
     * An 18dp square with 6dp on each side.
     */
    private LinearLayout.LayoutParams getInfoImageParams () {
        int size = SystemUtils.convertDpToPixels(getContext(), IMAGE_HEIGHT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        int margin = SystemUtils.convertDpToPixels(getContext(), IMAGE_HORIZONTAL_MARGIN);
        params.leftMargin = params.rightMargin = margin;

        return params;
    }

    /**
     * The field is wrapped in its own layout because the default focus listener styles
     * v.getParent(), so only this rounded box changes colour. With focus turned off, a tap does
     * not focus the field.
     */
    private void addSearchAddressEditText() {
        searchAddressEditText = this.createEditTextView();

        LinearLayout editTextParentLayout = this.createEditTextParentLayout();
        editTextParentLayout.addView(searchAddressEditText);
        searchAddressEditText.setFocusable(false);
        searchAddressEditText.setFocusableInTouchMode(false);
        linearLayoutSub.addView(editTextParentLayout);
    }

    private LinearLayout createEditTextParentLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setBackground(notFocusedDrawable);

        return linearLayout;
    }


    /**
     * Left padding is 5dp plus 20 raw pixels. The transparent background lets the container's
     * rounded drawable show through. The default listener is set here so focus styling works even
     * before setOnSwitchFocusListener is called.
     */
    private EditText createEditTextView() {
        int padding = SystemUtils.convertDpToPixels(getContext(), TEXT_PADDING);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        EditText editText = new EditText(getContext());
        editText.setLayoutParams(params);
        editText.setPadding(padding+20, padding, padding, padding);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextSize(TEXT_SIZE);

        editText.setOnFocusChangeListener(this.getDefaultFocusListener());


        return editText;

    }


    /**
     * A rectangle filled with the given color resource, with corners rounded by BORDER_RADIUS.
     */
    private GradientDrawable createDrawable(@ColorRes int colorId) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), colorId));
        drawable.setCornerRadius(BORDER_RADIUS);
        return drawable;
    }


    /**
     * Casts the focused view's parent to ViewGroup, which holds for the field because
     * createEditTextParentLayout's LinearLayout is its parent. Each call returns a new lambda, but
     * all of them read the same two drawables.
     */
    private OnFocusChangeListener getDefaultFocusListener () {
        return (v, hasFocus) -> {
            ViewGroup viewGroup = (ViewGroup) v.getParent();
            viewGroup.setBackground(hasFocus ? focusedDrawable : notFocusedDrawable);
        };
    }


}
