/*
 * Shows a one-button notice in the shared common layout saying that app card payments are off and
 * that paying in the car is the option. Only the right button is shown; it reads OK and dismisses
 * the dialog, with no other effect.
 */
package wizz.taxi.wizzcustomer.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;

public class CardDisabledDialog extends Dialog {

    public CardDisabledDialog(Context context) {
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
        txtHeaderDialog.setText("Card Disabled");
        tvDetailsDialog.setText("Due to a temporary problem, app card payments are disabled. Select PAY IN CAR to pay by card at the end of your journey");
        // Hiding the left button leaves a single action, since this layout is also used by
        // two-button dialogs.
        tvLeft.setVisibility(View.GONE);
        tvRight.setText(getContext().getResources().getString(R.string.ok));
        tvRight.setOnClickListener(v -> dismiss());
    }

}
