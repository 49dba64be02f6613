/*
 * Progress dialog for customer registration, supplying its texts and a retry that resends the
 * registration for the application's current customer with the same completion callback.
 */
package wizz.taxi.wizzcustomer.progressdialog;

import android.app.Activity;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.api.calls.ServerCallRegistration;
import wizz.taxi.wizzcustomer.application.MyApplication;

public class RegistrationProgressDialog extends ProgressDialog {

    public RegistrationProgressDialog(Activity activity, OnServerCallCompleted onServerCallCompleted) {
        super(activity, onServerCallCompleted);
    }

    @Override
    String getProgressMessage() {
        // The app name fills the format argument of the registration message resource.
        return getActivity().getString(R.string.blocking_socket_register, getActivity().getString(R.string.app_name));
    }

    @Override
    void onRetry() {
        new ServerCallRegistration().sendRegistration(getActivity(), MyApplication.getInstance().getCustomer(),
                getOnServerCallCompleted());
    }

    @Override
    String getFailureMessage() {
        return "We could not register you, please try again.";
    }

}
