package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Maps SDK's Polyline (play-services-maps), because Google's map renderer can't
 * be had here. It is made by GoogleMap.addPolyline and keeps its points, width and colour;
 * remove() takes it off its map.
 */
public final class Polyline {

    private final Collection<Polyline> map;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /**
     * @param map the polylines of the map this one is on
     */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
    }

    public void remove() {
        map.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
