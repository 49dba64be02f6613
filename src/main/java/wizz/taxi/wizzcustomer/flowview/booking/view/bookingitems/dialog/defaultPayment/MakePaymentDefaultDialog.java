/*
 * Dialog that offers to make one payment method the default. Its text swaps the word "card" for
 * "account" when the method is an account payment. Confirming sets the method on the selected
 * profile, on every stored profile (which are then saved back to shared preferences) and on the
 * current booking, and then closes the dialog. The other button only dismisses it.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.defaultPayment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.MyBooking;
import wizz.taxi.wizzcustomer.pojo.customer.Profile;
import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;
import wizz.taxi.wizzcustomer.sharedpreferences.AppSharedPreferences;

public class MakePaymentDefaultDialog extends Dialog {


    private PaymentMethod paymentMethod;

    public MakePaymentDefaultDialog(Context context, PaymentMethod paymentMethod) {
        super(context);
        this.paymentMethod = paymentMethod;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window can be null before the dialog is attached; a transparent background lets the
        // layout's own shape show at the corners.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        setContentView(R.layout.dialog_make_card_default);

        // This has to run after setContentView, because findViewById searches the content that was
        // just set.
        setString((TextView) findViewById(R.id.tvDetails));

        findViewById(R.id.makeDefaultPayment).setOnClickListener(view -> {
            makeDefaultPayment();
        });

        findViewById(R.id.dismissCardDefault).setOnClickListener(view -> {
            dismiss();
        });
    }

    private void setString(TextView tvDetails) {
        if (paymentMethod.isAccountPayment()) {
            // Replaces every lowercase "card" in the layout text, so a line such as "Make this
            // card default" becomes "Make this account default"; a capitalised "Card" is left as
            // it is.
            tvDetails.setText(tvDetails.getText().toString().replace("card", "account"));
        }
    }


    private void makeDefaultPayment() {

        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(getContext());
        ArrayList<Profile> profileList = appSharedPreferences.getProfileList();
        // The selected profile gets the method even when the stored list is empty.
        MyApplication.getInstance().getCustomer().getProfileManager().getSelectedProfile().setPaymentMethod(paymentMethod);
        for (int i = 0; i < profileList.size(); i++) {
            profileList.get(i).setPaymentMethod(paymentMethod);
        }

        // The profiles are changed in memory above and have to be written back here, or the new
        // default would not outlast this session.
        appSharedPreferences.updateProfileList(profileList);

        MyBooking.getInstance().getBooking().setPaymentMethod(paymentMethod);

        dismiss();

    }


}
