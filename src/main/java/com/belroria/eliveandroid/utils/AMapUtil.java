/*
 * Turns off the zoom buttons on an AMap map view.
 */
package com.belroria.eliveandroid.utils;

import com.amap.api.maps.MapView;

public class AMapUtil {

	public static void hideZoomView(MapView mMapView) {
		mMapView.getMap().getUiSettings().setZoomControlsEnabled(false);
	}
}
