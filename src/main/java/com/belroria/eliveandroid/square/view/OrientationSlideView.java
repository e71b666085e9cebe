/*
 * A ViewPager that shows travel entries three to a page, each as a thumbnail-and-title cell that
 * opens the travel index screen when tapped. The constructor and refreshView both run calculate
 * first. calculate works out the page count and clears the old pages and the parent's children.
 * initView then builds one horizontal LinearLayout per page, wraps them in the app's PagerAdapter
 * and puts this pager into the parent layout. The parent layout must already have layout params,
 * because each cell copies its height.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.activity.TravelIndexActivity;
import com.belroria.eliveandroid.square.adapter.PagerAdapter;
import com.belroria.eliveandroid.square.entity.SquareIndexEntity;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class OrientationSlideView extends ViewPager {
    private static final String TAG = OrientationSlideView.class.getSimpleName();
    /**
     * These fields are static, so every instance shares the last values set. Width is the shorter
     * screen side and height the longer, whatever the current orientation.
     */
    public static int screenWidthPixels;
    public static int screenHeightPixels;
    private int previousPosition;
    private int pageNum;
    private int pageSize;
    private int size;
    private DisplayImageOptions options;
    List<View> layouts = new ArrayList<View>();
    List<SquareIndexEntity.TravelEntity> mTravelLists;
    private Context context;
    private LinearLayout parentLayout;

    public OrientationSlideView(Context context) {
        super(context);
    }

    public OrientationSlideView(Context context, List<SquareIndexEntity.TravelEntity> travelLists, LinearLayout parentLayout) {
        super(context);
        this.context = context;
        this.parentLayout = parentLayout;
        mTravelLists = travelLists;
        //获取当前设备的宽度与高度
        screenWidthPixels = Math.min(Deeper.displayMetrics.widthPixels, Deeper.displayMetrics.heightPixels);
        screenHeightPixels = Math.max(Deeper.displayMetrics.widthPixels, Deeper.displayMetrics.heightPixels);
        MyLog.d(TAG, "screenWidthPixels | screenHeightPixels = " + screenWidthPixels + " " +  screenHeightPixels);
        // With a null or empty list nothing is built and the pager is not added to the parent.
        if(travelLists !=null && travelLists.size()>0){
            calculate();
            initView();
        }
    }

    /**
     * The list must be non-null. An empty list makes calculate clear the parent, and initView then
     * returns without adding anything.
     */
    public void refreshView(List<SquareIndexEntity.TravelEntity> travelLists){
        MyLog.d(TAG, "refreshView(): travelLists = " + travelLists.size());

        mTravelLists = travelLists;
        calculate();
        initView();
    }

    private void calculate(){
        //每页显示3条
        pageSize = mTravelLists.size() / 3;
        //剩余几条数据
        pageNum = mTravelLists.size() % 3;
        //页数的调整
        size = pageSize;
        if (pageNum != 0) {
            size = pageSize + 1;
        } else {
            pageNum = 3;
        }
        // Old pages and the pager are removed before rebuilding, so repeated refreshes don't stack
        // views.
        if(parentLayout != null)
            parentLayout.removeAllViews();
        layouts.clear();
        previousPosition = 0;

    }

    private void initView(){
        if (size == 0) {
            return;
        }
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.square_travel_gallery_pic_default)
                .showImageForEmptyUri(R.drawable.square_travel_gallery_pic_default)
                .showImageOnFail(R.drawable.square_travel_gallery_pic_default)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        for (int i = 0; i < size; i++) {
            //一页3条
            //设置外，里层布局
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // m is the exclusive end index of this page. On the last page it is cut down to the
            // remainder; for example, page 2 of 7 entries covers only index 6.
            int m = i * 3 + 3;
            if (i == size - 1) m = i * 3 + pageNum;
            for (int j = i * 3; j < m; j++) {
                RelativeLayout relativeLayout = new RelativeLayout(context);

                int height = parentLayout.getLayoutParams().height;
                // Each cell is a third of the shorter screen side minus 5dp. On a screen 1080
                // pixels wide at density 3, that is (1080-15)/3 = 355 pixels.
                int width =  (screenWidthPixels - CommonUtils.dip2px(context,5)) / 3;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                // j indexes the whole list, so only the very first entry has no left margin. The
                // first cell of each later page still gets 10 pixels.
                if (j != 0) {
                    params.leftMargin = 10;
                }
                relativeLayout.setLayoutParams(params);

                View view = LayoutInflater.from(context).inflate(R.layout.item_live, null);
                ImageView iv_album = (ImageView) view.findViewById(R.id.iv_album);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                SquareIndexEntity.TravelEntity travelEntity = mTravelLists.get(j);
                ImageLoader.getInstance().displayImage(travelEntity.thumb, iv_album, options);
                tv_title.setText(travelEntity.name);

                // travelEntity is fixed per cell, so each click sends that entry's zjyid and
                // userid as strings.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TravelIndexActivity.class);
                        intent.putExtra("zjyid", "" + travelEntity.zjyid );
                        intent.putExtra("authorId", "" + travelEntity.userid);
                        context.startActivity(intent);
                    }
                });

                relativeLayout.addView(view);
                layout.addView(relativeLayout);
            }
            //设置点的边距
            LinearLayout.LayoutParams imgParm = new LinearLayout.LayoutParams(10, 10);
            imgParm.leftMargin = 8;
            layouts.add(layout);
        }
        //装入适配器
        setAdapter(new PagerAdapter(context, layouts));
        // The parent is cleared again here so the pager is its only child, even if views were
        // added after calculate.
        parentLayout.removeAllViews();
        parentLayout.addView(OrientationSlideView.this);
        //设置页面监听事件
        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // previousPosition tracks the selected page and is reset to 0 on each rebuild; the
                // other callbacks do nothing.
                previousPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
}
