/*
 * Shows the final registration screen with a privacy-policy link and a continue button. Continuing
 * records the completed step, opens PermissionActivity for fine location and closes this screen;
 * back presses are ignored.
 */
package wizz.taxi.wizzcustomer.activity.registration;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.permision.PermissionActivity;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;

public class RegistrationCompleteActivity extends RegistrationActivity
{
// -------------------------- OTHER METHODS --------------------------

    @Override
    public void onBackPressed()
    {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_registration_complete);
        super.onCreate(savedInstanceState);
        // The layout set above must already be in place, or these findViewById calls would return
        // null.
        findViewById(R.id.tv_registration_privacy_policy).setOnClickListener((v) -> onPrivacyClicked());
        findViewById(R.id.tv_registration_complete).setOnClickListener((v) -> onContinueClicked());
    }

    @Override
    public String getToolbarTitle()
    {
        return "";
    }

    private boolean isLocationPermissionGranted(final Activity activity)
    {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void onContinueClicked()
    {
        // The step is saved before leaving, so the completed state is stored even though this
        // screen finishes right after.
        setRegistrationStep(Customer.RegistrationStep.REG_COMPLETE);
        Intent intent = new Intent(this, PermissionActivity.class);
        // The extras name this class as the caller and the fine-location permission to handle.
        intent.putExtra("activityName", getClass().getName());
        intent.putExtra("permission", Manifest.permission.ACCESS_FINE_LOCATION);
        startActivity(intent);
        // Finishes this screen once any shared-element transition ends, so it does not stay behind
        // the permission screen.
        supportFinishAfterTransition();
    }

    private void onPrivacyClicked()
    {
        String url = getResources().getString(R.string.privacyURl);
        // Opens the privacy URL from string resources in whatever app handles ACTION_VIEW for it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
