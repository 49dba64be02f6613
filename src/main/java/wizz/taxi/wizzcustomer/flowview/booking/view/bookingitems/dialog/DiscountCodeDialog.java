/*
 * Dialog for entering a promo code. It is pre-filled from the singleton booking and writes the
 * trimmed code back to it on Done. The keyboard is opened after a short delay so the field can
 * take focus, and it is hidden before either button closes the dialog.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class DiscountCodeDialog extends Dialog {
    private final Activity activity;
    private EditText discountCodeEt;

    public DiscountCodeDialog(Activity context) {
        super(context);
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window may be null, so the transparent background is applied only when a window exists.
        if (getWindow() != null) getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.dialog_discount_code);
        // Taps outside do not close the dialog, so the keyboard is always hidden through one of
        // the buttons.
        setCanceledOnTouchOutside(false);

        findViewById(R.id.tvDiscountCodeCancel).setOnClickListener(v -> onCancel());
        findViewById(R.id.tvDiscountCodeDone).setOnClickListener(v -> onDoneClicked());

        discountCodeEt = findViewById(R.id.edDiscountCode);
        discountCodeEt.setText(MyBooking.getInstance().getBooking().getDiscountCode());

        // The 300 ms delay gives the dialog time to appear before the field asks for focus. The
        // no-argument Handler posts to the looper of the thread running onCreate.
        if (activity!=null){
            Handler handler=new Handler();
            handler.postDelayed(() -> activity.runOnUiThread(() -> {
                if (discountCodeEt!=null) {
                    discountCodeEt.requestFocus();
                    SystemUtils.showKeyboard(activity);
                }
            }), 300);
        }

    }

    /**
     * Uses cancel(), not dismiss(), so any cancel listener set by the caller is called. The stored
     * code is left as it was.
     */
    private void onCancel() {
        SystemUtils.hideKeyboard(activity, discountCodeEt);
        cancel();
    }

    private void onDoneClicked() {
        SystemUtils.hideKeyboard(activity, discountCodeEt);

        // Leading and trailing spaces are trimmed. A blank entry is saved as an empty string,
        // which clears the code.
        String newCode = discountCodeEt.getText().toString().trim();
        MyBooking.getInstance().getBooking().setDiscountCode(newCode);

        dismiss();
    }
}
