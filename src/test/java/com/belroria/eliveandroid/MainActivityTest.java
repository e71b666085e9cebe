/*
 * Tests the main screen and holds the launch helpers the other tests use. launch resolves the
 * manifest's launcher intent and follows every screen that finishes after starting another. start
 * builds through Robolectric any activity an intent names, and login puts a user into Deeper's
 * shared state without a network log-in. Each test resets StubServer and logs in 10001 first. The
 * update tests read the expected message and link from the server's app record and look for the
 * queued download in Robolectric's download manager.
 */
package com.belroria.eliveandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belroria.eliveandroid.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
        login("10001");
    }

    /**
     * The manifest's launcher activity, started as the system would; a screen that opens another
     * and closes itself is followed to the one it opened.
     */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Intent next;
        // Stops at the first screen that stays open, or at one that finished without starting
        // anything; each hop reads and consumes the next started intent.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        return activity;
    }

    /** Starts the activity that the intent names. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, so its lifecycle
        // callbacks have run and its views exist.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A user saved as logged in, as a log-in leaves it. */
    public static void login(String userid) {
        User user = new User();
        // Only userid is set; every other field of the user keeps its default.
        user.userid = userid;
        Deeper.getInstance().mUser.setUser(user);
    }

    @Test
    public void launcherShowsTheMainScreenWithItsTabBar() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof MainActivity);
        RadioGroup nav = (RadioGroup) activity.findViewById(R.id.rg_nav);
        assertEquals(3, nav.getChildCount());
        assertNotNull(nav.findViewById(R.id.rb_square));
        // On a fresh start, the hot tab is the checked one.
        assertEquals(R.id.rb_index, nav.getCheckedRadioButtonId());
    }

    @Test
    public void aMainScreenRebuiltFromItsSavedStateShowsOneHomeTab() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.tv_follow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate saves and restores state, as a configuration change would, while the follow tab
        // is showing.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = (ViewGroup) screen.get().findViewById(R.id.fl_index);
        // The rebuilt screen must hold exactly one child in fl_index, the hot tab with its pull
        // scroll view.
        assertEquals(1, tabs.getChildCount());
        assertNotNull(tabs.findViewById(R.id.pullScrollView));
    }

    @Test
    public void anOfferedUpdateIsShownAndItsDownloadQueuedOnYes() throws Exception {
        launch();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(server.db.getJSONObject("app").getString("info"), message.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        assertEquals(1, shadow.getRequestCount());
        DownloadManager.Request request = null;
        // The test is not given the request id, so ids from -1 up to 99 are tried until one holds
        // a request.
        for (long id = -1; request == null && id < 100; id++) {
            request = shadow.getRequest(id);
        }
        assertEquals(server.db.getJSONObject("app").getString("link"), shadowOf(request).getUri().toString());
    }

    @Test
    public void anHttpsUpdateLinkIsQueuedAsItIs() throws Exception {
        // The download must keep an https link exactly as the server gives it.
        server.db.getJSONObject("app").put("link", "https://api.example/files/elive-1.1.apk");
        launch();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager shadow = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = null;
        for (long id = -1; request == null && id < 100; id++) {
            request = shadow.getRequest(id);
        }
        assertEquals("https://api.example/files/elive-1.1.apk", shadowOf(request).getUri().toString());
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        // The server's version equals the app's own versionCode, so no dialog may appear.
        server.db.getJSONObject("app").put("version", Deeper.versionCode);
        launch();
        Waits.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
