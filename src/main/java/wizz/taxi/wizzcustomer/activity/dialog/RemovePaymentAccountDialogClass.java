/*
 * Confirms removal of one payment account and applies it to the customer, the saved profiles and
 * the current booking. It opens in one of two modes. If any saved profile uses the account, it
 * first shows a single-button warning, and pressing that button switches to the confirm mode.
 * Confirming removes the account from the customer's payment methods. It gives each profile that
 * used the account a CASH method, points the booking at the selected profile's method, saves the
 * profiles and finishes the host activity. A blur view owned by the caller is shown while the
 * dialog is up.
 */
package wizz.taxi.wizzcustomer.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;

public class RemovePaymentAccountDialogClass extends Dialog implements View.OnClickListener {

    /**
     * Overlay shown in onCreate; each branch of onClick hides it again.
     */
    private final ImageView blureView;
    private final AppSharedPreferences appSharedPreferences;
    private final Activity activity;
    private final PaymentMethod paymentMethod;
    private TextView txtHeaderDialog, tvCancel, tvRemoveAccount, tvRemoveAccountMessage;
    private View viewDialog;
    /**
     * True for the confirm mode (remove and cancel), false for the warning mode (OK only); onClick
     * reads it to choose between removing and switching modes.
     */
    private boolean isShowRemoveAccountView;

    public RemovePaymentAccountDialogClass(final Activity context, ImageView blureView, PaymentMethod paymentMethod) {
        super(context);
        this.blureView = blureView;
        this.activity = context;
        this.paymentMethod = paymentMethod;
        this.appSharedPreferences = new AppSharedPreferences(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        blureView.setVisibility(View.VISIBLE);
        setContentView(R.layout.dialog_common_layout);
        intView();
    }

    /**
     * Binds the shared layout's buttons as remove (right) and cancel (left), picks the opening
     * mode from the saved profiles, then attaches this dialog as the click listener.
     */
    private void intView() {
        tvRemoveAccount = findViewById(R.id.tvRight);
        tvCancel = findViewById(R.id.tvLeft);
        tvRemoveAccountMessage = findViewById(R.id.tvDetailsDialog);
        txtHeaderDialog = findViewById(R.id.txtHeaderDialog);
        viewDialog = findViewById(R.id.viewDialog);
        tvRemoveAccount.setTextColor(getContext().getResources().getColor(R.color.judo_red));
        tvCancel.setTextColor(getContext().getResources().getColor(R.color.lightBlack));

        // The flag ends false if any saved profile uses this account, and true if none do, as with
        // an empty list.
        ArrayList<Profile> profileList = appSharedPreferences.getProfileList();
        isShowRemoveAccountView = true;
        for (int i = 0; i < profileList.size(); i++) {
            PaymentMethod payMethod = profileList.get(i).getPaymentMethod();
            if (payMethod.getAccountId() == paymentMethod.getAccountId()) {
                isShowRemoveAccountView = false;
                break;
            } else {
                isShowRemoveAccountView = true;
            }
        }

        showRemoveAccountView(isShowRemoveAccountView);
        tvRemoveAccount.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLeft:
                this.dismiss();
                blureView.setVisibility(View.GONE);
                break;
            case R.id.tvRight:
                // Confirm mode: performs the removal.
                if (isShowRemoveAccountView) {
                    Customer customer = MyApplication.getInstance().getCustomer();
                    // Matched by account, as PaymentMethod.equals compares only the payment type.
                    List<PaymentMethod> methods = customer.getProfileManager().getPaymentMethods();
                    for (int i = 0; i < methods.size(); i++) {
                        if (methods.get(i).getAccountId() == paymentMethod.getAccountId()) {
                            methods.remove(i);
                            break;
                        }
                    }
                    // Stores the customer with the account removed before the profiles are
                    // updated.
                    MyApplication.getInstance().updateCustomer(customer);
                    ArrayList<Profile> profileList = appSharedPreferences.getProfileList();

                    // Each profile using the removed account is switched to CASH, not only the
                    // first. For example, two profiles on the account both end up with CASH.
                    for (int i = 0; i < profileList.size(); i++) {
                        PaymentMethod payMethod = profileList.get(i).getPaymentMethod();
                        if (payMethod.getAccountId() == paymentMethod.getAccountId()) {
                            PaymentMethod pMethod = new PaymentMethod.Builder()
                                    .paymentType(PaymentMethod.PaymentType.CASH)
                                    .build();
                            // The selected profile gets the replacement when it is the matched one.
                            if (profileList.get(i).isActive())
                                MyApplication.getInstance().getCustomer().getProfileManager().getSelectedProfile().setPaymentMethod(pMethod);
                            profileList.get(i).setPaymentMethod(pMethod);
                        }
                    }
                    // Read after the loop, so the booking takes CASH when the selected profile was
                    // one of those changed.
                    Profile profile = MyApplication.getInstance().getCustomer().getProfileManager().getSelectedProfile();
                    MyBooking.getInstance().getBooking().setPaymentMethod(profile.getPaymentMethod());
                    // Only this call writes the changed profile list back; the loop above edits
                    // the loaded copy.
                    appSharedPreferences.updateProfileList(profileList);
                    this.dismiss();
                    blureView.setVisibility(View.GONE);
                    // Closes the host activity after a removal; cancel and the warning's OK leave
                    // it open.
                    activity.finish();
                } else {
                    // Warning mode: OK moves on to the confirm mode, so removal needs a second
                    // press.
                    isShowRemoveAccountView = true;
                    showRemoveAccountView(true);
                }
                break;
            default:
                // Any other view id only hides the overlay and leaves the dialog open.
                this.blureView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Sets the texts, colours and visibility for the chosen mode. Confirm mode shows both buttons
     * and the divider view in red and grey. Warning mode hides cancel and the divider and shows a
     * blue warning with an OK button.
     */
    private void showRemoveAccountView(boolean isShowRemoveCardView) {
        if (isShowRemoveCardView) {
            viewDialog.setVisibility(View.VISIBLE);
            tvRemoveAccount.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            tvRemoveAccount.setText(activity.getResources().getString(R.string.remove));
            tvCancel.setText(activity.getResources().getString(R.string.cancel));
            txtHeaderDialog.setText(activity.getResources().getString(R.string.are_you_sure));
            tvRemoveAccountMessage.setText(activity.getResources().getString(R.string.account_remove_message));
            txtHeaderDialog.setTextColor(getContext().getResources().getColor(R.color.judo_red));
            tvRemoveAccount.setTextColor(getContext().getResources().getColor(R.color.judo_red));
            tvCancel.setTextColor(getContext().getResources().getColor(R.color.lightBlack));
        } else {
            tvRemoveAccount.setText(getContext().getString(R.string.OK));
            tvRemoveAccountMessage.setText(activity.getResources().getString(R.string.card_remove_warm));
            txtHeaderDialog.setText(activity.getResources().getString(R.string.warning));
            txtHeaderDialog.setTextColor(getContext().getResources().getColor(R.color.colorBlue));
            tvRemoveAccount.setTextColor(getContext().getResources().getColor(R.color.colorBlue));
            tvCancel.setVisibility(View.GONE);
            viewDialog.setVisibility(View.GONE);
            tvRemoveAccount.setVisibility(View.VISIBLE);
        }
    }
}
