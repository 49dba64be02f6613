package wizz.taxi.wizzcustomer.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Draws a view, over an optional background, into the bitmap of a map marker. Markers are not
 * part of the view tree, so the view is measured at its natural size and drawn off screen.
 */
public class IconGenerator {

    private Drawable background;
    private View contentView;

    /**
     * The content views bring their own context, so nothing is kept from this one.
     */
    public IconGenerator(Context context) {
    }

    /**
     * Drawn behind the content, stretched to its size. Null for none.
     */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /**
     * Renders the content view to a new bitmap. The text is shown only when the content view is
     * itself a TextView; a layout keeps the texts its owner set.
     */
    public Bitmap makeIcon(String text) {
        View view = contentView;
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }

        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        view.draw(canvas);
        return bitmap;
    }
}
