/*
 * Shows a blocking progress while a verification code is checked. It passes no listener, so
 * success and failure only close the progress or show the failure dialog.
 */
package wizz.taxi.wizzcustomer.progressdialog;

import android.app.Activity;

import wizz.taxi.wizzcustomer.R;

public class VerifyingCodeProgressDialog extends ProgressDialog {

    public VerifyingCodeProgressDialog(Activity activity) {
        super(activity);
    }

    @Override
    String getProgressMessage() {
        return getActivity().getString(R.string.blocking_socket_verifying_code);
    }

    /**
     * Retry is a no-op here; the user enters the code again.
     */
    @Override
    void onRetry() {

    }

    @Override
    String getFailureMessage() {
        // This message is shown in the failure dialog with its try-again button, and that button
        // here only closes the dialog.
        return "We could not verify your code, please try again";
    }

}
