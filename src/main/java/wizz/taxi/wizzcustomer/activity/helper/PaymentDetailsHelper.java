/*
 * Wires the card details screen: the constructor styles the status bar, finds the views and reads
 * the selected card and its list position from the launching intent, then attaches back and remove
 * handlers. Both handlers forward to the hosting PaymentDetailsActivity and do nothing under any
 * other host. The card and position are captured once at construction and handed unchanged to the
 * remove dialog.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.payment.PaymentDetailsActivity;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;

public class PaymentDetailsHelper extends ActivityHelper {

    private ImageView ivHeaderBack;
    private TextView tvRemoveCard;
    private TextView tvCardExpireDate;
    private TextView tvCardLastFourDigit;
    private int position;
    private PaymentMethod paymentMethod;

    /**
     * Passed to the remove-card dialog call together with the card and its position.
     */
    private ImageView blureView;

    private void setUpFields() {
        ivHeaderBack.setOnClickListener(getOnBackClickListener());
        tvRemoveCard.setOnClickListener(getOnRemoveCardClickListener());
    }

    private View.OnClickListener getOnBackClickListener() {
        return ((View view) -> {
            if (getActivity() instanceof PaymentDetailsActivity) {
                ((PaymentDetailsActivity) getActivity()).onNavigationToBack();
            }
        });
    }

    /**
     * Hands the activity the card, the blur view and the row index read at construction, so the
     * dialog can act on the same card and list row.
     */
    private View.OnClickListener getOnRemoveCardClickListener() {
        return ((View view) -> {
            if (getActivity() instanceof PaymentDetailsActivity)
                ((PaymentDetailsActivity) getActivity()).openRemoveCardDialog(paymentMethod, blureView, position);
        });
    }

    /**
     * setUpAboutView must run first: setUpFields dereferences ivHeaderBack and tvRemoveCard, which
     * it fills.
     */
    public PaymentDetailsHelper(Activity activity) {
        super(activity);
        setUpAboutView(activity);
        setUpFields();
    }

    private void setUpAboutView(Activity activity) {
        StatusBarUtil.setStatusBar(activity, false);
        this.ivHeaderBack = (ImageView) findViewById(R.id.ivHeaderBack);
        this.tvRemoveCard = (TextView) findViewById(R.id.tvRemoveCard);
        this.tvCardExpireDate = (TextView) findViewById(R.id.tvCardExpireDate);
        this.tvCardLastFourDigit = (TextView) findViewById(R.id.tvCardLastFourDigit);
        this.blureView = (ImageView)findViewById(R.id.blureView);
        // The card and its row index as the card list sends them.
        this.paymentMethod = (PaymentMethod) activity.getIntent().getSerializableExtra("selectedCard");
        // Defaults to 0 when the extra is missing, which points at the first row.
        this.position = activity.getIntent().getIntExtra("position", 0);
        LinearLayout llDefaultCardDetails = (LinearLayout) findViewById(R.id.llDefaultCardDetails);
        TextView tvPaymentDefaultLabel = (TextView) findViewById(R.id.tvPaymentDefaultLabel);
    }
}
