/*
 * Checks the trip map screens against trip "301" in the stub server's seed: the details screen,
 * the single-place and whole-route line map, and the day-by-day gallery with its moving car. Each
 * test resets the stub and logs in as user 10001. Then openTrip stores the trip's index and hosts
 * in ZjyIndexDao and EmceeDao, so screens started afterwards find them there. track rebuilds the
 * expected points from the stub's seed, so the assertions follow the data rather than fixed
 * coordinates. Tests that hold the server's monitor hold back its answers, so a screen is closed
 * or shown before its data arrives.
 */
package com.belroria.eliveandroid.square.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.belroria.eliveandroid.MainActivityTest;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.Waits;
import com.belroria.eliveandroid.square.dao.EmceeDao;
import com.belroria.eliveandroid.square.dao.MapTravelDao;
import com.belroria.eliveandroid.square.dao.ZjyIndexDao;
import com.belroria.eliveandroid.square.entity.EmceeEntity;
import com.belroria.eliveandroid.square.entity.ZjyIndexEntity;
import com.belroria.eliveandroid.square.protocol.GetEmceeProtocol;
import com.belroria.eliveandroid.square.protocol.ZjyIndexProtocol;
import com.belroria.eliveandroid.square.util.MapUtils;
import com.belroria.eliveandroid.square.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The trip's maps: its details, the route map and the map gallery. */
@RunWith(RobolectricTestRunner.class)
public class TripMapsTest {

    private StubServer server;

    @Before
    public void setUp() {
        // A fresh stub per test keeps one test's edits to server.db, such as emptying a day's
        // track, out of the next.
        server = StubServer.reset();
        MainActivityTest.login("10001");
    }

