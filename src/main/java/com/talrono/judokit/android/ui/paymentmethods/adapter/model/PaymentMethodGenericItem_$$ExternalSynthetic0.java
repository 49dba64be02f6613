/*
 * An empty public class that declares no fields or methods.
 */
package com.talrono.judokit.android.ui.paymentmethods.adapter.model;

public class PaymentMethodGenericItem_$$ExternalSynthetic0 {
}
