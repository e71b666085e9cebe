/*
 * Covers the viewing screens: official lives with several cameras, personal lives opened from a
 * follow entry or the more-lives list, and the image channel that switches between its stream and
 * clips. Each test resets `StubServer`, logs in as 10001, and then edits `server.db` to steer what
 * the app fetches next. What plays is read from the video view's `path` field by reflection, a
 * playback end is simulated by calling its completion listener, and icons are compared by the
 * resource they were created from. Intents are built the way the list screens build them: official
 * ones from the `programs` data, personal ones from a `LiveGetProtocol` reply.
 */
package com.belroria.eliveandroid.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belroria.eliveandroid.MainActivityTest;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.Waits;
import com.belroria.eliveandroid.index.activity.OfficialListActivity;
import com.belroria.eliveandroid.index.entity.BannerEntity;
import com.belroria.eliveandroid.index.entity.LiveGetEntity;
import com.belroria.eliveandroid.index.entity.LiveProgramEntity;
import com.belroria.eliveandroid.index.protocol.LiveGetProtocol;
import com.belroria.eliveandroid.square.activity.SquareShareActivity;
import com.belroria.media.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import stubserver.InteractionRoutes;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        MainActivityTest.login("10001");
    }

    @Test
    public void anOfficialLivePlaysTheChosenCameraAndIsLikedAndShared() throws Exception {
        // Program 32 has two cameras, and the first plays without any choice being made.
        Activity live = official(32);
        Waits.until(() -> "http://pull.example/live/cam3201.flv".equals(path(live)));
        assertEquals("自驾赛事官方", text(live, R.id.tv_name));
        assertEquals("0位订阅者", text(live, R.id.tv_fans));
        assertEquals("长江大桥·桥头", text(live, R.id.tv_title));

        GridView grid = (GridView) live.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 chooses the second camera, whose address and title replace the first's.
        grid.performItemClick(grid, 1, 1);
        Waits.until(() -> "http://pull.example/live/cam3202.flv".equals(path(live)));
        assertEquals("长江大桥·江面", text(live, R.id.tv_title));

        live.findViewById(R.id.iv_like).performClick();
        // The count shown is taken from the server's reply to the like, which the test expects to
        // read 10.
        Waits.until(() -> "10".equals(text(live, R.id.tv_like)));
        // The like is recorded against camera 3202, not program 32.
        assertTrue(InteractionRoutes.has(server, "10001", 4, "3202", 2));

        live.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(live).getNextStartedActivity();
        assertEquals(SquareShareActivity.class.getName(), share.getComponent().getClassName());
        // The share carries the program's cid together with the current camera's title.
        assertEquals(32, share.getIntExtra("id", 0));
        assertEquals("长江大桥·江面", share.getStringExtra("title"));
    }

    @Test
    public void aCameraWhosePlayAddressCantBeHadShowsThatNothingPlays() throws Exception {
        Activity live = official(32);
        // Waits for the first camera so that the failure comes from switching, not from opening.
        Waits.until(() -> "http://pull.example/live/cam3201.flv".equals(path(live)));
        // the address service fails with an error reply
        server.db.remove("programs");
        GridView grid = (GridView) live.findViewById(R.id.gridView);
        grid.performItemClick(grid, 1, 1);
        Waits.until(() -> live.findViewById(R.id.ll_nothing).getVisibility() == View.VISIBLE);
        // After the failure the loading spinner must be hidden, not left spinning over the empty
        // message.
        assertEquals(View.GONE, live.findViewById(R.id.pb_loading_video).getVisibility());
    }

    @Test
    public void anOfficialLiveOpenedWithoutNetworkOffersARetryAndNothingToShare() throws Exception {
        // No active network, so the screen is offline before it makes any request.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity live = official(32);
        assertEquals("亲，网络不好数据加载失败", text(live, R.id.tv));
        live.findViewById(R.id.iv_share).performClick();
        // Without loaded data, share starts nothing.
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    @Test
    public void whenTheLiveEndsItsClipsPlayInTurnAlsoWhenFewerComeBackOnReturn() throws Exception {
        // Built through a controller so the same instance can be paused and resumed later.
        ActivityController<OfficialLiveInfoActivity> screen = Robolectric.buildActivity(OfficialLiveInfoActivity.class, officialIntent(32)).setup();
        Activity live = screen.get();
        // Also waits for `topList`, the clips that play after the stream ends.
        Waits.until(() -> "http://pull.example/live/cam3201.flv".equals(path(live)) && ReflectionHelpers.getField(live, "topList") != null);
        ended(live);
        // With two top clips loaded, the first end is expected to play clip 302.
        assertEquals("http://pull.example/vod/clip-302.mp4", path(live));

        // clip 301 is no longer a top one when the screen comes back
        server.db.getJSONArray("posts").getJSONObject(5).put("top", false);
        screen.pause().resume();
        // The resume reloads the clips, and the wait is for the shorter list to replace the old
        // one.
        Waits.until(() -> ((List<?>) ReflectionHelpers.getField(live, "topList")).size() == 1);
        ended(live);
        // With one clip left, the next end must still play a valid entry and not use a position
        // from the longer list.
        assertEquals("http://pull.example/vod/clip-302.mp4", path(live));
        // Taken through destroy so the player is released before the next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void followingTheOrganiserIsKeptAndCanBeUndone() throws Exception {
        Activity live = official(32);
        ImageView attend = (ImageView) live.findViewById(R.id.iv_attend);
        // The follow button appears only once the organiser's data has loaded.
        Waits.until(() -> attend.getVisibility() == View.VISIBLE);

        attend.performClick();
        GoingLiveTest.click(ShadowDialog.getLatestDialog(), "关注");
        Waits.until(() -> icon(attend) == R.drawable.icon_already_foucs);
        // The server must hold exactly one follow from 10001 to 10004, and after unfollowing,
        // none.
        assertEquals(1, Users.attend(server, "10001", "10004"));

        attend.performClick();
        GoingLiveTest.click(ShadowDialog.getLatestDialog(), "取消关注");
        Waits.until(() -> icon(attend) == R.drawable.icon_foucs);
        assertEquals(0, Users.attend(server, "10001", "10004"));
    }

    @Test
    public void aReasonIsReportedAndCancellingSendsNone() throws Exception {
        Activity live = official(32);
        View report = live.findViewById(R.id.tv_report);
        Waits.until(() -> report.getVisibility() == View.VISIBLE);
        report.performClick();
        // The second reason is picked, which the assertion expects to be reported as 谣言.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // The whole stored report is compared, so any extra or missing field fails the test.
        assertEquals(JSON.parseObject("{type:2,ctype:6,cid:'32',desc:'谣言'}"), server.db.getJSONArray("reports").getJSONObject(0));

        report.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        // There is no change to wait for, so settle gives any stray request time to arrive before
        // the count.
        Waits.settle();
        assertEquals(1, server.db.getJSONArray("reports").size());
    }

    @Test
    public void aProgramWithoutCamerasTellsItsStateAndLeadsToTheOthers() throws Exception {
        // Program 33 has not started and 31 has ended, and neither has cameras to play.
        Activity coming = official(33);
        Waits.until(() -> "赛事直播还未开始！".equals(text(coming, R.id.tv)));
        Activity ended = official(31);
        Waits.until(() -> "赛事直播已经结束了！".equals(text(ended, R.id.tv)));
        // An ended program hides share.
        assertEquals(View.GONE, ended.findViewById(R.id.iv_share).getVisibility());

        ended.findViewById(R.id.tv_watch).performClick();
        Intent list = shadowOf(ended).getNextStartedActivity();
        assertEquals(OfficialListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("官方直播", list.getStringExtra("title"));
    }

    @Test
    public void aPersonalLiveFromTheFollowListPlaysItsStreamAndIsLiked() throws Exception {
        // Only a cid and an image are given, as a follow entry gives them, so the screen must
        // fetch the details itself.
        Activity live = MainActivityTest.start(new Intent(app, PersonalLiveActivity.class)
                .putExtra("cid", 201).putExtra("img", "http://api.example/files/live-201.png"));
        Waits.until(() -> "阿华".equals(text(live, R.id.tv_name)));
        assertEquals("http://pull.example/live/live201.flv", path(live));
        // The end panel stays hidden for a live on air.
        assertEquals(View.GONE, live.findViewById(R.id.rl_end).getVisibility());

        ImageView like = (ImageView) live.findViewById(R.id.iv_like);
        like.performClick();
        Waits.until(() -> icon(like) == R.drawable.icon_live_like_select);
        // A personal live's like is recorded with type 5 on its own cid.
        assertTrue(InteractionRoutes.has(server, "10001", 5, "201", 2));
    }

    @Test
    public void anEndedLiveFromTheListShowsItsEndAndPictures() throws Exception {
        Activity live = MainActivityTest.start(personal(207));
        // An ended live shows its end panel at once, with view and like counts of 70 and 9.
        assertEquals(View.VISIBLE, live.findViewById(R.id.rl_end).getVisibility());
        assertEquals("70", text(live, R.id.tv_vn));
        assertEquals("9", text(live, R.id.tv_pn));

        live.findViewById(R.id.iv_playPic).performClick();
        ViewPager pictures = (ViewPager) live.findViewById(R.id.pager_pic);
        Waits.until(() -> pictures.getVisibility() == View.VISIBLE);
        assertEquals(2, pictures.getAdapter().getCount());
        // The counter is the 1-based position over the total, so 1/2 here and 2/2 after moving to
        // the second page.
        assertEquals("1/2", text(live, R.id.tv_num));
        pictures.setCurrentItem(1);
        assertEquals("2/2", text(live, R.id.tv_num));
    }

    @Test
    public void personalLiveRules() throws Exception {
        // an entity on air plays at once from the list's data
        Activity onAir = MainActivityTest.start(personal(208));
        // Read with no wait, so the address must be set while the screen starts.
        assertEquals("http://pull.example/live/live208.flv", path(onAir));
        assertEquals("阿华", text(onAir, R.id.tv_name));

        // an ended live without pictures says so
        Activity noPictures = MainActivityTest.start(personal(203));
        noPictures.findViewById(R.id.iv_playPic).performClick();
        Waits.until(() -> "暂无回放图片数据".equals(ShadowToast.getTextOfLatestToast()));

        // a live the server doesn't know shows the error and hides the actions
        Activity unknown = MainActivityTest.start(new Intent(app, PersonalLiveActivity.class).putExtra("cid", 999));
        Waits.until(() -> unknown.findViewById(R.id.view_error).getVisibility() == View.VISIBLE);
        assertEquals("亲，网络不好数据加载失败", text(unknown, R.id.tv));
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.iv_like).getVisibility());

        // a list entry whose first details fail gets its buttons back from the retry
        Intent entry = personal(208);
        // Row 7 is live 208. Changing its cid makes the detail request for 208 fail, while the
        // intent already carries the list's entity.
        JSONObject row = server.db.getJSONArray("lives").getJSONObject(7);
        row.put("cid", 9208);
        Activity failed = MainActivityTest.start(entry);
        Waits.until(() -> failed.findViewById(R.id.view_error).getVisibility() == View.VISIBLE);
        // Restored before the retry so that the second request succeeds.
        row.put("cid", 208);
        // The retry button of the error view.
        failed.findViewById(R.id.tv_watch).performClick();
        Waits.until(() -> failed.findViewById(R.id.iv_like).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, failed.findViewById(R.id.pb_loading_video).getVisibility());

        // a list entry past the end state shows the end and plays nothing
        server.db.getJSONArray("lives").getJSONObject(3).put("state", 3);
        // Row 3 is live 204, now with a state past the ended one.
        Activity past = MainActivityTest.start(personal(204));
        assertEquals(View.VISIBLE, past.findViewById(R.id.rl_end).getVisibility());
        // A null path means the player was never handed anything to play.
        assertNull(path(past));

        // closing a playing live ends its stream
        ActivityController<PersonalLiveActivity> closed = Robolectric.buildActivity(PersonalLiveActivity.class, personal(205)).setup();
        VideoView player = (VideoView) closed.get().findViewById(R.id.videoView);
        // Waits until playback has really started so that the close has a stream to end.
        Waits.until(player::isPlaying);
        closed.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }

    @Test
    public void theImageChannelsStatusSwitchesBetweenItsStreamAndTheClips() throws Exception {
        // Banner 1 is the image channel `4glivemain`.
        JSONObject banner = server.db.getJSONArray("banners").getJSONObject(1);
        ActivityController<ImageLiveActivity> screen = Robolectric.buildActivity(ImageLiveActivity.class, new Intent(app, ImageLiveActivity.class)
                .putExtra("data", new BannerEntity(new org.json.JSONObject(banner.toJSONString())))).setup();
        Activity live = screen.get();
        assertEquals("川藏线4G直播", text(live, R.id.tv_title));
        // Playback starts only when the play view is clicked.
        live.findViewById(R.id.video_play).performClick();
        assertEquals("http://pull.example/live/4glivemain.flv", path(live));
        // The status follows the channel's `online` flag as the screen checks it over time, so
        // changing the flag on the server is picked up with no user action.
        Waits.until(() -> "直播中".equals(text(live, R.id.tv_status)));

        server.db.getJSONObject("channels").getJSONObject("4glivemain").put("online", "0");
        Waits.until(() -> "精彩片段".equals(text(live, R.id.tv_status)));
        // When the stream is off, clip 302 is played in its place.
        assertEquals("http://pull.example/vod/clip-302.mp4", path(live));

        // the phone turned to landscape and back: the screen stays and plays the same clip again
        for (String orientation : new String[] {"+land", "+port"}) {
            RuntimeEnvironment.setQualifiers(orientation);
            screen.configurationChange();
            // The same instance after the change shows the screen handles the configuration change
            // itself instead of being recreated.
            assertEquals(live, screen.get());
            assertEquals("http://pull.example/vod/clip-302.mp4", path(live));
        }

        // fewer clips come back on return: the channel's next stop still plays one
        server.db.getJSONArray("posts").getJSONObject(5).put("top", false);
        screen.pause().resume();
        // The resume reloads the clips, and the wait is for the one-clip list.
        Waits.until(() -> ((List<?>) ReflectionHelpers.getField(live, "topList")).size() == 1);
        // The channel goes online and off again so that the switch to clips happens with the
        // shorter list.
        server.db.getJSONObject("channels").getJSONObject("4glivemain").put("online", "1");
        Waits.until(() -> "直播中".equals(text(live, R.id.tv_status)));
        server.db.getJSONObject("channels").getJSONObject("4glivemain").put("online", "0");
        Waits.until(() -> "精彩片段".equals(text(live, R.id.tv_status)));
        assertEquals("http://pull.example/vod/clip-302.mp4", path(live));

        live.findViewById(R.id.ll_share).performClick();
        Intent share = shadowOf(live).getNextStartedActivity();
        assertEquals("ImageLiveActivity", share.getStringExtra("flag"));
        assertEquals("http://share.example/live/4glivemain", share.getStringExtra("sharePath"));
    }

    /** The official live as the hot tab's grid opens it. */
    private Activity official(int cid) throws Exception {
        return MainActivityTest.start(officialIntent(cid));
    }

    private Intent officialIntent(int cid) throws Exception {
        // Searches the server's programs for the cid and converts the match to `org.json`, which
        // `LiveProgramEntity` is built from.
        for (Object o : server.db.getJSONArray("programs")) {
            if (((JSONObject) o).getIntValue("cid") == cid) {
                LiveProgramEntity entity = new LiveProgramEntity(new org.json.JSONObject(((JSONObject) o).toJSONString()));
                return new Intent(app, OfficialLiveInfoActivity.class).putExtra("entity", entity);
            }
        }
        // An unknown cid fails with the cid as the message.
        throw new AssertionError(cid);
    }

    /** The stream or clip that the screen plays comes to its end. */
    private static void ended(Activity activity) {
        // Passes null for the player, so this only works while the listener does not use its
        // argument.
        IMediaPlayer.OnCompletionListener listener = ReflectionHelpers.getField(activity.findViewById(R.id.videoView), "onCompletionListener");
        listener.onCompletion(null);
    }

    /** The intent of the more-lives list's row of the live. */
    @SuppressWarnings("unchecked")
    private Intent personal(int cid) {
        Intent[] intent = new Intent[1];
        // Page 0 with every state, as the more-lives list asks for it.
        new LiveGetProtocol("10001", 0, LiveGetProtocol.STATE_ALL, new Handler(Looper.getMainLooper(), msg -> {
            // A failure iterates an empty list, so the intent stays null and the wait times out.
            for (LiveGetEntity entity : msg.what == LiveGetProtocol.SUCCESS ? (List<LiveGetEntity>) msg.obj : java.util.Collections.<LiveGetEntity>emptyList()) {
                if (entity.getCid() == cid) {
                    intent[0] = new Intent(app, PersonalLiveActivity.class).putExtra("entity", entity);
                }
            }
            return true;
        })).execute();
        Waits.until(() -> intent[0] != null);
        return intent[0];
    }

    /** What the screen's video view was handed to play. */
    private static String path(Activity activity) {
        View video = activity.findViewById(R.id.videoView);
        // Some screens name their player `videoView` and others `viewVideo`, and whichever exists
        // is read.
        return ReflectionHelpers.getField(video != null ? video : activity.findViewById(R.id.viewVideo), "path");
    }

    private static int icon(ImageView view) {
        // The resource id the drawable was created from, which tells the follow and like icons
        // apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
