/*
 * Progress dialog for the phone activation-code request, supplying its waiting text, failure text
 * and retry action. A retry resends the request for the application's current customer, handing
 * the server call a new dialog of this type that carries the same completion callback, built
 * through the private constructor. The public single-argument constructor takes no callback, so
 * setOnCompleted attaches one afterwards.
 */
package wizz.taxi.wizzcustomer.progressdialog;

import android.app.Activity;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.api.calls.ServerCallActivationCode;
import wizz.taxi.wizzcustomer.application.MyApplication;

public class ActivationCodeProgressDialog extends ProgressDialog {

    public ActivationCodeProgressDialog(Activity activity) {
        super(activity);
    }

    private ActivationCodeProgressDialog(Activity activity, OnServerCallCompleted onCompleted) {
        super(activity, onCompleted);
    }

    @Override
    public String getProgressMessage() {
        return getActivity().getString(R.string.blocking_socket_activation_code);
    }

    @Override
    public void onRetry() {
        new ServerCallActivationCode()
                .sendActivationCodeRequest(getActivity(), new ActivationCodeProgressDialog(getActivity(), getOnServerCallCompleted()),
                        MyApplication.getInstance().getCustomer(), getOnServerCallCompleted());
    }

    public void setOnCompleted(OnServerCallCompleted onCompleted) {
        setOnServerCallCompleted(onCompleted);
    }

    @Override
    public String getFailureMessage() {
        return "We could not verify your phone number, please try again";
    }

}
