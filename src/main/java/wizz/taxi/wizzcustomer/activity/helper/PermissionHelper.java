/*
 * Runs a screen that asks for the permission named in the launching intent's "permission" extra,
 * with location and camera handled. Setup reads the extra and, for location, picks between the
 * enable layout and the go-to-settings layout. The enable button's label acts as its state: the
 * settings label opens the app's system settings, any other label requests the permission, or
 * returns to the map when it is already granted. The host activity must pass permission results to
 * onPermissionResult and the return from settings to onActivityResult; each path, like the close
 * button, ends by starting MapsActivity and finishing this screen.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;

public class PermissionHelper extends ActivityHelper {
    /**
     * The launching intent must carry this extra: setup and every handler call equalsIgnoreCase on
     * it.
     */
    private String permissionAsked;
    private TextView txt_permission_title;
    private TextView txt_permission_description;
    private ImageView img_permission_image;
    private TextView txt_permission_enable;
    private ImageView img_permission_logo;
    /**
     * Request code used by both request methods; the host activity gets it back in its permission
     * result callback.
     */
    public static final int LOCATION_PERMISSION = 624;
    private String activityName;

    public PermissionHelper(Activity activity) {
        super(activity);

        setUpPermissionView();
        setUpFields();
    }

    private void setUpFields() {
        this.txt_permission_enable.setOnClickListener(enablePermission());
    }

    /**
     * A permission other than location or camera matches neither branch, so the button does
     * nothing.
     */
    private View.OnClickListener enablePermission() {
        return (v) -> {
            //Check which permission we asked
            if (permissionAsked.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {

                //If Button text changed to go to settings
                if (txt_permission_enable.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.goToSetting))) {
                    openPermissionSettings();
                } else {
                    if (!isLocationPermissionGranted(getActivity())) {
                        requestLocationPermission(getActivity());
                    } else {
                        openActivity();
                    }
                }
            } else if (permissionAsked.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                //If Button text changed to go to settings
                if (txt_permission_enable.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.goToSetting))) {
                    openPermissionSettings();
                } else {
                    if (!isCameraPermissionGranted(getActivity())) {
                        requestCameraPermission(getActivity());
                    } else {
                        openActivity();
                    }
                }
            }
        };
    }

    /**
     * The host activity gets the result under code 1001 and is expected to call onActivityResult
     * to check the permission again.
     */
    private void openPermissionSettings() {
        Intent myAppSettings = new Intent();
        myAppSettings.setAction(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.setData(
                Uri.fromParts("package", getActivity().getPackageName(), null));
        getActivity().startActivityForResult(myAppSettings,1001);
    }
    /**
     * Returns whether the app holds fine location; the camera check below does the same for
     * CAMERA.
     */
    private boolean isLocationPermissionGranted(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return true ;
        }
        return false ;
    }

    private boolean isCameraPermissionGranted(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true ;
        }
        return false ;
    }

    private void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION);
    }

    private void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, LOCATION_PERMISSION);
    }

    /**
     * Only one permission is requested at a time, so grantResults[0] is its answer; an empty
     * array, as when the request is cancelled, counts as not granted.
     */
    public void onPermissionResult(int[] grantResults) {

        if(permissionAsked.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)){

            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

            // A denial with no rationale to show means the system will not ask again, so the
            // screen switches to the settings layout; a denial with rationale keeps the enable
            // button for another try.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //** PERMISSION GRANTED **//
                openActivity();
            } else {
                //** PERMISSION NOT GRANTED **//
                if(!showRationale) {
                    showLocationSettingsUI();
                }
            }
        }else if(permissionAsked.equalsIgnoreCase(Manifest.permission.CAMERA)){

            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
            // A camera denial leaves the screen as it is, with no switch to the settings layout.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //** PERMISSION GRANTED **//
                openActivity();
            }
        }
    }

    private void setUpPermissionView() {
        this.txt_permission_title = (TextView) findViewById(R.id.txt_permission_title);
        this.txt_permission_description = (TextView) findViewById(R.id.txt_permission_description);
        this.img_permission_image = (ImageView) findViewById(R.id.img_permission_image);
        this.txt_permission_enable = (TextView) findViewById(R.id.txt_permission_enable);
        this.img_permission_logo = (ImageView) findViewById(R.id.img_permission_logo);

        ImageView ivPermissionClose  = (ImageView) findViewById(R.id.ivPermissionClose);
        ivPermissionClose.setOnClickListener(getImgCloseClickListener());

        //Get the permission and activity name from intent
        permissionAsked = getActivity().getIntent().getStringExtra("permission");
        activityName = getActivity().getIntent().getStringExtra("activityName");

        // No rationale means a first request (or a permanent denial), so the enable layout is
        // shown; a rationale means an earlier denial and the settings layout. The camera case
        // keeps the layout as inflated.
        if(permissionAsked.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)){
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

            if(!showRationale){
                showLocationPermissionEnableUI();
            }else {
                showLocationSettingsUI();
            }
        }
    }

    /**
     * Closing leads to the map in the same way as a grant, whether or not the permission is held.
     */
    private View.OnClickListener getImgCloseClickListener() {
        return (v) -> {
            openActivity();
        };
    }

    private void showLocationPermissionEnableUI() {
        txt_permission_title.setText(getActivity().getResources().getString(R.string.allowLocation));
        txt_permission_description.setText(getActivity().getResources().getString(R.string.location_permission_detail));
        img_permission_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.graphic_locationexample));
        txt_permission_enable.setText(getActivity().getResources().getString(R.string.enable));
        img_permission_logo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.graphic_locationheader));
    }

    private void showLocationSettingsUI() {
        txt_permission_title.setText(getActivity().getResources().getString(R.string.allowLocation));
        txt_permission_description.setText(getActivity().getResources().getString(R.string.location_permission_from_settings_detail));
        img_permission_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.graphic_locationsettingexample_android));
        txt_permission_enable.setText(getActivity().getResources().getString(R.string.goToSetting));
        img_permission_logo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.graphic_locationheader));
    }

    /**
     * Runs on return from system settings; if the permission is still missing the screen stays as
     * it was.
     */
    public void onActivityResult() {
        if(permissionAsked.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
            int hasLocationPermission = getActivity().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
                openActivity();
            }
        }else if(permissionAsked.equalsIgnoreCase(Manifest.permission.CAMERA)) {
            int hasCameraPermission = getActivity().checkCallingOrSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                openActivity();
            }
        }
    }

    /**
     * Finishing right after the start keeps this screen off the back stack; the extra tells
     * MapsActivity it came from here.
     */
    private void openActivity() {
        Intent newIntent = new Intent(getActivity(), MapsActivity.class);
        newIntent.putExtra("isCloseTaped", true);
        getActivity().startActivity(newIntent);
        getActivity().finish();
    }

}
