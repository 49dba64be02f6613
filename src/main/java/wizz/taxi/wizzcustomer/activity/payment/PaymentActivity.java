/*
 * Hosts the payments screen with the menu_payments toolbar title.
 */
package wizz.taxi.wizzcustomer.activity.payment;

import android.os.Bundle;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.ToolbarActivity;
import wizz.taxi.wizzcustomer.activity.helper.PaymentHelper;

public class PaymentActivity extends ToolbarActivity {

    /**
     * Replaced on every onResume, so it always refers to the newest helper.
     */
    private PaymentHelper paymentHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_payment);
        super.onCreate(savedInstanceState);
    }
    private void initHelpers() {
        paymentHelper = new PaymentHelper(this);
    }

    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.menu_payments);
    }

    public void onNavigationToBack() {
        supportFinishAfterTransition();
    }

    /**
     * The helper is built here rather than in onCreate. A new PaymentHelper is therefore made each
     * time the screen comes back to the foreground, not only on first launch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initHelpers();
    }
}
