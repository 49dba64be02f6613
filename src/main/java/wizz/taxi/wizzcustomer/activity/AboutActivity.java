/*
 * Shows the about screen. It sets its layout, gives the activity to an AboutHelper, and takes its
 * toolbar title from a string resource. Going back finishes it after any shared transition.
 */
package wizz.taxi.wizzcustomer.activity;

import android.os.Bundle;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.helper.AboutHelper;

public class AboutActivity extends ToolbarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before the superclass onCreate runs, so it is already in place during
        // that call.
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);

        initHelpers();
    }

    private void initHelpers() {
        // The helper is not kept in a field; only the work its constructor does on this activity
        // is used.
        new AboutHelper(this);
    }



    public void onNavigationToBack() {
        supportFinishAfterTransition();
    }

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.menu_about);
    }
}
