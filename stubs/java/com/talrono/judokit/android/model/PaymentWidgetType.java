/*
 * Stand-in for the card-payment SDK's PaymentWidgetType (a billing service that can't be had here).
 */
package com.talrono.judokit.android.model;

public enum PaymentWidgetType {
    PRE_AUTH_PAYMENT_METHODS
}
