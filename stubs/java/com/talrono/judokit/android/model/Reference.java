/*
 * Stand-in for the card-payment SDK's payment reference (a billing service that can't be had here).
 */
package com.talrono.judokit.android.model;

import java.io.Serializable;

/**
 * Each Builder fills one Reference, so build() returns that same object every time, and later
 * setter calls change a Reference already built.
 */
public class Reference implements Serializable {

    private String consumerReference;
    private String paymentReference;

    public String getConsumerReference() {
        return consumerReference;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public static class Builder {
        private final Reference result = new Reference();

        public Builder setConsumerReference(String consumerReference) {
            result.consumerReference = consumerReference;
            return this;
        }

        public Builder setPaymentReference(String paymentReference) {
            result.paymentReference = paymentReference;
            return this;
        }

        public Reference build() {
            return result;
        }
    }
}
