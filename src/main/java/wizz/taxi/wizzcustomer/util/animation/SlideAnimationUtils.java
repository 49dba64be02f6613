package wizz.taxi.wizzcustomer.util.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import wizz.taxi.wizzcustomer.R;

/**
 * Utilities to slide the View in the
 * corresponding direction
 */
public class SlideAnimationUtils {

    /**
     * Hide a view in the RightToLeft direction
     *
     * @param context
     * @param view
     */
    public static void hideRightToLeft(Context context, View view) {
        showSlideHorizontal(context, view, R.anim.hide_right_left, false);
    }

    /**
     * Hide a view in the LeftToRight direction
     *
     * @param context
     * @param view
     */
    public static void hideLeftToRight(Context context, View view) {
        showSlideHorizontal(context, view, R.anim.hide_left_right, false);
    }

    /**
     * Show a view in the RightToLeft direction
     *
     * @param context
     * @param view
     */
    public static void showRightToLeft(Context context, View view) {
        showSlideHorizontal(context, view, R.anim.show_right_left, true);
    }

    /**
     * Show a view in the LeftToRight direction
     *
     * @param context
     * @param view
     */
    public static void showLeftToRight(Context context, View view) {
        showSlideHorizontal(context, view, R.anim.show_left_right, true);
    }

    /**
     * Slide a view
     *
     * @param context
     * @param view
     * @param animId
     * @param show
     */
    private static void showSlideHorizontal(Context context, final View view, int animId, boolean show) {
        // Hiding means GONE here, so the view gives up its layout space once the slide ends.
        final int visibility = show ? View.VISIBLE : View.GONE;

        //If the view is already on the same state, do not animate it
        if (view.getVisibility() == visibility) {
            // A view already in the target state is left alone: no animation runs and no listener
            // is attached, so repeated calls do nothing.
            return;
        }

        Animation showAnim = AnimationUtils.loadAnimation(context, animId);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Set the view visibility to visible on start so the animation can be notice
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //Set te view visibility after the animation ends
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(showAnim);
    }

    /**
     * Shows the button with show_left_right and hides it with hide_right_left. Hiding uses
     * INVISIBLE rather than GONE, so the button keeps its layout space and surrounding views don't
     * shift.
     */
    public static void showBookNowButton(Context context, final View view, boolean show) {
        final int visibility = show ? View.VISIBLE : View.INVISIBLE;

        // Only an exact match skips the animation, so a GONE button asked to hide still slides and
        // ends INVISIBLE.
        if (view.getVisibility() == visibility) {
            return;
        }

        Animation showAnim = AnimationUtils.loadAnimation(context, show ? R.anim.show_left_right : R.anim.hide_right_left);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at start so that a hiding slide is drawn while it runs.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(showAnim);
    }

}
