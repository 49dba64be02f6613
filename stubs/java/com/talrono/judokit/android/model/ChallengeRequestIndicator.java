/*
 * Stand-in for the card-payment SDK's ChallengeRequestIndicator (a billing service that can't be had here).
 */
package com.talrono.judokit.android.model;

public enum ChallengeRequestIndicator {
    NO_PREFERENCE
}
