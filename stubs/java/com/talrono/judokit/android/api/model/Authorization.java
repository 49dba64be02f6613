/*
 * Stand-in for the card-payment SDK's API credentials (a billing service that can't be had here).
 */
package com.talrono.judokit.android.api.model;

import java.io.Serializable;

public interface Authorization extends Serializable {
}
