/*
 * Stand-in for the card-payment SDK's amount (a billing service that can't be had here).
 */
package com.talrono.judokit.android.model;

import java.io.Serializable;

/**
 * Each Builder fills one Amount, so build() returns that same object every time, and setter calls
 * made after build() change the Amount already built.
 */
public class Amount implements Serializable {

    private String amount;
    private Currency currency;

    public String getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public static class Builder {
        private final Amount result = new Amount();

        public Builder setAmount(String amount) {
            result.amount = amount;
            return this;
        }

        public Builder setCurrency(Currency currency) {
            result.currency = currency;
            return this;
        }

        public Amount build() {
            return result;
        }
    }
}
