/*
 * Shows a one-button dialog in the shared common layout, with a fixed header and the error text
 * passed in. The left button is hidden, and the right one only dismisses the dialog.
 */
package wizz.taxi.wizzcustomer.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;

public class AccountNotAddedDialog extends Dialog {

    private final String errorMessage;
    /**
     * Used only to read the dismiss label from resources.
     */
    private Activity activity;

    public AccountNotAddedDialog(Context context, Activity activity, String err) {
        super(context);
        this.activity = activity;
        this.errorMessage = err;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_common_layout);
        TextView txtHeaderDialog = findViewById(R.id.txtHeaderDialog);
        TextView tvDetailsDialog =findViewById(R.id.tvDetailsDialog);
        TextView tvLeft = findViewById(R.id.tvLeft);
        TextView tvRight = findViewById(R.id.tvRight);
        txtHeaderDialog.setText("Account could not be added");
        tvDetailsDialog.setText(errorMessage);
        // The label comes from the passed activity, so that activity must be non-null when the
        // dialog is created.
        tvRight.setText(activity.getResources().getString(R.string.dismiss));
        tvLeft.setVisibility(View.GONE);
        tvRight.setOnClickListener(v -> dismiss());
    }
}
