/*
 * Builds one zoomable PhotoView per picked path, in pick order, and pages through them with
 * ViewPagerFixed. The counter and the done label are redrawn from the pages list after every page
 * change or delete. CalleryAdapter.mSelectedImage and pages are parallel lists indexed by pager
 * position, and delete removes the same index from both.
 */
package com.belroria.eliveandroid.square.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belroria.eliveandroid.AppManager;
import com.belroria.eliveandroid.BaseActivity;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.adapter.CalleryAdapter;
import com.belroria.eliveandroid.square.adapter.ImageInfoPagerAdapter;
import com.belroria.eliveandroid.square.util.ImageLoader;
import com.belroria.eliveandroid.square.view.PhotoView;
import com.belroria.eliveandroid.square.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * Preview of the pictures picked in the album (the shared CalleryAdapter.mSelectedImage), full
 * size, one a page. Delete drops the shown picture from the picks and tells the album, through
 * the "data.broadcast.action" broadcast, to redraw its checks; done closes the album as well,
 * which the album registered with AppManager before opening this screen.
 */
public class GalleryActivity extends BaseActivity implements View.OnClickListener {

    private ViewPagerFixed pager;
    private TextView tv_position;
    private TextView tv_complete;
    /**
     * One PhotoView per selected path, in the same order as CalleryAdapter.mSelectedImage; the
     * pager's adapter holds this very list.
     */
    private final ArrayList<View> pages = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        pager = (ViewPagerFixed) findViewById(R.id.gallery_pager);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        for (String path : CalleryAdapter.mSelectedImage) {
            PhotoView photo = new PhotoView(this);
            // The view has no size yet, so ImageLoader samples the picture to the screen width.
            ImageLoader.getInstance().loadImage(path, photo);
            pages.add(photo);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount();
            }
        });
        pager.setAdapter(new ImageInfoPagerAdapter(pages));
        // Called once by hand, since the listener only fires on later page changes.
        showCount();
    }

    private void showCount() {
        // Pager positions start at 0, so the second of three pages shows "2/3".
        tv_position.setText((pager.getCurrentItem() + 1) + "/" + pages.size());
        tv_complete.setText("完成(" + pages.size() + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_delete:
                int position = pager.getCurrentItem();
                CalleryAdapter.mSelectedImage.remove(position);
                pages.remove(position);
                // Sent before any finish, so the album's checks match the shrunk selection whether
                // or not pictures remain.
                sendBroadcast(new Intent("data.broadcast.action"));
                if (pages.isEmpty()) {
                    finish();
                } else {
                    // A new adapter makes the pager drop every page and build again from the
                    // shorter list, which starts it over at the first page.
                    pager.setAdapter(new ImageInfoPagerAdapter(pages));
                    // Keeps the same slot, or the new last one when the last was deleted: of three
                    // pictures, deleting position 2 leaves two and selects 1, shown as "2/2".
                    pager.setCurrentItem(Math.min(position, pages.size() - 1));
                    showCount();
                }
                break;
            case R.id.tv_complete:
                AppManager.getAppManager().findFinishActivity(AlbumActivity.class);
                finish();
                break;
        }
    }
}
