package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's PolylineOptions (play-services-maps), because Google's map renderer
 * can't be had here. Nothing is drawn, so the route's points, width and colour are not kept.
 */
public final class PolylineOptions {

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
