/*
 * Stand-in for AMap's camera state (com.amap.api.maps.model.CameraPosition): centre and zoom.
 */
package com.amap.api.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
