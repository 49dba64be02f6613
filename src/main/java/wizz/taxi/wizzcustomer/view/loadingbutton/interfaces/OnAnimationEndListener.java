package wizz.taxi.wizzcustomer.view.loadingbutton.interfaces;

/**
 * Called once an animation has finished.
 */
public interface OnAnimationEndListener {

    void onAnimationEnd();
}
