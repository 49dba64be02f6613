/*
 * Builds the payment-choice screen and fills its list with the options a rider may pick. The
 * constructor sets the status bar, looks up the back arrow and a vertical list, sets the list's
 * adapter, and then attaches the back listener. The list always starts with cash. It adds
 * pay-in-car and card only when the app configuration enables them, and ends with the customer's
 * stored account methods. A back tap reaches the host only when the host is a PickPaymentActivity;
 * on any other host it does nothing.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.payment.PickPaymentActivity;
import wizz.taxi.wizzcustomer.adapter.PickPaymentAdapter;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;

public class PickPaymentHelper extends ActivityHelper {

    /**
     * Rows handed to the adapter; the adapter gets this same list, so the order of the adds below
     * is the order on screen.
     */
    private List<PaymentMethod> paymentMethodArrayList = new ArrayList<>();

    private ImageView ivHeaderBack;
    private RecyclerView rvPickPayment;

    public PickPaymentHelper(Activity activity) {
        super(activity);
        // Must run before setUpFields, because ivHeaderBack stays null until this lookup and
        // setUpFields attaches the listener to it.
        setUpPickPaymentView(activity);
        setUpFields();
    }

    private void setUpFields() {
        ivHeaderBack.setOnClickListener(getOnBackClickListener());
    }

    private View.OnClickListener getOnBackClickListener() {
        return view -> {
            if (getActivity() instanceof PickPaymentActivity) {
                ((PickPaymentActivity) getActivity()).onNavigationToBack();
            }
        };
    }

    private void setUpPickPaymentView(Activity activity) {
        StatusBarUtil.setStatusBar(activity, false);
        ivHeaderBack = (ImageView) findViewById(R.id.ivHeaderBack);
        rvPickPayment = (RecyclerView) findViewById(R.id.rvPickPayment);
        // Tells the list that adapter changes do not change its own size, so it can skip
        // re-measuring itself.
        rvPickPayment.setHasFixedSize(true);
        rvPickPayment.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPickPayment.setNestedScrollingEnabled(false);
        updateAdapter();
    }

    private void updateAdapter() {
        PickPaymentAdapter paymentAdapter = getPaymentAdapter();
        rvPickPayment.setAdapter(paymentAdapter);
    }

    private PickPaymentAdapter getPaymentAdapter() {

        // The customer's stored methods from the profile; only the account ones are used below.
        List<PaymentMethod> paymentMethods = MyApplication.getInstance()
                .getCustomer()
                .getProfileManager()
                .getPaymentMethods();

        // Example: with both flags on and one account method, the rows are cash, pay in car, card
        // and that account, four in all. With both flags off and no account methods, only cash is
        // shown.
        PaymentMethod basePayment = new PaymentMethod(PaymentMethod.PaymentType.CASH);
        PaymentMethod payInCarPayment = new PaymentMethod(PaymentMethod.PaymentType.PAY_IN_CAR);
        PaymentMethod cardPayment = new PaymentMethod(PaymentMethod.PaymentType.CARD);

        paymentMethodArrayList.add(basePayment);
        if (AppConfigInstance.getInstance().getAppConfig().getPayment().isPayInCarEnabled())
            paymentMethodArrayList.add(payInCarPayment);
        if (AppConfigInstance.getInstance().getAppConfig().getPayment().isCardEnabled())
            paymentMethodArrayList.add(cardPayment);
        // Adds one entry for each of the customer's account methods, so a pick returns that
        // account. None gives no account row.
        for (int i = 0; i < paymentMethods.size(); i++) {
            if (paymentMethods.get(i).isAccountPayment()) {
                paymentMethodArrayList.add(paymentMethods.get(i));
            }
        }

        return new PickPaymentAdapter(getActivity(), paymentMethodArrayList);
    }
}
