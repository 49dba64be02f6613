package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.IntentSender;

/**
 * Stand-in for Play services' ResolvableApiException (play-services-basement), which can't be had
 * here: a failure that the user can fix on the screen its Status names (for location settings,
 * Android's location settings screen). The result comes back to the activity under requestCode.
 */
public class ResolvableApiException extends ApiException {

    public ResolvableApiException(Status status) {
        super(status);
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        try {
            activity.startActivityForResult(status.getResolution(), requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
