/*
 * Collects an account number, checks it against the server together with the customer's phone
 * number, and saves it as a new ACCOUNT payment method. On success, the method is added to the
 * customer held by the application, a dialog offers to make it the default, and closing that
 * dialog navigates back. On failure, a dialog shows the server's error. The header back arrow and
 * the submit button share one click handler.
 */
package wizz.taxi.wizzcustomer.activity.helper;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.dialog.AccountNotAddedDialog;
import wizz.taxi.wizzcustomer.api.calls.ServerCallAccountValidate;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.ActivityHelper;
import wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.defaultPayment.MakePaymentDefaultDialog;
import wizz.taxi.wizzcustomer.pojo.customer.Customer;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.util.StatusBarUtil;
import wizz.taxi.wizzcustomer.util.SystemUtils;

public class AddAccountHelper extends ActivityHelper implements View.OnClickListener {

    private ImageView ivHeaderBack;
    private EditText txt_account_number;

    public AddAccountHelper(Activity activity) {
        super(activity);
        setUpAboutView(activity);
    }

    private void checkForValidCode() {
        // A blank or whitespace-only entry only sets a field error, and no request is made.
        if (txt_account_number.getText().toString().trim().isEmpty()) {
            txt_account_number.setError("Please enter your account number");
        } else {
            // The typed account number is sent untrimmed. The phone number is reduced to "00" plus
            // at most its last ten characters, and any '+' is then removed.
            apiCallAddAccount(getFormattedCustPhoneNumber(MyApplication.getInstance().getCustomer().getFormattedPhoneNumber()).replace("+", ""), txt_account_number.getText().toString());
            SystemUtils.hideKeyboard(getActivity());
        }
    }

    private void apiCallAddAccount(String phoneNumber, String AccountNumber) {
        ServerCallAccountValidate accountValidate = new ServerCallAccountValidate();
        accountValidate.serverCallAccountValidate(getActivity(), phoneNumber, AccountNumber, new ServerCallAccountValidate.OnAccountCallCompleted() {
            @Override
            public void onSuccess(long accountId, String accountName) {
                // The typed account number becomes the method's accountId, and the id returned by
                // the server becomes its accountIdentifier.
                PaymentMethod paymentMethod = createPaymentMethodAsAccount(Long.valueOf(AccountNumber), accountId, accountName);
                Customer customer = MyApplication.getInstance().getCustomer();
                // The updated customer is written back through the application so later screens
                // see the new method.
                customer.updatePaymentMethods(paymentMethod);
                MyApplication.getInstance().updateCustomer(customer);
                MakePaymentDefaultDialog makePaymentDefaultDialog = new MakePaymentDefaultDialog(getActivity(), paymentMethod);
                makePaymentDefaultDialog.setCanceledOnTouchOutside(false);
                makePaymentDefaultDialog.show();
                // The dismiss listener is attached after show, and closing the default-payment
                // dialog either way leaves this screen.
                makePaymentDefaultDialog.setOnDismissListener(dialog -> getActivity().onBackPressed());
            }

            @Override
            public void onFailure(String error) {
                new AccountNotAddedDialog(getActivity(), getActivity(), error).show();
            }
        });
    }

    private void setUpAboutView(Activity activity) {
        StatusBarUtil.setStatusBar(activity, false);

        this.ivHeaderBack = findViewById(R.id.ivHeaderBack);
        this.txt_account_number = findViewById(R.id.txt_account_number);
        TextView tv_submit_account_number = findViewById(R.id.tv_submit_account_number);
        ivHeaderBack.setOnClickListener(this);
        tv_submit_account_number.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ivHeaderBack) {
            getActivity().onBackPressed();
        } else if(v.getId() == R.id.tv_submit_account_number) {
            checkForValidCode();
        }
    }

    /**
     * Builds an ACCOUNT-type method from the entered number, the server's id and the server's
     * account name.
     */
    private PaymentMethod createPaymentMethodAsAccount(long accountId, long paymentMethodIdentifier, String accountName) {
        PaymentMethod.Builder builder = new PaymentMethod.Builder();
        builder.accountId(accountId);
        builder.accountIdentifier(paymentMethodIdentifier);
        builder.accountName(accountName);
        builder.paymentType(PaymentMethod.PaymentType.ACCOUNT);
        return builder.build();
    }

    /**
     * With "+441234567890" (13 characters), the last 10 are kept, giving "001234567890". A short
     * input such as "+12345" is kept whole as "00+12345", and the caller then strips it to
     * "0012345". The first and last branches append the same thing.
     */
    private String getFormattedCustPhoneNumber(String formattedPhoneNumber) {
        StringBuilder sb = new StringBuilder();
        sb.append("00");
        if (formattedPhoneNumber.length() == 10) {
            sb.append(formattedPhoneNumber);
        } else if (formattedPhoneNumber.length() > 10) {
            sb.append(formattedPhoneNumber.substring(formattedPhoneNumber.length() - 10));
        } else {
            sb.append(formattedPhoneNumber);
        }
        return sb.toString();
    }
}
