/*
 * Shows a receipt screen and lets the user share a receipt bitmap as an image through the system
 * share chooser. The receipt helper is built against this activity and calls back into
 * onReceiptShareClick and onNavigationToBack. A share first checks write-storage permission. If
 * the permission is already granted, the bitmap is stored and shared at once. Otherwise a
 * permission prompt is raised and the bitmap is kept in a field, so onRequestPermissionsResult can
 * share it when the grant comes back.
 */
package wizz.taxi.wizzcustomer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.helper.ReceiptHelper;

public class ReceiptActivity extends ToolbarActivity {

    /**
     * Request code that ties the storage prompt to its result; onRequestPermissionsResult acts
     * only on this value.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;

    /**
     * Last bitmap passed to onReceiptShareClick, held so the share can resume after the permission
     * prompt returns.
     */
    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because ToolbarActivity.onCreate looks up
        // the toolbar view and throws if it is not there yet.
        setContentView(R.layout.activity_receipt);
        super.onCreate(savedInstanceState);
        initHelpers();
    }

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.header_receipt);
    }

    private void initHelpers() {
        // Built for its work with this activity; no reference to the helper is kept here.
        new ReceiptHelper(this);
    }

    public void onNavigationToBack() {
        // Closes the screen, running any shared-element exit transition first.
        supportFinishAfterTransition();
    }

    public void onReceiptShareClick(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Shares right away only when the permission is already held; otherwise the share waits
        // for onRequestPermissionsResult.
        if (checkAndRequestPermissions(ReceiptActivity.this)) {
            openShareIntent(bitmap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openShareIntent(Bitmap bitmap) {
        // This saves the bitmap into the shared image store, which is why write-storage permission
        // is needed first. The returned string is a content URI that other apps can read through
        // EXTRA_STREAM. It is null when the image could not be stored (a full or failing store, or
        // no bitmap, as after the screen was recreated while the permission prompt was up).
        String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
        if (bitmapPath == null) {
            Toast.makeText(this, "Could not save the receipt image", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri bitmapUri = Uri.parse(bitmapPath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
        startActivity(Intent.createChooser(intent, "Share image using"));
    }


    /**
     * Returns true only when write-storage permission is already granted. When it is not, it
     * raises the system prompt under MY_PERMISSIONS_REQUEST_STORAGE and returns false, so the
     * caller must not share yet. The user's answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions(final Activity context) {
        int WExtstorePermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (WExtstorePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_STORAGE);
                    return false;
                }
            }

            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_STORAGE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionList, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                // Only the first result is read, since one permission was requested; an empty
                // array, as when the prompt is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the stored bitmap, because the result arrives in a separate callback
                    // from the original click.
                    this.openShareIntent(bitmap);
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
