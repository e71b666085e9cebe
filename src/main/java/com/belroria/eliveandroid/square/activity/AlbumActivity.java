/*
 * Lets the user pick images from on-device folders, keeping the picks in the static set
 * CalleryAdapter.mSelectedImage, which the preview screen also reads. onCreate starts getImages,
 * whose worker thread queries MediaStore for JPEG rows and builds one ImageFloder per distinct
 * parent folder. It also picks a starting folder, then posts to mHandler. On the main thread,
 * dataView fills the grid from that folder and initListDirPopupWindw builds the folder picker;
 * choosing a folder there calls selected, which refills the grid the same way. Back clears the
 * selection, "complete" finishes with it, and a "data.broadcast.action" broadcast redraws the
 * grid.
 */
package com.belroria.eliveandroid.square.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.eliveandroid.AppManager;
import com.belroria.eliveandroid.BaseActivity;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.adapter.CalleryAdapter;
import com.belroria.eliveandroid.square.view.AlphaImageView;
import com.belroria.eliveandroid.square.view.ImageFloder;
import com.belroria.eliveandroid.square.view.ListImageDirPopupWindow;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.ToastUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("deprecation")
public class AlbumActivity extends BaseActivity implements ListImageDirPopupWindow.OnImageDirSelected, View.OnClickListener {
    public static final String TAG = "AlbumActivity";

    private ProgressDialog mProgressDialog;
    private File mImgDir;
    private List<String> mImgs;
    private CalleryAdapter mAdapter;
    private GridView gridGallery;
    private TextView tv_choose_dir;
    private TextView tv_complete;
    private TextView image_preview;
    private TextView mChooseDir;
    private RelativeLayout mBottomLy;
    private int mScreenHeight;
    private AlphaImageView iv_back;
    /**
     * Taken from the "zjyid" extra. When it is set, the nine-image cap is not applied, no result
     * code is set on completion, and the id is passed on to the preview screen.
     */
    private String zjyId;

    private List<File> mList;

    private ListImageDirPopupWindow mListImageDirPopupWindow;

    /**
     * Holds one entry per distinct folder found by the scan; it is filled on the worker thread and
     * handed to the popup only after mHandler fires.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    /**
     * Holds the folder paths that already have an entry, so each folder is listed once even though
     * the scan visits one row per image.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();

    /**
     * The newest scanned folder whose path contains "DCIM"; it wins over other folders as the
     * starting folder.
     */
    private File cameraDir;
    private int mPicsSize;

