/*
 * Hosts a screen that hands permission work to a PermissionHelper created in onCreate. Activity
 * results go to the helper's onActivityResult, and permission-request results carrying the
 * location request code go to its onPermissionResult.
 */
package wizz.taxi.wizzcustomer.activity.permision;

import android.content.Intent;
import android.os.Bundle;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.ToolbarActivity;
import wizz.taxi.wizzcustomer.activity.helper.PermissionHelper;

public class PermissionActivity extends ToolbarActivity
{
// ------------------------------ FIELDS ------------------------------

    private PermissionHelper permissionHelper;

// -------------------------- OTHER METHODS --------------------------

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult();
    }

    /**
     * Left empty, so the back key does nothing and the screen cannot be left that way.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_permission);
        super.onCreate(savedInstanceState);
        initHelpers();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        // Results for any other request code are dropped, and super is not called.
        if (requestCode == PermissionHelper.LOCATION_PERMISSION) permissionHelper.onPermissionResult(grantResults);
    }

    @Override
    public String getToolbarTitle()
    {
        return "";
    }

    private void initHelpers()
    {
        permissionHelper = new PermissionHelper(this);
    }
}
