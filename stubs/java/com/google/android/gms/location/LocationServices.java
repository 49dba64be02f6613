package com.google.android.gms.location;

import android.app.Activity;

/**
 * Stand-in for Play services' LocationServices (play-services-location), because Google's fused
 * location service can't be had here. Its clients hand on to Android's LocationManager.
 */
public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
