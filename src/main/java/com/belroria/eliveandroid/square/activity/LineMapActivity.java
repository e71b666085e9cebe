/*
 * Shows a map in one of two modes, picked in onCreate. When the intent carries a "bundle" extra,
 * drawLocal pins the single place it names. Otherwise drawLine draws the route held by
 * MapTravelDao. The route is one polyline through every point, with a day marker at the start of
 * each entity and a red marker at the end. The camera fits the whole route once the map has
 * loaded. The MapView and the AMap taken from it are shared by both draw paths.
 */
package com.belroria.eliveandroid.square.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.dao.MapTravelDao;
import com.belroria.eliveandroid.square.entity.MapTravelEntity;
import com.belroria.eliveandroid.square.view.AlphaImageView;
import com.belroria.eliveandroid.utils.AMapUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.NumberUtil;

import java.util.List;

public class LineMapActivity extends BaseActivityMonitorService implements View.OnClickListener {

    public static final String TAG = LineMapActivity.class.getSimpleName();

    private MapView aMapView;
    /**
     * Taken from aMapView in onCreate before either draw method runs, and reused by them and by
     * the map-loaded listener.
     */
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linemap);

        AlphaImageView iv_back = (AlphaImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        aMapView = (MapView) findViewById(R.id.amapView);
        // The MapView has to get onCreate with the saved state before getMap is called. Its other
        // lifecycle calls are forwarded from onResume, onPause, onSaveInstanceState and onDestroy.
        aMapView.onCreate(savedInstanceState);
        AMapUtil.hideZoomView(aMapView);

        aMap = aMapView.getMap();

        // The extra's presence alone chooses single-place mode; its "gps" string gives the
        // position and its "loc" string the marker title.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle!=null){
            drawLocal(bundle);
        }else {
            List<MapTravelEntity> travelEntities = MapTravelDao.getTravelEntities();
            if(travelEntities!=null){
                drawLine(travelEntities);
            }
        }
    }

    private void drawLocal(Bundle bundle) {

        // "gps" is split on commas into latitude then longitude, for example "30.5,114.3" gives
        // 30.5 and 114.3; with fewer than two parts nothing is drawn and the camera is left alone.
        String[] latLngS = bundle.getString("gps").split(",");
        if(latLngS.length>=2){
            // 0.0 is passed as the fallback value for each coordinate.
            Double lat = NumberUtil.parseDouble(latLngS[0], 0.0);
            Double lng = NumberUtil.parseDouble(latLngS[1], 0.0);
            LatLng latLng = new LatLng(lat, lng);

            MarkerOptions ooStop = new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.trip_loc))
                    .title(bundle.getString("loc"));
            Marker marker = aMap.addMarker(ooStop);
            // Opens the title bubble at once rather than waiting for a tap on the marker.
            marker.showInfoWindow();

            // Centers directly on the pin at zoom 25, without animation.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 25f));
        }


    }

    /**
     * All entities feed one PolylineOptions and one bounds builder, so the line runs straight from
     * the last point of one entity to the first point of the next.
     */
    private void drawLine(List<MapTravelEntity> travelEntities) {
        PolylineOptions options = new PolylineOptions().color(Color.rgb(74, 189, 204)).width(16);
        // Final so the map-loaded listener can build from it later; it collects every drawn point.
        final LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();

        LatLng end_latLng = null;
        for (int i = 0; i < travelEntities.size(); i++) {
            MapTravelEntity mapTravelEntity = travelEntities.get(i);

            List<LatLng> latLngs = mapTravelEntity.latLngs;
            // An entity with no points gets no day marker and adds nothing to the line or the
            // bounds.
            if(latLngs==null || latLngs.size()<=0) continue;

            LatLng start = latLngs.get(0);

            //add marker
            View view = LayoutInflater.from(this).inflate(R.layout.travel_marker_day, null);
            TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
            tv_day.setText(mapTravelEntity.cal);
            aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromView(view))
                    .position(start)
            );

            for (int j = 0; j < latLngs.size(); j++) {
                LatLng latLng = latLngs.get(j);
                options.add(latLng);
                latLngBounds.include(latLng);
            }

            // Only an entity with two or more points moves the end. For example, a 5-point entity
            // followed by a 1-point one puts the end marker on the 5th point of the first.
            if(latLngs.size()-1>0)
            end_latLng = latLngs.get(latLngs.size()-1);
        }

        // With no entity of two or more points, no end marker is drawn.
        if(end_latLng!=null)
        aMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_flow_red))
                .position(end_latLng)
        );

        aMap.addPolyline(options);

        // The bounds move waits for the map to load, so the map has a size to fit the bounds into;
        // 15 is the padding.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onMapLoaded() {
                // Any exception from building the bounds or moving the camera is logged, and the
                // camera stays where it was.
                try{
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 15));
                }catch (Exception e){
                    MyLog.d(TAG, e.getStackTrace().toString());
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        aMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        aMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        aMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        aMapView.onDestroy();
    }
}
