package wizz.taxi.wizzcustomer.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

/**
 * The car markers of the map, and the position of the driver being tracked. There is one car
 * drawable per 45 degrees of heading, named car_0, car_45 ... car_315.
 */
public class DriverCarUtils {

    private static final int HEADING_STEP = 45;

    private static volatile LatLng driverLatLng;

    /**
     * The last known position of the tracked driver, or null before any has been received.
     */
    public static LatLng getDriverLatLng() {
        return driverLatLng;
    }

    public static void setDriverLatLng(LatLng latLng) {
        driverLatLng = latLng;
    }

    /**
     * The name of the car drawable nearest to the heading in degrees, e.g. 100 gives "car_90" and
     * 350 or -10 give "car_0".
     */
    public static String getDrawableString(float heading) {
        int degrees = Math.round(heading / HEADING_STEP) * HEADING_STEP;
        degrees = ((degrees % 360) + 360) % 360;
        return "car_" + degrees;
    }

    /**
     * The named drawable as a bitmap, for a map marker.
     */
    public static Bitmap getDrawable(Activity activity, String name) {
        int resId = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        Drawable drawable = ContextCompat.getDrawable(activity, resId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The car of the nearby-drivers markers in HTTP tracking, which carry no heading: the car
     * facing north.
     */
    public static Bitmap getDrawableHTTP(Activity activity) {
        return getDrawable(activity, getDrawableString(0));
    }
}
