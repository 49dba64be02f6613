/*
 * Base for helpers that work on one Activity fixed at construction: view lookups go to that
 * activity's window, and dispose does nothing unless a subclass overrides it.
 */
package wizz.taxi.wizzcustomer.flowview;

import android.app.Activity;
import android.view.View;

import wizz.taxi.wizzcustomer.flowview.interfaces.IDisposableObject;

public abstract class ActivityHelper implements IDisposableObject {

    private final Activity activity;

    protected ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected <T extends View> T findViewById(int resId) {
        return getActivity().findViewById(resId);
    }

    @Override
    public void dispose() {
    }
}
