/*
 * Stand-in for the card-payment SDK's stored card token (a billing service that can't be had
 * here). The app keeps these in Customer, which is stored with Gson.
 */
package com.talrono.judokit.android.api.model.response;

import java.io.Serializable;

public class CardToken implements Serializable {

    private String lastFour;
    private String token;

    public CardToken(String lastFour, String token) {
        this.lastFour = lastFour;
        this.token = token;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getToken() {
        return token;
    }
}
