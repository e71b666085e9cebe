/*
 * Stand-in for an AMap marker icon (com.amap.api.maps.model.BitmapDescriptor): the drawable
 * resource or the view it was made from (a renderer would draw either into a bitmap).
 */
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptor {

    private final int resourceId;
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    /** Stand-in only: the drawable resource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in only: the view, or null. */
    public View getView() {
        return view;
    }
}
