/*
 * Stand-in for the card-payment SDK's screen options (a billing service that can't be had here).
 */
package com.talrono.judokit.android.model;

import java.io.Serializable;

/**
 * Builder setters only record the five flags. The class has no getters, so nothing can read the
 * flags back out of this stub.
 */
public class UiConfiguration implements Serializable {

    private boolean askForBillingInformation;
    private boolean avsEnabled;
    private boolean paymentMethodsDisplayAmount;
    private boolean paymentMethodsVerifySecurityCode;
    private boolean paymentButtonDisplayAmount;

    public static class Builder {
        private final UiConfiguration result = new UiConfiguration();

        public Builder setShouldAskForBillingInformation(boolean value) {
            result.askForBillingInformation = value;
            return this;
        }

        public Builder setAvsEnabled(boolean value) {
            result.avsEnabled = value;
            return this;
        }

        public Builder setShouldPaymentMethodsDisplayAmount(boolean value) {
            result.paymentMethodsDisplayAmount = value;
            return this;
        }

        public Builder setShouldPaymentMethodsVerifySecurityCode(boolean value) {
            result.paymentMethodsVerifySecurityCode = value;
            return this;
        }

        public Builder setShouldPaymentButtonDisplayAmount(boolean value) {
            result.paymentButtonDisplayAmount = value;
            return this;
        }

        public UiConfiguration build() {
            return result;
        }
    }
}
