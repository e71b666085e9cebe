/*
 * Exercises the trip diary (TravelIndexActivity) and the screens it opens under Robolectric: the
 * day picker, details, share sheet and gallery, plus some protocols and entities used directly.
 * Tests run against a stub server whose db is edited before the diary opens. setUp resets the
 * server and share apps, logs in as 10001, and makes Robolectric reject starts of undeclared
 * activities. The helpers read the pinned timeline through its adapter: open waits for the first
 * day section, rows filters rows by TripEntity.type, and view renders a row's view. Some tests
 * hold the server's lock so its answers wait while the screen is driven, then settle before
 * asserting that nothing changed.
 */
package com.belroria.eliveandroid.square.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belroria.eliveandroid.MainActivityTest;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.Waits;
import com.belroria.eliveandroid.square.adapter.CalleryAdapter;
import com.belroria.eliveandroid.square.dao.EmceeDao;
import com.belroria.eliveandroid.square.entity.TripEntity;
import com.belroria.eliveandroid.square.entity.ZjyIndexEntity;
import com.belroria.eliveandroid.square.protocol.MapTravelProtocol;
import com.belroria.eliveandroid.square.protocol.ZjyLiveContentProtocol;
import com.belroria.eliveandroid.square.util.MapUtils;
import com.belroria.eliveandroid.square.view.HorizontalListView;
import com.belroria.eliveandroid.wxapi.ShareApps;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.InteractionRoutes;
import stubserver.StubServer;
import stubserver.Users;

