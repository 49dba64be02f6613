package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for the Maps SDK's CameraUpdate (play-services-maps), because Google's map renderer
 * can't be had here: a camera move, worked out against the map when the map applies it.
 */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /**
     * @param density pixels per dp of the map's screen (one map tile is 256 dp wide)
     */
    abstract CameraPosition apply(CameraPosition current, float density);
}
