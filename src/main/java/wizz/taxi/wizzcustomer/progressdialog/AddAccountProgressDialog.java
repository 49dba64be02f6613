package wizz.taxi.wizzcustomer.progressdialog;

import android.app.Activity;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.api.calls.ServerCallAccountValidate;

public class AddAccountProgressDialog extends ProgressDialog {

    private final ServerCallAccountValidate.OnAccountCallCompleted onAccountCallCompleted;
    private final String customerPhone;
    private final String accountIdentifier;

    /**
     * The account listener is not an OnServerCallCompleted, so the caller reports to it directly
     * and this dialog only closes.
     */
    public AddAccountProgressDialog(Activity activity, ServerCallAccountValidate.OnAccountCallCompleted onAccountCallCompleted,
                                    String customerPhone, String accountIdentifier) {
        super(activity);
        this.onAccountCallCompleted = onAccountCallCompleted;
        this.customerPhone = customerPhone;
        this.accountIdentifier = accountIdentifier;
    }

    @Override
    String getProgressMessage() {
        return getActivity().getString(R.string.blocking_socket_add_account);
    }

    /**
     * Validates the same account again with the same listener.
     */
    @Override
    void onRetry() {
        new ServerCallAccountValidate().serverCallAccountValidate(getActivity(), customerPhone, accountIdentifier,
                onAccountCallCompleted);
    }

    @Override
    String getFailureMessage() {
        return "We could not add your account, please try again";
    }

}
