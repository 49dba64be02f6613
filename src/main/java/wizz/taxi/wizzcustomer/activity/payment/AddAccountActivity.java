/*
 * Hosts the add-account screen: it inflates activity_add_account before super.onCreate, builds an
 * AddAccountHelper with this activity and sets the toolbar title.
 */
package wizz.taxi.wizzcustomer.activity.payment;

import android.os.Bundle;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.ToolbarActivity;
import wizz.taxi.wizzcustomer.activity.helper.AddAccountHelper;

public class AddAccountActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_account);
        super.onCreate(savedInstanceState);
        initHelpers();
    }

    private void initHelpers() {
        new AddAccountHelper(this);
    }

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.addAnAccount);
    }

    /**
     * Ends the activity, reversing a shared-element transition if one was used, or else finishing
     * normally.
     */
    public void onNavigationToBack() {
        supportFinishAfterTransition();
    }
}
