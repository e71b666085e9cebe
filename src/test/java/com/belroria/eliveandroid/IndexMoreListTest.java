/*
 * Checks the two full lists opened from the hot tab's "more" links, the official programs and the
 * recommended lives, against a reset StubServer with 10001 logged in. more launches the main
 * screen, taps a link, checks that the started intent names the expected screen, builds that
 * screen from the intent and checks its title. Paging and taps then go through rows and tapFooter
 * from FollowFragmentTest and pull from HotFragmentTest.
 */
package com.belroria.eliveandroid;

import static com.belroria.eliveandroid.FollowFragmentTest.rows;
import static com.belroria.eliveandroid.FollowFragmentTest.tapFooter;
import static com.belroria.eliveandroid.HotFragmentTest.pull;
import static com.belroria.eliveandroid.HotFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.eliveandroid.index.activity.OfficialListActivity;
import com.belroria.eliveandroid.index.activity.PersonalListActivity;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IndexMoreListTest {

    @Before
    public void setUp() {
        StubServer.reset();
        BannerDao.setBannerList(null);
        MainActivityTest.login("10001");
    }

    /** Opens the list behind the hot tab's "more" link. */
    private static ListView more(int link, Class<?> screen, String title) throws Exception {
        Activity main = MainActivityTest.launch();
        main.findViewById(link).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Activity list = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
        assertEquals(title, ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        // Both list screens use the same xListView id.
        return (ListView) list.findViewById(R.id.xListView);
    }

    @Test
    public void officialListLoadsPagesAndOpensAProgram() throws Exception {
        ListView list = more(R.id.tv_more_official, OfficialListActivity.class, "官方直播");
        // The first page holds 4 programs; the footer adds the last 2, and the no-more toast marks
        // the end.
        Waits.until(() -> rows(list) == 4);
        tapFooter(list);
        Waits.until(() -> rows(list) == 6);
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        // One header sits at position 0, so position 6 is the sixth and last row.
        assertEquals("洱海日出", text(list.getAdapter().getView(6, null, list), R.id.tv_title));
        pull(list);
        // A pull on a list already at its newest page must show the up-to-date toast.
        Waits.until(() -> ShadowToast.showedToast("您已经获取了最新信息。"));

        // Position 1 is the first program, cid 36.
        list.performItemClick(list, 1, 1);
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(OfficialLiveInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(36, ((LiveProgramEntity) intent.getSerializableExtra("entity")).getCid());
    }

    @Test
    public void personalListLoadsPagesAndOpensALive() throws Exception {
        ListView list = more(R.id.tv_more_recommend, PersonalListActivity.class, "热门推荐");
        Waits.until(() -> rows(list) == 6);
        tapFooter(list);
        // The list holds 6 rows, then 8 after one footer tap; position 8 is the last of them, cid
        // 201.
        Waits.until(() -> rows(list) == 8);

        list.performItemClick(list, 8, 8);
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(PersonalLiveActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(201, ((LiveGetEntity) intent.getSerializableExtra("entity")).getCid());
    }
}
