/*
 * Draws a circular image with a light gray arc across its lower edge and an optional text label on
 * top. Either constructor fills the style fields, from constants or from XML attributes, and then
 * builds the text paint; the two-argument path also loads a font asset when one is named. The
 * label position is computed from the view's size and offsets on each size change, and onDraw only
 * reads the stored coordinates. The public setters only store values, so calling them does not
 * rebuild the paint or the position.
 */
package wizz.taxi.wizzcustomer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import wizz.taxi.wizzcustomer.R;

public class DriverRatingImageView extends CircleImageView {
    private static final String TAG = "LabeledImageView";

    /**
     * Built by setTextPaint and later adjusted by setCustomFont, setDriverRatingText and
     * setNotificationRatingText; onDraw uses it for the label.
     */
    private Paint mTextPaint;

    private int textColor;
    private float textSize;
    private int textStyle;
    private String customFont;
    private String text;
    /**
     * Selects case 0 to 6 in setLabelLocation; any other value leaves xPos and yPos unchanged.
     */
    private int labelLocation;

    private float xOffset;
    private float yOffset;
    /**
     * Baseline origin passed to drawText, recomputed in onSizeChanged.
     */
    private float xPos;
    private float yPos;

    private static final float DEFAULT_TEXT_SIZE = 50;
    private static final int DEFAULT_TEXT_STYLE = Typeface.BOLD;
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private static final int DEFAULT_SCREEN_LOCATION = 0;
    private static final int DEFAULT_X_OFFSET = 30;
    private static final int DEFAULT_Y_OFFSET = 30;

    public DriverRatingImageView(Context ctx) {
        super(ctx);
        initWithDefautls();
    }

    public DriverRatingImageView (Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initWithAttrs(attrs, ctx);
    }

    /**
     * The arc paint is created here as well, since onDraw uses it unconditionally.
     */
    private void initWithDefautls() {
        textSize = DEFAULT_TEXT_SIZE;
        textStyle = DEFAULT_TEXT_STYLE;
        textColor = DEFAULT_TEXT_COLOR;
        labelLocation = DEFAULT_SCREEN_LOCATION;

        xOffset = DEFAULT_X_OFFSET;
        yOffset = DEFAULT_Y_OFFSET;

        setTextPaint();
        this.mArcPaint = new Paint();
    }

    private void initWithAttrs(AttributeSet attrs, Context ctx) {
        initAttrs(ctx, attrs);
        setTextPaint();

        if (customFont != null) {
            setCustomFont(ctx);
        }
    }


    private void initAttrs(Context ctx, AttributeSet attrs) {
        // Attributes absent from XML fall back to the defaults; text and customFont become null.
        TypedArray a = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.DriverRatingImageView, 0, 0);
        try {
            text = a.getString(R.styleable.DriverRatingImageView_text);
            textSize = a.getFloat(R.styleable.DriverRatingImageView_textSize, DEFAULT_TEXT_SIZE);
            textStyle = a.getInt(R.styleable.DriverRatingImageView_textStyle, DEFAULT_TEXT_STYLE);
            textColor = a.getInt(R.styleable.DriverRatingImageView_textColor, DEFAULT_TEXT_COLOR);
            labelLocation = a.getInt(R.styleable.DriverRatingImageView_location, DEFAULT_SCREEN_LOCATION);
            customFont = a.getString(R.styleable.DriverRatingImageView_customFont);
            xOffset = a.getFloat(R.styleable.DriverRatingImageView_xOffset, DEFAULT_X_OFFSET);
            yOffset = a.getFloat(R.styleable.DriverRatingImageView_yOffset, DEFAULT_Y_OFFSET);
        } finally {
            // The TypedArray is recycled even if reading throws, hence the finally block.
            a.recycle();
        }
        this.mArcPaint = new Paint();
    }

    private void setCustomFont(Context ctx) {
        Typeface typeface = null;
        try {
            // A load failure is swallowed and a null typeface is set, which returns the paint to
            // the default typeface.
            typeface = Typeface.createFromAsset(ctx.getAssets(), customFont);
        } catch (Exception e) {
        }
        mTextPaint.setTypeface(typeface);
    }

    /**
     * Cases 1 and 3 put the text's right edge xOffset from the right; cases 4 to 6 center it
     * horizontally. For width 200, text width 40 and xOffset 30, case 3 gives xPos 130. Case 5
     * lifts the baseline 18 less than yOffset: height 200 and yOffset 30 give yPos 188.
     */
    private void setLabelLocation() {
        switch (labelLocation) {
            case 0:
                xPos = xOffset;
                yPos = yOffset;
                break;
            case 1:
                xPos = getWidth() - mTextPaint.measureText(text) - xOffset;
                yPos = yOffset;
                break;
            case 2:
                xPos = xOffset;
                yPos = getHeight() - yOffset;
                break;
            case 3:
                xPos = getWidth() - mTextPaint.measureText(text) - xOffset;
                yPos = getHeight() - yOffset;
                break;
            case 4:
                // getWidth() / 2 is integer division, so a width of 201 centers on 100.
                xPos = getWidth() / 2 - mTextPaint.measureText(text) / 2;
                yPos = yOffset;
                break;
            case 5:
                xPos = getWidth() / 2 - mTextPaint.measureText(text) / 2;
                yPos = getHeight() - (yOffset - 18);
                break;
            case 6:
                xPos = getWidth() / 2 - mTextPaint.measureText(text) / 2;
                yPos = getHeight() / 2;
                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are known here, so the position is recomputed on every size change.
        setLabelLocation();
    }

    private void setTextPaint() {
        mTextPaint = new Paint();
        // Size comes from a dimension resource, while color and style come from the fields, so
        // those must be assigned before this runs.
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.receipt_font_size));
        mTextPaint.setColor(textColor);
        mTextPaint.setTypeface(Typeface.defaultFromStyle(textStyle));
    }

    /**
     * Changes size and typeface on the existing paint; xPos is not recomputed until the next size
     * change.
     */
    public void setDriverRatingText() {
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.driver_rating_font_size));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setNotificationRatingText() {
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.ms_padding_top));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private Paint mArcPaint;
    private final RectF oval = new RectF();

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.mArcPaint.setColor(getResources().getColor(R.color.light_gray));
        mArcPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Radius is width / 1.97, slightly over half the width, e.g. 100 for a 197-pixel-wide
        // view, so the oval reaches just past the edges.
        float radiusDiv = 1.97f;
        float radius = (getWidth() / radiusDiv);
        oval.set((getWidth() / 2) - radius,
                (getHeight() / 2) - radius,
                (getWidth() / 2) + radius,
                (getHeight() / 2) + radius);
        // Starting 30 degrees clockwise from three o'clock and sweeping 120 degrees covers the
        // bottom; with useCenter false and a filled style, the region between arc and chord is
        // painted.
        canvas.drawArc(oval, 30, 120, false, mArcPaint);

        // Without text only the arc is drawn.
        if (text != null) {
            canvas.drawText(text, xPos, yPos, mTextPaint);

        }
    }

    /**
     * Like the other setters, this only stores the value; it does not rebuild the paint,
     * reposition the label or request a redraw.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setCustomFont(String customFont) {
        this.customFont = customFont;
    }

    public void setLabelLocation(int labelLocation) {
        this.labelLocation = labelLocation;
    }

    public void setyOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setxOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

}
