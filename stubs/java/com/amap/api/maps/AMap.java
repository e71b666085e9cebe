/*
 * Stand-in for the AMap map controller (com.amap.api.maps.AMap). It keeps the markers, polylines
 * and camera (centre, zoom, fitted bounds) its callers set and gives them back; it renders
 * nothing. The camera listener hears each move; the loaded listener hears the first layout of
 * the MapView.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(null, 10f);
    private LatLngBounds bounds;
    private boolean loaded;
    private OnMapLoadedListener onLoaded;
    private OnCameraChangeListener onCameraChange;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            bounds = update.bounds;
        }
        // A bounds update keeps the old zoom here, while AMap picks the zoom that fits the bounds.
        camera = new CameraPosition(update.target != null ? update.target : camera.target,
                Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
        if (onCameraChange != null) {
            onCameraChange.onCameraChange(camera);
            onCameraChange.onCameraChangeFinish(camera);
        }
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** The markers on the map. */
    public List<Marker> getMapScreenMarkers() {
        // Gives all markers added and not removed, while AMap gives only those in the visible part
        // of the map.
        return new ArrayList<>(markers);
    }

    /** Stand-in only: the polylines on the map. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Stand-in only: the bounds the camera was last fitted to, or null. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /**
     * Empty here, while AMap moves the map's centre to that screen point.
     */
    public void setPointToCenter(int x, int y) {
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onLoaded = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChange = listener;
    }

    void loaded() {
        if (!loaded) {
            loaded = true;
            if (onLoaded != null) {
                onLoaded.onMapLoaded();
            }
        }
    }
}
