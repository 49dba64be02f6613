package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationSettingsResponse (play-services-location), which can't be
 * had here. The app only needs to know the check passed, so it carries nothing.
 */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
