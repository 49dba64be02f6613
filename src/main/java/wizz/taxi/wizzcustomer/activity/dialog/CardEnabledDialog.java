/*
 * Shows a one-button notice in the shared common layout saying that app card payments work again
 * and that CARD should be chosen. Only the right button is shown; it reads OK and just dismisses
 * the dialog.
 */
package wizz.taxi.wizzcustomer.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;

public class CardEnabledDialog extends Dialog {

    public CardEnabledDialog(Context context) {
        super(context);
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
        txtHeaderDialog.setText("Card Enabled");
        tvDetailsDialog.setText("App card payments are now re-enabled, please select CARD as the payment method");
        // Hiding the left button leaves a single action in this shared two-button layout.
        tvLeft.setVisibility(View.GONE);
        tvRight.setText(getContext().getResources().getString(R.string.ok));
        tvRight.setOnClickListener(v -> dismiss());
    }

}
