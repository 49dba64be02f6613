package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for the Maps SDK's Projection (play-services-maps), because Google's map renderer can't
 * be had here. It maps between the map view's pixels and the earth in Web Mercator: at zoom z the
 * world is 256 dp * 2^z wide, and the camera target sits at the centre of the view less its
 * padding. A Projection is a snapshot of the camera at the time it was made.
 */
public final class Projection {

    static final double TILE_DP = 256;
    private static final double MAX_LATITUDE = 85.0511287798;

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    /**
     * @param padding left, top, right, bottom in pixels
     */
    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.width = width;
        this.height = height;
        worldSize = TILE_DP * density * Math.pow(2, camera.zoom);
        // World pixel at the view's centre.
        centreX = x(camera.target.longitude) * worldSize + (padding[2] - padding[0]) / 2.0;
        centreY = y(camera.target.latitude) * worldSize + (padding[3] - padding[1]) / 2.0;
    }

    public VisibleRegion getVisibleRegion() {
        double north = latitude(Math.max(0, centreY - height / 2.0) / worldSize);
        double south = latitude(Math.min(worldSize, centreY + height / 2.0) / worldSize);
        double west = -180;
        double east = 180 - 1e-9;
        if (width < worldSize) {
            west = longitude((centreX - width / 2.0) / worldSize);
            east = longitude((centreX + width / 2.0) / worldSize);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /**
     * The view pixel of a point, taking the copy of the world nearest the view's centre.
     */
    Point toScreenLocation(LatLng point) {
        double dx = x(point.longitude) * worldSize - centreX;
        dx -= Math.rint(dx / worldSize) * worldSize;
        double dy = y(point.latitude) * worldSize - centreY;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    /**
     * The camera target after the map content moved by dx, dy view pixels under the finger.
     */
    LatLng scroll(LatLng target, float dx, float dy) {
        double targetY = Math.max(0, Math.min(worldSize, y(target.latitude) * worldSize - dy));
        return new LatLng(latitude(targetY / worldSize), longitude((x(target.longitude) * worldSize - dx) / worldSize));
    }

    /** Longitude to world x in [0, 1]. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to world y in [0, 1], 0 at the north edge. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
