package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Maps SDK's CameraUpdateFactory (play-services-maps), because Google's map
 * renderer can't be had here. Targets and zoom levels are computed in Web Mercator (see
 * Projection).
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float density) {
                return new CameraPosition(latLng, GoogleMap.clampZoom(zoom));
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit into a width x height pixel
     * box less padding on every side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, float density) {
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                if (east < west) {
                    east += 1;
                }
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);
                // Spans in pixels at zoom 0, where the world is 256 dp wide.
                double tile = Projection.TILE_DP * density;
                double zoomX = log2(Math.max(1, width - 2 * padding) / ((east - west) * tile));
                double zoomY = log2(Math.max(1, height - 2 * padding) / ((south - north) * tile));
                LatLng centre = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
                return new CameraPosition(centre, GoogleMap.clampZoom((float) Math.min(zoomX, zoomY)));
            }
        };
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
