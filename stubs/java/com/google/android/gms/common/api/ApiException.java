package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ApiException (play-services-basement), which can't be had here: a
 * failed call, with its Status.
 */
public class ApiException extends Exception {

    final Status status;

    public ApiException(Status status) {
        super("status " + status.getStatusCode());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
