/*
 * A result dialog after an add-account attempt, with two modes chosen by isSuccess. On success it
 * shows a green background and a single "Okay" button, which finishes the host activity and closes
 * the dialog. On failure it shows a red background with Cancel and Retry; Retry runs the optional
 * callback. Every button tap ends by hiding the caller's overlay and dismissing the dialog. The
 * class and its callback interface are package-private, so only code in this package can create
 * it.
 */
package wizz.taxi.wizzcustomer.activity.payment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;

class AddAccountAPIResponseDialogClass extends Dialog implements View.OnClickListener {

    /**
     * Kept as an Activity, not just the dialog's context, so the success button can finish the
     * host screen.
     */
    private final Activity context;
    private final ImageView blureView;
    private final boolean isSuccess;
    /**
     * May be null; onClick checks it before the call.
     */
    private final AddAccountAPIResponseDialogClass.onClickRetryInterface onClickRetry;

    public AddAccountAPIResponseDialogClass(Activity activity, ImageView blureView, boolean isSuccess, onClickRetryInterface onClickRetry) {
        super(activity);
        this.context = activity;
        this.blureView = blureView;
        this.isSuccess = isSuccess;
        this.onClickRetry = onClickRetry;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // The overlay is made visible here and hidden only in onClick.
        blureView.setVisibility(View.VISIBLE);
        setContentView(R.layout.dialog_add_account_response);
        intView();
    }

    private void intView() {
        TextView txtAuthHeader = (TextView) findViewById(R.id.txtAuthHeader);
        TextView tvAuthDetail = (TextView) findViewById(R.id.tvAuthDetail);
        TextView tvRetryAuth = (TextView) findViewById(R.id.tvRetryAuth);
        TextView tvCancelAuth = (TextView) findViewById(R.id.tvCancelAuth);
        LinearLayout llDialogAddAccountResponse = (LinearLayout) findViewById(R.id.llDialogAddAccountResponse);
        tvRetryAuth.setOnClickListener(this);
        tvCancelAuth.setOnClickListener(this);
        // Success mode hides Retry, so tvCancelAuth is the only button and acts as the confirm
        // action.
        if (isSuccess) {
            llDialogAddAccountResponse.setBackground(getContext().getResources().getDrawable(R.drawable.graphic_popup_one_green));
            tvRetryAuth.setVisibility(View.GONE);
            tvCancelAuth.setText("Okay");
            txtAuthHeader.setText(getContext().getString(R.string.success));
            tvAuthDetail.setText(getContext().getString(R.string.detailSuccessAuth));
        } else {
            llDialogAddAccountResponse.setBackground(getContext().getResources().getDrawable(R.drawable.graphic_popup_two_red));
            tvRetryAuth.setVisibility(View.VISIBLE);
            tvCancelAuth.setText(getContext().getString(R.string.cancel));
            txtAuthHeader.setText(getContext().getString(R.string.authFailed));
            // Html.fromHtml turns the b tags into bold spans on the TextView.
            tvAuthDetail.setText(Html.fromHtml("The <b>Account ID</b> or <b>Password</b> did not\n match those saved on the server."));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancelAuth:
                // Only in success mode does Cancel finish the host activity; after a failure it
                // just closes the dialog.
                if (isSuccess) {
                    context.finish();
                }
                dismiss();
                break;
            // Retry also falls through to the dismiss below, so the dialog is gone after the
            // callback runs. The result of a new attempt needs its own dialog.
            case R.id.tvRetryAuth:
                if (onClickRetry != null)
                    onClickRetry.onClickRetry();
                break;
        }
        blureView.setVisibility(View.GONE);
        dismiss();
    }

    /**
     * Package-private, with one no-argument method that Retry calls.
     */
    interface onClickRetryInterface {
        void onClickRetry();
    }
}
