/*
 * Hosts the card-details screen: it inflates activity_payment_details before super.onCreate, so
 * the base class's onCreate runs after the layout exists. It then builds a PaymentDetailsHelper
 * with this activity and titles the toolbar from card_details.
 */
package wizz.taxi.wizzcustomer.activity.payment;

import android.os.Bundle;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.ToolbarActivity;
import wizz.taxi.wizzcustomer.activity.helper.PaymentDetailsHelper;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;

public class PaymentDetailsActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payment_details);
        super.onCreate(savedInstanceState);
        initHelpers();
    }

    private void initHelpers() {
        // The helper is created once per onCreate and not stored in a field.
        new PaymentDetailsHelper(this);
    }

    /**
     * Finishes this screen, running a reverse shared-element transition first if one was started.
     */
    public void onNavigationToBack() {
        supportFinishAfterTransition();
    }

    public void openRemoveCardDialog(PaymentMethod paymentMethod, ImageView ivBlure, int pos) {
    }

    private Animation dialogWithAmination() {
        Animation startAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        startAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        return startAnim;
    }

    @Override
    protected String getToolbarTitle() {
        return getResources().getString(R.string.card_details);
    }
}
