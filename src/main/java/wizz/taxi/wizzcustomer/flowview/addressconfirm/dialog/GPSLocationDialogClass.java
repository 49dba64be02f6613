package wizz.taxi.wizzcustomer.flowview.addressconfirm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;

/**
 * Hint shown on the pickup confirmation screen for the first few bookings: the pin, not the GPS
 * fix, tells the driver where to go. Callers make it non-cancelable, so OK is the only way out.
 */
public class GPSLocationDialogClass extends Dialog {

    public GPSLocationDialogClass(Context context) {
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
        txtHeaderDialog.setText(getContext().getResources().getString(R.string.gps_location_header));
        tvDetailsDialog.setText(getContext().getResources().getString(R.string.gps_location_detail));
        tvLeft.setVisibility(View.GONE);
        tvRight.setText(getContext().getResources().getString(R.string.ok));
        tvRight.setOnClickListener(v -> dismiss());
    }

}
