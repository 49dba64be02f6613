package wizz.taxi.wizzcustomer.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round profile picture; the cropping is done by {@link CircleImageView}.
 */
public class CircularImageView extends CircleImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
