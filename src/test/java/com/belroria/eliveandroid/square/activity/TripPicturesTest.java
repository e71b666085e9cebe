/*
 * Checks picking trip pictures in AlbumActivity and its preview, posting them into trip 301
 * through PublishProcotol, and viewing and liking them in ImageInfoActivity. album writes real
 * JPEGs into a temporary camera folder. It serves their paths through the Media provider,
 * registered under the MediaStore authority, so the album reads them as the phone's picture index.
 * Picks live in the static CalleryAdapter.mSelectedImage, which outlasts each test, so setUp
 * empties it. pictures records the paths in creation order, so expected picks are named by index.
 */
package com.belroria.eliveandroid.square.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belroria.eliveandroid.MainActivityTest;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.Waits;
import com.belroria.eliveandroid.protocol.GetServerUrlProtocol;
import com.belroria.eliveandroid.square.adapter.CalleryAdapter;
import com.belroria.eliveandroid.square.entity.ImageInfoEntity;
import com.belroria.eliveandroid.square.protocol.PublishProcotol;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.FileRoutes;
import stubserver.InteractionRoutes;
import stubserver.StubServer;

/** Trip pictures: the album a host picks them in, their upload into the trip, the viewer. */
@RunWith(RobolectricTestRunner.class)
public class TripPicturesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    /**
     * Index i is IMG_i and, as the tests rely on, grid cell i.
     */
    private final List<String> pictures = new ArrayList<>();

    @Before
    public void setUp() {
        server = StubServer.reset();
        MainActivityTest.login("10001");
        CalleryAdapter.mSelectedImage.clear();
    }

    /** The album as the travel diary opens it, on a camera folder of n pictures, newest first. */
    private Activity album(int n) throws Exception {
        // newFolder fails if the folder exists, so album can run only once per test;
        // TemporaryFolder deletes it afterwards.
        File camera = tmp.newFolder("DCIM", "Camera");
        MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (int i = 0; i < n; i++) {
            File picture = new File(camera, "IMG_" + i + ".jpg");
            // The pictures are real, decodable JPEGs, so the album can build thumbnails from them.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
            // Modification times fall as i rises, so IMG_0 is newest: for n = 3, IMG_0 gets
            // 3,000,000 ms, IMG_1 2,000,000 and IMG_2 1,000,000.
            picture.setLastModified(1_000_000L * (n - i));
            pictures.add(picture.getAbsolutePath());
            rows.addRow(new Object[] {i, picture.getAbsolutePath()});
        }
        // Storage must read as mounted, or the album toasts and loads nothing, as the unmounted
        // test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Set before the provider is created, since every query hands back this static cursor.
        Media.rows = rows;
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        Activity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.gridGallery);
        Waits.until(() -> grid.getAdapter() != null);
        // Each cursor row becomes one grid cell.
        assertEquals(n, grid.getAdapter().getCount());
        return album;
    }

    /** The phone's picture index, holding the rows given. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric constructs the provider itself; query returns it whatever the
         * projection, selection or order.
         */
        static Cursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows;
        }

        /**
         * Type, insert, delete and update report nothing, since the album only queries.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void tap(Activity album, int cell) {
        GridView grid = (GridView) album.findViewById(R.id.gridGallery);
        // Builds the cell's view afresh from the adapter and clicks its imgQueue; the bound
        // handler changes the shared pick list, so no view needs to be on screen.
        grid.getAdapter().getView(cell, null, grid).findViewById(R.id.imgQueue).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void twoPicturesPickedInTheAlbumAreHandedBackOnDone() throws Exception {
        Activity album = album(3);
        tap(album, 0);
        tap(album, 2);
        assertEquals("完成(2)", text(album, R.id.tv_complete));
        album.findViewById(R.id.tv_complete).performClick();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // Picks are kept in tap order and handed back in the shared list, not in the result
        // intent.
        assertEquals(Arrays.asList(pictures.get(0), pictures.get(2)), CalleryAdapter.mSelectedImage);
    }

    @Test
    public void thePreviewDropsAPickAndItsDoneClosesTheAlbumToo() throws Exception {
        Activity album = album(3);
        tap(album, 0);
        tap(album, 1);
        album.findViewById(R.id.image_preview).performClick();
        // The preview is started for a result; replaying its intent runs it against the same
        // picks.
        Activity gallery = MainActivityTest.start(shadowOf(album).getNextStartedActivityForResult().intent);
        // The position is 1-based: current page over the number of picks.
        assertEquals("1/2", text(gallery, R.id.tv_position));

        gallery.findViewById(R.id.tv_delete).performClick();
        assertEquals("完成(1)", text(gallery, R.id.tv_complete));
        // Dropping a pick sends a broadcast with this action.
        assertEquals("data.broadcast.action", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        gallery.findViewById(R.id.tv_complete).performClick();
        assertTrue(gallery.isFinishing());
        // Done in the preview finishes the album as well.
        assertTrue(album.isFinishing());
        // The preview opened on the first pick, so delete removed pictures.get(0).
        assertEquals(Arrays.asList(pictures.get(1)), CalleryAdapter.mSelectedImage);
    }

    @Test
    public void theAlbumTakesOneToNinePictures() throws Exception {
        Activity album = album(10);
        album.findViewById(R.id.tv_complete).performClick();
        assertEquals("请选择您要添加的相片。", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 10; i++) {
            tap(album, i);
        }
        assertEquals("最多只能添加9张图片", ShadowToast.getTextOfLatestToast());
        // The tenth tap is refused with a toast, which leaves the first nine.
        assertEquals(pictures.subList(0, 9), CalleryAdapter.mSelectedImage);
        tap(album, 0);
        // Tapping a picked cell unpicks it and frees a slot for the tenth.
        tap(album, 9);
        assertEquals(9, CalleryAdapter.mSelectedImage.size());
        assertTrue(CalleryAdapter.mSelectedImage.contains(pictures.get(9)));
    }

    /**
     * The diary sends the picked pictures (TravelIndexActivity, issue 8) as here: the square's
     * upload address, then the pictures with ctype 32 and the trip's id.
     */
    @Test
    public void uploadedPicturesArePostedIntoTheTripByItsHostsOnly() throws Exception {
        List<Integer> got = new ArrayList<>();
        String[] url = new String[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.what);
                // Keeps the payload of a success as the upload address; other messages leave it
                // unchanged.
                url[0] = msg.what == GetServerUrlProtocol.MSG_REQUEST_SUCCESS ? (String) msg.obj : url[0];
            }
        };
        new GetServerUrlProtocol(16, handler).execute();
        // The address must be known before publishing, since it is passed to PublishProcotol.
        Waits.until(() -> url[0] != null);
        File[] files = {tmp.newFile("a.jpg"), tmp.newFile("b.jpg")};
        // The two files get different contents, so the second stored file can be matched to b.jpg.
        Files.write(files[0].toPath(), new byte[] {1, 2, 3});
        Files.write(files[1].toPath(), new byte[] {4, 5});

        got.clear();
        // User 10003 is not a host of trip 301, so this post must fail.
        new PublishProcotol("10003", "", 32, url[0], "不是主持人", "301", files, handler).execute();
        // Each publish gives two messages, success or not, so the test waits for two.
        Waits.until(() -> got.size() == 2);
        assertTrue(got.contains(PublishProcotol.FAIL));

        got.clear();
        new PublishProcotol("10001", "", 32, url[0], "到了", "301", files, handler).execute();
        Waits.until(() -> got.size() == 2);
        assertTrue(got.contains(PublishProcotol.SUCCESS));
        JSONArray contents = server.db.getJSONArray("trip_contents");
        // The new post is the last entry of trip_contents.
        JSONObject post = contents.getJSONObject(contents.size() - 1);
        assertEquals(301, post.getIntValue("zjyid"));
        assertEquals("10001", post.getString("eid"));
        assertEquals("到了", post.getString("r"));
        JSONArray plist = post.getJSONArray("plist");
        assertEquals(2, plist.size());
        // Plist entries hold full URLs; stripping the stub's base address gives the key under
        // which server.files keeps the bytes, and entry 1 must hold b.jpg's.
        assertArrayEquals(new byte[] {4, 5}, server.files.get(plist.getJSONObject(1).getString("u").replace("http://api.example", "")));
    }

    @Test
    public void theViewerOpensAtTheTappedPictureAndItsLikeReachesTheServer() throws Exception {
        ArrayList<String> urls = new ArrayList<>();
        for (int k = 1; k <= 2; k++) {
            urls.add("http://api.example/files/trip-301-2-" + k + ".png");
        }
        // Index 1 and the like count 8 are what the assertions below rely on.
        ImageInfoEntity entity = new ImageInfoEntity(urls, urls, 1, "走过泸定桥", "301", 8, false);
        entity.setCtype(3);
        Activity viewer = MainActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), ImageInfoActivity.class).putExtra("entity", entity));
        // Index 1 of two pictures shows as "2/2".
        assertEquals("2/2", text(viewer, R.id.tv_position));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.ViewPagerFixed)).getCurrentItem());
        assertEquals("走过泸定桥", text(viewer, R.id.tv_desc));

        viewer.findViewById(R.id.rl_trip_like).performClick();
        // The count rises from 8 to 9 once the server has taken the like.
        Waits.until(() -> text(viewer, R.id.tv_like).equals("9"));
        // The like is recorded with the type set by setCtype(3).
        assertTrue(InteractionRoutes.has(server, "10001", 3, "301", 2));
        viewer.findViewById(R.id.iv_back).performClick();
        assertEquals(ImageInfoActivity.REQUEST, shadowOf(viewer).getResultCode());
        // Back returns REQUEST as the result code, with a like flag in the data bundle.
        assertTrue(shadowOf(viewer).getResultIntent().getBundleExtra("data").getBoolean("like"));
    }

    @Test
    public void theFolderChooserOfAnAlbumWithoutStorageDoesNothing() throws Exception {
        // With storage unmounted, the album toasts when it is created instead of loading pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        assertEquals("暂无外部存储", ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.tv_choose_dir).performClick();
        assertFalse(album.isFinishing());
    }

    /** The viewer shows at once while the server is slow to give its pictures. */
    @Test
    public void theViewerOpensWithoutWaitingForItsPictures() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        // FileRoutes.store puts the PNG on the stub and returns its URL.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(FileRoutes.store(server, "viewer-slow.png", png.toByteArray())));
        ImageInfoEntity entity = new ImageInfoEntity(urls, urls, 0, "慢", "301", 0, false);
        long start = System.currentTimeMillis();
        Activity viewer;
        // Holding the server's monitor stalls the picture download for the whole start.
        synchronized (server) {
            viewer = MainActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), ImageInfoActivity.class).putExtra("entity", entity));
        }
        // Starting must take under five seconds, so the screen cannot be waiting on the stalled
        // download.
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertEquals("1/1", text(viewer, R.id.tv_position));
    }
}
