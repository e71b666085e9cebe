/*
 * Covers the hot tab of the main screen: banners, the official programs grid, the recommended
 * lives list, their retries and pull-to-refresh, with 10001 logged in and a StubServer reset
 * before each test. It also holds the touch helpers pull and movesOnAfterAHeldTick, and the text
 * reader, which FollowFragmentTest and IndexMoreListTest import. Gestures are built with
 * MotionEvent.obtain using times from SystemClock.uptimeMillis, and Robolectric's main looper is
 * idled to run posted work and timed ticks. Load failures come from removing a table from
 * server.db and end when it is put back.
 */
package com.belroria.eliveandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.belroria.eliveandroid.dao.FriendsDao;
import com.belroria.eliveandroid.index.activity.WebViewActivity;
import com.belroria.eliveandroid.index.dao.BannerDao;
import com.belroria.eliveandroid.index.entity.LiveGetEntity;
import com.belroria.eliveandroid.index.entity.LiveProgramEntity;
import com.belroria.eliveandroid.live.activity.OfficialLiveInfoActivity;
import com.belroria.eliveandroid.live.activity.PersonalLiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HotFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
        BannerDao.setBannerList(null);
        MainActivityTest.login("10001");
    }

    /** A finger pulling the view down from near its top. */
    public static void pull(View view) {
        // Every event shares this down time, and event i is stamped i × 50 ms after it, so the
        // whole pull lasts 250 ms.
        long t = SystemClock.uptimeMillis();
        // Down at 10, moves to 40, 80, 200 and 320, up at 440: 430 px downward in all, at x 50, in
        // the view's own coordinates.
        int[] ys = {10, 40, 80, 200, 320, 440};
        for (int i = 0; i < ys.length; i++) {
            // The first event is the down, the last is the up, and the ones between are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 50, ys[i], 0));
        }
    }

    /**
     * Drags a finger on the banner and holds it there while its 5 s tick comes, lifts it, and
     * tells whether the next tick still moves the banner.
     */
    static boolean movesOnAfterAHeldTick(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        int[] xs = {200, 150, 140};
        for (int i = 0; i < xs.length; i++) {
            // Down at x 200, then moves to 150 and 140: a 60 px drag to the left that is not
            // lifted before the tick.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xs[i], 50, 0));
        }
        // Advances the looper's clock by 5 s, which runs the tick that comes while the finger is
        // still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The up is stamped with the clock the looper has just moved forward.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 140, 50, 0));
        // Runs what the lift posted, so the pager has settled before its page is read.
        shadowOf(Looper.getMainLooper()).idle();
        int lifted = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // True only if the tick after the lift changed the page.
        return pager.getCurrentItem() != lifted;
    }

    static String text(View row, int id) {
        // Throws if id is missing from row or does not belong to a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void hotTabFillsBannersProgramsAndLives() throws Exception {
        Activity main = MainActivityTest.launch();
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        ListView lives = (ListView) main.findViewById(R.id.fixListView);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // Also waits until FriendsDao.getAllFocus holds 2 entries, so that loading is over
        // everywhere before the counts are read.
        Waits.until(() -> grid.getAdapter() != null && lives.getAdapter() != null && pager.getAdapter() != null
                && FriendsDao.getAllFocus().size() == 2);
        // The seeded server data gives 2 banners, 4 programs and 6 lives.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("鼓浪屿海边", text(grid.getAdapter().getView(0, null, grid), R.id.tv_cont));
        assertEquals(6, lives.getAdapter().getCount());
        assertEquals("锦里夜游", text(lives.getAdapter().getView(0, null, lives), R.id.tv_title));

        // The grid is passed as the clicked view; only position 0, the first program with cid 36,
        // matters here.
        grid.performItemClick(grid, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OfficialLiveInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(36, ((LiveProgramEntity) intent.getSerializableExtra("entity")).getCid());

        // Clicking the second row's own view, not the list item, must open cid 207.
        lives.getAdapter().getView(1, null, lives).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalLiveActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(207, ((LiveGetEntity) intent.getSerializableExtra("entity")).getCid());
    }

    @Test
    public void aWebBannerOpensItsPage() throws Exception {
        Activity main = MainActivityTest.launch();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        Waits.until(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart are a tap on the first banner page, which
        // links to a web page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        // Building the web screen from the started intent checks that the intent carries both the
        // title and the address.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("自驾游攻略", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://travel.example/m/", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theBannerGoesOnAfterAFingerHeldItThroughATick() throws Exception {
        ViewPager pager = (ViewPager) MainActivityTest.launch().findViewById(R.id.viewpager);
        Waits.until(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertTrue(movesOnAfterAHeldTick(pager));
    }

    @Test
    public void anEmptyOfficialListHidesItsSectionUntilAPullBringsPrograms() throws Exception {
        // put returns the table it replaces, so the table is kept for restoring; the empty array
        // must make the grid's section disappear.
        Object programs = server.db.put("programs", new JSONArray());
        Activity main = MainActivityTest.launch();
        View official = main.findViewById(R.id.rl_official);
        Waits.until(() -> official.getVisibility() == View.GONE);

        server.db.put("programs", programs);
        // The pull on the whole tab reloads the programs.
        pull(main.findViewById(R.id.pullScrollView));
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        Waits.until(() -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, official.getVisibility());
    }

    @Test
    public void aFailedLoadShowsItsRetryWhichLoadsAgain() throws Exception {
        Object programs = server.db.remove("programs");
        Object lives = server.db.remove("lives");
        Activity main = MainActivityTest.launch();
        View retryOfficial = main.findViewById(R.id.btn_retry_official);
        View retryRecommend = main.findViewById(R.id.btn_retry_recommend);
        Waits.until(() -> retryOfficial.getVisibility() == View.VISIBLE && retryRecommend.getVisibility() == View.VISIBLE);

        server.db.put("programs", programs);
        server.db.put("lives", lives);
        // Only the recommended retry is tapped; the grid is loaded afterwards by a pull.
        retryRecommend.performClick();
        ListView list = (ListView) main.findViewById(R.id.fixListView);
        Waits.until(() -> list.getAdapter() != null);
        // the same newest lives as a first load, the ended ones (207, 206, 203) among them
        for (int i = 0; i < 6; i++) {
            // The rows run by cid from 208 down to 203, one less per row.
            assertEquals(208 - i, ((LiveGetEntity) list.getAdapter().getItem(i)).getCid());
        }
        pull(main.findViewById(R.id.pullScrollView));
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        Waits.until(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
    }
}
