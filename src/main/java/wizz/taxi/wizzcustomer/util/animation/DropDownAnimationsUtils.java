package wizz.taxi.wizzcustomer.util.animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Grows a view up from its bottom edge, or shrinks it back down into it.
 */
public class DropDownAnimationsUtils {

    /**
     * Shows the view growing upwards. It is VISIBLE from the start.
     */
    public static void dropUpExpand(Activity activity, final View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view down to its bottom edge and leaves it GONE.
     */
    public static void dropUpCollapse(Activity activity, final View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
