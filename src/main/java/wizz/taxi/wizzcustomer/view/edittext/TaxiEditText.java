/*
 * A LinearLayout custom view that inflates taxi_edit_text and hands all of its work to an
 * EditTextHelper, which owns the inner EditText, TextInputLayout and clear button. The XML
 * constructor reads the TaxiEditText attributes, applies them through private setters in a fixed
 * order, and recycles the TypedArray even if a step throws. The code-only constructor applies none
 * of those attribute defaults and never calls setImage, so that instance has no clear button.
 * Public methods cover focus with the keyboard, errors, reading text and hints at run time.
 */
package wizz.taxi.wizzcustomer.view.edittext;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class TaxiEditText extends LinearLayout {

    /**
     * Used by the public setHint and whenever the hintColor attribute is missing.
     */
    private static final int DEFAULT_HINT_COLOR = Color.GRAY;

    private EditTextHelper editTextHelper;

    public TaxiEditText(Context context) {
        super(context);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Inflated with attachToRoot true, so the returned view is this layout, and the inner
        // views are looked up through it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.taxi_edit_text, this, true);
        editTextHelper = new EditTextHelper(view);
    }

    public TaxiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        setFocusableInTouchMode(true);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.taxi_edit_text, this, true);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.TaxiEditText, 0, 0);

        try {
            // requestFocus, true by default, decides whether the field requests focus at creation.
            editTextHelper =
                    new EditTextHelper(view, typedArray.getBoolean(R.styleable.TaxiEditText_requestFocus, true));

            setText(typedArray.getString(R.styleable.TaxiEditText_text));
            // getDimension returns pixels, and the fallback of 20 is also taken as 20 px, because
            // the helper sets the size in pixel units.
            setTextSize(typedArray.getDimension(R.styleable.TaxiEditText_textSize, 20));
            setTextColor(typedArray.getColor(R.styleable.TaxiEditText_textColor, Color.BLACK));
            setTextInputType(typedArray.getInteger(R.styleable.TaxiEditText_inputType, 3));
            // The default of 0 is skipped by the helper, leaving the EditText's own IME options.
            setImeOptions(typedArray.getInteger(R.styleable.TaxiEditText_imeOptions, 0));
            // Without the attribute the field is capped at 15 characters, and this filter is
            // replaced by any later setInputFilters call.
            setMaxLength(typedArray.getInteger(R.styleable.TaxiEditText_maxLength, 15));
            // A missing attribute yields 0, which setHintAppearance ignores.
            setHintAppearance(typedArray.getResourceId(R.styleable.TaxiEditText_hintAppearance, 0));

            setHint(typedArray);

            // Dimensions are truncated, so 12.7 px becomes 12.
            setTextLayoutParams(
                    (int)typedArray.getDimension(R.styleable.TaxiEditText_textMarginLeft, 0),
                    (int)typedArray.getDimension(R.styleable.TaxiEditText_textMarginTop, 0),
                    (int)typedArray.getDimension(R.styleable.TaxiEditText_textMarginRight, 0),
                    (int)typedArray.getDimension(R.styleable.TaxiEditText_textMarginBottom, 0),
                    (int)typedArray.getDimension(R.styleable.TaxiEditText_textWidth, 0));

            // Runs on every XML-created instance, so the clear button always exists here; a
            // missing image drawable only keeps the layout's own background.
            setImageButton(view.findViewById(R.id.edit_text_image_custom),
                    typedArray.getDrawable(R.styleable.TaxiEditText_image));
        }
        finally {
            // Recycled in finally so the TypedArray is released even when an attribute read
            // throws.
            typedArray.recycle();
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editTextHelper.setOnEditorActionListener(onEditorActionListener);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        editTextHelper.addTextWatcher(textWatcher);
    }

    public void setCursorSelection(int position) {
        editTextHelper.setCursorSelection(position);
    }

    private void setError() {
        // A null error removes any error message and icon from the field.
        editTextHelper.setError(null);
    }

    public void setError(int resId) {
        editTextHelper.setError(getContext().getString(resId));
    }

    public String getText() {
        // The helper already trims, so leading and trailing whitespace never reaches callers.
        return editTextHelper.getText();
    }

    public String getTrimmedText() {
        return editTextHelper.getText().trim();
    }

    public boolean hasFocusEditText() {
        return editTextHelper.hasFocus();
    }

    public void setSingleLine() {
        editTextHelper.setSingleLine();
    }

    private void setMaxLength(int maxLength) {
        editTextHelper.setMaxLength(maxLength);
    }

    private void setHintAppearance(int resId) {
        if (resId <= 0) return;
        editTextHelper.setHintTextAppearance(resId);
    }

    public void clearFocusEditText(Activity activity) {
        // The error is cleared first; dropping focus then hides the clear button through the
        // helper's focus listener, and the keyboard is closed last.
        setError();
        editTextHelper.clearFocus();
        SystemUtils.hideKeyboard(activity);
    }

    public void requestFocusEditText(Activity activity) {
        // Makes the field focusable in touch mode, requests focus and opens the keyboard for the
        // given activity.
        editTextHelper.requestFocusEditText(activity);
    }

    public void setInputFilters(InputFilter[] inputFilters) {
        // Replaces the length filter set from maxLength, along with any other filters.
        editTextHelper.setInputFilters(inputFilters);
    }

    private void setImeOptions(int imeOptions) {
        editTextHelper.setImeOptions(imeOptions);
    }

    private void setTextInputType(int inputType) {
        editTextHelper.setTextInputType(inputType);
    }

    public void setTransformationMethod(TransformationMethod transformationMethod) {
        editTextHelper.setTransformationMethod(transformationMethod);
    }

    private void setText(String text) {
        editTextHelper.setText(text);
    }

    private void setTextColor(int color) {
        editTextHelper.setTextColor(color);
    }

    private void setTextSize(float size) {
        editTextHelper.setTextSize(size);
    }

    private void setTextLayoutParams(int left, int top, int right, int bottom, int width) {
        editTextHelper.setTextLayoutParams(left, top, right, bottom, width);
    }

    private void setImageButton(ImageButton imageButton, Drawable drawable) {
        editTextHelper.setImage(imageButton, drawable);
    }

    public void setHint(String hint, boolean floatingHint) {
        // A plain hint from code is always grey; a floating hint ignores the colour.
        setHint(hint, DEFAULT_HINT_COLOR, floatingHint);
    }

    private void setHint(String hint, int hintColor, boolean floatingHint) {
        // A floating hint goes to the TextInputLayout and takes no colour; otherwise the EditText
        // shows the hint in the given colour.
        if (floatingHint) editTextHelper.setMaterialTextHint(hint);
        else editTextHelper.setTextHint(hint, hintColor);
    }

    /**
     * floatingHint selects a floating hint and defaults to off.
     */
    private void setHint(TypedArray typedArray) {
        // A missing hint attribute passes null, and a missing colour falls back to grey.
        setHint(
                typedArray.getString(R.styleable.TaxiEditText_hint),
                typedArray.getColor(R.styleable.TaxiEditText_hintColor, DEFAULT_HINT_COLOR),
                typedArray.getBoolean(R.styleable.TaxiEditText_floatingHint, false)
        );
    }
}
