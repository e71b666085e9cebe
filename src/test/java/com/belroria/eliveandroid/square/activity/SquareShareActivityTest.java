/*
 * Drives the share sheet under Robolectric against a stub server, opening it with the extras each
 * calling screen passes and tapping one share target per test. Each test then checks three things:
 * the intent handed to the target app, the interaction count recorded on the server, and whether
 * the sheet finished. Reset state from setUp is what keeps the installed-app list and the server
 * counts from carrying over between tests.
 */
package com.belroria.eliveandroid.square.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.Waits;
import com.belroria.eliveandroid.wxapi.ShareApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.InteractionRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SquareShareActivityTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resetting both before every test keeps an earlier test's installs and recorded
        // interactions out of the counts and install checks here.
        server = StubServer.reset();
        ShareApps.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The sheet as a post's page (DynamicActivity) opens it. */
    private Activity openForPost() {
        // Id 7 reappears twice below: in the expected link as id=7 and as the "7" the interaction
        // count is looked up by.
        Intent intent = new Intent(app, SquareShareActivity.class)
                .putExtra("flag", "DynamicActivity").putExtra("id", 7)
                .putExtra("title", "川西自驾第三天").putExtra("thumb", "http://api.example/files/head-10001.png");
        return Robolectric.buildActivity(SquareShareActivity.class, intent).setup().get();
    }

    @Test
    public void aPostSharedToAWeChatFriendIsCountedThenHandedToWeChatWithItsTitleAndLink() {
        ShareApps.install("com.tencent.mm");
        Activity sheet = openForPost();

        sheet.findViewById(R.id.iv_friend).performClick();
        // The hand-over comes after the share is counted, so the test waits for it; reading the
        // next started activity straight away could give null.
        Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(1, InteractionRoutes.count(server, 0, "7", 3));
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("川西自驾第三天", sent.getStringExtra("title"));
        assertEquals("http://share.example/zjb-wx/fblife.html?id=7", sent.getStringExtra("webpageUrl"));
        // The friend target sends scene 0, while the timeline target in the next test sends scene
        // 1.
        assertEquals(0, sent.getIntExtra("scene", -1));
        assertTrue(sent.getByteArrayExtra("thumbData").length > 0);
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void anOfficialLiveGoesToMomentsAtOnceWithItsOwnLinkUncounted() {
        ShareApps.install("com.tencent.mm");
        // as OfficialLiveInfoActivity opens it: no flag, type 0
        Intent intent = new Intent(app, SquareShareActivity.class)
                .putExtra("title", "早间新闻").putExtra("id", 12).putExtra("type", 0);
        // With no flag extra, the sheet builds a different link from the id (cid=12) and records
        // no interaction.
        Activity sheet = Robolectric.buildActivity(SquareShareActivity.class, intent).setup().get();

        sheet.findViewById(R.id.iv_timeline).performClick();
        // Read without waiting: this path starts the target app within the click itself.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("http://share.example/vps/gf.html?cid=12", sent.getStringExtra("webpageUrl"));
        assertEquals(1, sent.getIntExtra("scene", -1));
        // Settling first lets any late request reach the server, so a stray count would still fail
        // the zero check.
        Waits.settle();
        assertEquals(0, InteractionRoutes.count(server, 0, "12", 3));
    }

    @Test
    public void withTheTargetAppAbsentTheUserIsToldAndNothingIsHandedOver() {
        Activity sheet = openForPost();
        // The two arrays run in parallel; each target's app name is spliced into the message
        // expected for that target.
        int[] targets = {R.id.iv_timeline, R.id.iv_sina, R.id.iv_qq};
        String[] apps = {"微信", "微博", "QQ"};
        for (int i = 0; i < targets.length; i++) {
            String told = "您未安装" + apps[i] + "客户端，请先下载安装客户端。";
            sheet.findViewById(targets[i]).performClick();
            Waits.until(() -> told.equals(ShadowToast.getTextOfLatestToast()));
        }
        // No app was installed after setUp's reset, so none of the three taps may start anything,
        // and the sheet stays open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(sheet.isFinishing());
    }
}
