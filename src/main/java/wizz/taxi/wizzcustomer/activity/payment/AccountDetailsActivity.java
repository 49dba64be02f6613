/*
 * Hosts the account-details screen: it inflates activity_account_details, sets the toolbar title
 * and builds an AccountDetailsHelper with this activity. Its public methods are entry points for
 * going back and for opening a remove-account dialog. That dialog cannot be cancelled and plays a
 * bounce animation.
 */
package wizz.taxi.wizzcustomer.activity.payment;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.ToolbarActivity;
import wizz.taxi.wizzcustomer.activity.dialog.RemovePaymentAccountDialogClass;
import wizz.taxi.wizzcustomer.activity.helper.AccountDetailsHelper;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;

public class AccountDetailsActivity extends ToolbarActivity {

    /**
     * A public constant string shared by name with other classes; nothing in this class reads it.
     */
    public static final String SELECTED_ACCOUNT = "selected_account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so whatever ToolbarActivity does in
        // onCreate already sees the inflated layout.
        setContentView(R.layout.activity_account_details);
        super.onCreate(savedInstanceState);
        initHelpers();
    }

    private void initHelpers() {
        // The helper gets this activity but is not kept in a field here.
        new AccountDetailsHelper(this);
    }

    public void onNavigationToBack() {
        supportFinishAfterTransition();
    }

    public void openRemoveAccountDialog(PaymentMethod paymentMethod, ImageView ivBlure) {
        // Cancellation by touch and back press is turned off, so the dialog closes only through
        // its own buttons.
        RemovePaymentAccountDialogClass removePaymentAccountDialogClass = new RemovePaymentAccountDialogClass(this, ivBlure, paymentMethod);
        removePaymentAccountDialogClass.setCanceledOnTouchOutside(false);
        removePaymentAccountDialogClass.setCancelable(false);
        // Calling getDecorView forces the window's decor to be created, so its first child exists
        // for the animation even before show() is called.
        Animation animationRemoveDialog = dialogWithAmination();
        ((ViewGroup) removePaymentAccountDialogClass.getWindow().getDecorView()).getChildAt(0).startAnimation(animationRemoveDialog);
        removePaymentAccountDialogClass.show();
    }

    private Animation dialogWithAmination() {
        // Loads a new Animation instance on every call and replaces the resource's interpolator
        // with accelerate-decelerate.
        Animation startAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        startAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        return startAnim;
    }

    @Override
    protected String getToolbarTitle() {
        return getResources().getString(R.string.account_details);
    }
}
