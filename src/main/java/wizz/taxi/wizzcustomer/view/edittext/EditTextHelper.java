/*
 * Drives the EditText and TextInputLayout inside a TaxiEditText layout, passing text, hint, input
 * and size settings on to those views. It also runs a clear button: the button is shown when the
 * field gains focus and hidden when it loses focus. While the field is focused, each edit hides
 * the button if the field is empty and shows it otherwise. Every added text watcher is wrapped so
 * this update runs before the caller's callback. The field and the button share a LinearLayout
 * row, and their weights shift together; until setImage is called, the focus and text hooks do
 * nothing.
 */
package wizz.taxi.wizzcustomer.view.edittext;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.util.SystemUtils;

class EditTextHelper {

    private final EditText editText;
    private final TextInputLayout textInputLayout;

    private ClearImageButton clearImageButton;
    private TextWatcher textWatcher;

    EditTextHelper(View view) {
        this(view, true);
    }

    EditTextHelper(View view, boolean requestFocus) {
        textInputLayout = view.findViewById(R.id.text_input_layout);
        editText = view.findViewById(R.id.edit_text_custom);
        // Clears only the underline paint flag and keeps every other paint flag.
        editText.setPaintFlags(editText.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));

        if (requestFocus) editText.requestFocus();

        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // The clear button exists only after setImage, so focus changes before that are
            // ignored.
            if (getClearImageButton() == null) {
                return;
            }

            getClearImageButton().handleImageLayout(hasFocus ? View.VISIBLE : View.GONE);
        });

        // Registering a no-op watcher makes the clear-button update run on every edit, even when
        // no caller adds a watcher.
        addTextWatcher(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        editText.setOnEditorActionListener(onEditorActionListener);
    }

    boolean hasFocus() {
        return editText.hasFocus();
    }

    void clearFocus() {
        editText.clearFocus();
    }

    void setError(String error) {
        editText.setError(error);
    }

    String getText() {
        // The text is trimmed, so "  abc " comes back as "abc".
        return editText.getText().toString().trim();
    }

    void setCursorSelection(int position) {
        // A negative position is ignored; a position past the text length makes setSelection throw
        // IndexOutOfBoundsException.
        if (position < 0) return;
        editText.setSelection(position);
    }

    void setText(String text) {
        editText.setText(text);
    }

    void setTextColor(int color) {
        editText.setTextColor(color);
    }

    void setTextSize(float size) {
        // The size is read as pixels, which matches the values from getDimension that TaxiEditText
        // passes in.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    void setSingleLine() {
        editText.setSingleLine();
    }

    void setMaterialTextHint(CharSequence hint) {
        textInputLayout.setHint(hint);
    }

    void setTextHint(CharSequence hint, int hintTextColor) {
        editText.setHint(hint);
        editText.setHintTextColor(hintTextColor);
    }

    void setTransformationMethod(TransformationMethod method) {
        editText.setTransformationMethod(method);
    }

    void setTextInputType(int inputType) {
        editText.setInputType(inputType);
    }

    void setMaxLength(int limit) {
        // Replaces all current filters, so this and setInputFilters overwrite each other, and the
        // last call wins.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
    }

    void setHintTextAppearance(int resId) {
        textInputLayout.setHintTextAppearance(resId);
    }

    void setInputFilters(InputFilter[] inputFilters) {
        editText.setFilters(inputFilters);
    }

    void requestFocusEditText(Activity activity) {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        SystemUtils.showKeyboard(activity);
    }

    void setImeOptions(int imeOptions) {
        // Zero or a negative value leaves the EditText's current IME options unchanged.
        if (imeOptions <= 0) return;
        editText.setImeOptions(imeOptions);
    }

    void setTextLayoutParams(int left, int top, int right, int bottom, int width) {
        LinearLayout.LayoutParams textInputLayoutParams =
                (LinearLayout.LayoutParams)textInputLayout.getLayoutParams();

        // When the layout has no params, a WRAP_CONTENT pair is built; existing params must be
        // LinearLayout ones, or the cast above fails.
        if (textInputLayoutParams == null) {
            textInputLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        textInputLayoutParams.setMargins(left, top, right, bottom);

        textInputLayout.setLayoutParams(textInputLayoutParams);

        // A width of zero or less leaves the minimum width unchanged.
        if (width > 0) textInputLayout.setMinimumWidth(width);
    }

    private void clearText() {
        setText("");
    }

    void setImage(ImageButton imageButton, Drawable drawable) {
        // Clicking the button sets the text to "", which fires onTextChanged and, while the field
        // has focus, hides the button again.
        clearImageButton = new ClearImageButton(imageButton, drawable, view -> clearText());
    }

    private ClearImageButton getClearImageButton() {
        return clearImageButton;
    }

    void addTextWatcher(final TextWatcher textWatcher) {
        // A null watcher is ignored. Each call adds another listener and earlier ones stay
        // registered, while the field keeps only the newest wrapper.
        if (textWatcher == null) return;

        this.textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Limited to the focused state, so setting text from code on an unfocused field
                // never reveals the button.
                if (hasFocus()) displayClearView(s);
                textWatcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                textWatcher.afterTextChanged(s);
            }
        };
        editText.addTextChangedListener(this.textWatcher);
    }

    private void displayClearView(CharSequence charSequence) {
        if (getClearImageButton() == null) return;
        // An empty sequence hides the button; any character shows it.
        handleEditTextLayout(charSequence.length() <= 0 ? View.GONE : View.VISIBLE);
    }

    private void handleEditTextLayout(int visibility) {
        ((LinearLayout.LayoutParams) textInputLayout.getLayoutParams()).weight =
                visibility == View.GONE ? 2f : 1.75f;

        getClearImageButton().handleImageLayout(visibility);
    }
}