    /**
     * Runs on the main thread after the scan finishes, so the grid and popup are built only once
     * every folder is known; the message code is not inspected.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgressDialog.dismiss();
            dataView();
            initListDirPopupWindw();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_grid);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;

        IntentFilter filter = new IntentFilter("data.broadcast.action");
        // Unregistered in onDestroy.
        registerReceiver(broadcastReceiver, filter);

        zjyId = getIntent().getStringExtra("zjyid");
        String add_img = getIntent().getStringExtra("addimg");
        //带有 zjyid 或 addimg 进入时，先清空已选中的图片
        if (zjyId != null || add_img != null) {
            // The selection is static and outlives this screen, so a fresh entry point starts from
            // an empty set.
            CalleryAdapter.mSelectedImage.clear();
        }

        initView();

        // The scan is asynchronous: the grid is still empty when initEvent runs.
        getImages();
        initEvent();


    }

    private void initView() {
        mChooseDir = (TextView) findViewById(R.id.tv_choose_dir);
        gridGallery = (GridView) findViewById(R.id.gridGallery);
        tv_choose_dir = (TextView) findViewById(R.id.tv_choose_dir);
        mBottomLy = (RelativeLayout) findViewById(R.id.bottom_layout);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        image_preview = (TextView) findViewById(R.id.image_preview);
        iv_back = (AlphaImageView) findViewById(R.id.iv_back);


        tv_complete.setText("完成");
        image_preview.setText("预览");

        iv_back.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        image_preview.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes both labels from the shared set, so they match the selection after returning
        // from another screen such as the preview.
        if (CalleryAdapter.mSelectedImage.size() > 0) {
            tv_complete.setText("完成(" + CalleryAdapter.mSelectedImage.size() + ")");
            tv_complete.setBackgroundResource(R.drawable.picture_comp_bg);
            image_preview.setText("预览(" + CalleryAdapter.mSelectedImage.size() + ")");
            image_preview.setTextColor(Color.WHITE);
        } else {
            tv_complete.setText("完成");
            tv_complete.setBackgroundResource(R.drawable.picture_uncomp_bg);
            image_preview.setText("预览");
            image_preview.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaving by the back arrow discards the selection.
                if (CalleryAdapter.mSelectedImage.size() > 0) {
                    CalleryAdapter.mSelectedImage.clear();
                }
                finish();
                break;
            case R.id.tv_complete:
                if (CalleryAdapter.mSelectedImage.size() > 0) {
                    // With a zjyid, the screen finishes without setting RESULT_OK.
                    if(zjyId == null) {
                        setResult(RESULT_OK);
                    }
                    finish();

                } else {
                    ToastUtils.showStringToast(AlbumActivity.this, "请选择您要添加的相片。");
                }
                break;
            case R.id.image_preview:
                if (CalleryAdapter.mSelectedImage.size() > 0) {
                    // Registers this activity with AppManager before opening the preview, which
                    // receives the zjyid when present.
                    AppManager.getAppManager().addActivity(this);
                    Intent intent = new Intent(AlbumActivity.this, GalleryActivity.class);
                    if (zjyId != null) {
                        intent.putExtra("zjyid", zjyId);
                    }
                    startActivityForResult(intent, 0);
                } else {
                    ToastUtils.showStringToast(AlbumActivity.this, "您并没有添加相片，请选择添加的相片");
                }
                break;
        }
    }

    private void dataView() {
        // mImgDir stays null when the scan found no usable folder.
        if (mImgDir == null) {
            ToastUtils.showStringToast(this, "没有找到图片资源");
            return;
        }
        mList = new ArrayList<File>();
        mImgs = new ArrayList<String>();
        // Lists only .jpg, .png and .jpeg files, matched case-insensitively, so "IMG.JPG" is
        // included.
        mList = Arrays.asList(mImgDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String lowerCase = filename.toLowerCase();
                return lowerCase.endsWith(".jpg") || lowerCase.endsWith(".png")
                        || lowerCase.endsWith(".jpeg");
            }
        }));
        // Sorts newest first, so the grid opens on the latest images.
        Collections.sort(mList, new FileComparator());

        for (int i = 0; i < mList.size(); i++) {
            mImgs.add(mList.get(i).getName());
        }

        // The adapter gets bare file names plus the folder's absolute path.
        mAdapter = new CalleryAdapter(getApplicationContext(), mImgs, R.layout.gallery_item, mImgDir.getAbsolutePath());
        gridGallery.setAdapter(mAdapter);

        // A new adapter needs its click listener attached again each time it is built.
        initListener();
    }

    private void initEvent() {
        tv_choose_dir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built when the scan ends; without external storage there is none.
                if (mListImageDirPopupWindow == null) {
                    return;
                }
                mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);
                // Dims the activity window to 30% opacity while the picker is shown; the popup's
                // dismiss listener restores it.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        });
    }

    public void getImages() {
        // Without mounted storage, no dialog is shown and no handler message is sent, so the grid
        // and popup are never built.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils.showStringToast(this, "暂无外部存储");
            return;
        }
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = AlbumActivity.this
                        .getContentResolver();

                // Only image/jpeg rows are read, oldest modification first, but each folder's
                // count below also includes .png files.
                Cursor mCursor = mContentResolver.query(mImageUri, new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA}, MediaStore.Images.Media.MIME_TYPE
                        + "=?", new String[]{"image/jpeg"}, MediaStore.Images.Media.DATE_MODIFIED + " asc");
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        try {
                            String path = mCursor.getString(mCursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                            File parentFile = new File(path).getParentFile();
                            // A path with no parent folder is skipped.
                            if (parentFile == null)
                                continue;
                            String dirPath = parentFile.getAbsolutePath();
                            // The folder was already recorded from an earlier row.
                            if (mDirPaths.contains(dirPath)) {
                                continue;
                            }
                            String[] filePathArr = parentFile
                                    .list(new FilenameFilter() {
                                        @Override
                                        public boolean accept(File dir,
                                                              String filename) {
                                            String lowerCase = filename
                                                    .toLowerCase();
                                            return lowerCase.endsWith(".jpg")
                                                    || lowerCase.endsWith(".png")
                                                    || lowerCase.endsWith(".jpeg");
                                        }
                                    });
                            // An unlistable folder is skipped without being recorded, so a later
                            // row from it will try again.
                            if (filePathArr == null) {

                                continue;
                            }
                            mDirPaths.add(dirPath);

                            int picSize = filePathArr.length;

                            ImageFloder imageFolder = new ImageFloder();
                            imageFolder.setDir(dirPath);
                            // Because rows arrive in ascending date order, the cover image is the
                            // oldest JPEG row seen in the folder.
                            imageFolder.setFirstImagePath(path);
                            imageFolder.setCount(picSize);

                            MyLog.d(TAG, "dirPath: " + dirPath + " ,path:" + path
                                    + ", picSize:" + picSize);

                            mImageFloders.add(imageFolder);

                            //优先显示最近修改的相机目录
                            if (dirPath.contains("DCIM")) {
                                // Among DCIM folders, the one whose folder timestamp is latest is
                                // kept. For example, if /x/DCIM/A was modified at 100 and
                                // /x/DCIM/B at 200, B becomes cameraDir.
                                if (cameraDir == null) {
                                    cameraDir = parentFile;
                                    mPicsSize = picSize;
                                } else {
                                    if (cameraDir.lastModified() < parentFile.lastModified()) {
                                        cameraDir = parentFile;
                                        mPicsSize = picSize;
                                    }
                                }
                            }
                            // Until a DCIM folder is seen, the start folder is the most recently
                            // recorded folder. Once one is seen, cameraDir is used. So scanning
                            // /a/Pictures and then /a/DCIM/Camera starts on the Camera folder.
                            if (cameraDir == null) {
                                mPicsSize = picSize;
                                mImgDir = parentFile;
                            } else {
                                mImgDir = cameraDir;
                            }
                        } catch (Exception e) {
                            // A failing row is logged and skipped, and the scan goes on.
                            Log.e(TAG, "Collect image file dir exception!", e);
                        }
                    }
                    mCursor.close();
                    mDirPaths = null;
                    // Tells the main thread the folder list is complete. This is sent only when
                    // the query returned a cursor.
                    mHandler.sendEmptyMessage(0x110);

                }

            }
        }).start();

    }

    /**
     * list Dir
     */
    private void initListDirPopupWindw() {
        // The popup spans the full width and 72% of the screen height; for example, 1920 pixels
        // gives (int) 1382.4 = 1382.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.72),
                mImageFloders, LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.list_dir, null));

        mListImageDirPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow()
                                .getAttributes();
                        // Restores full opacity after the dimming done when the popup opened.
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });

        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    public void selected(ImageFloder floder) {

        // Rebuilds the grid for the chosen folder with the same filter and newest-first order as
        // dataView.
        mImgDir = new File(floder.getDir());
        mList = new ArrayList<File>();
        mImgs = new ArrayList<String>();
        mList = Arrays.asList(mImgDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String lowerCase = filename.toLowerCase();
                return lowerCase.endsWith(".jpg") || lowerCase.endsWith(".png")
                        || lowerCase.endsWith(".jpeg");
            }
        }));
        Collections.sort(mList, new FileComparator());

        for (int i = 0; i < mList.size(); i++) {
            mImgs.add(mList.get(i).getName());
        }

        mAdapter = new CalleryAdapter(getApplicationContext(), mImgs, R.layout.gallery_item, mImgDir.getAbsolutePath());
        gridGallery.setAdapter(mAdapter);

        // Shows the folder's getName() without its first character.
        mChooseDir.setText(floder.getName().substring(1));

        mListImageDirPopupWindow.dismiss();

        initListener();

    }

    private void initListener() {
        mAdapter.setOnItemClickListener(new CalleryAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(ImageView mSelect, ImageView mImageView, String filePath) {
                int size = 0;

                // Tapping a selected image deselects it and resets its check icon and overlay.
                if (CalleryAdapter.mSelectedImage.contains(filePath)) {
                    CalleryAdapter.mSelectedImage.remove(filePath);
                    mSelect.setImageResource(R.drawable.checkbox_up);
                    mImageView.setColorFilter(null);
                    // The labels show a count only while at least one image remains selected.
                    if (CalleryAdapter.mSelectedImage.size() > 0) {

                        tv_complete.setText("完成(" + CalleryAdapter.mSelectedImage.size() + ")");
                        tv_complete.setBackgroundResource(R.drawable.picture_comp_bg);
                        image_preview.setText("预览(" + CalleryAdapter.mSelectedImage.size() + ")");
                        image_preview.setTextColor(Color.WHITE);
                    } else {
                        tv_complete.setText("完成");
                        tv_complete.setBackgroundResource(R.drawable.picture_uncomp_bg);
                        image_preview.setText("预览");
                        image_preview.setTextColor(Color.GRAY);
                    }
                } else if (zjyId == null && CalleryAdapter.mSelectedImage.size() == 9 || size == 9) {
                    ToastUtils.showStringToast(AlbumActivity.this, "最多只能添加9张图片");
                } else {
                    CalleryAdapter.mSelectedImage.add(filePath);
                    mSelect.setImageResource(R.drawable.checkbox_selected);
                    // Dims the picked thumbnail with a semi-transparent black overlay.
                    mImageView.setColorFilter(Color.parseColor("#77000000"));

                    tv_complete.setText("完成(" + CalleryAdapter.mSelectedImage.size() + ")");
                    tv_complete.setBackgroundResource(R.drawable.picture_comp_bg);
                    image_preview.setText("预览(" + CalleryAdapter.mSelectedImage.size() + ")");
                    image_preview.setTextColor(Color.WHITE);
                }


            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key also discards the selection. The event is still passed to the
            // superclass after finish.
            if (CalleryAdapter.mSelectedImage.size() > 0) {
                CalleryAdapter.mSelectedImage.clear();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering keeps a second onDestroy pass from unregistering
        // again.
        if(broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class FileComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            // Orders files by descending modification time. For example, lhs at 100 and rhs at 200
            // returns 1, so the newer rhs comes first.
            if (lhs.lastModified() < rhs.lastModified()) {
                return 1;
            } else if (lhs.lastModified() > rhs.lastModified()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws the current grid from the shared selection whenever "data.broadcast.action"
            // arrives.
            mAdapter.notifyDataSetChanged();        }
    };
}
