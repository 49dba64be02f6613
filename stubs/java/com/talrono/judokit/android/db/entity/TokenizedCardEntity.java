/*
 * Stand-in for the card-payment SDK's stored card row (a billing service that can't be had here).
 */
package com.talrono.judokit.android.db.entity;

public class TokenizedCardEntity {

    private final String cardholderName;

    public TokenizedCardEntity(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getCardholderName() {
        return cardholderName;
    }
}
