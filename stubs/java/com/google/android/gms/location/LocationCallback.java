package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationCallback (play-services-location), which can't be had here.
 * Subclasses override onLocationResult.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
