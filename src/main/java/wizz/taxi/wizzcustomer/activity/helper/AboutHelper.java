/*
 * Fills the About screen: it sets the status bar style, wires the header back arrow, shows the
 * app's version name and loads the about text from the server. setUpAboutView must run before
 * setUpFields, because it is what assigns the back arrow view. The server text arrives through a
 * callback and is applied on the UI thread.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.AboutActivity;
import wizz.taxi.wizzcustomer.api.calls.ServerCallAboutUs;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;

public class AboutHelper extends ActivityHelper {

    private ImageView ivHeaderBack;

    private TextView tvAboutDetails;
    private TextView tvAboutVersionCode;

    public AboutHelper(Activity activity) {
        super(activity);
        StatusBarUtil.setStatusBar(getActivity(), false);
        setUpAboutView();
        setUpFields();
        getVersionCode(activity);
    }

    private void setUpFields() {
        ivHeaderBack.setOnClickListener(getOnBackClickListener());
    }

    /**
     * Shows versionName, the human-readable version string, not the integer version code.
     */
    private void getVersionCode(Activity activity) {
        PackageManager manager = activity.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(activity.getPackageName(), 0);
            String version = info.versionName;
            tvAboutVersionCode.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener getOnBackClickListener() {
        return view -> {
            if (getActivity() instanceof AboutActivity) {
                ((AboutActivity) getActivity()).onNavigationToBack();
            }
        };
    }

    private void setUpAboutView() {

        ivHeaderBack = findViewById(R.id.ivHeaderBack);

        tvAboutDetails = findViewById(R.id.tvAboutDetails);
        tvAboutVersionCode = findViewById(R.id.tvAboutVersionCode);
        // Lets the details TextView scroll its own contents when the server text is longer than
        // the view.
        tvAboutDetails.setMovementMethod(new ScrollingMovementMethod());

        new ServerCallAboutUs().getAboutUs(new ServerCallAboutUs.OnAboutUsResult() {
            @Override
            public void onComplete(String result) {
                // The callback's thread is not fixed here, so the text is posted through
                // runOnUiThread to be set on the main thread.
                getActivity().runOnUiThread(() -> tvAboutDetails.setText(result));
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
