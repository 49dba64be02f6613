package wizz.taxi.wizzcustomer.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.UUID;

public class SystemUtils {

    /**
     * Hides the keyboard shown for the activity's window.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    /**
     * Hides the keyboard shown for the window that holds view, e.g. a dialog's field.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard for the focused field. When a dialog over the activity has the focus, the
     * activity's own focused view can't take input, so the keyboard is forced on instead.
     */
    public static void showKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null && activity.hasWindowFocus()) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void showKeyboardAndFocusView(Activity activity, EditText editText) {
        if (activity == null || editText == null) return;
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Runs the task on the activity's UI thread. Nothing runs when the activity is null or
     * finishing, since the tasks touch its views and dialogs.
     */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(runnable);
    }

    /**
     * Rounded to the nearest pixel, e.g. 30dp is 90px at 3x density.
     */
    public static int convertDpToPixels(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * An id derived from the device's build properties, so it is the same on every call and
     * after a reinstall, and needs no permission. Devices of the same model and build share it.
     */
    public static String getUniquePsuedoID() {
        String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        String software = Build.FINGERPRINT + Build.ID + Build.TIME;
        return new UUID(hardware.hashCode(), software.hashCode()).toString();
    }
}