/** The travel diary: its index and hosts, the timeline by days, comments, likes, posts, sharing. */
@RunWith(RobolectricTestRunner.class)
public class TravelDiaryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StubServer.reset();
        ShareApps.reset();
        MainActivityTest.login("10001");
        // With this on, starting an activity that is not declared in the manifest throws instead
        // of being recorded silently.
        shadowOf(app).checkActivities(true);
    }

    /** The diary as the travel list opens it (TravelAdapter): the trip's id and its author's. */
    private Activity open(String zjyid, String authorId) throws Exception {
        Activity diary = MainActivityTest.start(new Intent(app, TravelIndexActivity.class)
                .putExtra("zjyid", zjyid).putExtra("authorId", authorId));
        // A day section row only appears once the index and the first page of the timeline have
        // loaded, so tests can read rows straight after open.
        Waits.until(() -> !rows(diary, TripEntity.SECTION).isEmpty());
        return diary;
    }

    /** The timeline's rows of the type (day headers, posts...). */
    private static List<TripEntity> rows(Activity diary, int type) {
        List<TripEntity> rows = new ArrayList<>();
        ListView list = (ListView) diary.findViewById(R.id.list_pinned);
        // A missing list or adapter yields an empty list rather than an exception, so the wait in
        // open keeps polling while the screen is still loading.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // The instanceof check skips the adapter's non-row items, such as the footer counted
            // at the end of getCount.
            if (row instanceof TripEntity && ((TripEntity) row).type == type) {
                rows.add((TripEntity) row);
            }
        }
        return rows;
    }

    /** The timeline's view of the row. */
    private static View view(Activity diary, TripEntity row) {
        ListView list = (ListView) diary.findViewById(R.id.list_pinned);
        int position = 0;
        // Rows are matched by identity, not equals; the loop has no bound of its own and relies on
        // the row still being in the adapter.
        while (list.getAdapter().getItem(position) != row) {
            position++;
        }
        // A null convertView makes the adapter build a fresh view bound to this row, so clicks on
        // it reach the listeners set at bind time.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> days(Activity diary) {
        List<String> days = new ArrayList<>();
        for (TripEntity day : rows(diary, TripEntity.SECTION)) {
            days.add(day.date);
        }
        return days;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void send(Activity diary, String words) {
        ((EditText) diary.findViewById(R.id.et_content)).setText(words);
        diary.findViewById(R.id.tv_send).performClick();
    }

    /** Taps the timeline's "more" footer. */
    private static void loadMore(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The footer sits at the last adapter position; clicking a freshly built footer view is
        // what asks for the next page.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
    }

    /** Pulls the timeline down from its top and lets go. */
    private static void pullDown(ListView list) {
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp and x 0; only the y moves, from 0 down to 600, and
        // the release happens there.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 600, 0));
    }

    @Test
    public void aTripOpensWithItsIndexItsHostsAndItsNewestTwoDays() throws Exception {
        Activity diary = open("301", "10001");
        assertEquals("川西环线", text(diary, R.id.tv_title));
        assertEquals("已结束", text(diary, R.id.tv_status));
        // The add button shows because the logged-in 10001 is the author.
        assertEquals(View.VISIBLE, diary.findViewById(R.id.iv_add).getVisibility());
        // Newest first: the diary opens with two days of the trip, the later one on top.
        assertEquals(List.of("2025-10-03", "2025-10-02"), days(diary));
        assertEquals("第3天  2025-10-03", text(diary, R.id.tv_item_day));
        assertEquals("新都桥的秋天", rows(diary, TripEntity.ITEM).get(0).entity.r);
        // Opening the diary records exactly one interaction for trip "301" under these route
        // arguments.
        assertEquals(1, InteractionRoutes.count(server, 3, "301", 1));
    }

    @Test
    public void aCommentPostedAppearsInTheChatTab() throws Exception {
        // 10003 is none of the trip's hosts: text alone goes to the chat
        MainActivityTest.login("10003");
        Activity diary = open("301", "10001");
        send(diary, "泸定桥好险");
        ListView chat = (ListView) diary.findViewById(R.id.XListView);
        // Row 1 is read, not row 0, so the wait needs more than one item before the new comment
        // can be checked.
        Waits.until(() -> chat.getAdapter() != null && chat.getAdapter().getCount() > 1);
        assertTrue(((RadioButton) diary.findViewById(R.id.rb_chat)).isChecked());
        View row = chat.getAdapter().getView(1, null, chat);
        assertEquals("泸定桥好险", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("旅行家老张", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("共1条评论", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        assertNotNull(row.findViewById(R.id.layout_replay));
        JSONArray comments = server.db.getJSONArray("comments");
        JSONObject stored = comments.getJSONObject(comments.size() - 1);
        // Joining fid, ctype and cid checks in one assertion who commented, under which type, and
        // on which trip.
        assertEquals("10003/3/301", stored.getString("fid") + "/" + stored.getString("ctype") + "/" + stored.getString("cid"));
    }

    @Test
    public void pickingADayMovesTheTimelineToItAndPullingDownBringsTheDaysBefore() throws Exception {
        Activity diary = open("301", "10001");
        diary.findViewById(R.id.tv_item_day).performClick();
        // The picker was only asked for with a result, so the test launches it by hand from the
        // recorded intent.
        ShadowActivity.IntentForResult asked = shadowOf(diary).getNextStartedActivityForResult();
        Activity picker = MainActivityTest.start(asked.intent);
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.el_list);
        Waits.until(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        assertEquals(3, days.getGroupCount());
        // Groups run oldest first, so index 2 is the third day, the one on top of the timeline
        // when the picker opened.
        assertTrue(list.isGroupExpanded(2));
        View first = days.getGroupView(0, false, null, list);
        assertEquals("第1天2025-10-01", ((TextView) first.findViewById(R.id.tv_top)).getText().toString());
        assertEquals("全程 4.0 小时 128.1KM", ((TextView) first.findViewById(R.id.tv_mil)).getText().toString());

        first.findViewById(R.id.tv_top).performClick();
        // Running the main looper lets the picker finish from the work its click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        // The picker's result is handed back to the diary by hand, just as the system would do
        // after the picker finishes.
        shadowOf(diary).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // After the jump the timeline holds only the picked day.
        Waits.until(() -> days(diary).equals(List.of("2025-10-01")));

        pullDown((ListView) diary.findViewById(R.id.list_pinned));
        // Pulling down from the jumped-to day loads the later days above it, giving all three,
        // newest first.
        Waits.until(() -> days(diary).equals(List.of("2025-10-03", "2025-10-02", "2025-10-01")));
    }

    @Test
    public void aLikeOfTheTripAndTheFollowOfAHostReachTheServer() throws Exception {
        Activity diary = open("301", "10001");
        diary.findViewById(R.id.tv_like).performClick();
        Waits.until(() -> "9".equals(text(diary, R.id.tv_like)));
        assertEquals(1, InteractionRoutes.count(server, 3, "301", 2));

        diary.findViewById(R.id.layout_action).performClick();
        Activity details = MainActivityTest.start(shadowOf(diary).getNextStartedActivity());
        LinearLayout hosts = (LinearLayout) details.findViewById(R.id.layout_emcee);
        // Child 1 is the second host; following it must show on the server as 10001 following
        // 10002.
        hosts.getChildAt(1).findViewById(R.id.iv_attend).performClick();
        Waits.until(() -> Users.follows(server, "10001", "10002"));
    }

    /** Trip 301 (author 10001, hosts 10001 and 10002) goes on today. */
    private String today() {
        // The date is formatted like the timeline's day dates, so days(diary).get(0) can be
        // compared with it.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The day is appended to the first trip in the db before the diary opens, because the
        // diary reads the days only when it loads.
        server.db.getJSONArray("trips").getJSONObject(0).getJSONArray("days")
                .add(JSON.parseObject("{\"d\":\"" + today + "\",\"sl\":\"新都桥\",\"gps\":[\"09:00:00,30.0500,101.4900\"]}"));
        return today;
    }

    @Test
    public void aHostWhoIsNotTheAuthorPostsPickedPicturesIntoTheTimeline() throws Exception {
        String today = today();
        // Logging in after today() makes the poster 10002, a host who is not the author.
        MainActivityTest.login("10002");
        Activity diary = open("301", "10001");
        // The add button's visibility for a non-author host settles only after loading, so the
        // test waits for it rather than asserting straight away.
        Waits.until(() -> diary.findViewById(R.id.iv_add).getVisibility() == View.VISIBLE);
        diary.findViewById(R.id.iv_add).performClick();
        ShadowActivity.IntentForResult album = shadowOf(diary).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        for (int i = 0; i < 2; i++) {
            File picture = tmp.newFile("IMG_" + i + ".jpg");
            // Real 64x48 JPEG files are written so the diary has decodable pictures to show and
            // send.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
            // The pictures are put into CalleryAdapter's static selection, which is where the
            // diary reads them back after the album returns.
            CalleryAdapter.mSelectedImage.add(picture.getAbsolutePath());
        }
        // The result carries no data; only the static selection tells the diary what was picked.
        shadowOf(diary).receiveResult(album.intent, Activity.RESULT_OK, null);
        // Two picked pictures give three cells in the grid.
        assertEquals(3, ((GridView) diary.findViewById(R.id.grid_view)).getAdapter().getCount());

        send(diary, "塔公草原");
        // The post creates today's day on top, and its text becomes the newest post there.
        Waits.until(() -> days(diary).get(0).equals(today) && rows(diary, TripEntity.ITEM).get(0).entity.r.equals("塔公草原"));
        assertEquals(2, rows(diary, TripEntity.ITEM).get(0).entity.plist.size());
        // Sending clears the pending pictures from the add layout, which is why the empty send
        // below has nothing to post.
        assertEquals(0, ((LinearLayout) diary.findViewById(R.id.layout_add)).getChildCount());

        // the posted pictures are not sent again: nothing to send is refused
        int posts = server.db.getJSONArray("trip_contents").size();
        send(diary, "");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // Settling lets any request sent by mistake reach the server before the contents are
        // counted again.
        Waits.settle();
        assertEquals(posts, server.db.getJSONArray("trip_contents").size());
    }

    @Test
    public void theAuthorsTextAloneOnTheTimelineTabPostsIntoTheTimeline() throws Exception {
        String today = today();
        Activity diary = open("301", "10001");
        send(diary, "只有文字");
        // The author is on the timeline tab, so plain text with no pictures still lands in the
        // timeline rather than the chat.
        Waits.until(() -> days(diary).get(0).equals(today) && rows(diary, TripEntity.ITEM).get(0).entity.r.equals("只有文字"));
        // The rendered row must also show the text, not just the entity behind it.
        assertEquals("只有文字", ((TextView) view(diary, rows(diary, TripEntity.ITEM).get(0)).findViewById(R.id.tv_cont)).getText().toString());
    }

    @Test
    public void aSharedTripIsCountedThenHandedToWeChat() throws Exception {
        ShareApps.install("com.tencent.mm");
        Activity diary = open("301", "10001");
        diary.findViewById(R.id.tv_share).performClick();
        Activity sheet = MainActivityTest.start(shadowOf(diary).getNextStartedActivity());
        sheet.findViewById(R.id.tv_friend).performClick();
        // The sheet finishes on the click itself, while the hand-over to the app comes later and
        // is awaited.
        assertTrue(sheet.isFinishing());
        Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sent = shadowOf(app).getNextStartedActivity();
        // One share interaction is recorded for trip "301" before the hand-over.
        assertEquals(1, InteractionRoutes.count(server, 3, "301", 3));
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("http://share.example/zijiayou/index.html?id=301", sent.getStringExtra("webpageUrl"));
        assertEquals("川西环线", sent.getStringExtra("description"));
        assertEquals(0, sent.getIntExtra("scene", -1));

        // a host's snapshot (c 4) in the timeline, shared from its own share button
        server.db.getJSONArray("trip_contents").getJSONObject(2).put("c", 4);
        // The diary is opened again so it reloads the edited content as the newest timeline post.
        Activity again = open("301", "10001");
        view(again, rows(again, TripEntity.ITEM).get(0)).findViewById(R.id.tv_share).performClick();
        sheet = MainActivityTest.start(shadowOf(again).getNextStartedActivity());
        sheet.findViewById(R.id.iv_friend).performClick();
        Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        sent = shadowOf(app).getNextStartedActivity();
        // A post shared from its own button is counted under its own id, with the same route
        // arguments as a post's share sheet.
        assertEquals(1, InteractionRoutes.count(server, 0, "3", 3));
        assertEquals("http://share.example/zjb-wx/fblife.html?id=3", sent.getStringExtra("webpageUrl"));
        assertEquals("新都桥的秋天", sent.getStringExtra("title"));
    }

    /** The timeline goes on two days a page, oldest last; past the last day it ends. */
    @Test
    public void theTimelinePagesByTwoDaysUntilTheTripsFirstDay() throws Exception {
        Activity diary = open("301", "10001");
        ListView list = (ListView) diary.findViewById(R.id.list_pinned);
        // A pull-down on the first page reloads it and leaves the same two newest days.
        pullDown(list);
        Waits.settle();
        assertEquals(List.of("2025-10-03", "2025-10-02"), days(diary));
        loadMore(list);
        // One more page only adds the first day, since the trip has three days.
        Waits.until(() -> days(diary).size() == 3);
        assertEquals("第1天", rows(diary, TripEntity.SECTION).get(2).getCal(app));
        loadMore(list);
        // Asserted without waiting, so past the first day the diary answers "no data" itself,
        // sending no request.
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        // The footer is removed, so the list cannot ask for more.
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getFootersCount());
    }

    @Test
    public void aLikeOnTheTimelineCountsTheTappedPost() throws Exception {
        JSONArray contents = server.db.getJSONArray("trip_contents");
        // Setting pn gives each post a known like count: 5 for the newer post and 2 for the older.
        contents.getJSONObject(2).fluentPut("c", 4).put("pn", 5);
        contents.getJSONObject(1).fluentPut("c", 4).put("pn", 2);
        // the older post was liked before
        app.getSharedPreferences("elive", Context.MODE_PRIVATE).edit().putBoolean("100012is_like", true).commit();
        Activity diary = open("301", "10001");
        TripEntity tapped = rows(diary, TripEntity.ITEM).get(0);
        View row = view(diary, tapped);
        // The already-liked older row is bound too, so the test fails if binding it changes what
        // the tapped row's like counts.
        view(diary, rows(diary, TripEntity.ITEM).get(1));
        row.findViewById(R.id.tv_like).performClick();
        // The like is counted for post "3", the tapped one, and for no other post.
        Waits.until(() -> InteractionRoutes.count(server, 34, "3", 2) == 1);
        // The tapped row goes from its stored 5 likes to 6.
        Waits.until(() -> "6".equals(((TextView) view(diary, tapped).findViewById(R.id.tv_like)).getText().toString()));
    }

    @Test
    public void twoLikesInFlightEachCountTheirOwnPost() throws Exception {
        JSONArray contents = server.db.getJSONArray("trip_contents");
        contents.getJSONObject(2).fluentPut("c", 4).put("pn", 5);
        contents.getJSONObject(1).fluentPut("c", 4).put("pn", 2);
        Activity diary = open("301", "10001");
        List<TripEntity> items = rows(diary, TripEntity.ITEM);
        View first = view(diary, items.get(0));
        View second = view(diary, items.get(1));
        // Both clicks go out before either answer arrives, so each reply must update its own post.
        first.findViewById(R.id.tv_like).performClick();
        second.findViewById(R.id.tv_like).performClick();
        Waits.until(() -> "6".equals(((TextView) first.findViewById(R.id.tv_like)).getText().toString())
                && "3".equals(((TextView) second.findViewById(R.id.tv_like)).getText().toString()));
        assertEquals(1, InteractionRoutes.count(server, 34, "3", 2));
        assertEquals(1, InteractionRoutes.count(server, 34, "2", 2));
    }

    @Test
    public void aDeleteAnsweredAfterTheDiaryClosedChangesNothing() throws Exception {
        // The controller is kept so the test can pause, stop and destroy the diary itself.
        ActivityController<TravelIndexActivity> controller = Robolectric.buildActivity(TravelIndexActivity.class,
                new Intent(app, TravelIndexActivity.class).putExtra("zjyid", "301").putExtra("authorId", "10001")).setup();
        Activity diary = controller.get();
        Waits.until(() -> !rows(diary, TripEntity.SECTION).isEmpty());
        TripEntity post = rows(diary, TripEntity.ITEM).get(0);
        ListView list = (ListView) diary.findViewById(R.id.list_pinned);
        int position = 0;
        while (list.getAdapter().getItem(position) != post) {
            position++;
        }
        // The long click is fired through the listener with a fresh row view; the position doubles
        // as the id argument.
        list.getOnItemLongClickListener().onItemLongClick(list, view(diary, post), position, position);
        // the server, busy with this test, answers the delete once the diary is closed
        synchronized (server) {
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
            // The diary is destroyed while the lock is still held, so the delete's answer can only
            // arrive after destroy.
            controller.pause().stop().destroy();
        }
        // The server still carries out the delete, leaving four posts.
        Waits.until(() -> server.db.getJSONArray("trip_contents").size() == 4);
        // Settling lets the late reply be handled by the destroyed diary; the test only needs that
        // to pass without error.
        Waits.settle();
    }

    @Test
    public void aLoadMoreWithoutNetworkStopsItsFooter() throws Exception {
        Activity diary = open("301", "10001");
        // A null active network is what the diary reads as being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView list = (ListView) diary.findViewById(R.id.list_pinned);
        loadMore(list);
        // The offline message shows within the click, before any request is made.
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        // The footer returns to its idle hint instead of staying in a loading state.
        assertEquals("查看更多", ((TextView) footer.findViewById(R.id.xlistview_footer_hint)).getText().toString());
    }

    @Test
    public void aCommentAfterAFailedFirstChatLoadShowsInTheChat() throws Exception {
        MainActivityTest.login("10003");
        // put returns the old comments, kept so they can be restored; a plain string in their
        // place makes the first chat load fail.
        Object comments = server.db.put("comments", "none");
        Activity diary = open("301", "10001");
        Waits.until(() -> "网络不可用，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        // The comments are restored before sending, so only the first load fails and the post
        // itself can succeed.
        server.db.put("comments", comments);
        send(diary, "泸定桥好险");
        ListView chat = (ListView) diary.findViewById(R.id.XListView);
        // The chat must show the new comment even though its first load never filled the list.
        Waits.until(() -> chat.getAdapter() != null && chat.getAdapter().getCount() > 1);
        View row = chat.getAdapter().getView(1, null, chat);
        assertEquals("泸定桥好险", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void theGalleryShowsAPictureWithoutItsTimeAndOneDaysMarksAtATime() throws Exception {
        // the first day's picture has lost its time
        server.db.getJSONArray("trip_contents").getJSONObject(0).remove("t");
        Activity diary = open("301", "10001");
        diary.findViewById(R.id.iv_top).performClick();
        Activity gallery = MainActivityTest.start(shadowOf(diary).getNextStartedActivity());
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.view_pager);
        // The pager first shows the opened day's two pictures.
        Waits.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        View picture = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps only some pages as children, in no set order, so the page for
            // position 1 is found by its position tag.
            picture = Integer.valueOf(1).equals(pager.getChildAt(i).getTag(R.id.tag_line_item_position)) ? pager.getChildAt(i) : picture;
        }
        // The picture that lost its time is shown with its place only.
        assertEquals("icon雅安", ((TextView) picture.findViewById(R.id.tv_image_info)).getText().toString());

        ((HorizontalListView) gallery.findViewById(R.id.scrollView_horizontal)).getChildView(1).findViewById(R.id.tv_day).performClick();
        // Tapping the second day in the strip swaps the pager to that day's three pictures.
        Waits.until(() -> pager.getAdapter().getCount() == 3);
        ViewGroup timeLine = (ViewGroup) gallery.findViewById(R.id.ll_time_line_contain);
        assertEquals(2, timeLine.getChildCount());
        // The time line holds two children; the second holds two marks, the marks of one day only.
        assertEquals(2, ((ViewGroup) timeLine.getChildAt(1)).getChildCount());

        // the car heads south, not north, to a fix due south
        assertEquals(180, Math.abs(MapUtils.gps2d(30.0, 101.5, 29.5, 101.5)), 1e-9);
    }

    @Test
    public void repliesWithoutTheirListsStillReachTheirScreens() throws Exception {
        Message[] got = new Message[1];
        // The callback keeps a copy because the original message may be recycled once it has been
        // handled; returning true marks it as handled.
        Handler.Callback keep = msg -> {
            got[0] = Message.obtain(msg);
            return true;
        };
        // no days at all, then a day without posts
        new ZjyLiveContentProtocol("301", "10001", "2025-10-01 08:00:00", null, keep)
                .onReqSuccess(200, null, new org.json.JSONObject("{\"result\":0}"));
        // A reply with no list still reports success, with an empty list.
        assertEquals(ZjyLiveContentProtocol.ZjyContent_SUCCESS, got[0].what);
        assertTrue(((List<?>) got[0].obj).isEmpty());
        new ZjyLiveContentProtocol("301", "10001", "2025-10-01 08:00:00", null, keep)
                .onReqSuccess(200, null, new org.json.JSONObject("{\"result\":0,\"list\":[{\"d\":\"2025-10-01\",\"st\":\"0\",\"sm\":\"0,0,0\"}]}"));
        // One day without posts still gives the timeline three rows.
        assertEquals(3, ((List<?>) got[0].obj).size());
        // a trip without tracks
        new MapTravelProtocol("301", new Handler(Looper.getMainLooper(), keep)).onReqSuccess(200, null, new org.json.JSONObject("{\"result\":0}"));
        // This protocol answers through a Handler on the main looper, so the looper must run
        // before the message can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MapTravelProtocol.MapTravel_SUCCESS, got[0].what);
        assertTrue(((List<?>) got[0].obj).isEmpty());
    }

    @Test
    public void withoutHostsNobodyIsAHost() {
        EmceeDao.deleteEmcees();
        // With the hosts cleared, the lookups give false and null rather than failing.
        assertFalse(EmceeDao.isEmcee("10001"));
        assertNull(EmceeDao.getEmceeName("10001"));
        assertNull(EmceeDao.getEmceeHeader("10001"));
    }

    /** A trip is not started before its start time, on the road until its end, then ended. */
    @Test
    public void theTripsStateFollowsItsTimes() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        // Three spans of one day each: one starting tomorrow, one around now, and one ended
        // yesterday, matching the three states below.
        long[][] times = {{now + day, now + 2 * day}, {now - day, now + day}, {now - 2 * day, now - day}};
        String[] states = {"未开始", "进行中", "已结束"};
        for (int i = 0; i < times.length; i++) {
            org.json.JSONObject json = new org.json.JSONObject()
                    .put("stime", format.format(new Date(times[i][0]))).put("etime", format.format(new Date(times[i][1])));
            assertEquals(states[i], new ZjyIndexEntity(json).getLiveStatus(app));
        }
    }

    /** Before a trip has loaded, or once its load failed, it shares nothing and its tabs and comments still work. */
    @Test
    public void aTripNotLoadedOpensNoShareOrDetailsAndKeepsItsTabsAndComments() throws Exception {
        Activity diary;
        // Holding the lock keeps trip 399's index unanswered, so the taps below happen before the
        // trip has loaded.
        synchronized (server) {
            diary = MainActivityTest.start(new Intent(app, TravelIndexActivity.class).putExtra("zjyid", "399").putExtra("authorId", "10001"));
            diary.findViewById(R.id.tv_share).performClick();
            // Sharing an unloaded trip shows the "no data" message instead of opening the sheet.
            assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
            diary.findViewById(R.id.layout_action).performClick();
            assertNull(shadowOf(diary).getNextStartedActivity());
        }
        // there is no trip 399: its index fails
        Waits.settle();
        ((RadioButton) diary.findViewById(R.id.rb_chat)).performClick();
        send(diary, "还在加载吗");
        JSONArray comments = server.db.getJSONArray("comments");
        // The comment must reach the server even though the trip never loaded.
        Waits.until(() -> "还在加载吗".equals(comments.getJSONObject(comments.size() - 1).getString("c")));
        Waits.settle();
    }

    /** The trip's share sheet shows at once while the server is slow to give the trip's picture. */
    @Test
    public void theTripShareSheetOpensWithoutWaitingForItsPicture() throws Exception {
        Intent intent = new Intent(app, DriveTravelShareActivity.class).putExtra("zjyid", "301").putExtra("name", "川西环线")
                .putExtra("thumb", "http://api.example/files/trip-301-thumb.png");
        long start = System.currentTimeMillis();
        // The server cannot answer while the lock is held, so the sheet must open without waiting
        // for the picture.
        synchronized (server) {
            MainActivityTest.start(intent);
        }
        // Five seconds bounds the opening; a sheet that blocked on the picture would only return
        // after the lock was released.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }
}
