package wizz.taxi.wizzcustomer.progressdialog;

import android.app.Activity;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.view.dialog.TaxiDialog;
import wizz.taxi.wizzcustomer.view.dialog.progressdialog.TaxiProgressDialog;

/**
 * Blocking progress shown while a server call runs. It is shown as soon as it is constructed, and
 * the server call ends it with onSuccess or onFailure, on the UI thread. onFailure offers a retry,
 * which runs onRetry.
 */
public abstract class ProgressDialog {

    public interface OnServerCallCompleted {
        void onSuccess();

        void onFailure();
    }

    private final Activity activity;
    private OnServerCallCompleted onServerCallCompleted;
    private final TaxiProgressDialog progressDialog;
    private TaxiDialog failureDialog;

    protected ProgressDialog(Activity activity) {
        this(activity, null);
    }

    /**
     * Runs before the subclass's fields are set, so getProgressMessage must only use the
     * activity.
     */
    protected ProgressDialog(Activity activity, OnServerCallCompleted onServerCallCompleted) {
        this.activity = activity;
        this.onServerCallCompleted = onServerCallCompleted;
        progressDialog = new TaxiProgressDialog(activity);
        progressDialog.setTitle(getProgressMessage());
        progressDialog.show();
    }

    abstract String getProgressMessage();

    /**
     * Called when the user taps retry on the failure dialog.
     */
    abstract void onRetry();

    abstract String getFailureMessage();

    protected Activity getActivity() {
        return activity;
    }

    protected OnServerCallCompleted getOnServerCallCompleted() {
        return onServerCallCompleted;
    }

    protected void setOnServerCallCompleted(OnServerCallCompleted onServerCallCompleted) {
        this.onServerCallCompleted = onServerCallCompleted;
    }

    /**
     * Closes the progress (and any failure dialog) and reports success. Safe to call more than
     * once and without a listener.
     */
    public void onSuccess() {
        dismiss();
        if (onServerCallCompleted != null) {
            onServerCallCompleted.onSuccess();
        }
    }

    /**
     * Closes the progress, shows the failure message with a retry button, and reports failure.
     * A failure dialog that is still open is not shown a second time.
     */
    public void onFailure() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (failureDialog == null || !failureDialog.isShowing()) {
            showFailureDialog();
        }
        if (onServerCallCompleted != null) {
            onServerCallCompleted.onFailure();
        }
    }

    private void showFailureDialog() {
        failureDialog = new TaxiDialog(activity);
        failureDialog.setMessage(getFailureMessage());
        final TaxiDialog dialog = failureDialog;
        // The failure dialog is closed before the retry builds its own progress.
        failureDialog.addButton(R.string.try_again, view -> {
            dialog.dismiss();
            onRetry();
        });
        failureDialog.show();
    }

    private void dismiss() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (failureDialog != null && failureDialog.isShowing()) {
            failureDialog.dismiss();
        }
    }
}
