/*
 * Dialog that tells the user promo codes need a different payment method. It lists the methods the
 * app config marks as discount-enabled. The message is built once in onCreate, and OK closes the
 * dialog.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.pojo.appconfig.PaymentList;

public class DiscountCodeNotAllowedDialog extends Dialog {

    public DiscountCodeNotAllowedDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow()!=null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        setContentView(R.layout.dialog_discount_code_not_allowed);

        // OK is the only action, and it just closes the dialog.
        findViewById(R.id.tvOK).setOnClickListener(v -> dismiss());
        TextView tvDetails=findViewById(R.id.discountCodeAllowedTV);
        tvDetails.setText(getBody());
    }

    /**
     * Builds the message from the payment methods whose discount flag is set in the app config.
     * With none, the sentence goes straight from "paying by" to the full stop.
     */
    private String getBody(){
        // Reads the whole chain from the app config singleton, so config, payment and list must
        // all be loaded before this dialog is shown.
        PaymentList[] paymentListenabled = AppConfigInstance.getInstance().getAppConfig().getPayment().getPaymentList();

        StringBuilder body=new StringBuilder();
        body.append("Promo codes are only available when paying by ");

        List<String> paymentmethodDisc= new ArrayList<>();
        // Config order is kept, so names appear in the message in the same order as in the payment
        // list.
        for (PaymentList payment:paymentListenabled ) {
            if (payment.getDiscountEnabled()){
                paymentmethodDisc.add(payment.getName());
            }
        }

        if (paymentmethodDisc.size()==1){
            body.append(paymentmethodDisc.get(0));
        }
        // For example, Card, Cash and Wallet give "Card, Cash & Wallet", while Card and Cash give
        // "Card & Cash".
        if (paymentmethodDisc.size()>=2){
            // The last two names are joined with " & ", any before them with ", ".
            body.append(String.join(", ", paymentmethodDisc.subList(0, paymentmethodDisc.size() - 1))).append(" & ").append(paymentmethodDisc.get(paymentmethodDisc.size() - 1));
        }
        body.append(". Please change your payment method.");

        return body.toString();
    }
}
