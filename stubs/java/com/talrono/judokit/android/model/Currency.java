/*
 * Stand-in for the card-payment SDK's Currency (a billing service that can't be had here).
 */
package com.talrono.judokit.android.model;

public enum Currency {
    GBP
}
