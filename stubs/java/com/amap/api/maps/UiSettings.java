/*
 * Stand-in for the AMap map's UI settings (com.amap.api.maps.UiSettings): keeps what is set.
 */
package com.amap.api.maps;

public class UiSettings {

    private boolean zoomControls = true;
    private boolean gestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }
}
