/*
 * Shows one saved account payment method, read from the "selected_account" intent extra. It lists
 * every profile that uses that account as its default and wires the back and remove actions to the
 * AccountDetailsActivity. setUpAboutView must run before setUpFields, because it assigns the views
 * and paymentMethod that the listeners use. The remove listener hands paymentMethod and the blur
 * overlay to the activity's dialog.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.payment.AccountDetailsActivity;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;

public class AccountDetailsHelper extends ActivityHelper {

    private ImageView ivHeaderBack;
    private TextView tvRemoveAccount;
    private TextView tv_account_name_left;
    private TextView tv_account_number_left;
    private TextView tv_account_name_right;
    private PaymentMethod paymentMethod;
    private ImageView blureView;

    public AccountDetailsHelper(Activity activity) {
        super(activity);
        // Views and paymentMethod are filled here first, because the listeners set up next depend
        // on them.
        setUpAboutView(activity);
        setUpFields();
    }

    private void setUpFields() {
        ivHeaderBack.setOnClickListener(getOnBackClickListener());
        tvRemoveAccount.setOnClickListener(getOnRemoveAccountClickListener());
    }

    private View.OnClickListener getOnBackClickListener() {
        return view -> {
            if (getActivity() instanceof AccountDetailsActivity) {
                ((AccountDetailsActivity) getActivity()).onNavigationToBack();
            }
        };
    }

    /**
     * paymentMethod is read when the click happens, not when the listener is built. Without the
     * intent extra it stays null.
     */
    private View.OnClickListener getOnRemoveAccountClickListener() {
        return view -> {
            if (getActivity() instanceof AccountDetailsActivity) {
                ((AccountDetailsActivity) getActivity()).openRemoveAccountDialog(paymentMethod, blureView);
            }
        };
    }

    private void setUpAboutView(Activity activity) {
        StatusBarUtil.setStatusBar(activity, false);

        this.ivHeaderBack = findViewById(R.id.ivHeaderBack);
        this.tvRemoveAccount = findViewById(R.id.tvRemoveAccount);
        this.tv_account_name_left = findViewById(R.id.tv_account_name_left);
        this.tv_account_number_left = findViewById(R.id.tv_account_number_left);
        this.tv_account_name_right = findViewById(R.id.tv_account_name_right);
        this.blureView = findViewById(R.id.blureView);
        final LinearLayout llDefaultAccountDetails = findViewById(R.id.llDefaultAccountDetails);
        final TextView tvPaymentDefaultLabel = findViewById(R.id.tvPaymentDefaultLabel);

        // Without the extra, the name and number fields keep their layout text and no profile rows
        // are added.
        if (activity.getIntent().hasExtra("selected_account")) {
            paymentMethod = (PaymentMethod) activity.getIntent().getSerializableExtra("selected_account");
            tv_account_name_left.setText(paymentMethod.getAccountName());
            // The right-hand name puts each word on its own line, so "Main Office" is shown as
            // "Main" over "Office".
            tv_account_name_right.setText(paymentMethod.getAccountName().replace(" ", "\n"));
            tv_account_number_left.setText(String.valueOf(paymentMethod.getAccountIdentifier()));
            // The profile list comes from shared preferences, not the server, so it reflects the
            // last saved copy.
            AppSharedPreferences appSharedPreferences = new AppSharedPreferences(getActivity());
            List<Profile> profileList = appSharedPreferences.getProfileList();
            for (int i = 0; i < profileList.size(); i++) {
                // Profiles are matched by account, as the remove dialog matches them. Every
                // profile whose default is this account gets a row, and with no match only the
                // layout's defaults remain.
                if (profileList.get(i).getPaymentMethod().getAccountId() == paymentMethod.getAccountId()) {
                    // The "default for" label is shown as soon as one profile matches. It stays
                    // hidden when none do.
                    tvPaymentDefaultLabel.setVisibility(View.VISIBLE);
                    generateView(llDefaultAccountDetails, profileList.get(i));
                }
            }
        }
    }

    private void generateView(LinearLayout llDefaultAccountDetails, Profile profile) {
        // The row is inflated with no parent, so the layout parameters of its root element are not
        // applied. addView then gives it the container's defaults.
        @SuppressLint("InflateParams")
        View defaultAssignRowView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_card_default_assign_details, null);
        ImageView ivAccountType = defaultAssignRowView.findViewById(R.id.ivAccountType);
        TextView tvPersonName = defaultAssignRowView.findViewById(R.id.tvPersonName);
        // Business profiles get the corporate icon and all others get the personal icon.
        if (profile.isBusiness()) {
            ivAccountType.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.graphic_corporate_black));
        } else {
            ivAccountType.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.graphic_personal_dark));
        }
        tvPersonName.setText(profile.getName());
        // Rows are appended in profile-list order, one for each matching profile.
        llDefaultAccountDetails.addView(defaultAssignRowView);
    }

}
