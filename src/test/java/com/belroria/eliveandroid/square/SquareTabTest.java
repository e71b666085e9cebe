/*
 * Exercises the main screen's square tab under Robolectric against a stub server that is reset,
 * with user 10001 logged in, before each test: the travel grid with its carousel and paging, the
 * dynamic list with its headers and retry, the publish popup, and replies that land after their
 * screen is gone. square() launches the main activity and returns the tab fragment's view. Most
 * tests break the server by removing or overwriting a db table, wait for the retry button or a
 * toast, then restore the table and retry. drag() sends touch sequences that trigger load-more,
 * and run() advances the clock one task at a time where the pull header's animation needs time to
 * pass.
 */
package com.belroria.eliveandroid.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belroria.eliveandroid.HotFragmentTest;
import com.belroria.eliveandroid.MainActivity;
import com.belroria.eliveandroid.MainActivityTest;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.Waits;
import com.belroria.eliveandroid.index.activity.WebViewActivity;
import com.belroria.eliveandroid.index.entity.BannerEntity;
import com.belroria.eliveandroid.live.activity.AgreementActivity;
import com.belroria.eliveandroid.square.activity.PublishActivity;
import com.belroria.eliveandroid.square.activity.TravelIndexActivity;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.square.entity.SquareIndexEntity.TravelEntity;
import com.belroria.eliveandroid.view.actionbar.ViewPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The square tab from the main screen: the travel list and the dynamic list. */
@RunWith(RobolectricTestRunner.class)
public class SquareTabTest {

