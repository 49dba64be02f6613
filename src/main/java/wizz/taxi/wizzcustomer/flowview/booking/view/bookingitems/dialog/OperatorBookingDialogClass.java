/*
 * Dialog listing the operator companies from the app config in a vertical list with dividers. It
 * shows the blur view while open. Done tells MorphingTopBarLayout that the company was updated,
 * while cancel and back only close the dialog. Every close path hides the blur by going through
 * onClick.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.flowview.booking.view.MorphingTopBarLayout;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.adapter.OperatorAdapter;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.appconfig.Company;
import wizz.taxi.wizzcustomer.util.DividerItemDecorator;

public class OperatorBookingDialogClass extends Dialog implements android.view.View.OnClickListener {
    private int cardSelected = 0;
    private final Activity context;
    private final ImageView blureView;
    private RecyclerView rvBookingOperator;
    private TextView tvBookingOperatorCancel;

    public OperatorBookingDialogClass(Activity activity, ImageView blureView, TextView tv_operator_name) {
        super(activity);
        this.context=activity;
        this.blureView=blureView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Blur must be non-null. It is hidden again in onClick.
        blureView.setVisibility(View.VISIBLE);
        setContentView(R.layout.dialog_operator_booking);
        TextView tvBookingOperatorDone = findViewById(R.id.tvBookingOperatorDone);
        tvBookingOperatorCancel = findViewById(R.id.tvBookingOperatorCancel);

        rvBookingOperator = findViewById(R.id.rvBookingOperator);
        rvBookingOperator.setHasFixedSize(true);
        rvBookingOperator.setLayoutManager(new LinearLayoutManager(context));
        // Adds a divider drawable between rows.
        rvBookingOperator.addItemDecoration(new DividerItemDecorator(ContextCompat.getDrawable(context, R.drawable.divider)));


        setUpAdapter();
        tvBookingOperatorCancel.setOnClickListener(this);
        tvBookingOperatorDone.setOnClickListener(this);
    }

    /**
     * Must run after rvBookingOperator is found in onCreate, because it sets the adapter on that
     * view.
     */
    public void setUpAdapter(){
        ArrayList<Company> companyList=AppConfigInstance.getInstance().getCompanyList();
        OperatorAdapter operatorAdapter=new OperatorAdapter(context,companyList);
        rvBookingOperator.setAdapter(operatorAdapter);
    }

    /**
     * super closes the dialog, then the simulated cancel click runs onClick so the blur is hidden
     * as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        tvBookingOperatorCancel.performClick();
    }

    public void onActivityResult(){

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBookingOperatorCancel:
                dismiss();
                break;
            case R.id.tvBookingOperatorDone:
                // The static listener on MorphingTopBarLayout must be set before Done is pressed.
                // The dialog passes no data, so the listener reads the chosen company elsewhere.
                MorphingTopBarLayout.onCompanyUpdated.onCompanyUpdated();
                dismiss();
                break;
            default:
                break;
        }
        // Reached from both buttons and from back, which routes through cancel.
        blureView.setVisibility(View.GONE);
        dismiss();
    }

    private Animation dialogWithAmination() {
        Animation animFade = AnimationUtils.loadAnimation(context, R.anim.bounce);
        animFade.setInterpolator(new AccelerateDecelerateInterpolator());
        return animFade;
    }
}
