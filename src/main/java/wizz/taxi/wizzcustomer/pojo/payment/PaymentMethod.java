/*
 * Describes how a customer pays: an integer payment type plus optional account details, made
 * either by the public type-only constructor or by the Builder. The type constants are checked
 * only by lint, because the annotation is kept in source only, so any int is accepted at runtime.
 * Helpers map the type to display text and to normal or highlighted icon drawables, each falling
 * back to a default for types it doesn't list.
 */
package wizz.taxi.wizzcustomer.pojo.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import wizz.taxi.wizzcustomer.R;

public class PaymentMethod implements Serializable {

    /**
     * SOURCE retention means the annotation is discarded at compile time; Builder.paymentType
     * takes a plain int and is not checked at all.
     */
    @IntDef({PaymentType.NONE, PaymentType.CASH, PaymentType.CARD, PaymentType.ACCOUNT, PaymentType.APPLEPAY, PaymentType.GPAY, PaymentType.PHONECONTRACT, PaymentType.PAY_IN_CAR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PaymentType {
        int NONE = 0;
        int CASH = 1;
        int CARD = 2;
        int ACCOUNT = 3;
        int APPLEPAY = 4;
        int GPAY = 5;
        int PHONECONTRACT = 6;
        int PAY_IN_CAR = 7;
    }

    private final int paymentType;
    private final long accountId;
    private final long accountIdentifier;
    private final String accountName;

    /**
     * Type-only payments get zero account IDs and an empty name, unlike the Builder, which leaves
     * the name null unless it is set.
     */
    public PaymentMethod(@PaymentType int paymentType) {
        this.paymentType = paymentType;
        this.accountId = 0;
        this.accountIdentifier = 0;
        this.accountName = "";
    }

    @Override
    public boolean equals(Object obj) {
        // Also returns false for null, since instanceof is false for a null reference.
        if (!(obj instanceof PaymentMethod)) {
            return false;
        }

        PaymentMethod paymentMethod = (PaymentMethod) obj;

        // Only the type is compared, so two account payments for different accounts count as
        // equal.
        return paymentMethod.getPaymentType() == this.getPaymentType();
    }

    /**
     * Reached only through Builder.build(), which passes its fields unchanged.
     */
    private PaymentMethod(int paymentType, long accountId, long accountIdentifier, String accountName) {
        this.paymentType = paymentType;
        this.accountId = accountId;
        this.accountIdentifier = accountIdentifier;
        this.accountName = accountName;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean isAccountPayment() {
        return paymentType == PaymentMethod.PaymentType.ACCOUNT;
    }

    public boolean isPayInCarPayment() {
        return paymentType == PaymentType.PAY_IN_CAR;
    }

    public boolean isCashPayment() {
        return paymentType == PaymentMethod.PaymentType.CASH;
    }

    public boolean isCardayment() {
        return paymentType == PaymentType.CARD;
    }

    /**
     * Only card, account and pay-in-car have their own labels; every other type, including NONE,
     * APPLEPAY, GPAY and PHONECONTRACT, reads Cash.
     */
    public String getStringOfPaymentMethod(){
        switch (getPaymentType()){
            case PaymentType.CARD:
                return "Card";
            case PaymentType.ACCOUNT:
                return "Account";
            case PaymentType.PAY_IN_CAR:
                return "Pay In Car";
            default:
                return "Cash";
        }
    }

    public Drawable getPaymentDrawable(Context context) {
        int resource;

        // PAY_IN_CAR and NONE fall through to the card icon here, while the selected variant below
        // gives NONE the highlighted cash icon.
        switch (getPaymentType()) {
            case PaymentType.CASH:
                resource = R.drawable.icon_cash;
                break;
            case PaymentType.CARD:
                resource = R.drawable.icon_card;
                break;
            case PaymentType.ACCOUNT:
                resource = R.drawable.graphic_addaccount_payment;
                break;
            default:
                resource = R.drawable.icon_card;
                break;
        }

        return ContextCompat.getDrawable(context, resource);
    }

    public Drawable getSelectedPaymentDrawable(Context context) {
        int resource;

        // CASH has no case of its own and gets the highlighted cash icon through default, as do
        // NONE, APPLEPAY, GPAY and PHONECONTRACT; card and pay-in-car share the plain card icon.
        switch (getPaymentType()) {
            case PaymentMethod.PaymentType.ACCOUNT:
                resource = R.drawable.graphic_addaccount_payment_h;
                break;
            case PaymentMethod.PaymentType.CARD:
                resource = R.drawable.icon_card;
                break;
            case PaymentMethod.PaymentType.PAY_IN_CAR:
                resource = R.drawable.icon_card;
                break;
            default:
                resource = R.drawable.icon_cash_h;
                break;
        }

        return ContextCompat.getDrawable(context, resource);
    }

    public long getAccountIdentifier() {
        return accountIdentifier;
    }

    public static class Builder implements Serializable {

        private int paymentType;
        private long accountId;
        private long accountIdentifier;
        private String accountName;

        /**
         * Defaults to CASH with zero IDs; accountIdentifier is also zero by field default, and
         * accountName stays null unless accountName() is called.
         */
        public Builder() {
            this.paymentType = PaymentType.CASH;
            this.accountId = 0;
        }

        /**
         * Each setter returns this so calls can be chained before build().
         */
        public PaymentMethod.Builder paymentType(int paymentType) {
            this.paymentType = paymentType;
            return this;
        }

        public PaymentMethod.Builder accountIdentifier(long accountIdentifier) {
            this.accountIdentifier = accountIdentifier;
            return this;
        }

        public PaymentMethod.Builder accountId(long accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder accountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public PaymentMethod build() {
            return new PaymentMethod(paymentType, accountId, accountIdentifier, accountName);
        }

    }



}
