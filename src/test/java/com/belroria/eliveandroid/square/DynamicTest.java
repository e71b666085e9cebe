/*
 * Drives the square's post screens under Robolectric against a stub server that is reset, with
 * user 10001 logged in, before each test: the post list, a post's own page with its comments,
 * video and actions, and the publish screen. The helpers form one path: posts() fetches through
 * DynamicProtocol and waits on a main-looper handler, listOf() shows the result in a
 * DynamicAdapter, row() renders the row for one cid, and open() clicks that row and starts the
 * activity it asked for. Assertions check both the views and the stub server's db tables and
 * stored files, so each UI effect is matched to what the server recorded. Waits.until holds each
 * check until the asynchronous replies have landed.
 */
package com.belroria.eliveandroid.square;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belroria.eliveandroid.MainActivityTest;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.Waits;
import com.belroria.eliveandroid.dao.FriendsDao;
import com.belroria.eliveandroid.live.activity.PersonalLiveActivity;
import com.belroria.eliveandroid.square.activity.DynamicActivity;
import com.belroria.eliveandroid.square.activity.PublishActivity;
import com.belroria.eliveandroid.square.activity.SquareShareActivity;
import com.belroria.eliveandroid.square.adapter.DynamicAdapter;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.square.entity.SquareChat;
import com.belroria.eliveandroid.square.protocol.DynamicProtocol;
import com.belroria.media.widget.VideoViewWithProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.InteractionRoutes;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class DynamicTest {

    /**
     * Tests read and change its db tables (posts, comments, users) and its files map directly, to
     * seed data and to check what a screen sent.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        // The reset comes first, so no test sees rows that another test wrote.
        server = StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Every test acts as 10001 unless it logs in again; publishRules switches to 99999 for its
        // refused upload.
        MainActivityTest.login("10001");
    }

    @Test
    public void theDynamicListShowsTheServersPostsAndSendsALikeAndAFollow() {
        List<DynamicEntity> posts = posts();
        ListView list = listOf(posts);
        // Each call renders a fresh view for the post with that cid, so rows taken early stay
        // usable after clicks.
        View row = row(list, 322);
        assertEquals("自驾赛事官方", text(row, R.id.tv_name));
        assertEquals("滇藏线上的雪山", text(row, R.id.tv_cont));
        assertEquals("5", text(row, R.id.tv_like_num));

        // a second post is liked too before the first reply comes; each reply shows on its own row
        View other = row(list, 321);
        assertEquals("3", text(other, R.id.tv_like_num));
        row.findViewById(R.id.rl_like).performClick();
        other.findViewById(R.id.rl_like).performClick();
        // Both likes go out before either reply is awaited, so the wait proves each reply updates
        // the row that sent it: 5 becomes 6 on post 322 and 3 becomes 4 on post 321.
        Waits.until(() -> "6".equals(text(row, R.id.tv_like_num)) && "4".equals(text(other, R.id.tv_like_num)));
        // The server must hold a like from 10001 for each post id, whatever the rows show.
        assertTrue(InteractionRoutes.has(server, "10001", 7, "322", 2));
        assertTrue(InteractionRoutes.has(server, "10001", 7, "321", 2));
        assertEquals(R.drawable.icon_like_select, icon(row, R.id.iv_like));

        // so is a follow of the author from both rows: each reply marks its own row
        row.findViewById(R.id.iv_focus).performClick();
        other.findViewById(R.id.iv_focus).performClick();
        Waits.until(() -> icon(row, R.id.iv_focus) == R.drawable.icon_already_foucs
                && icon(other, R.id.iv_focus) == R.drawable.icon_already_foucs);
        // Two follow clicks on the same author still leave exactly one follow record from 10001 to
        // 10004, and the local FriendsDao agrees.
        assertEquals(1, Users.attend(server, "10001", "10004"));
        assertTrue(FriendsDao.isFocus("10004"));

        row.performClick();
        // The click is recorded on the application shadow; the intent carries the whole entity as
        // the serializable extra "data".
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DynamicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(322, ((DynamicEntity) open.getSerializableExtra("data")).getCid());
        // Post 208 opens PersonalLiveActivity instead and passes only its cid as an int extra.
        row(list, 208).performClick();
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(208, live.getIntExtra("cid", 0));
    }

    @Test
    public void aPostPlaysItsVideoAndShowsItsCommentsAndANewOne() throws Exception {
        // The page is reached by a real row click, so it gets the same intent the list builds.
        Activity post = open(322);
        ListView list = (ListView) post.findViewById(R.id.xlistview);
        View head = head(post);
        // The comment count arrives asynchronously; waiting for "2" makes sure the comments have
        // loaded before they are read.
        Waits.until(() -> "2".equals(text(head, R.id.tv_chat_num)));
        assertEquals("自驾赛事官方", text(head, R.id.tv_name));
        // comment() reads the wrapped adapter, so index 0 is the first comment and not the pull
        // header or the page head.
        assertEquals("明年也去", comment(list, 0).content);
        assertEquals("阿华", comment(list, 1).name);

        head.findViewById(R.id.video_play).performClick();
        // Only the path handed to the player is checked, not playback.
        assertEquals("http://pull.example/vod/post-322.mp4", playing(head));

        head.findViewById(R.id.ll_chat).performClick();
        // The comment sheet is a dialog, taken as the latest dialog shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.square_chat_edit)).setText("一起去吧");
        sheet.findViewById(R.id.square_chat_send).performClick();
        // The count goes from 2 to 3 and the new comment sits at index 0 under the logged-in
        // user's name, so a sent comment is put at the top.
        Waits.until(() -> "3".equals(text(head, R.id.tv_chat_num)));
        assertEquals("一起去吧", comment(list, 0).content);
        assertEquals("小明", comment(list, 0).name);
    }

    @Test
    public void aPublishedVideoReachesTheServerAndHeadsTheList() throws Exception {
        // The file holds random bytes that the metadata shadow accepts as a video.
        File video = video("trip.mp4");
        Activity publish = MainActivityTest.start(new Intent(app, PublishActivity.class).putExtra("path", video.getPath()));
        publish.findViewById(R.id.video_play).performClick();
        // Play on the publish screen hands the local file path to the video view.
        assertEquals(video.getPath(), ReflectionHelpers.getField(publish.findViewById(R.id.video_view), "path"));

        ((EditText) publish.findViewById(R.id.publish_content)).setText("第一次发视频");
        View send = publish.findViewById(R.id.publish_send);
        send.performClick();
        // The button is disabled at once, before the upload reply, so further taps are blocked
        // while the upload runs.
        assertFalse(send.isEnabled());
        Waits.until(publish::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        JSONArray rows = server.db.getJSONArray("posts");
        // The new post is the last row of the server's posts table.
        JSONObject row = rows.getJSONObject(rows.size() - 1);
        assertEquals("10001", row.getString("uid"));
        // sid holds a URL on the stub host; stripping the host leaves the key into server.files,
        // whose bytes must equal the picked file's bytes.
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.files.get(row.getString("sid").replace("http://api.example", "")));
        // The cover image named by apic must have been stored as well.
        assertTrue(server.files.containsKey(row.getString("apic").replace("http://api.example", "")));
        // A fresh fetch of the first page must show the new post first.
        DynamicEntity first = posts().get(0);
        assertEquals(row.getIntValue("cid"), first.getCid());
        assertEquals("第一次发视频", first.getTitle());
        assertEquals("小明", first.getNick());
    }

    @Test
    public void postRules() throws Exception {
        // one's own live has no follow button in the list
        assertEquals(View.GONE, row(listOf(posts()), 205).findViewById(R.id.iv_focus).getVisibility());

        Activity post = open(322);
        View head = head(post);
        // an empty comment is refused
        head.findViewById(R.id.ll_chat).performClick();
        // Send with the edit box left empty must be refused with a toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.square_chat_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        // a post is liked once
        head.findViewById(R.id.ll_like).performClick();
        Waits.until(() -> "6".equals(text(head, R.id.tv_like_num)));
        // The second click is answered by a toast; settling afterwards lets any stray request
        // finish, so a count of exactly one like is meaningful.
        head.findViewById(R.id.ll_like).performClick();
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        Waits.settle();
        assertEquals(1, InteractionRoutes.count(server, 7, "322", 2));
        // The refused empty comment added no row to the two seeded comments.
        assertEquals(2, server.db.getJSONArray("comments").size());

        // the author is followed, then no more
        head.findViewById(R.id.img_forcus).performClick();
        Waits.until(() -> icon(head, R.id.img_forcus) == R.drawable.icon_already_foucs);
        assertTrue(FriendsDao.isFocus("10004"));
        // A second click on a followed author unfollows: the icon returns, the server count drops
        // to 0 and FriendsDao no longer lists the author.
        head.findViewById(R.id.img_forcus).performClick();
        Waits.until(() -> icon(head, R.id.img_forcus) == R.drawable.icon_foucs);
        assertEquals(0, Users.attend(server, "10001", "10004"));
        assertFalse(FriendsDao.isFocus("10004"));

        // a share opens the sheet with the post
        head.findViewById(R.id.ll_share).performClick();
        // The share is started by the post activity itself, so it is read from that activity's
        // shadow.
        Intent share = shadowOf(post).getNextStartedActivity();
        assertEquals(SquareShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(322, share.getIntExtra("id", 0));
        assertEquals("DynamicActivity", share.getStringExtra("flag"));
    }

    @Test
    public void turnedToLandscapeThePostPlaysFullScreenAndBackTurnsItBack() throws Exception {
        row(listOf(posts()), 322).performClick();
        // Built through a controller from the intent the row click produced, so a configuration
        // change can be delivered to it.
        ActivityController<DynamicActivity> controller = Robolectric.buildActivity(DynamicActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        DynamicActivity post = controller.get();
        // Adds the landscape qualifier; configurationChange() then delivers it to the running
        // activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        View land = post.findViewById(R.id.rl_land);
        assertEquals(View.VISIBLE, land.getVisibility());
        // In landscape the rl_land area shows and the comment list is hidden.
        assertEquals(View.GONE, post.findViewById(R.id.xlistview).getVisibility());
        land.findViewById(R.id.video_play).performClick();
        assertEquals("http://pull.example/vod/post-322.mp4", playing(land));

        // Back in landscape asks for portrait and leaves the activity running.
        post.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, post.getRequestedOrientation());
        assertFalse(post.isFinishing());
    }

    @Test
    public void commentsArePagedByTwenty() throws Exception {
        JSONArray comments = server.db.getJSONArray("comments");
        // Adds 21 comments on post 321, ids 101 to 121, numbered 1 to 21, all with the same
        // timestamp.
        for (int i = 1; i <= 21; i++) {
            comments.add(JSON.parseObject("{id:'" + (100 + i) + "',ctype:7,cid:'321',fid:'10002',tid:'0',c:'第" + i + "条',t:'2026-12-11 20:00:00'}"));
        }
        Activity post = open(321);
        ListView list = (ListView) post.findViewById(R.id.xlistview);
        View head = head(post);
        // The head counts all 21 while the list holds 20, so a page has 20 comments and the
        // highest number comes first.
        Waits.until(() -> "21".equals(text(head, R.id.tv_chat_num)));
        assertEquals(20, wrapped(list).getCount());
        assertEquals("第21条", comment(list, 0).content);

        // The last adapter position is the load-more footer; clicking it asks for the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        Waits.until(() -> wrapped(list).getCount() == 21);
        // The one comment left arrives at index 20, and the footer is removed once nothing more
        // remains.
        assertEquals("第1条", comment(list, 20).content);
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void publishRules() throws Exception {
        // a picked file that is no readable video is refused at once
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.mp4");
        // Three bytes with no metadata registered for this path, so the metadata retriever cannot
        // read it.
        Files.write(notes.toPath(), new byte[] {1, 2, 3});
        Activity refused = MainActivityTest.start(new Intent(app, PublishActivity.class).putExtra("path", notes.getPath()));
        // PublishActivity finishes itself at start, before any send.
        assertTrue(refused.isFinishing());
        assertEquals("不支持的视频格式", ShadowToast.getTextOfLatestToast());

        // a video gone before it is compressed sends nothing, even once the upload URL is in
        int before = server.db.getJSONArray("posts").size();
        File video = video("gone.mp4");
        Activity gone = MainActivityTest.start(new Intent(app, PublishActivity.class).putExtra("path", video.getPath()));
        // Deleted after the screen has opened, so the file exists at start but is gone when send
        // starts compressing.
        assertTrue(video.delete());
        gone.findViewById(R.id.publish_send).performClick();
        Waits.until(() -> "视频压缩错误".equals(ShadowToast.getTextOfLatestToast()));
        // Settling lets the upload-URL reply arrive; the post count must still be unchanged.
        Waits.settle();
        assertEquals(before, server.db.getJSONArray("posts").size());

        // an upload the server refuses is told, and sending is open again
        MainActivityTest.login("99999");
        Activity publish = MainActivityTest.start(new Intent(app, PublishActivity.class).putExtra("path", video("again.mp4").getPath()));
        View send = publish.findViewById(R.id.publish_send);
        send.performClick();
        Waits.until(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the send button is enabled again.
        assertTrue(send.isEnabled());
        assertEquals(before, server.db.getJSONArray("posts").size());
    }

    /** A video whose compression failed can be sent again, and is posted once. */
    @Test
    public void aVideoWhoseCompressionFailedIsSentAgainAndPostedOnce() throws Exception {
        int before = server.db.getJSONArray("posts").size();
        File video = video("retry.mp4");
        byte[] bytes = Files.readAllBytes(video.toPath());
        Activity publish = MainActivityTest.start(new Intent(app, PublishActivity.class).putExtra("path", video.getPath()));
        // Deleting the file makes compression fail as in publishRules.
        assertTrue(video.delete());
        View send = publish.findViewById(R.id.publish_send);
        send.performClick();
        Waits.until(() -> "视频压缩错误".equals(ShadowToast.getTextOfLatestToast()));
        // The failure must re-enable send, or the retry below could not start.
        assertTrue(send.isEnabled());

        // The same bytes come back under the same path, so the metadata registered by video()
        // still applies.
        Files.write(video.toPath(), bytes);
        Waits.settle();
        send.performClick();
        Waits.until(publish::isFinishing);
        Waits.settle();
        // Exactly one more post: the failed attempt left nothing and the retry posted once.
        assertEquals(before + 1, server.db.getJSONArray("posts").size());
    }

    /** The dynamic list's posts as DynamicFragment asks for them (type 2, first page). */
    @SuppressWarnings("unchecked")
    private List<DynamicEntity> posts() {
        // A one-element array lets the handler lambda hand its result out.
        Object[] list = new Object[1];
        // Only a message with what == 100 stores its obj; every message is consumed by returning
        // true.
        new DynamicProtocol(10001, 0, 2, 0, 15, 2, new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 100) {
                list[0] = msg.obj;
            }
            return true;
        })).execute();
        // Blocks until the first matching message has set the slot.
        Waits.until(() -> list[0] != null);
        return (List<DynamicEntity>) list[0];
    }

    /** The posts in a plain ListView with DynamicAdapter, as DynamicFragment shows them. */
    private ListView listOf(List<DynamicEntity> posts) {
        // A bare activity hosts the list, so the adapter's views have a real context and a window.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        host.setContentView(list);
        list.setAdapter(new DynamicAdapter(host, posts));
        return list;
    }

    /**
     * Scans items by cid and renders that position with no convertView, so the returned view is
     * new and not the list's on-screen child; a missing cid fails with an AssertionError naming
     * it.
     */
    private static View row(ListView list, int cid) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((DynamicEntity) list.getItemAtPosition(i)).getCid() == cid) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(cid);
    }

    /** The post's page, opened from its row of the list. */
    private Activity open(int cid) throws Exception {
        ListView list = listOf(posts());
        row(list, cid).performClick();
        // Starts the intent the row click recorded, so the page opens exactly as the list asked.
        return MainActivityTest.start(shadowOf(app).getNextStartedActivity());
    }

    /** The head of a post's page: the first row after the list's pull header. */
    private static View head(Activity post) {
        ListView list = (ListView) post.findViewById(R.id.xlistview);
        return list.getAdapter().getView(1, null, list);
    }

    /**
     * Once a header or footer is added, the list wraps its adapter in a HeaderViewListAdapter; the
     * wrapped adapter counts only the items, such as 20 comments without the header, page head and
     * footer.
     */
    private static android.widget.ListAdapter wrapped(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static SquareChat comment(ListView list, int i) {
        return (SquareChat) wrapped(list).getItem(i);
    }

    /** A picked video file that the metadata retriever can read. */
    private static File video(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // 200 KiB of bytes seeded by the name's hash, so the same name always yields the same
        // content.
        byte[] bytes = new byte[200 * 1024];
        new java.util.Random(name.hashCode()).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        String path = file.getPath();
        // Metadata is keyed by path: 3000 as duration and 1280 by 720 as size, plus one frame at
        // time 1 for the cover.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        // Every file descriptor now maps to this path, so a retriever opened by descriptor sees
        // this file's metadata; the last call to video() wins.
        DataSource.setFileDescriptorTransform((fd, offset) -> path);
        return file;
    }

    /** What the player in the video area was handed to play. */
    private static String playing(View area) {
        ViewGroup holder = (ViewGroup) area.findViewById(R.id.rl_videoView);
        // Assumes the first child of rl_videoView is a VideoViewWithProgress and reads the path
        // its inner video view was given.
        return ReflectionHelpers.getField(((VideoViewWithProgress) holder.getChildAt(0)).getVideoView(), "path");
    }

    private static int icon(View view, int id) {
        // Gives the resource id the drawable was created from, so icons are compared with
        // R.drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
