/*
 * Shows a one-button payment error dialog in the shared common layout. The message starts with the
 * error text passed in and adds advice that depends on the app config. The single button reads try
 * again but only dismisses the dialog.
 */
package wizz.taxi.wizzcustomer.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;

public class PaymentFailed extends Dialog {

    private String error;

    public PaymentFailed(Context context, String error) {
        super(context);
        this.error = error;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_common_layout);
        TextView txtHeaderDialog = findViewById(R.id.txtHeaderDialog);
        TextView tvDetailsDialog = findViewById(R.id.tvDetailsDialog);
        TextView tvLeft = findViewById(R.id.tvLeft);
        TextView tvRight = findViewById(R.id.tvRight);

        String message = error + " - Please ensure your card details are correct";

        // The config is read when the dialog is created, so it must already be loaded. For an
        // error of "Card declined" with pay-in-car enabled, the text becomes "Card declined -
        // Please ensure details are correct or select PAY IN CAR ..."; otherwise it stays "Card
        // declined - Please ensure your card details are correct".
        if (AppConfigInstance.getInstance().getAppConfig().getPayment().isPayInCarEnabled()) {
            message = error + " - Please ensure details are correct or select PAY IN CAR to pay driver with your card at the end of the journey";
        }

        txtHeaderDialog.setText("Payment Error");
        tvDetailsDialog.setText(message);
        tvLeft.setVisibility(View.GONE);
        tvRight.setText(getContext().getResources().getString(R.string.try_again));
        tvRight.setOnClickListener(v -> dismiss());
    }

}