    /**
     * Reset before each test; tests remove or overwrite its db tables to make requests fail and
     * put them back to recover.
     */
    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = StubServer.reset();
        // Each test acts as 10001.
        MainActivityTest.login("10001");
    }

    /** The square tab of the main screen, opened by its tab button. */
    static View square() throws Exception {
        Activity main = MainActivityTest.launch();
        main.findViewById(R.id.rb_square).performClick();
        // Idling commits the fragment transaction started by the tab click, so the lookup by tag
        // finds the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // The tab fragment is tagged with the tab button's id written as a string.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_square)).getView();
    }

    @Test
    public void theTravelTabShowsTheServersTripsPagesThemAndOpensThem() throws Exception {
        // With this set, starting an activity that no manifest entry resolves fails the test.
        shadowOf(app).checkActivities(true);
        JSONArray trips = server.db.getJSONArray("trips");
        // Ten copies of the second trip, ids 303 to 312, without "top" so they join the grid and
        // not the featured area.
        for (int i = 303; i <= 312; i++) {
            JSONObject trip = (JSONObject) trips.getJSONObject(1).clone();
            trip.remove("top");
            trip.put("zjyid", i);
            trip.put("name", "游记" + i);
            trips.add(trip);
        }
        // With the table gone the first load fails; trips is kept so it can be put back.
        server.db.remove("trips");
        View square = square();
        View retry = square.findViewById(R.id.btn_retry_recommend);
        Waits.until(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("加载失败，请重试", ShadowToast.getTextOfLatestToast());
        // The same array goes back, so later edits to trips reach the server.
        server.db.put("trips", trips);
        retry.performClick();
        GridView grid = (GridView) square.findViewById(R.id.gridview);
        Waits.until(() -> grid.getAdapter() != null);
        ListAdapter list = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        // The first page holds 10 trips, newest id first, so 312 leads.
        assertEquals(10, list.getCount());
        assertEquals("游记312", ((TravelEntity) list.getItem(0)).name);
        // the featured trips: top 0 in the carousel, the others in the live strip
        assertEquals(1, ((ViewPager) square.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("川西环线", text(square, R.id.tv_title));
        assertEquals("海南环岛", text(square.findViewById(R.id.ll_middle), R.id.tv_title));

        // An upward drag from 400 to -1200 in 500 ms steps scrolls to the end and asks for the
        // next page, which brings two more for a total of 12.
        drag(grid, 400, 300, 0, -300, -600, -900, -1200);
        Waits.until(() -> list.getCount() == 12);
        assertEquals("川西环线", ((TravelEntity) list.getItem(11)).name);

        trips.getJSONObject(11).put("name", "新名字");
        // A pull on the pull-to-refresh frame reloads the first page.
        HotFragmentTest.pull(square.findViewById(R.id.grid_view_with_header_and_footer_ptr_frame));
        // run() lets the clock pass so the pull header's scroller can finish and the refreshed
        // page can land.
        run(() -> "新名字".equals(((TravelEntity) list.getItem(0)).name));
        // The refresh replaces the list with the first page of 10 rather than appending to it.
        assertEquals(10, list.getCount());

        // Item 1 is trip 311; its click passes zjyid and authorId as string extras.
        list.getView(1, null, grid).performClick();
        Intent diary = shadowOf(app).getNextStartedActivity();
        assertEquals(TravelIndexActivity.class.getName(), diary.getComponent().getClassName());
        assertEquals("311", diary.getStringExtra("zjyid"));
        assertEquals("10003", diary.getStringExtra("authorId"));

        // tv_zjy opens a web page with a fixed title and URL.
        square.findViewById(R.id.tv_zjy).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("自驾宝", web.getStringExtra("title"));
        assertEquals("http://travel.example/m/", web.getStringExtra("webUrl"));
    }

    @Test
    public void theDynamicTabListsTheServersPostsAndPagesThem() throws Exception {
        // A copy of the first post with cid 100, appended as the oldest, so it lands on the second
        // page at index 15.
        JSONObject older = (JSONObject) server.db.getJSONArray("posts").getJSONObject(0).clone();
        older.put("cid", 100);
        older.put("title", "最早的一条");
        server.db.getJSONArray("posts").add(older);
        // the first load fails (the server answers 500 on a broken table): the retry button shows
        Object users = server.db.put("users", "none");
        View square = square();
        square.findViewById(R.id.tv_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) square.findViewById(R.id.listView);
        // The retry button is found in the list's parent, not in the list itself.
        View retry = ((View) list.getParent()).findViewById(R.id.btn_retry_recommend);
        Waits.until(() -> retry.getVisibility() == View.VISIBLE);
        server.db.put("users", users);
        retry.performClick();
        // Two header views appear only after a successful load, so waiting for them means the page
        // is in.
        Waits.until(() -> list.getAdapter() != null && list.getHeaderViewsCount() == 2);
        ListAdapter posts = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page holds 15 posts.
        assertEquals(15, posts.getCount());
        assertEquals("冰雪路段的第一场雪", ((DynamicEntity) posts.getItem(0)).getTitle());
        assertEquals("泰山日出精彩瞬间", text(square, R.id.tv_title));

        // a failed "more" stops the footer; the next tap loads the page
        server.db.put("users", "none");
        // The last adapter position is the load-more footer.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // After the failed load the footer hint returns to its idle text and the list keeps its 15
        // posts.
        Waits.until(() -> "查看更多".equals(text(footer, R.id.xlistview_footer_hint)));
        assertEquals(15, posts.getCount());
        server.db.put("users", users);
        footer.performClick();
        // With users restored, the next tap brings the older post as the 16th.
        Waits.until(() -> posts.getCount() == 16);
        assertEquals("最早的一条", ((DynamicEntity) posts.getItem(15)).getTitle());
    }

    @Test
    public void thePublishWindowPicksAVideoForPublishingOrGoesLive() throws Exception {
        View square = square();
        Activity main = (Activity) square.getContext();
        square.findViewById(R.id.iv_add).performClick();
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        // Choosing video closes the popup and starts a content picker for local video files.
        window.getContentView().findViewById(R.id.tv_video).performClick();
        assertFalse(window.isShowing());
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_LOCAL_ONLY, false));

        // the picked video as the media store lists it
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "trip.mp4");
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/");
        // Inserting into the media store gives a content URI, as a real picker would return.
        Uri video = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        Intent publish = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        // The content URI is turned into a file path under DCIM ending in .mp4; the pattern allows
        // extra text after "trip".
        assertTrue(publish.getStringExtra("path").matches("/.*/DCIM/trip.*\\.mp4"));

        // A file URI with a .3gp name is refused with a toast and starts nothing.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/trip.3gp")));
        assertEquals("只能发布mp4格式的视频", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        square.findViewById(R.id.iv_add).performClick();
        // The popup from the first tap is reused here, so the second tap must show the same window
        // again.
        window.getContentView().findViewById(R.id.tv_live).performClick();
        assertEquals(AgreementActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRetriedDynamicListShowsItsCarouselOnce() throws Exception {
        // a post whose author is gone breaks the main list, not the top list
        JSONArray posts = server.db.getJSONArray("posts");
        JSONObject orphan = (JSONObject) posts.getJSONObject(0).clone();
        orphan.put("cid", 400);
        // No user row has this id, so building the main list fails while the top list still loads.
        orphan.put("uid", "99999");
        posts.add(orphan);
        View square = square();
        square.findViewById(R.id.tv_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) square.findViewById(R.id.listView);
        View retry = ((View) list.getParent()).findViewById(R.id.btn_retry_recommend);
        Waits.until(() -> retry.getVisibility() == View.VISIBLE);
        // Removing the orphan lets the retry succeed.
        posts.remove(orphan);
        retry.performClick();
        Waits.until(() -> list.getAdapter() != null);
        Waits.settle();
        // Still two headers after a failed load and a retry, so the headers are added once and not
        // once per attempt.
        assertEquals(2, list.getHeaderViewsCount());
    }

    @Test
    public void theRecreatedMainScreenKeepsOneSquareTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.rb_square).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated activity restores the tab fragment; its fl_index must hold exactly one
        // child and not one per creation.
        controller.recreate();
        Fragment square = controller.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_square));
        assertEquals(1, ((ViewGroup) square.getView().findViewById(R.id.fl_index)).getChildCount());
    }

    @Test
    public void anEmptyPageOfTripsEndsLoadingMore() throws Exception {
        // Only eight extra trips, so the page after the first comes back empty.
        addTrips(8);
        View square = square();
        GridView grid = (GridView) square.findViewById(R.id.gridview);
        Waits.until(() -> grid.getAdapter() != null);
        drag(grid, 400, 300, 0, -300, -600, -900, -1200);
        Waits.until(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        // The toast count is kept; a second drag at the end must not show another toast, so
        // loading more stays stopped.
        int toasts = ShadowToast.shownToastCount();
        drag(grid, 400, 300, 0, -300, -600, -900, -1200);
        Waits.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // a pull to refresh brings the first page back, and with it loading more
        JSONArray trips = server.db.getJSONArray("trips");
        trips.getJSONObject(trips.size() - 1).put("name", "新名字");
        // Dragging down first brings the grid back to the top, where a pull can start.
        drag(grid, 0, 300, 600, 900, 1200, 1500);
        HotFragmentTest.pull(square.findViewById(R.id.grid_view_with_header_and_footer_ptr_frame));
        ListAdapter list = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        run(() -> "新名字".equals(((TravelEntity) list.getItem(0)).name));
        drag(grid, 400, 300, 0, -300, -600, -900, -1200);
        // After the refresh, loading more works again and its empty page shows exactly one more
        // toast.
        Waits.until(() -> ShadowToast.shownToastCount() == toasts + 1);
    }

    @Test
    public void aReplyArrivingAfterItsScreenIsLeftChangesNothing() throws Exception {
        addTrips(10);
        View square = square();
        GridView grid = (GridView) square.findViewById(R.id.gridview);
        Waits.until(() -> grid.getAdapter() != null);
        // the travel list's next page fails after the dynamic tab took its place
        Object trips = server.db.remove("trips");
        drag(grid, 400, 300, 0, -300, -600, -900, -1200);
        square.findViewById(R.id.tv_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) square.findViewById(R.id.listView);
        Waits.until(() -> list.getAdapter() != null);
        // Settling lets that failed reply reach the hidden travel fragment, which must not break
        // anything.
        Waits.settle();
        server.db.put("trips", trips);
        // the dynamic list's next page fails after the travel tab took its place
        Object users = server.db.put("users", "none");
        // A load-more on the dynamic list, left before its failed reply comes.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        square.findViewById(R.id.tv_travel).performClick();
        Waits.settle();
        server.db.put("users", users);

        // the main screen closed during the travel list's first load takes its dialog along (the
        // server, busy with this test, answers after the block)
        synchronized (server) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.get().findViewById(R.id.rb_square).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment travel = controller.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_square))
                    .getChildFragmentManager().findFragmentById(R.id.fl_index);
            // The travel fragment's progress dialog is read by reflection and must be showing
            // while its load waits.
            Dialog loading = ReflectionHelpers.getField(travel, "mProgressDialog");
            assertTrue(loading.isShowing());
            // Destroying the activity must dismiss the dialog.
            controller.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
        // Settling after the block lets the held reply reach the destroyed screen.
        Waits.settle();
    }

    @Test
    public void aCarouselOfBannersShowsTheBannersBesideAnEmptyTripList() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(R.id.viewpager);
        host.setContentView(pager);
        // One banner made from a JSON object with only a title.
        BannerEntity banner = new BannerEntity(new org.json.JSONObject().put("title", "自驾赛事"));
        ViewPagerAdapter adapter = new ViewPagerAdapter(host, host.getSupportFragmentManager(), Collections.singletonList(banner));
        adapter.setTripData(new ArrayList<TravelEntity>());
        // startUpdate, instantiateItem and finishUpdate run in the order a ViewPager uses, so the
        // page fragment's transaction commits.
        adapter.startUpdate(pager);
        Object page = adapter.instantiateItem(pager, 0);
        adapter.finishUpdate(pager);
        assertEquals(1, adapter.getCount());
        // With an empty trip list the adapter shows only the banner page, and that page holds the
        // banner in mEntityPara.
        assertEquals(banner, ReflectionHelpers.getField(page, "mEntityPara"));
    }

    /** More trips on the server, copies of the second with ids from 303 on. */
    private void addTrips(int count) {
        JSONArray trips = server.db.getJSONArray("trips");
        // Ids run from 303 to 302 + count; the copies drop "top" so none is featured.
        for (int i = 303; i < 303 + count; i++) {
            JSONObject trip = (JSONObject) trips.getJSONObject(1).clone();
            trip.remove("top");
            trip.put("zjyid", i);
            trip.put("name", "游记" + i);
            trips.add(trip);
        }
    }

    /** A finger moving over the view through the given heights, slowly. */
    static void drag(View view, int... ys) {
        // All events share the down time t and are 500 ms apart; x stays at 50.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first height is the down, the last the up, and the ones between are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, action, 50, ys[i], 0));
        }
    }

    /**
     * Runs the main looper task by task with time passing between them, as on a device: the pull
     * header's scroller runs by the clock, so idling at a standing clock never ends.
     */
    static void run(BooleanSupplier done) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops after eight seconds of wall-clock time.
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // A scheduled time of 0 means nothing is queued, so it sleeps to let background
            // replies post; otherwise it moves the clock by 100 ms and runs one task.
            if (looper.getNextScheduledTaskTime().toMillis() == 0) {
                Thread.sleep(20);
            } else {
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                looper.runOneTask();
            }
        }
        // Fails if the condition never held before the limit.
        assertEquals(true, done.getAsBoolean());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
