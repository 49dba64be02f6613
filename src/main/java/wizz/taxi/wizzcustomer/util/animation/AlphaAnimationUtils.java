package wizz.taxi.wizzcustomer.util.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.view.loadingbutton.interfaces.OnAnimationEndListener;

/**
 * Class AlphaAnimationUtils is responsible for animating different views of activity by fading them in and fading them out.
 */

public class AlphaAnimationUtils {

    /**
     * This method is responsible for the visualization of a view for user from alpha 0.0 to alpha 1.0.
     *
     * @param view View to fade in.
     */
    public static void fadeIn(View view) {
        fadeIn(view, null);
    }

    /**
     * This method is responsible for the visualization of a view for user from alpha 0.0 to alpha 1.0 with listener for animation completion.
     *
     * @param view View to fade in.
     * @param onAnimationEndListener listener notified when the animation ends, may be null.
     */
    public static void fadeIn(final View view, final OnAnimationEndListener onAnimationEndListener) {
        // The shared fade_duration resource is read in milliseconds, so fades in and out always
        // last the same time.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(view.getContext().getResources().getInteger(R.integer.fade_duration));
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility becomes VISIBLE only once the fade finishes; the optional listener
                // runs after that, so it sees the final state.
                view.setVisibility(View.VISIBLE);
                if (onAnimationEndListener != null) {
                    onAnimationEndListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(alphaAnimation);
    }

    /**
     * Fades a view from alpha 1.0 to 0.0 and leaves it GONE.
     */
    public static void fadeOut(View view) {
        fadeOut(view, null);
    }

    public static void fadeOut(final View view, final OnAnimationEndListener onAnimationEndListener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(view.getContext().getResources().getInteger(R.integer.fade_duration));
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is applied after the fade, so the view keeps its layout space while fading
                // and gives it up only at the end; the listener runs after that.
                view.setVisibility(View.GONE);
                if (onAnimationEndListener != null) {
                    onAnimationEndListener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(alphaAnimation);
    }

}
