/*
 * Stand-in for the AMap 3D map view (com.amap.api.maps.MapView). The real one renders tiles with
 * native libraries that can't load here; this one draws nothing. It holds one AMap, which keeps
 * what the callers put on the map, and tells it once it is laid out (the map has "loaded"). It
 * keeps whether it was destroyed.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map = new AMap();
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty here, like onResume, onPause and onSaveInstanceState, while in AMap these drive the
     * view's rendering lifecycle and saved state.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.clear();
        destroyed = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.loaded();
    }
}
