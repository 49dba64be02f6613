package wizz.taxi.wizzcustomer.view.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import wizz.taxi.wizzcustomer.view.loadingbutton.interfaces.OnAnimationEndListener;

/**
 * Button that can replace its text with a spinning arc while work is in progress, and then with a
 * filled circle holding a done mark. The text is kept and comes back on revert.
 */
public class CircularProgressButton extends AppCompatButton {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PROGRESS = 1;
    private static final int STATE_DONE = 2;

    /** One full turn of the arc, in milliseconds. */
    private static final long SPIN_DURATION = 1000;
    private static final float ARC_SWEEP = 270f;
    private static final float ARC_STROKE_DP = 3f;
    /** Radius of the arc and of the done circle, as a share of half the button's height. */
    private static final float RADIUS_RATIO = 0.6f;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private int state = STATE_IDLE;
    private Bitmap doneBitmap;

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(ARC_STROKE_DP * getResources().getDisplayMetrics().density);
        donePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Hides the text and spins an arc in the text colour until {@link #doneLoadingAnimation} or
     * {@link #revertAnimation}. Enabling and disabling is left to the caller.
     */
    public void startAnimation() {
        state = STATE_PROGRESS;
        doneBitmap = null;
        invalidate();
    }

    /**
     * Stops the arc and shows a circle filled with fillColor with the bitmap scaled inside it. The
     * button stays like this until {@link #revertAnimation}.
     */
    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        state = STATE_DONE;
        donePaint.setColor(fillColor);
        doneBitmap = bitmap;
        invalidate();
    }

    /**
     * Shows the button's text again, then calls the listener (which may be null) at once.
     */
    public void revertAnimation(OnAnimationEndListener onAnimationEndListener) {
        state = STATE_IDLE;
        doneBitmap = null;
        invalidate();

        if (onAnimationEndListener != null) {
            onAnimationEndListener.onAnimationEnd();
        }
    }

    /**
     * The background is drawn before this by View.draw, so it stays in every state; only the
     * text is swapped for the arc or the done mark.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_IDLE) {
            super.onDraw(canvas);
            return;
        }

        float cx = getScrollX() + getWidth() / 2f;
        float cy = getScrollY() + getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f * RADIUS_RATIO;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        if (state == STATE_PROGRESS) {
            // The angle comes from the clock, so each frame redraws the arc further on.
            float startAngle = (SystemClock.uptimeMillis() % SPIN_DURATION) * 360f / SPIN_DURATION;
            progressPaint.setColor(getCurrentTextColor());
            canvas.drawArc(bounds, startAngle, ARC_SWEEP, false, progressPaint);
            postInvalidateOnAnimation();
        } else {
            canvas.drawCircle(cx, cy, radius, donePaint);
            if (doneBitmap != null) {
                // The mark fills the square inscribed in the circle.
                float half = radius / (float) Math.sqrt(2);
                bounds.set(cx - half, cy - half, cx + half, cy + half);
                canvas.drawBitmap(doneBitmap, null, bounds, null);
            }
        }
    }
}
