/*
 * Drives the going-live flow against `StubServer`: accepting the agreement, uploading a cover from
 * the gallery or the camera, preparing a live, handing it to WeChat, being refused, broadcasting,
 * stopping, and going live again. `setUp` resets the server and logs in as 10001 with nick 小明, so
 * default titles read 小明的直播. Screens are started through `MainActivityTest`, and screens the app
 * opens are found with `opened()`, which polls the application's started-activity queue through
 * `Waits`. Server effects are read back from `server.db` arrays such as `lives` and `uploads`,
 * where `live()` is always the newest entry.
 */
package com.belroria.eliveandroid.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belroria.eliveandroid.Constant;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.MainActivityTest;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.Waits;
import com.belroria.eliveandroid.live.entity.QueryFilesEntity;
import com.belroria.eliveandroid.live.ptotocol.QueryFilesProtocol;
import com.belroria.eliveandroid.utils.UserUtil;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoingLiveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private Application app;
    private UserUtil user;

    /**
     * The size of `lives` right after reset, so the refusal test can show that no live was added.
     */
    private int seedLives;

    @Before
    public void setUp() throws Exception {
        server = StubServer.reset();
        seedLives = server.db.getJSONArray("lives").size();
        ShareApps.reset();
        app = RuntimeEnvironment.getApplication();
        MainActivityTest.login("10001");
        // Kept so tests can read the cover URL and cid that the app stores on the logged-in user.
        user = Deeper.getInstance().mUser;
        user.setNick("小明");
    }

    @Test
    public void agreeingOpensThePrepareScreenAndIsRemembered() throws Exception {
        Activity agreement = MainActivityTest.start(new Intent(app, AgreementActivity.class));
        agreement.findViewById(R.id.tv_agree).performClick();
        // `getNextStartedActivity` pops the queue, so the agreement's first started screen must be
        // `LiveTitleActivity`.
        assertEquals(LiveTitleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(agreement.isFinishing());
        // A new `UserUtil` reads the stored flag, so this shows the agreement was persisted, not
        // only set on an in-memory instance.
        assertTrue(new UserUtil(app).isAgreement());
    }

    @Test
    public void aPreparedLiveWithAnUploadedCoverReachesTheBroadcastingScreenWithTheServersPushAddress() throws Exception {
        Activity title = MainActivityTest.start(new Intent(app, LiveTitleActivity.class));
        // With no cover URL on the user yet, setting up the live stops at a toast and opens
        // nothing.
        title.findViewById(R.id.tv_set).performClick();
        assertEquals("请设置封面", ShadowToast.getTextOfLatestToast());

        title.findViewById(R.id.tv_setPic).performClick();
        click(ShadowDialog.getLatestDialog(), "选择相册图片");
        File picture = new File(tmp.newFolder("storage", "emulated", "0"), "cover.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The gallery request started by the dialog option is answered with the picture's file
        // URI, as a gallery app would answer it.
        Intent pick = shadowOf(title).getNextStartedActivityForResult().intent;
        shadowOf(title).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The upload finishes off the main thread, and the cloud URL appears on the user only
        // after its reply is delivered.
        Waits.until(() -> user.getCloudUrl() != null);
        assertTrue(user.getCloudUrl().startsWith("http://api.example/files/"));

        title.findViewById(R.id.tv_set).performClick();
        // Waits for the broadcast screen because it opens only after the live is created on the
        // server.
        Intent seeding = opened(DirectSeedingActivity.class.getName());
        JSONObject live = live();
        assertEquals("小明的直播", live.getString("title"));
        assertEquals(user.getCloudUrl(), live.getString("apic"));
        assertEquals("小明的直播", seeding.getStringExtra("title"));
        // The push address ends with the sid the server gave the newest live, and the broadcast
        // screen must receive that exact address.
        assertEquals("rtmp://push.example/live/" + live.getString("sid"), seeding.getStringExtra("url"));
        assertEquals("直播中", text(MainActivityTest.start(seeding), R.id.tv_state));
    }

    @Test
    public void aCoverPhotographedWhileTheScreenWasRebuiltIsUploaded() throws Exception {
        // Mounted storage and a missing folder are the conditions under which the app creates its
        // own photo file for the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        removePhotoFolder();
        ActivityController<LiveTitleActivity> screen = Robolectric.buildActivity(LiveTitleActivity.class).setup();
        screen.get().findViewById(R.id.tv_setPic).performClick();
        click(ShadowDialog.getLatestDialog(), "手机拍照");
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // the camera app in front, the system rebuilds the screen; the camera writes its photo
        screen.recreate();
        // The photo is written exactly where the camera intent asked through `EXTRA_OUTPUT`.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result carries no data intent, so the app can only rely on the path it chose itself.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        Waits.until(() -> user.getCloudUrl() != null);
        assertTrue(user.getCloudUrl().startsWith("http://api.example/files/"));
        // Removes the folder again so later tests start without it.
        removePhotoFolder();
    }

    /**
     * The photo folder as before a first photo. Where it exists, handing the camera a file address
     * asks the phone's media scanner, which isn't here.
     */
    private static void removePhotoFolder() {
        File folder = new File(Constant.PIC_IMAGE);
        // `listFiles` is only called when the folder exists. The files go first because
        // `File.delete` does not remove a directory that still has entries.
        for (File file : folder.exists() ? folder.listFiles() : new File[0]) {
            file.delete();
        }
        folder.delete();
    }

    @Test
    public void aLiveSharedToWeChatIsHandedToItThenBroadcastOnReturn() throws Exception {
        ShareApps.install("com.tencent.mm");
        user.setCloudUrl("http://api.example/files/head-10001.png");
        ActivityController<LiveTitleActivity> screen = Robolectric.buildActivity(LiveTitleActivity.class).setup();
        // Choosing WeChat before starting makes the start hand the live to WeChat first instead of
        // opening the broadcast screen.
        screen.get().findViewById(R.id.iv_wx).performClick();
        screen.get().findViewById(R.id.tv_set).performClick();
        // The WeChat hand-off is matched by package, since it names no component.
        Intent sent = opened("com.tencent.mm");
        assertEquals("http://share.example/vps/gr.html?cid=" + user.getCid(), sent.getStringExtra("webpageUrl"));

        // Pausing and resuming stands for coming back from WeChat, and only then should the
        // broadcast screen open.
        screen.pause().resume();
        assertEquals("小明的直播", opened(DirectSeedingActivity.class.getName()).getStringExtra("title"));
    }

    @Test
    public void aLiveTheServerRefusesIsNotBroadcast() throws Exception {
        // Logs in as 10009, whom this test expects the server to refuse a live.
        MainActivityTest.login("10009");
        user.setCloudUrl("http://api.example/files/head-10001.png");
        Activity title = MainActivityTest.start(new Intent(app, LiveTitleActivity.class));
        title.findViewById(R.id.tv_set).performClick();
        // The failure shows only as a toast, so the wait is on its text.
        Waits.until(() -> "直播信息上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(seedLives, server.db.getJSONArray("lives").size());
        // Nothing may have started, neither a broadcast screen nor anything else.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void stoppingABroadcastEndsTheLiveOnTheServerAndShowsItsCountsOnTheEndScreen() throws Exception {
        Intent seeding = golive();
        String cid = String.valueOf(user.getCid());
        // Three interactions on this live's cid. The assertions below expect the two `rtype` 1
        // rows from different users to count as 2 viewers and the single `rtype` 2 row as 1 like.
        server.db.put("interactions", JSON.parseArray("[{userid:'10002',ctype:5,rtype:1,id:'" + cid + "'},"
                + "{userid:'10003',ctype:5,rtype:1,id:'" + cid + "'},{userid:'10002',ctype:5,rtype:2,id:'" + cid + "'}]"));
        Activity broadcast = MainActivityTest.start(seeding);
        Waits.until(() -> "2人观看".equals(text(broadcast, R.id.tv_look)));
        assertEquals("1个赞", text(broadcast, R.id.tv_pn));

        broadcast.findViewById(R.id.tv_stop).performClick();
        // The end screen is started from the intent the stop produced, so the counts it shows must
        // travel in that intent.
        Activity end = MainActivityTest.start(opened(LiveEndActivity.class.getName()));
        assertTrue(broadcast.isFinishing());
        // Ending the live on the server happens asynchronously, and `state` 2 on the newest live
        // is what the test waits for.
        Waits.until(() -> live().getIntValue("state") == 2);
        assertEquals("2", text(end, R.id.tv_look));
        assertEquals("1", text(end, R.id.tv_pn));
    }

    @Test
    public void liveAgainBroadcastsAgain() throws Exception {
        Activity broadcast = MainActivityTest.start(golive());
        broadcast.findViewById(R.id.tv_stop).performClick();
        Activity end = MainActivityTest.start(opened(LiveEndActivity.class.getName()));

        end.findViewById(R.id.tv_live).performClick();
        Intent again = opened(DirectSeedingActivity.class.getName());
        assertTrue(end.isFinishing());
        // Compared with the newest live's sid, so going live again must use the server's current
        // live, not the stopped one.
        assertEquals("rtmp://push.example/live/" + live().getString("sid"), again.getStringExtra("url"));
        assertEquals("直播中", text(MainActivityTest.start(again), R.id.tv_state));
    }

    @Test
    public void aBroadcastsPicturesAreThenListedForItsCid() throws Exception {
        Activity broadcast = MainActivityTest.start(golive());
        // Baseline of uploads, because the broadcast is expected to upload at least one picture by
        // itself while it runs.
        int seeded = server.db.getJSONArray("uploads").size();
        Waits.until(() -> server.db.getJSONArray("uploads").size() > seeded);
        broadcast.findViewById(R.id.tv_stop).performClick();

        QueryFilesEntity[] got = new QueryFilesEntity[1];
        // The protocol posts its result to this handler. Only a SUCCESS message sets `got[0]`, so
        // a failure leaves it null and the wait times out.
        new QueryFilesProtocol(user.getCid(), new Handler(Looper.getMainLooper(), msg -> {
            got[0] = msg.what == QueryFilesProtocol.SUCCESS ? (QueryFilesEntity) msg.obj : got[0];
            return true;
        })).execute();
        Waits.until(() -> got[0] != null);
        assertEquals(1, got[0].getNum());
        // The picture listed for the cid must be the first one uploaded after the baseline.
        assertEquals(server.db.getJSONArray("uploads").getJSONObject(seeded).getString("cloudUrl"), got[0].getList().get(0).getCloudUrl());
    }

    /** Prepares a live with a cover already uploaded; gives the intent that opens the broadcast. */
    private Intent golive() throws Exception {
        // A cover URL already on the user lets the prepare screen skip the upload step.
        user.setCloudUrl("http://api.example/files/head-10001.png");
        MainActivityTest.start(new Intent(app, LiveTitleActivity.class)).findViewById(R.id.tv_set).performClick();
        return opened(DirectSeedingActivity.class.getName());
    }

    /** Waits until the activity (or the app's package) is opened, and gives the intent that opened it. */
    private Intent opened(String name) {
        // A one-element array so that the lambda can store what it finds.
        Intent[] found = new Intent[1];
        Waits.until(() -> {
            // Each poll pops one started intent, so intents for other screens are consumed and
            // dropped while waiting.
            Intent next = shadowOf(app).getNextStartedActivity();
            // Explicit intents match by class name, and package-targeted ones, such as the WeChat
            // hand-off, match by package.
            if (next != null && name.equals(next.getComponent() != null ? next.getComponent().getClassName() : next.getPackage())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private JSONObject live() {
        JSONArray lives = server.db.getJSONArray("lives");
        return lives.getJSONObject(lives.size() - 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Dialog dialog, String text) {
        // Assumes the dialog's content frame has one child holding the option rows. Every
        // touchable `TextView` whose text matches is clicked, so duplicate labels would all be
        // clicked. It is package-private so `WatchLiveTest` can reuse it.
        ViewGroup items = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (View row : items.getTouchables()) {
            if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) {
                row.performClick();
            }
        }
    }
}
