/*
 * Stand-in for the card-payment SDK's token and secret credentials (a billing service that can't
 * be had here).
 */
package com.talrono.judokit.android.api.model;

public class BasicAuthorization implements Authorization {

    private String apiToken;
    private String apiSecret;

    public static class Builder {
        private final BasicAuthorization result = new BasicAuthorization();

        public Builder setApiToken(String apiToken) {
            result.apiToken = apiToken;
            return this;
        }

        public Builder setApiSecret(String apiSecret) {
            result.apiSecret = apiSecret;
            return this;
        }

        public BasicAuthorization build() {
            return result;
        }
    }
}
