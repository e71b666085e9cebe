/*
 * Drives the follow tab of the main screen against a StubServer that is reset for every test:
 * paging, pull-to-refresh, likes, row recycling, the empty state and the banner. Each test logs a
 * user in with MainActivityTest.login and opens the tab with followTab. Because loading is
 * asynchronous, each test then waits with Waits.until on row counts read through rows. Failures
 * are caused by removing the follows table from server.db and ended by putting it back. rows and
 * tapFooter are shared with the other list tests.
 */
package com.belroria.eliveandroid;

import static com.belroria.eliveandroid.MainActivityTest.login;
import static com.belroria.eliveandroid.HotFragmentTest.pull;
import static com.belroria.eliveandroid.HotFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.belroria.eliveandroid.index.dao.BannerDao;
import com.belroria.eliveandroid.live.activity.PersonalLiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.InteractionRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
        // BannerDao keeps its list in static state, so clearing it makes each test load banners
        // from the server instead of reusing another test's list.
        BannerDao.setBannerList(null);
    }

    /** The rows of an XListView's own adapter, without its headers and footer. */
    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Returns 0 before the first load so that waits can poll from the start. Otherwise the
        // cast relies on the list having headers or a footer, which makes ListView wrap its
        // adapter in a HeaderViewListAdapter.
        return adapter == null ? 0 : ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
    }

    /** Taps the load-more footer at the end of the list. */
    static void tapFooter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The last position of the wrapping adapter is the footer, after every header and row; its
        // view is built fresh and clicked.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
    }

    private Activity followTab() throws Exception {
        Activity main = MainActivityTest.launch();
        main.findViewById(R.id.tv_follow).performClick();
        // Runs the main looper's pending work so that the tab switch and its fragment are done
        // before the caller looks up views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void followFeedLoadsPagesAndLikes() throws Exception {
        login("10001");
        Activity main = followTab();
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The first page holds 6 rows; one footer tap adds the last row, 7 in all.
        Waits.until(() -> rows(list) == 6);
        tapFooter(list);
        Waits.until(() -> rows(list) == 7);

        // the first row: cid 208 of 10002, whom 10001 follows, with 10 likes; the second row is
        // liked too before the first reply comes, and each reply shows on its own row
        View row = list.getAdapter().getView(2, null, list);
        View second = list.getAdapter().getView(3, null, list);
        assertEquals("阿华", text(row, R.id.tv_name));
        // The expected count for the second row is read before its click: one more than it shows
        // now.
        String secondLikes = String.valueOf(Integer.parseInt(text(second, R.id.tv_like_num)) + 1);
        row.findViewById(R.id.rl_like).performClick();
        second.findViewById(R.id.rl_like).performClick();
        Waits.until(() -> text(row, R.id.tv_like_num).equals("11") && text(second, R.id.tv_like_num).equals(secondLikes));
        // The server must hold a record from 10001 for both lives, so neither request was lost
        // while the other was in flight.
        assertTrue(InteractionRoutes.has(server, "10001", 5, "208", 2));
        assertTrue(InteractionRoutes.has(server, "10001", 5, "207", 2));

        // Position and id 2 match the first row's adapter position, so the row is opened through
        // the list's own item click.
        list.performItemClick(row, 2, 2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalLiveActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(208, intent.getIntExtra("cid", 0));
    }

    @Test
    public void refreshReloadsTheNewestPageAndAFailureEndsIt() throws Exception {
        login("10001");
        ListView list = (ListView) followTab().findViewById(R.id.listView);
        Waits.until(() -> rows(list) == 6);
        // remove returns the table so it can be put back; with the table gone, the refresh fails
        // and shows the retry toast.
        Object follows = server.db.remove("follows");
        pull(list);
        Waits.until(() -> ShadowToast.showedToast("加载失败，请重试"));

        server.db.put("follows", follows);
        tapFooter(list);
        Waits.until(() -> rows(list) == 7);
        pull(list);
        // A pull after paging gives 6 rows again, so a refresh replaces the list with the newest
        // page instead of appending to it.
        Waits.until(() -> rows(list) == 6);
    }

    @Test
    public void aRowWithoutPicturesShowsNoneOfTheRowItReuses() throws Exception {
        // live 207 of 10003 (the second row) has no picture, nor has 10003 a head
        server.db.getJSONArray("lives").getJSONObject(6).put("apic", "");
        server.db.getJSONArray("users").getJSONObject(2).put("head", "");
        login("10001");
        ListView list = (ListView) followTab().findViewById(R.id.listView);
        Waits.until(() -> rows(list) == 6);
        View row = list.getAdapter().getView(2, null, list);
        ImageView picture = (ImageView) row.findViewById(R.id.iv_pic);
        // The picture must have loaded before the row is reused, so that there is an old bitmap
        // for the rebind to clear.
        Waits.until(() -> picture.getDrawable() instanceof BitmapDrawable);
        // Passing row as convertView binds the second row into the same views; its picture must
        // then be empty and its head the icon_header resource.
        list.getAdapter().getView(3, row, list);
        Waits.settle();
        assertNull(picture.getDrawable());
        assertEquals(R.drawable.icon_header, shadowOf(((ImageView) row.findViewById(R.id.rv_header)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPullLoadsTheFeedThatTheFirstLoadMissed() throws Exception {
        // the first load fails
        login("10001");
        Object follows = server.db.remove("follows");
        ListView list = (ListView) followTab().findViewById(R.id.listView);
        Waits.until(() -> ShadowToast.showedToast("加载失败，请重试"));
        server.db.put("follows", follows);
        // After a failed first load, a pull alone must bring in the 6 rows.
        pull(list);
        Waits.until(() -> rows(list) == 6);

        // the first load is empty: 10004 follows nobody, then follows 10002
        login("10004");
        // A second launch builds a new main screen for 10004.
        Activity main = followTab();
        ListView empty = (ListView) main.findViewById(R.id.listView);
        View nothing = main.findViewById(R.id.rl_nothing);
        Waits.until(() -> nothing.getVisibility() == View.VISIBLE);
        // Adds a follow record from 10004 for 10002; after that, a pull must show 4 rows and hide
        // the empty view.
        server.db.getJSONArray("follows").add(JSON.parseObject("{id:'9',userid:'10004',uid:'10002',time:'2026-12-01 10:00:00'}"));
        pull(empty);
        Waits.until(() -> rows(empty) == 4);
        assertEquals(View.GONE, nothing.getVisibility());
    }

    @Test
    public void theBannerGoesOnAfterAFingerHeldItThroughATick() throws Exception {
        login("10001");
        ViewPager pager = (ViewPager) followTab().findViewById(R.id.viewpager);
        Waits.until(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertTrue(HotFragmentTest.movesOnAfterAHeldTick(pager));
    }

    @Test
    public void theFeedHoldsTheFollowedPeoplesLivesAndNotTheirPosts() throws Exception {
        // 10002 follows 10001, who has live 205 and posts 101 and 102
        login("10002");
        Activity main = followTab();
        ListView list = (ListView) main.findViewById(R.id.listView);
        Waits.until(() -> rows(list) > 0);
        // Letting all pending work settle after the first row appears means a late page could
        // still have raised the count above 1.
        Waits.settle();
        assertEquals(1, rows(list));
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(205, shadowOf(main).getNextStartedActivity().getIntExtra("cid", 0));
    }

    @Test
    public void nobodyFollowedLeadsToTheSquare() throws Exception {
        login("10004");
        Activity main = followTab();
        View nothing = main.findViewById(R.id.rl_nothing);
        Waits.until(() -> nothing.getVisibility() == View.VISIBLE);
        // tv_watch in the empty view must switch the tab bar to the square.
        main.findViewById(R.id.tv_watch).performClick();
        assertEquals(R.id.rb_square, ((RadioGroup) main.findViewById(R.id.rg_nav)).getCheckedRadioButtonId());
    }
}
