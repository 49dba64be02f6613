package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's CameraPosition (play-services-maps), because Google's map renderer
 * can't be had here: the point at the centre of the map (of its padded area) and the zoom level.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
