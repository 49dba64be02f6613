package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's Polyline (play-services-maps), because Google's map renderer can't
 * be had here. It is made by GoogleMap.addPolyline; as nothing is drawn, remove() has nothing to
 * take off.
 */
public final class Polyline {

    public void remove() {
    }
}
