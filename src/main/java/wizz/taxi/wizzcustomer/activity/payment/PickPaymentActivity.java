/*
 * Hosts the pick-payment screen: it inflates activity_pick_payments before super.onCreate, builds
 * a PickPaymentHelper with this activity, titles the toolbar from pickPayment and leaves through
 * supportFinishAfterTransition.
 */
package wizz.taxi.wizzcustomer.activity.payment;

import android.os.Bundle;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.ToolbarActivity;
import wizz.taxi.wizzcustomer.activity.helper.PickPaymentHelper;

public class PickPaymentActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pick_payments);
        super.onCreate(savedInstanceState);
        initHelpers();
    }


    private void initHelpers() {
        new PickPaymentHelper(this);
    }

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.pickPayment);
    }

    public void onNavigationToBack() {
        supportFinishAfterTransition();
    }
}
