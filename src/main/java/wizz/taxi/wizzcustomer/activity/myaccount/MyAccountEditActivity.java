/*
 * Hosts the screen that edits an existing account profile or adds a new one. The
 * MyAccountEditHelper created in onCreate does the screen's work, and this activity passes every
 * activity result on to it. The toolbar shows the edit title when the intent carries "userProfile"
 * and the add title when it does not.
 */
package wizz.taxi.wizzcustomer.activity.myaccount;

import android.content.Intent;
import android.os.Bundle;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.ToolbarActivity;
import wizz.taxi.wizzcustomer.activity.helper.MyAccountEditHelper;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;

public class MyAccountEditActivity extends ToolbarActivity {

    private MyAccountEditHelper myAccountHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_account_edit);
        super.onCreate(savedInstanceState);
        // The helper is built before the title is set and before any result can arrive, so
        // onActivityResult normally finds it present.
        initHelpers();
        if (getIntent().hasExtra("userProfile"))
            updateToolbar(getResources().getString(R.string.account_header_edit));
        else
            updateToolbar(getResources().getString(R.string.account_header_add));
    }

    private void initHelpers() {
        StatusBarUtil.setStatusBar(this, false);
        myAccountHelper = new MyAccountEditHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    public void onNavigationToBack() {
        supportFinishAfterTransition();
    }

    public void onClickCorporate() {

    }

    public void onClickPersonal() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that arrives while no helper exists is dropped after the base class has handled
        // it.
        if (myAccountHelper != null) {
            myAccountHelper.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public String getToolbarTitle() {
        return null;
    }
}
