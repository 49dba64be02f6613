/*
 * Shows a one-button notice in the shared common layout. It says an update to card payment
 * security is done and that cards will be asked for again when booking. The left button is hidden,
 * and the right one reads OK and only dismisses the dialog.
 */
package wizz.taxi.wizzcustomer.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;

public class ThreeDSUpgraded extends Dialog {

    public ThreeDSUpgraded(Context context) {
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
        txtHeaderDialog.setText("App update completed");
        tvDetailsDialog.setText("We have completed an update, to further secure card payments." +
                " You will be re-asked to add cards at the time of booking. Sorry for the inconvenience");
        tvLeft.setVisibility(View.GONE);
        tvRight.setText(getContext().getResources().getString(R.string.ok));
        // The button has no effect beyond closing the dialog; nothing about saved cards is changed
        // here.
        tvRight.setOnClickListener(v -> ThreeDSUpgraded.this.dismiss());
    }

}
