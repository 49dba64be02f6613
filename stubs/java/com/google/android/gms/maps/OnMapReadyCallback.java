package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's OnMapReadyCallback (play-services-maps), because Google's map
 * renderer can't be had here.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