    /** The trip's index and hosts, kept as the travel diary keeps them once it has opened. */
    @SuppressWarnings("unchecked")
    private static ZjyIndexEntity openTrip(String zjyid) {
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept for
                // the loop below to read.
                got.add(Message.obtain(msg));
            }
        };
        new ZjyIndexProtocol(zjyid, "10001", handler).execute();
        new GetEmceeProtocol(zjyid, "10001", 1, handler).execute();
        // Which answer comes first is not fixed here, so the loop dispatches on what rather than
        // on position.
        Waits.until(() -> got.size() == 2);
        for (Message msg : got) {
            if (msg.what == ZjyIndexProtocol.ZjyIndex_SUCCESS) {
                ZjyIndexDao.setIndexData((ZjyIndexEntity) msg.obj);
            } else {
                EmceeDao.setEmcees((List<EmceeEntity>) msg.obj);
            }
        }
        // Returns the entity as ZjyIndexDao now holds it, so the gallery tests build their intents
        // from the values the screens see.
        return ZjyIndexDao.getZjyIndexEntity();
    }

    private static AMap map(Activity activity, int id) {
        return ((MapView) activity.findViewById(id)).getMap();
    }

    /** The seed's track of the trip's day (index from 0), or of every day with -1. */
    private List<LatLng> track(String zjyid, int day) {
        List<LatLng> points = new ArrayList<>();
        for (Object o : server.db.getJSONArray("trips")) {
            JSONArray days = ((JSONObject) o).getJSONArray("days");
            // The day loop's condition also checks the id, so trips other than zjyid contribute no
            // days.
            for (int i = 0; ((JSONObject) o).getString("zjyid").equals(zjyid) && i < days.size(); i++) {
                for (Object p : days.getJSONObject(i).getJSONArray("gps")) {
                    // Each fix is a comma-separated string whose second and third fields are
                    // latitude and longitude; the first is skipped, e.g. "a,30.1,103.3" gives
                    // LatLng(30.1, 103.3).
                    String[] parts = String.valueOf(p).split(",");
                    // With day -1 every day's fixes are appended in day order, giving the whole
                    // route; otherwise only the day whose index equals day is kept.
                    if (day < 0 || day == i) {
                        points.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[2])));
                    }
                }
            }
        }
        return points;
    }

    private static String label(Marker marker) {
        // Day markers carry a custom view, and the label is read from its tv_day text.
        return ((TextView) marker.getIcon().getView().findViewById(R.id.tv_day)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailsShowTheHostsAndPlanAndDrawTheServersRoute() throws Exception {
        openTrip("301");
        Activity details = MainActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), TripActionInfoActivity.class).putExtra("id", "301"));
        assertEquals(2, ((LinearLayout) details.findViewById(R.id.layout_emcee)).getChildCount());
        assertEquals("川西环线", text(details, R.id.tv_name));
        assertEquals("2025-10-01 — 2025-10-03", text(details, R.id.tv_day));
        assertEquals("跑马山、木格措", text(details, R.id.tv_attrs));
        assertEquals("康定情歌酒店", text(details, R.id.tv_hotel));

        AMap map = map(details, R.id.amapView);
        // The route comes from the server after the screen opens, so the test waits for the
        // polyline before comparing.
        Waits.until(() -> map.getPolylines().size() == 1);
        List<LatLng> route = track("301", -1);
        // The drawn line must equal all days' fixes joined in order.
        assertEquals(route, map.getPolylines().get(0).getPoints());
        List<Marker> markers = map.getMapScreenMarkers();
        // Three day markers labelled D1 to D3, then one end marker on the route's last fix.
        assertEquals(4, markers.size());
        assertEquals("D1", label(markers.get(0)));
        assertEquals("D3", label(markers.get(2)));
        assertEquals(route.get(route.size() - 1), markers.get(3).getPosition());
    }

    @Test
    public void theRouteMapOfAPlaceCentresOnIt() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("gps", "29.9100,102.2300");
        bundle.putString("loc", "泸定桥");
        Activity lineMap = MainActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), LineMapActivity.class).putExtra("bundle", bundle));
        AMap map = map(lineMap, R.id.amapView);
        // The only marker is placed from the bundle's gps string, which here holds just latitude
        // and longitude.
        Marker marker = map.getMapScreenMarkers().get(0);
        assertEquals(new LatLng(29.91, 102.23), marker.getPosition());
        assertEquals("泸定桥", marker.getTitle());
        assertTrue(marker.isInfoWindowShown());
        assertEquals(new LatLng(29.91, 102.23), map.getCameraPosition().target);
    }

    @Test
    public void theWholeRouteMapIsFittedToTheRoutesBoundsOnceLoaded() throws Exception {
        openTrip("301");
        Activity details = MainActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), TripActionInfoActivity.class).putExtra("id", "301"));
        // The whole-route map is drawn from what the details screen received, as the
        // MapTravelDao.clearData case below shows, so the details' route must be in first.
        Waits.until(() -> map(details, R.id.amapView).getPolylines().size() == 1);
        details.findViewById(R.id.layout_map).performClick();
        // The click only records the started intent; replaying it here actually runs
        // LineMapActivity.
        Activity lineMap = MainActivityTest.start(shadowOf(details).getNextStartedActivity());
        AMap map = map(lineMap, R.id.amapView);
        // Bounds stay null until the route is fitted, so a non-null value means the fit is done.
        Waits.until(() -> map.getBounds() != null);
        LatLngBounds bounds = map.getBounds();
        // The expected corners are the smallest and the largest latitude and longitude across the
        // seeded route.
        assertEquals(new LatLng(29.85, 101.49), bounds.southwest);
        assertEquals(new LatLng(30.657, 104.0657), bounds.northeast);
        assertEquals(bounds.getCenter(), map.getCameraPosition().target);

        // With the stored route cleared, the map has nothing to fit: no markers are added and the
        // bounds stay null.
        MapTravelDao.clearData();
        Activity empty = MainActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), LineMapActivity.class));
        Waits.settle();
        assertTrue(map(empty, R.id.amapView).getMapScreenMarkers().isEmpty());
        assertNull(map(empty, R.id.amapView).getBounds());
    }

    @Test
    public void theGalleryShowsADaysPicturesAndRouteThenTheNextDay() throws Exception {
        ZjyIndexEntity trip = openTrip("301");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelGalleryActivity.class)
                .putExtra("userid", "10001").putExtra("zjyid", "301").putExtra("authorId", "10001")
                .putExtra("thumb", trip.pic).putExtra("name", trip.name).putExtra("duration", trip.getDurationStr())
                .putStringArrayListExtra("dayList", (ArrayList<String>) trip.getDayListByAsc());
        Activity gallery = MainActivityTest.start(intent);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        AMap map = map(gallery, R.id.amap_view);
        // The picture pages and the host name arrive separately, so the test waits for both.
        Waits.until(() -> pager.getAdapter() != null && text(gallery, R.id.tv_name).equals("小明"));
        assertEquals("川西环线", text(gallery, R.id.tv_travel_name));
        assertEquals(2, pager.getAdapter().getCount());
        // Only the shown day's track is drawn, index 0 for day 1.
        assertEquals(track("301", 0), map.getPolylines().get(0).getPoints());
        Marker pin = null;
        for (Marker marker : map.getMapScreenMarkers()) {
            // Picture pins are told apart from other markers by their attached object; the last
            // match wins.
            pin = "pic_0".equals(marker.getObject()) ? marker : pin;
        }
        assertEquals(new LatLng(30.1, 103.3), pin.getPosition());

        TravelGalleryActivity timeLine = (TravelGalleryActivity) gallery;
        // The timeline gives a clock time and its seconds since midnight, 12 * 3600 = 43200 for
        // 12:00:00; the last argument is 1 in every call here.
        timeLine.onTimeLineChanged("12:00:00", 43200, 1);
        ((HorizontalListView) gallery.findViewById(R.id.scrollView_horizontal)).getChildView(1).findViewById(R.id.tv_day).performClick();
        // Day 2 has three pages, so the count change marks the switch.
        Waits.until(() -> pager.getAdapter().getCount() == 3);
        assertEquals(track("301", 1), map.getPolylines().get(0).getPoints());
        // The top label holds the day number, a line break, then the date.
        assertTrue(text(gallery, R.id.tv_day_top).startsWith("Day 2\n10.02"));
        // 10:00:00 is 10 * 3600 = 36000 seconds, which puts the car on day 2's first fix.
        timeLine.onTimeLineChanged("10:00:00", 36000, 1);
        // The test relies on the car being the last marker.
        Marker car = map.getMapScreenMarkers().get(map.getMapScreenMarkers().size() - 1);
        assertEquals(R.drawable.square_travel_gallery_car, car.getIcon().getResourceId());
        assertEquals(track("301", 1).get(0), car.getPosition());
    }

    /** The details left before their route came, and the route map left: their maps are let go. */
    @Test
    public void leavingTheDetailsBeforeTheRouteComesAndLeavingTheRouteMapReleaseTheirMaps() throws Exception {
        openTrip("301");
        MapView detailsMap;
        // While this block holds the server's monitor, the route answer is held back, so the
        // details screen is built and destroyed before its route arrives.
        synchronized (server) {
            ActivityController<TripActionInfoActivity> details = Robolectric.buildActivity(TripActionInfoActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), TripActionInfoActivity.class).putExtra("id", "301")).setup();
            detailsMap = (MapView) details.get().findViewById(R.id.amapView);
            details.pause().stop().destroy();
        }
        // Once the lock is released the late answer can still come; settling lets it be handled,
        // and the null check shows it was not stored.
        Waits.settle();
        // The map view's destroyed flag is read by reflection.
        assertTrue(ReflectionHelpers.<Boolean>getField(detailsMap, "destroyed"));
        assertNull(MapTravelDao.getTravelEntities());

        ActivityController<LineMapActivity> lineMap = Robolectric.buildActivity(LineMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LineMapActivity.class)).setup();
        MapView map = (MapView) lineMap.get().findViewById(R.id.amapView);
        // Checked before teardown, so the later true value comes from destroy and not from setup.
        assertFalse(ReflectionHelpers.<Boolean>getField(map, "destroyed"));
        lineMap.pause().stop().destroy();
        assertTrue(ReflectionHelpers.<Boolean>getField(map, "destroyed"));
    }

    /** The car heads along the stretch it last drove; a day without a track gives way to the next. */
    @Test
    public void theGallerysCarHeadsAlongItsLastStretchAndADayWithoutTrackGivesWayToTheNext() throws Exception {
        ZjyIndexEntity trip = openTrip("301");
        // Empties the second day of the first seeded trip, so choosing that day in the gallery
        // lands on day 3.
        server.db.getJSONArray("trips").getJSONObject(0).getJSONArray("days").getJSONObject(1).put("gps", new JSONArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelGalleryActivity.class)
                .putExtra("userid", "10001").putExtra("zjyid", "301").putExtra("authorId", "10001")
                .putExtra("thumb", trip.pic).putExtra("name", trip.name).putExtra("duration", trip.getDurationStr())
                .putStringArrayListExtra("dayList", (ArrayList<String>) trip.getDayListByAsc());
        TravelGalleryActivity gallery = (TravelGalleryActivity) MainActivityTest.start(intent);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        AMap map = map(gallery, R.id.amap_view);
        Waits.until(() -> pager.getAdapter() != null);

        // the car drives every other fix: the first, third and fifth; it stays on the fifth
        gallery.onTimeLineChanged("12:30:00", 45000, 1);
        gallery.onTimeLineChanged("12:40:00", 45600, 1);
        List<LatLng> day1 = track("301", 0);
        Marker car = map.getMapScreenMarkers().get(map.getMapScreenMarkers().size() - 1);
        assertEquals(day1.get(4), car.getPosition());
        // The expected heading is the bearing of the last stretch driven, from index 2 to index 4,
        // as MapUtils.gps2d computes it.
        double heading = MapUtils.gps2d(day1.get(2).latitude, day1.get(2).longitude, day1.get(4).latitude, day1.get(4).longitude);
        // The car's angle is that bearing plus 180, within 0.001.
        assertEquals(180 + heading, car.getRotateAngle(), 0.001);

        ((HorizontalListView) gallery.findViewById(R.id.scrollView_horizontal)).getChildView(1).findViewById(R.id.tv_day).performClick();
        // Waits until the drawn line is day 3's track, which shows that the empty day was skipped.
        Waits.until(() -> !map.getPolylines().isEmpty() && map.getPolylines().get(0).getPoints().equals(track("301", 2)));
        assertTrue(text(gallery, R.id.tv_day_top).startsWith("Day 3\n10.03"));
        assertEquals(2, pager.getAdapter().getCount());
    }
}
