package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' CommonStatusCodes (play-services-basement), which can't be had
 * here: the status codes that the other stand-ins and the SMS receiver use.
 */
public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
}
