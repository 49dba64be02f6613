/*
 * Shows the account-type payment methods of the customer's profiles on the payments screen. The
 * constructor styles the status bar, sets up the header and the recycler view, builds the list
 * once through updateAdapter and then attaches the back and add handlers. getAccountAdapter
 * filters the profile manager's payment methods down to ACCOUNT entries and binds them with the
 * profile list kept in app preferences. updateAdapter then shows either the account section or the
 * no-card message and always hides the other-card section.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.payment.AddAccountActivity;
import wizz.taxi.wizzcustomer.activity.payment.PaymentActivity;
import wizz.taxi.wizzcustomer.adapter.PaymentAccountAdapter;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.pojo.customer.ProfileManager;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;

public class PaymentHelper extends ActivityHelper {

    private ImageView ivHeaderBack;
    private TextView tvNoCardFound;
    /**
     * Filled by getAccountAdapter and read right after by updateAdapter, so the adapter must be
     * built before the visibility checks.
     */
    private List<PaymentMethod> paymentMethodAccountArrayList;
    private RecyclerView rvAccount;
    private LinearLayout ll_payment_otherCardSection;
    private LinearLayout ll_payment_account;
    private ImageView ivHeaderAdd;

    private void setUpFields() {
        ivHeaderBack.setOnClickListener(getOnBackClickListener());
        // Opens the add-account screen with a plain startActivity; this helper builds the list
        // only in its constructor.
        ivHeaderAdd.setOnClickListener(view -> getActivity().startActivity(new Intent(getActivity(), AddAccountActivity.class)));
    }

    private View.OnClickListener getOnBackClickListener() {
        return ((View view) -> {
            if (getActivity() instanceof PaymentActivity) {
                ((PaymentActivity) getActivity()).onNavigationToBack();
            }
        });
    }

    public PaymentHelper(Activity activity) {
        super(activity);
        setUpAboutView(activity);
        setUpFields();
    }

    private void setUpAboutView(Activity activity) {
        StatusBarUtil.setStatusBar(activity, false);
        this.ivHeaderBack = (ImageView) findViewById(R.id.ivHeaderBack);
        this.ivHeaderAdd = (ImageView) findViewById(R.id.ivHeaderAdd);
        this.ivHeaderAdd.setVisibility(View.VISIBLE);
        this.tvNoCardFound = (TextView) findViewById(R.id.tvNoCardFound);
        this.rvAccount = (RecyclerView) findViewById(R.id.rvAccount);

        this.ll_payment_otherCardSection = (LinearLayout) findViewById(R.id.ll_payment_otherCardSection);
        this.ll_payment_account = (LinearLayout) findViewById(R.id.ll_payment_account);

        // Fixed size means adapter changes don't resize the RecyclerView; turning off nested
        // scrolling lets it scroll with its parent layout instead of on its own.
        rvAccount.setHasFixedSize(true);
        rvAccount.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvAccount.setNestedScrollingEnabled(false);
        updateAdapter();
    }

    private void updateAdapter() {
        PaymentAccountAdapter paymentAccountAdapter = getAccountAdapter();
        rvAccount.setAdapter(paymentAccountAdapter);

        // Both sections start hidden; only the account section can be shown again below.
        ll_payment_otherCardSection.setVisibility(View.GONE);
        ll_payment_account.setVisibility(View.GONE);

        // A customer whose methods are all non-account, e.g. two cards, gets an empty list and
        // sees the no-card message; one account or more shows the account section.
        if (paymentMethodAccountArrayList == null || (paymentMethodAccountArrayList != null && paymentMethodAccountArrayList.size() == 0)) {
            tvNoCardFound.setVisibility(View.VISIBLE);
        } else {
            ll_payment_account.setVisibility(View.VISIBLE);
            tvNoCardFound.setVisibility(View.GONE);
        }
    }

    private PaymentAccountAdapter getAccountAdapter() {
        ProfileManager profileManager = MyApplication.getInstance().getCustomer().getProfileManager();
        // A fresh list on each call, so rebuilding the adapter never repeats entries.
        paymentMethodAccountArrayList = new ArrayList<>();

        // Keep only account payment methods (payment type 3)
        for (PaymentMethod pm : profileManager.getPaymentMethods()) {
            if (pm.getPaymentType() == PaymentMethod.PaymentType.ACCOUNT)
                paymentMethodAccountArrayList.add(pm);
        }

        AppSharedPreferences preferences = new AppSharedPreferences(getActivity());
        // The adapter gets the saved profile list from preferences together with the filtered
        // methods.
        return new PaymentAccountAdapter(getActivity(), paymentMethodAccountArrayList, preferences.getProfileList());
    }
}
