/*
 * A delete-profile dialog on the shared dialog_common_layout, with two modes chosen by
 * isActiveProfile. When the flag is true it shows a notice with a single left "OK" button, and the
 * right button and viewDialog are hidden. When it is false it asks yes/no with both buttons and
 * viewDialog shown. onCreate shows the caller's overlay and builds the views. onClick runs the
 * callback only for the right button, then hides the overlay and dismisses in every case.
 */
package wizz.taxi.wizzcustomer.activity.myaccount.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;

public class RemoveActiveProfileDialogClass extends Dialog implements android.view.View.OnClickListener {

    private final onClickEvent onClickEvent;
    /**
     * Fixed at construction; it picks the mode once in intView and is not read again.
     */
    private final boolean isActiveProfile;
    private final ImageView blureView;

    public RemoveActiveProfileDialogClass(Activity activity, ImageView blureView, boolean isActiveProfile, onClickEvent onClickEvent) {
        super(activity);
        this.blureView = blureView;
        this.isActiveProfile = isActiveProfile;
        this.onClickEvent=onClickEvent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        blureView.setVisibility(View.VISIBLE);
        setContentView(R.layout.dialog_common_layout);
        intView();
    }

    private void intView() {
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        TextView tvLeft = (TextView) findViewById(R.id.tvLeft);
        TextView txtHeaderDialog = (TextView) findViewById(R.id.txtHeaderDialog);
        // An extra view in the layout that is hidden in the one-button mode and shown in the
        // two-button mode.
        View viewDialog = findViewById(R.id.viewDialog);
        TextView tvDetailsDialog = (TextView) findViewById(R.id.tvDetailsDialog);
        tvRight.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        // Common styling comes first; the branch below then overrides the left button's text and
        // colour in the active-profile case.
        txtHeaderDialog.setTextColor(getContext().getResources().getColor(R.color.judo_red));
        tvRight.setTextColor(getContext().getResources().getColor(R.color.judo_red));
        tvLeft.setTextColor(getContext().getResources().getColor(R.color.lightBlack));
        txtHeaderDialog.setText(getContext().getResources().getString(R.string.deleteProfile));
        tvRight.setText(getContext().getResources().getString(R.string.yes));
        tvLeft.setText(getContext().getResources().getString(R.string.no));

        tvRight.setTypeface(null, Typeface.BOLD);
        tvLeft.setTypeface(null, Typeface.NORMAL);

        // In the active-profile case the left button becomes "OK" in the header's red, as the only
        // action. It just closes the dialog, because onClick gives tvLeft no callback.
        if (isActiveProfile) {
            tvRight.setVisibility(View.GONE);
            tvDetailsDialog.setText(getContext().getString(R.string.detailRemoveActiveProfile));
            tvLeft.setText(getContext().getString(R.string.OK));
            tvLeft.setTextColor(getContext().getResources().getColor(R.color.judo_red));
            viewDialog.setVisibility(View.GONE);
        } else {
            tvDetailsDialog.setText(getContext().getString(R.string.alertRemoveActiveProfile));
            viewDialog.setVisibility(View.VISIBLE);

        }
    }

    /**
     * This class only ever passes true, from the right button; a "no" or "OK" tap closes the
     * dialog without calling it.
     */
    public interface onClickEvent {
        void onClickEventDialog(boolean isOK);
    }

    @Override
    public void onClick(View v) {
        // Only tvRight triggers the callback; any other clicked view falls through to the closing
        // steps.
        switch (v.getId()) {
            case R.id.tvRight:
                onClickEvent.onClickEventDialog(true);
                break;
        }
        blureView.setVisibility(View.GONE);
        dismiss();
    }
}
