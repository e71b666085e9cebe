/*
 * Drives the "me" part of the app under Robolectric against a reset stub server, logged in as user
 * 10001, whose record the field me points to. Each test walks screens by tapping a view, taking
 * the intent it started with open(), and running that screen. Where a screen returns a result,
 * back() hands it to the opener using the intent open() saved in request, so open and back must be
 * called in pairs for the same child. Edits are checked twice, once in the server's tables and
 * once in the views. Small helpers read text, unwrap list adapters, tap dialog choices and drag
 * wheel pickers. The last few tests call DateUtil directly.
 */
package com.belroria.eliveandroid.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.HotFragmentTest;
import com.belroria.eliveandroid.MainActivityTest;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.Waits;
import com.belroria.eliveandroid.dao.FriendsDao;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.entity.UserInfoEntity;
import com.belroria.eliveandroid.login.activity.LoginActivity;
import com.belroria.eliveandroid.myself.activity.EditSignActivity;
import com.belroria.eliveandroid.myself.activity.FriendActivity;
import com.belroria.eliveandroid.myself.activity.ProfileActivity;
import com.belroria.eliveandroid.myself.entity.PublishInfoEntity;
import com.belroria.eliveandroid.myself.procotol.DelShareProtocol;
import com.belroria.eliveandroid.myself.procotol.GetShareProtocol;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class MyselfTest {

    /**
     * The server returned by the reset, so the tests can change its db tables and files in place.
     */
    private StubServer server;
    /**
     * This is the server's own record for user 10001, not a copy, so edits the app sends can be
     * read back from it.
     */
    private JSONObject me;
    /** The intent of the screen last opened by open(). */
    private Intent request;

    @Before
    public void setUp() {
        server = StubServer.reset();
        // The record is fetched after the reset because reset hands back a fresh server.
        me = Users.byId(server, "10001");
        // Every test begins logged in as this user, so the screens ask the server about it.
        MainActivityTest.login("10001");
    }

    /** The main screen on its "me" tab, once the tab shows the server's user. */
    /** The "me" tab's view. */
    private View tabView;

    /**
     * The looper is idled so the tab switch and its fragment transaction run before the fragment
     * is looked up. The fragment is found by a tag made from the radio button's id, and the method
     * returns only after the server's nick has reached the name view.
     */
    private Activity tab() throws Exception {
        Activity main = MainActivityTest.launch();
        main.findViewById(R.id.rb_myself).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tabView = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_myself)).getView();
        Waits.until(() -> text(tabView, R.id.tv_name).equals("小明"));
        return main;
    }

    /** Runs the screen that the activity started last, as the system would. */
    private Activity open(Activity from) throws Exception {
        // The intent is kept in request, because back() has to pass this same intent to
        // receiveResult.
        request = shadowOf(from).getNextStartedActivity();
        return MainActivityTest.start(request);
    }

    /** Hands a finished screen's result to the one that opened it. */
    private void back(Activity from, Activity child) {
        // The child sets its result when it finishes, so the result is read only after that.
        Waits.until(child::isFinishing);
        shadowOf(from).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static String text(Object in, int id) {
        // Accepts either an Activity or a View as the root to search, since list rows and tab
        // views are not activities.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static Adapter rows(ListView list) {
        // Before the list has an adapter, an empty one stands in, so counts read 0 instead of
        // failing. After that, the header and footer wrapper is removed so that only data rows are
        // counted.
        return list.getAdapter() == null ? new ArrayAdapter<>(list.getContext(), 0) : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static View row(ListView list, int i) {
        // Rows are built fresh from the adapter, so they show the data held at the moment of the
        // call.
        return rows(list).getView(i, null, list);
    }

    static void tapFooter(ListView list) {
        // This uses the wrapped adapter, whose last position is the footer view, unlike rows(),
        // which leaves the footer out.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** Taps the choice with the text in a dialog (an action sheet). */
    static void choose(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The choice is found by its label text, and the first match is tapped, so labels must be
        // unique in the dialog.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Idling runs whatever the tap posted, such as closing the dialog or starting a request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a wheel by whole rows: down (rows > 0) brings the earlier entries. */
    static void turn(View wheel, int rows) {
        // One row is taken as 40 dp. For example, rows = -1 gives a drag of -40 dp, upward, which
        // moves the wheel to the next entry.
        float dy = rows * DensityUtil.dip2px(wheel.getContext(), 40);
        // The gesture is a down, a move and an up at the same x, and only y changes.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, dy, 0));
    }

    @Test
    public void tabShowsTheServersUserAndLogsOut() throws Exception {
        Activity main = tab();
        assertEquals("在路上", text(tabView, R.id.tv_signature));
        assertEquals("2", text(tabView, R.id.tv_follow));
        assertEquals("1", text(tabView, R.id.tv_fans));
        assertEquals("小明", UserDao.getUser().nick);
        tabView.findViewById(R.id.tv_about).performClick();
        // The about item shows the app's version in a toast and opens no screen.
        assertEquals("当前版本：" + Deeper.versionName, ShadowToast.getTextOfLatestToast());

        // Logging out clears the stored user, opens the login screen and finishes the main screen.
        tabView.findViewById(R.id.btn_out).performClick();
        assertNull(UserDao.getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private Activity profile() throws Exception {
        Activity main = tab();
        // The edit button on the tab opens the profile screen. The caller gets it running with
        // request set, so back() can be used from it.
        tabView.findViewById(R.id.tv_edit).performClick();
        return open(main);
    }

    @Test
    public void nickSignAndHeadReachTheServerAndShow() throws Exception {
        // The camera choice writes its photo to a file, so external storage is reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity main = tab();
        tabView.findViewById(R.id.tv_edit).performClick();
        request = shadowOf(main).getNextStartedActivity();
        // The controller is kept so the profile can be recreated later, as happens behind the
        // camera.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, request).setup();
        Activity profile = controller.get();
        profile.findViewById(R.id.rl_nick).performClick();
        Activity nick = open(profile);
        ((EditText) nick.findViewById(R.id.edit_content)).setText("小明同学");
        nick.findViewById(R.id.tv_save).performClick();
        // After back(), the profile must show the new nick and the server must hold it.
        back(profile, nick);
        assertEquals("小明同学", me.getString("nick"));
        assertEquals("小明同学", text(profile, R.id.tv_nick));

        profile.findViewById(R.id.rl_signature).performClick();
        Activity sign = open(profile);
        ((EditText) sign.findViewById(R.id.edit_sign)).setText("一路向西");
        sign.findViewById(R.id.tv_save).performClick();
        back(profile, sign);
        assertEquals("一路向西", me.getString("sign"));
        assertEquals("一路向西", text(profile, R.id.tv_signature));

        // a photo from the camera, clipped and uploaded
        profile.findViewById(R.id.rl_head).performClick();
        choose(ShadowDialog.getLatestDialog(), "手机拍照");
        // The camera intent names, in EXTRA_OUTPUT, the file it must write. The test writes an 80
        // by 60 PNG there itself, acting as the camera.
        Intent camera = shadowOf(profile).getNextStartedActivity();
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the system destroys the screen behind the camera and makes it again
        profile = controller.recreate().get();
        // The result is handed over with null data, as the photo is only in the file.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Activity head = open(profile);
        head.findViewById(R.id.tv_select).performClick();
        back(profile, head);
        String url = me.getString("head");
        // The server names the uploaded head after the user id. The file is stored under the path
        // part of that URL, which the next lines check.
        assertTrue(url.startsWith("http://api.example/files/head-10001"));
        assertEquals(url, UserDao.getUser().head);
        assertTrue(server.files.containsKey(url.substring("http://api.example".length())));
    }

    @Test
    public void birthdaySexAndCityReachTheServerAndShow() throws Exception {
        Activity profile = profile();
        profile.findViewById(R.id.rl_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 means January. This is 1 January 2000.
        date.updateDate(2000, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The birthday is 1 January, so this year's birthday has always passed and the age is
        // simply the current year minus 2000.
        String age = (Calendar.getInstance().get(Calendar.YEAR) - 2000) + "岁 摩羯座";
        Waits.until(() -> text(profile, R.id.tv_birthday).equals(age));
        // The server gets the date with a zero time of day.
        assertEquals("2000-01-01 00:00:00", me.getString("birth"));

        profile.findViewById(R.id.rl_sex).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        // A drag of one row down on the sex wheel moves to the entry that maps to F on the server.
        turn(sex.findViewById(R.id.sex), 1);
        sex.findViewById(R.id.tv_save).performClick();
        Waits.until(() -> text(profile, R.id.tv_sex).equals("女"));
        assertEquals("F", me.getString("sex"));

        profile.findViewById(R.id.rl_area).performClick();
        Activity city = open(profile);
        ViewGroup wheels = (ViewGroup) city.findViewById(R.id.citypicker);
        // Each wheel is dragged one row up. The province wheel is turned first, so the city wheel
        // then lists the cities of the new province.
        turn(wheels.getChildAt(0), -1);
        turn(wheels.getChildAt(1), -1);
        city.findViewById(R.id.tv_save).performClick();
        back(profile, city);
        Waits.until(() -> text(profile, R.id.tv_area).equals("河北—唐山"));
        assertEquals("河北", me.getString("prov"));
        assertEquals("唐山", me.getString("city"));
        // The latest dialog is the request's progress dialog, and it must be gone once the save is
        // answered.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the spinner of the request

        // with no network nothing is sent and the spinner goes too
        shadowOf((ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        profile.findViewById(R.id.rl_area).performClick();
        Activity again = open(profile);
        turn(((ViewGroup) again.findViewById(R.id.citypicker)).getChildAt(1), -1);
        again.findViewById(R.id.tv_save).performClick();
        back(profile, again);
        // The progress dialog must be dismissed on this path too, so it is not left showing.
        assertEquals("请检查您的网络接连状态", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }


    @Test
    public void followListPagesAndAnUnfollowReachesServerAndTable() throws Exception {
        JSONArray users = server.db.getJSONArray("users");
        JSONArray follows = server.db.getJSONArray("follows");
        // 17 extra follows, for i from 11 to 27. Added to the 2 the user already has, that makes
        // 19. The first page holds 15, and the footer tap loads the other 4.
        for (int i = 11; i < 28; i++) {
            users.add(JSON.parseObject("{userid:'100" + i + "',nick:'游客" + i + "'}"));
            follows.add(JSON.parseObject("{id:'" + i + "',userid:'10001',uid:'100" + i + "',time:'2026-11-10 10:00:00'}"));
        }
        Activity main = tab();
        tabView.findViewById(R.id.ll_follow).performClick();
        ListView list = (ListView) open(main).findViewById(R.id.focus_lv);
        Waits.until(() -> rows(list).getCount() == 15);
        tapFooter(list);
        Waits.until(() -> rows(list).getCount() == 19);

        // Row 18 is the last of the 19. It is one of the user's original follows, user 10002,
        // because the added follows come before it.
        View ahua = row(list, 18);
        assertEquals("阿华", text(ahua, R.id.tv_name));
        // The follow state is also kept in the local FriendsDao table, and an unfollow must clear
        // it there as well as on the server.
        assertTrue(FriendsDao.isFocus("10002"));
        ahua.findViewById(R.id.img_focus).performClick();
        choose(ShadowDialog.getLatestDialog(), "取消关注");
        Waits.until(() -> !FriendsDao.isFocus("10002"));
        assertFalse(Users.follows(server, "10001", "10002"));
    }

    @Test
    public void aFailedFollowListLeavesNothingToPageFrom() throws Exception {
        Activity main = tab();
        // Putting a string in place of the follows array makes the server fail, as the existing
        // comment says.
        server.db.put("follows", "none"); // the server answers 500
        tabView.findViewById(R.id.ll_follow).performClick();
        ListView list = (ListView) open(main).findViewById(R.id.focus_lv);
        Waits.until(() -> "请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed first load, no footer is added, so there is nothing to page from.
        assertEquals(0, list.getFooterViewsCount());
        // a swipe up on the empty list asks for no next page
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    @Test
    public void aFriendPageWithNoProfileNorPostsYetRefreshes() throws Exception {
        // someone the server does not know yet: the profile fails and there are no posts
        Activity friend = MainActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), FriendActivity.class)
                .putExtra("uid", "10009"));
        ListView list = (ListView) friend.findViewById(R.id.square_lv);
        // An unknown user gets the empty view. Tapping the header or the follow button must then
        // start nothing, since there is no profile to act on.
        Waits.until(() -> friend.findViewById(R.id.rl_nothing).getVisibility() == View.VISIBLE);
        friend.findViewById(R.id.img_header).performClick();
        friend.findViewById(R.id.iv_attention).performClick();
        assertNull(shadowOf(friend).getNextStartedActivity());

        // they join with 16 posts: a pull shows the newest 15, and the next page can be had
        Users.all(server).add(JSON.parseObject("{userid:'10009',nick:'新朋友'}"));
        for (int i = 0; i < 16; i++) {
            // Posts are given cid values from 500 to 515 so they do not collide with the server's
            // own posts.
            server.db.getJSONArray("posts").add(JSON.parseObject("{cid:" + (500 + i) + ",uid:'10009',title:'第" + i + "条',apic:'',startTime:'2026-12-01 10:00:00'}"));
        }
        HotFragmentTest.pull(list);
        // One pull loads both the profile and the first page. 16 posts give 15 rows now and 1 more
        // from the footer.
        Waits.until(() -> rows(list).getCount() == 15 && text(friend, R.id.tv_name).equals("新朋友"));
        assertEquals(View.GONE, friend.findViewById(R.id.rl_nothing).getVisibility());
        tapFooter(list);
        Waits.until(() -> rows(list).getCount() == 16);
    }

    @Test
    public void friendPageShowsTheirDataAndPosts() throws Exception {
        Activity friend = MainActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), FriendActivity.class)
                .putExtra("uid", "10002"));
        ListView list = (ListView) friend.findViewById(R.id.square_lv);
        // The friend's page waits for both the profile and the four posts, because they arrive
        // separately.
        Waits.until(() -> rows(list).getCount() == 4 && text(friend, R.id.tv_name).equals("阿华"));
        assertEquals("爱拍照", text(friend, R.id.tv_signature));
        assertEquals("1", text(friend, R.id.tv_fans));
        assertEquals("锦里夜游", text(row(list, 0), R.id.tv_title));

        friend.findViewById(R.id.iv_attention).performClick();
        // Following from the friend's page shows up in the local FriendsDao table.
        Waits.until(() -> FriendsDao.isFocus("10002"));

        friend.findViewById(R.id.img_header).performClick();
        Activity info = open(friend);
        ListView rows = (ListView) info.findViewById(R.id.fixListView);
        // The info list has fixed row positions, and rows 1 and 3 are read here. The follow button
        // on this screen unfollows again, both locally and on the server.
        assertEquals("女", text(rows.getAdapter().getView(1, null, rows), R.id.tv_cont));
        assertEquals("成都", text(rows.getAdapter().getView(3, null, rows), R.id.tv_cont));
        info.findViewById(R.id.iv_attention).performClick();
        Waits.until(() -> !FriendsDao.isFocus("10002"));
        assertFalse(Users.follows(server, "10001", "10002"));
    }

    @Test
    public void historyListsWhatIDidNewestFirstInPages() throws Exception {
        JSONArray done = new JSONArray();
        // Each item is "ctype:id". rtype cycles 1, 2, 3 with the index, and the time grows with
        // the index, so the last item is the newest.
        String[] items = {"7:101", "7:102", "4:31", "4:32", "4:33", "4:34", "4:35", "4:36",
                "5:202", "5:203", "5:204", "5:205", "5:206", "5:207", "5:208", "5:201"};
        for (int i = 0; i < items.length; i++) {
            String[] item = items[i].split(":");
            done.add(JSON.parseObject("{userid:'10001',ctype:" + item[0] + ",rtype:" + (1 + i % 3) + ",id:'" + item[1] + "',time:" + (1800000000 + i) + "}"));
        }
        // An entry of user 10002 is given a later time, and it must not appear in this user's
        // history.
        done.add(JSON.parseObject("{userid:'10002',ctype:5,rtype:1,id:'208',time:1900000000}"));
        server.db.put("interactions", done);
        // This comment has a later time than every interaction, so it is row 0. With the 16
        // interactions it makes 17 rows in all.
        server.db.put("comments", JSON.parseArray("[{fid:'10001',ctype:5,cid:'201',c:'好美',t:'2027-01-15 08:01:40'}]"));

        Activity main = tab();
        tabView.findViewById(R.id.tv_history).performClick();
        ListView list = (ListView) open(main).findViewById(R.id.xListView);
        // The first page holds 15 of the 17.
        Waits.until(() -> rows(list).getCount() == 15);
        assertEquals("评论过此视频：好美", text(row(list, 0), R.id.tv_type));
        assertEquals("成都街头美食", text(row(list, 0), R.id.tv_title));
        // Row 1 is item 15, the newest interaction. Its rtype is 1 + 15 % 3 = 1, which reads as
        // watched.
        assertEquals("看过此视频", text(row(list, 1), R.id.tv_type));
        // a failed "more" (the server answers 500 on a broken table) stops the footer; the next
        // tap loads the page
        Object interactions = server.db.put("interactions", "none");
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // After the failure the footer hint goes back to its idle text and no rows are added. The
        // same footer view is tapped again below.
        Waits.until(() -> "查看更多".equals(text(footer, R.id.xlistview_footer_hint)));
        assertEquals(15, rows(list).getCount());
        server.db.put("interactions", interactions);
        // so does a refusal (a user the server no longer holds)
        Users.all(server).remove(me);
        footer.performClick();
        Waits.until(() -> "查看更多".equals(text(footer, R.id.xlistview_footer_hint)));
        Users.all(server).add(me);
        footer.performClick();
        Waits.until(() -> rows(list).getCount() == 17);
        // Row 16 is the oldest interaction, item 0.
        assertEquals("长城脚下的清晨", text(row(list, 16), R.id.tv_title));
    }

    @Test
    public void myPublishListsMyPostsAndADeletedOneIsGone() throws Exception {
        Activity main = tab();
        tabView.findViewById(R.id.tv_publish).performClick();
        Activity publish = open(main);
        assertEquals("我的发布", text(publish, R.id.tv_title));
        ListView list = (ListView) publish.findViewById(R.id.xListView);
        // The publish screen shows the user's 3 posts, newest first.
        Waits.until(() -> rows(list).getCount() == 3);
        assertEquals("北京早高峰", text(row(list, 0), R.id.tv_title));
        assertEquals("胡同里的早餐", text(row(list, 1), R.id.tv_title));

        // the older my-shares protocols: my posts, and one of them deleted
        List<PublishInfoEntity> shares = new ArrayList<>();
        // The callback accepts only what=200 and keeps the posts it returns; 2 of them come back.
        new GetShareProtocol("10001", GetShareProtocol.TOTAL, 15, "0", msg -> msg.what == 200 && shares.addAll((List<PublishInfoEntity>) msg.obj)).execute();
        Waits.until(() -> shares.size() == 2);
        int posts = server.db.getJSONArray("posts").size();
        // Deleting the first share removes one row from the server's posts table, which the next
        // wait checks.
        new DelShareProtocol("10001", "token", shares.get(0), new Handler(Looper.getMainLooper())).execute();
        Waits.until(() -> server.db.getJSONArray("posts").size() == posts - 1);
        // Starting the saved publish intent again shows the list without the deleted post.
        ListView again = (ListView) MainActivityTest.start(request).findViewById(R.id.xListView);
        Waits.until(() -> rows(again).getCount() == 2);
        assertEquals("长城脚下的清晨", text(row(again, 1), R.id.tv_title));
    }

    @Test
    public void settingsClearTheImageCacheAndLogOut() throws Exception {
        Activity main = tab();
        // pictures of 2 MB and 1.5 MB in the image disk cache: 3MB
        ImageLoader loader = ImageLoader.getInstance();
        loader.clearDiskCache();
        // 2 << 20 is 2 MiB and 3 << 19 is 1.5 MiB, 3.5 MiB in all. The size shows as "3MB", so the
        // fraction is dropped.
        loader.getDiskCache().save("http://api.example/files/x.png", new ByteArrayInputStream(new byte[2 << 20]), null);
        loader.getDiskCache().save("http://api.example/files/y.png", new ByteArrayInputStream(new byte[3 << 19]), null);
        tabView.findViewById(R.id.tv_setting).performClick();
        Activity setting = open(main);
        assertEquals("3MB", text(setting, R.id.tv_cache));
        // A bitmap in the memory cache checks that clearing empties memory as well as disk.
        loader.getMemoryCache().put("x", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        setting.findViewById(R.id.rl_cache).performClick();
        assertEquals("0MB", text(setting, R.id.tv_cache));
        assertNull(loader.getDiskCache().get("http://api.example/files/x.png"));
        assertTrue(loader.getMemoryCache().keys().isEmpty());

        setting.findViewById(R.id.btn_out).performClick();
        assertNull(UserDao.getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Logging out from settings finishes both the settings screen and the main screen behind
        // it.
        assertTrue(setting.isFinishing() && main.isFinishing());
    }

    @Test
    public void ageAndConstellationFromABirthday() {
        // These pairs sit on each side of the boundary dates: 19 and 20 January, and 21 and 22
        // December.
        assertEquals("摩羯座", DateUtil.getConstellation(DateUtil.getLong("2000-01-19 00:00:00")));
        assertEquals("水瓶座", DateUtil.getConstellation(DateUtil.getLong("2000-01-20 00:00:00")));
        assertEquals("射手座", DateUtil.getConstellation(DateUtil.getLong("2000-12-21 00:00:00")));
        assertEquals("摩羯座", DateUtil.getConstellation(DateUtil.getLong("2000-12-22 00:00:00")));
        // a year counts once this year's birthday has come
        Calendar birth = Calendar.getInstance();
        // Exactly 20 years ago today gives 20. Moving the birth one day later means this year's
        // birthday is still to come, so the age is 19.
        birth.add(Calendar.YEAR, -20);
        assertEquals(20, DateUtil.getAge(birth.getTimeInMillis()));
        birth.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(19, DateUtil.getAge(birth.getTimeInMillis()));
    }

    @Test
    public void daysAcrossALeapYearAndTimesThatDoNotParse() {
        // 2024 is a leap year, so the gap is 366 days.
        assertEquals(366, DateUtil.daysBetween(DateUtil.getLong("2024-01-01 00:00:00"), DateUtil.getLong("2025-01-01 00:00:00")));
        // A date with no time part does not match the full format. These helpers then return their
        // fallbacks: "unknown", 0 or null.
        assertEquals("unknown", DateUtil.getWeekCn("2024-01-01"));
        assertEquals(0, DateUtil.getLongFromYMDHMS("2024-01-01"));
        assertNull(DateUtil.getHourAndMinute("2024-01-01"));
        assertNull(DateUtil.getDateStrToNeed("2024-01-01"));
        assertNull(DateUtil.getVideoYMD_HMSTime("2024-01-01"));
    }

    @Test
    public void aSignOfThirtyAtMostAndUnchangedValuesAreNotSent() throws Exception {
        UserInfoEntity entity = new UserInfoEntity();
        entity.sign = "在路上";
        entity.sex = "男";
        Activity sign = MainActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), EditSignActivity.class)
                .putExtra("entity", entity));
        EditText edit = (EditText) sign.findViewById(R.id.edit_sign);
        edit.setText("在路上");
        sign.findViewById(R.id.tv_save).performClick();
        assertEquals("没有修改个性签名", ShadowToast.getTextOfLatestToast());
        // This text has 31 characters and is refused with a toast. settle() then lets any stray
        // request finish, so the server can be checked for the unchanged sign.
        edit.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        sign.findViewById(R.id.tv_save).performClick();
        assertEquals("最多输入30个字", ShadowToast.getTextOfLatestToast());
        Waits.settle();
        assertEquals("在路上", me.getString("sign"));
        // Exactly 30 characters are accepted and saved.
        edit.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        sign.findViewById(R.id.tv_save).performClick();
        Waits.until(sign::isFinishing);
        assertEquals(30, me.getString("sign").length());

        // the profile's own pickers, left as they are
        Activity profile = profile();
        profile.findViewById(R.id.rl_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有修改生日", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.rl_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        assertEquals("没有修改性别", ShadowToast.getTextOfLatestToast());
    }
}
