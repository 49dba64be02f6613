/*
 * Shows the rider's profile screen, offers back navigation, and opens MyAccountEditActivity for
 * editing. The helper is rebuilt and its list refreshed on every resume, so returning from the
 * edit screen shows current data.
 */
package wizz.taxi.wizzcustomer.activity.myaccount;

import android.content.Intent;
import android.os.Bundle;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.ToolbarActivity;
import wizz.taxi.wizzcustomer.activity.helper.MyAccountHelper;

public class MyAccountActivity extends ToolbarActivity {

    private MyAccountHelper myAccountHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_account);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh helper on each resume rebinds the views and reloads the list, rather than
        // keeping one built once in onCreate.
        myAccountHelper = new MyAccountHelper(this);
        myAccountHelper.updateAdapter();
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.menu_my_profile);
    }

    public void onNavigationToBack() {
        supportFinishAfterTransition();
    }

    public void onNavigateToMyAccountEdit() {
        Intent edit_profile_intent = new Intent(this, MyAccountEditActivity.class);
        startActivity(edit_profile_intent);
    }
}
