/*
 * Asks the user to confirm deleting a saved favourite address and shows a blur overlay behind the
 * dialog while it is open. On "yes", the address is removed from the local SQL store and the
 * owning activity is finished with a result. That result carries the address, its list position
 * and a delete flag. On "no", the dialog simply closes. Either button hides the overlay again.
 */
package wizz.taxi.wizzcustomer.activity.favourite.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.address.Address;

public class DeleteFavouriteDialogClass extends Dialog implements View.OnClickListener {

    /**
     * The owning activity. It supplies resources and is the one whose result is set and which is
     * finished on confirm.
     */
    private final Activity context;
    private final ImageView blureView;
    private final Address address;
    /**
     * The adapter position of the address. It is passed back unchanged so the caller can remove
     * the matching row.
     */
    private final int position;

    public DeleteFavouriteDialogClass(Activity context, ImageView blureView, Address address, int position) {
        super(context);
        this.context = context;
        this.blureView = blureView;
        this.address = address;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The overlay is shown here when the dialog is created. It is hidden again only in
        // onClick.
        blureView.setVisibility(View.VISIBLE);
        setContentView(R.layout.dialog_common_layout);
        intView();
    }

    private void intView() {

        TextView tvRight = findViewById(R.id.tvRight);
        TextView tvLeft = findViewById(R.id.tvLeft);
        TextView tvDetails = findViewById(R.id.tvDetailsDialog);
        TextView txtHeaderDialog = findViewById(R.id.txtHeaderDialog);
        tvRight.setText(context.getResources().getString(R.string.yes));
        tvLeft.setText(context.getResources().getString(R.string.no));
        txtHeaderDialog.setText(context.getResources().getString(R.string.deleteFavourite));
        tvRight.setTextColor(context.getResources().getColor(R.color.judo_red));
        txtHeaderDialog.setTextColor(context.getResources().getColor(R.color.judo_red));
        tvLeft.setTextColor(context.getResources().getColor(R.color.lightBlack));
        // The address name is formatted into the detail string, and the result is parsed as HTML,
        // so markup in that string resource is rendered.
        tvDetails.setText(Html.fromHtml(context.getResources().getString(R.string.deleteFavouriteDetail, address.getAddressName())));

        tvRight.setTypeface(null, Typeface.BOLD);
        tvLeft.setTypeface(null, Typeface.NORMAL);

        tvRight.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                // The row is deleted from the database before the result is sent, so the receiving
                // screen only needs to update its list.
                MyApplication.getInstance().getAddressSQLHelper().deleteAddress(address);
                Intent intent = new Intent();
                intent.putExtra("addressBean", address);
                intent.putExtra("position", position);
                intent.putExtra("isDelete", true);
                // isDelete set to true lets the receiver tell a deletion apart from an edit result
                // that carries the same address and position keys.
                context.setResult(Activity.RESULT_OK, intent);
                context.finish();
                dismiss();
                break;
            case R.id.tvLeft:
                dismiss();
                break;
            default:
                break;
        }
        // Runs after either button, so the blur overlay is hidden whichever choice is made.
        blureView.setVisibility(View.GONE);
        dismiss();
    }
}
