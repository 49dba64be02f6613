/*
 * Progress dialog for address lookups with fixed waiting and failure texts; its retry hook
 * performs no work, so a retry sends no request.
 */
package wizz.taxi.wizzcustomer.progressdialog;

import android.app.Activity;

public class PlaceIDProgressDialog extends ProgressDialog {

    public PlaceIDProgressDialog(Activity activity) {
        super(activity);
    }

    public PlaceIDProgressDialog(Activity activity, OnServerCallCompleted onCompleted) {
        super(activity, onCompleted);
    }

    @Override
    String getProgressMessage() {
        return "Please wait...";
    }

    @Override
    void onRetry() {

    }

    @Override
    String getFailureMessage() {
        return "Failed to load address, please try again";
    }
    
}
