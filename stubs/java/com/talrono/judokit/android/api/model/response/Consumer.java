/*
 * Stand-in for the card-payment SDK's consumer of a payment (a billing service that can't be had
 * here).
 */
package com.talrono.judokit.android.api.model.response;

import java.io.Serializable;

public class Consumer implements Serializable {

    private final String consumerToken;
    private final String yourConsumerReference;

    public Consumer(String consumerToken, String yourConsumerReference) {
        this.consumerToken = consumerToken;
        this.yourConsumerReference = yourConsumerReference;
    }

    public String getYourConsumerReference() {
        return yourConsumerReference;
    }
}
