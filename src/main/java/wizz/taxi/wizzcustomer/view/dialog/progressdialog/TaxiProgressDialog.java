/*
 * Shows a non-cancellable dialog built from progress_dialog, with the launcher icon and a title on
 * a transparent window background. The title can be set before or after show: setTitle writes
 * straight into the cached title view when it exists, and show() writes the stored title again.
 */
package wizz.taxi.wizzcustomer.view.dialog.progressdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.util.StringUtils;
import wizz.taxi.wizzcustomer.view.CircleImageView;

public class TaxiProgressDialog extends Dialog {

    private String mTitle = "";

    private TextView dialogTitle;

    public TaxiProgressDialog(Context context) {
        super(context);

        // Requested before setContentView, which Android requires for window features.
        if (getWindow() != null) getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.progress_dialog);

        dialogTitle = findViewById(R.id.dialog_title);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void setTitle(CharSequence text) {
        mTitle = text.toString();
        // dialogTitle is found in the constructor, so it is null only if the layout has no view
        // with that ID.
        if (dialogTitle == null) return;
        dialogTitle.setText(mTitle);
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        }
        setDialogIcon();
        setDialogTitle();
        setDialogMessage();
    }

    private void setDialogIcon() {
        ((CircleImageView)findViewById(R.id.dialog_icon)).setImageResource(R.mipmap.ic_launcher);
    }

    private void setDialogTitle() {
        dialogTitle = findViewById(R.id.dialog_title);
        dialogTitle.setText(mTitle);
    }

    private void setDialogMessage() {
        TextView dialogTitle = findViewById(R.id.dialog_title);
        // With an empty title, the title view gets the empty text at 16 sp; any other title is
        // left as setDialogTitle wrote it.
        if (StringUtils.isNullOrEmpty(mTitle)) {
            dialogTitle.setText(mTitle);
            dialogTitle.setTextSize(16f);
        }
    }
}
