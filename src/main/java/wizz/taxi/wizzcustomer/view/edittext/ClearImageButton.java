/*
 * Wraps the ImageButton that clears the field: it applies the background and click listener, then
 * starts the button hidden. handleImageLayout switches both its visibility and its LinearLayout
 * weight, so a hidden button takes no space in the row.
 */
package wizz.taxi.wizzcustomer.view.edittext;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Clear Image Button
 */
class ClearImageButton {

    private final ImageButton imageButton;

    ClearImageButton(ImageButton imageButton, Drawable drawable, View.OnClickListener onClickListener) {
        this.imageButton = imageButton;
        setImageBackground(drawable);
        setOnClickListener(onClickListener);
    }

    void handleImageLayout(int visibility) {
        ((LinearLayout.LayoutParams)imageButton.getLayoutParams()).weight =
                visibility == View.VISIBLE ? 0.25f : 0f;

        imageButton.setVisibility(visibility);
        imageButton.requestLayout();
    }

    private void setImageBackground(Drawable drawable) {
        // A null drawable keeps the background the layout already gives the button.
        if (drawable == null) {
            return;
        }

        imageButton.setBackground(drawable);
    }

    private void setOnClickListener(View.OnClickListener onClickListener) {
        imageButton.setOnClickListener(onClickListener);
        // Starts hidden and weightless, so the button appears only once focus or typing shows it.
        handleImageLayout(View.GONE);
    }
}
