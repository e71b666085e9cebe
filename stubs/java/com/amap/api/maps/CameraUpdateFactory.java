/*
 * Stand-in for AMap's camera moves (com.amap.api.maps.CameraUpdateFactory). Fitting bounds
 * centres the camera on them; the padding and size only matter to a renderer.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, null);
    }

    public static CameraUpdate changeLatLng(LatLng target) {
        return new CameraUpdate(target, Float.NaN, null);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Only centres the camera here, keeping the zoom and ignoring the padding, while AMap
        // zooms so the bounds fit inside the padding.
        return new CameraUpdate(bounds.getCenter(), Float.NaN, bounds);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return newLatLngBounds(bounds, padding);
    }
}
