/*
 * Plays back a multi-day trip as a map route plus a picture pager: each day's GPS route, day pins
 * and picture pins are drawn on an AMap view, and the matching photos are shown in a ViewPager
 * above a day strip and a timeline. onCreate wires the views, map and listeners, then initData
 * requests the author's profile and day 1. Every day that arrives is cached in entityMap by date
 * and drawn through drawSomeDayView, which either asks for a missing day or draws it with
 * drawMapTravelLine. After that, timeline moves drive a car marker, and a Timer drives autoplay
 * through MSG_NEXT_PICTURE on the main-thread handler, which shares the current-day state
 * (travelGalleryEntity, mCurrDayIndex, currItemIndex) with the gesture and click paths.
 */
package com.belroria.eliveandroid.square.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.entity.UserInfoEntity;
import com.belroria.eliveandroid.protocol.UserInfoProtocol;
import com.belroria.eliveandroid.square.adapter.HorizontalListViewAdapter;
import com.belroria.eliveandroid.square.adapter.ViewPageAdapter;
import com.belroria.eliveandroid.square.dao.ZjyIndexDao;
import com.belroria.eliveandroid.square.entity.TravelGalleryEntity;
import com.belroria.eliveandroid.square.entity.TravelGpsEntity;
import com.belroria.eliveandroid.square.entity.TravelPictureEntity;
import com.belroria.eliveandroid.square.entity.ZjyIndexDayEntity;
import com.belroria.eliveandroid.square.protocol.PlazaMapTravelProtocol;
import com.belroria.eliveandroid.square.util.DeviceUtil;
import com.belroria.eliveandroid.square.util.MapUtils;
import com.belroria.eliveandroid.square.view.HorizontalListView;
import com.belroria.eliveandroid.square.view.SquareTimeLineView;
import com.belroria.eliveandroid.square.view.ToastCustom;
import com.belroria.eliveandroid.square.view.ViewPagerByAnimation;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that is also the click listener, the pager touch listener and both timeline listeners,
 * so every user input lands in a method of this class.
 */
public class TravelGalleryActivity extends BaseActivityMonitorService implements View.OnClickListener, View.OnTouchListener, SquareTimeLineView.OnTimeLineChangedListener, SquareTimeLineView.OnTimeLineChangedDataListener {

    private static final String TAG = "TravelGalleryActivity";
    private String userid, zjyid, thumb, authorId;
    private RelativeLayout rl_bottom, rl_splash_layout;
    private LinearLayout ll_square_gallery;
    private RoundImageView rv_head;
    private TextView tv_name, tv_selectTv, tv_day_top, tv_error;
    private ImageView iv_splash, iv_hide_splash, iv_title_play, iv_title_music, iv_selectCircular;
    private SquareTimeLineView squareTimeLineView;
    private ProgressBar pb_loading;
    private Bundle bundle;
    private ViewPageAdapter pageAdapter;
    /**
     * Pager position of the shown page; -1 until a day is drawn, then reset to 0 by each day draw
     * and updated by onPageSelected.
     */
    private int currItemIndex = -1;
    private GestureDetector mGesture = null;
    /**
     * Per-day data cache keyed by the day's date string; drawSomeDayView asks the network only for
     * dates missing here.
     */
    private Map<String, TravelGalleryEntity> entityMap = new HashMap<String, TravelGalleryEntity>();
    /**
     * One-based index of the day on screen into dayEntityList; drawSomeDayView stores it, and the
     * load handler redraws it when a requested day arrives.
     */
    private int mCurrDayIndex = 1;
    /**
     * True while the timeline is the visible bottom bar; tapping tv_day_top swaps it with the
     * horizontal day list and flips this flag.
     */
    private boolean isShowTimeLine = true;
    /**
     * The day currently drawn, set only inside drawMapTravelLine; the pager listener, the car
     * locator and autoplay all read their data from it.
     */
    private TravelGalleryEntity travelGalleryEntity;
    public static final int MSG_NEXT_PICTURE = 100012;
    public static final int MSG_GET_DATA_FINISH = 100013;
    /**
     * Ordered trip days taken from ZjyIndexDao; list index = day index - 1, and initData needs at
     * least one entry.
     */
    @SuppressWarnings("rawtypes")
    private List<ZjyIndexDayEntity> dayEntityList;
    private ViewPager viewPage;
    private MapView mMapView;
    private AMap mAMap;
    private HorizontalListView scrollView_horizontal;
    /**
     * Autoplay timer and its task exist only between startGalleryPlaying and stopGalleryPlaying; a
     * null timerTask is how the day-top toggle knows playback is stopped.
     */
    private Timer timer;
    private ToastCustom toastCustom;
    private RelativeLayout rl_playing_layout;
    private MediaPlayer mediaPlayer;
    private int musicIndex;
    private TimerTask timerTask;
    /**
     * The single car marker; it is removed and added again at every GPS fix so that only one car
     * is ever shown.
     */
    private Marker carMarker;

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before mMapView.onCreate because it is the step that finds mMapView,
        // and the map view must be created before initAMap asks it for the map.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suqare_gallery_map);
        initView();
        mMapView.onCreate(savedInstanceState);
        initAMap();
        setListener();
        initData();
    }

    /**
     * Reads the launch extras and assumes getExtras is non-null; thumb, name and duration feed the
     * splash, userid and authorId the profile request, zjyid every day request.
     */
    private void getBundle() {
        bundle = getIntent().getExtras();
        userid = bundle.getString("userid");
        zjyid = bundle.getString("zjyid");
        thumb = bundle.getString("thumb");
        authorId = bundle.getString("authorId");
        dayEntityList = ZjyIndexDao.getDayEntityList();
    }

    private void initView() {
        // Extras are read first so that thumb and the name and duration labels are ready when the
        // views are filled below.
        getBundle();
        mMapView = (MapView) findViewById(R.id.amap_view);
        scrollView_horizontal = (HorizontalListView) findViewById(R.id.scrollView_horizontal);
        viewPage = (ViewPager) findViewById(R.id.view_pager);
        ll_square_gallery = (LinearLayout) findViewById(R.id.ll_square_gallery);
        squareTimeLineView = (SquareTimeLineView) findViewById(R.id.square_time_view);
        rl_playing_layout = (RelativeLayout) findViewById(R.id.rl_playing_layout);
        iv_title_play = (ImageView) findViewById(R.id.iv_title_play);
        iv_title_music = (ImageView) findViewById(R.id.iv_title_music);
        rl_splash_layout = (RelativeLayout) findViewById(R.id.rl_splash_layout);
        iv_hide_splash = (ImageView) findViewById(R.id.iv_hide_splash);
        iv_splash = (ImageView) findViewById(R.id.iv_splash);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        rv_head = (RoundImageView) findViewById(R.id.rv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_day_top = (TextView) findViewById(R.id.tv_day_top);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        tv_error = (TextView) findViewById(R.id.tv_error);
        // The play, music and hide-splash controls start hidden; a finished or failed day load
        // shows the hide-splash control, and startGalleryPlaying shows the music control.
        iv_title_play.setVisibility(View.INVISIBLE);
        iv_title_music.setVisibility(View.INVISIBLE);
        iv_hide_splash.setVisibility(View.INVISIBLE);
        tv_day_top.setVisibility(View.GONE);
        if (StringUtils.isValid(thumb))
            ImageLoader.getInstance().displayImage(thumb, iv_splash);
        ((TextView) findViewById(R.id.tv_travel_name)).setText(bundle.getString("name", ""));
        ((TextView) findViewById(R.id.tv_travel_duration)).setText(bundle.getString("duration", ""));
        // Keeps up to six pages on each side of the current page alive, so the transformer below
        // can keep working on nearby pages.
        viewPage.setOffscreenPageLimit(6);
        // The true argument makes ViewPager draw pages in reverse order, so a page on the left is
        // drawn over the one to its right during transforms.
        viewPage.setPageTransformer(true, new FlyingTransformer());
    }

    /**
     * Only attaches logging listeners; all route and marker drawing happens later in
     * drawMapTravelLine.
     */
    private void initAMap() {
        mAMap = mMapView.getMap();
        mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {

            @Override
            public void onMapLoaded() {
                MyLog.d(TAG, "mAmap onMapLoaded!");
            }
        });

        //监听amap地图可视区域位置 发生变化
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                MyLog.d(TAG, "mAmap onCameraChange!");

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                MyLog.d(TAG, "mAmap onCameraChangeFinish!");
            }
        });
    }

    private void setListener() {
        squareTimeLineView.setOnTimeLineChangedListener(this);
        squareTimeLineView.setOnTimeLineChangedDataListener(this);
        mGesture = new GestureDetector(TravelGalleryActivity.this, new GestureListener());
        findViewById(R.id.iv_title_back).setOnClickListener(this);
        rl_playing_layout.setOnClickListener(this);
        iv_title_play.setOnClickListener(this);
        iv_title_music.setOnClickListener(this);
        rl_splash_layout.setOnClickListener(this);
        iv_hide_splash.setOnClickListener(this);
        // Pager touches go first to mGesture through onTouch, so fast or edge flings can switch
        // days before the pager scrolls.
        viewPage.setOnTouchListener(this);
        viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                currItemIndex = position;
                if (position >= 1) {
                    int picIndex = position - 1;
                    if (travelGalleryEntity.picList != null && travelGalleryEntity.picList.size() > picIndex) {
                        TravelPictureEntity entity = travelGalleryEntity.picList.get(picIndex);
                        if (entity.getGPS() != null) {
                            List<Marker> markerList = mAMap.getMapScreenMarkers();
                            //pic_pin_normal  pic_pin_selected
                            for (Marker marker : markerList) {
                                Object object = marker.getObject();
                                // Only markers tagged with a String are checked; the day pins and
                                // the car carry no tag object, so they keep their icons.
                                if (object != null && object instanceof String) {
                                    String markerObject = (String) object;
                                    if (("pic_" + picIndex).equals(markerObject)) {
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.square_travel_gallery_pic_pin_selected));
                                    } else if (markerObject.startsWith("pic_")) {
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.square_travel_gallery_pic_pin_normal));
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tv_day_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swapping the bottom bars is allowed only while autoplay is stopped (timerTask is
                // null).
                if (timerTask == null) {
                    if (isShowTimeLine) {
                        bottomHideAnimation(squareTimeLineView);
                        bottomShowAnimation(scrollView_horizontal);
                    } else {
                        bottomHideAnimation(scrollView_horizontal);
                        bottomShowAnimation(squareTimeLineView);
                    }
                    isShowTimeLine = !isShowTimeLine;
                }
            }
        });
    }

    /**
     * With no network it shows the retry message at once; otherwise the first call sets up the
     * profile callback, the day-strip adapter and the profile request, and every call, retries
     * included, requests day 1's data.
     */
    private void initData() {
        if (CommonUtils.hasNetWork(this)) {
            if (callback == null) {
                // Profile callback: what 200 carries a UserInfoEntity whose nickname and avatar
                // fill the header; 201 is reported as handled; any other code returns false.
                callback = new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        boolean bl = false;
                        Object ob = msg.obj;
                        switch (msg.what) {
                            case 200:
                                UserInfoEntity squareUserEntity = (UserInfoEntity) ob;
                                tv_name.setText(squareUserEntity.nick);
                                ImageLoader.getInstance().displayImage(squareUserEntity.head, rv_head);
                                break;
                            case 201:
                                bl = true;
                                break;
                        }
                        return bl;
                    }

                };
                // The adapter is given the activity handler, which gets
                // HorizontalListViewAdapter.VIEW_CHANGE with the tapped 0-based position in arg1.
                HorizontalListViewAdapter adapter = new HorizontalListViewAdapter(this, handler, dayEntityList);
                scrollView_horizontal.setAdapter(adapter);
                new UserInfoProtocol(userid, authorId, "0", 1, callback).execute();
            }
            // Always requests the first day, while mCurrDayIndex still holds 1; the load handler
            // then redraws that index once the data is back.
            new PlazaMapTravelProtocol(zjyid, dayEntityList.get(0), handler).execute();
        } else
            getDataFail("网络异常，请点击重试");
    }

    @SuppressWarnings("rawtypes")
    Handler.Callback callback;

    /**
     * Failure state: shows the message and makes the hide-splash control visible with tag false;
     * onClick reads a non-null tag as "retry", while a successful load clears the tag to null,
     * which means "hide the splash".
     */
    private void getDataFail(String errorStr) {
        pb_loading.setVisibility(View.GONE);
        tv_error.setVisibility(View.VISIBLE);
        tv_error.setText(errorStr);
        iv_hide_splash.setVisibility(View.VISIBLE);
        iv_hide_splash.setTag(false);

    }

    @SuppressLint("SimpleDateFormat")
    @SuppressWarnings("unchecked")
    private void drawSomeDayView(int dayIndex) {
        // 第几天,从1开始
        if (dayIndex - 1 < 0 || dayIndex > dayEntityList.size()) {
            return;
        }
        // Clears every route, pin and car overlay before anything for the new day is drawn or
        // requested.
        mAMap.clear();

        String date = dayEntityList.get(dayIndex - 1).date;
        // This local shadows the field of the same name; the field only changes when
        // drawMapTravelLine is called.
        TravelGalleryEntity travelGalleryEntity = entityMap.get(date);
        if (travelGalleryEntity == null) {
            /*for 请求当前日期*/
            showDialog();
            new PlazaMapTravelProtocol(zjyid, dayEntityList.get(dayIndex - 1), handler).execute();
        } else {
            /*for 绘制当天路线*/
            drawMapTravelLine(travelGalleryEntity, dayIndex);
            // A day without GPS has handed over to the next day, which is shown (or asked for)
            // instead; only the last day shows itself without a route.
            if (travelGalleryEntity.gpsMap.size() == 0 && dayIndex < dayEntityList.size()) {
                return;
            }

            /*for viewPage 显示动画*/
            List<TravelPictureEntity> pictureList = travelGalleryEntity.getGalleryPictureEntity(dayIndex);
            // A fresh adapter per day rebuilds the pager from page 0, which matches currItemIndex
            // being reset to 0 below.
            pageAdapter = new ViewPageAdapter(this, pictureList, (ViewPagerByAnimation) viewPage);
            viewPage.setAdapter(pageAdapter);
            viewPage.invalidate();
            ZjyIndexDayEntity zjyIndexDayEntity = dayEntityList.get(dayIndex - 1);
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM.dd");
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            // DateUtil converts the stored day date between the MM.dd and yyyy-MM-dd patterns; the
            // result goes on the second line of the label, e.g. "Day 2" then the date and the week
            // text.
            String day = DateUtil.formatChange(dateFormat1, dateFormat2, zjyIndexDayEntity.date);
            String dayStr = "Day " + zjyIndexDayEntity.cal + "\n" + day + " " + zjyIndexDayEntity.week;
            tv_day_top.setText(dayStr);
            //horizontal滑到到sourceView位置
            View sourceView = scrollView_horizontal.getChildView(dayIndex - 1);
            scrollView_horizontal.setSelection(dayIndex - 1);
            if (sourceView != null) {
                ImageView iv_circular = (ImageView) sourceView.findViewById(R.id.iv_circular);
                TextView tv_day = (TextView) sourceView.findViewById(R.id.tv_day);
                //设置新选择的日期样式
                iv_circular.setImageResource(R.drawable.travel_gallery_circular_blue);
                tv_day.setTextColor(getResources().getColor(R.color.white));
                //设置之前选择的日期样式
                if (tv_selectTv != null)
                    tv_selectTv.setTextColor(getResources().getColor(R.color.gray_92));
                if (iv_selectCircular != null)
                    iv_selectCircular.setImageResource(R.drawable.travel_gallery_circular_gray);
                //设置临时变量存储选择的日期
                tv_selectTv = tv_day;
                iv_selectCircular = iv_circular;
            }
        }
        // Also reached after a request is sent, so a later load or autoplay tick starts from the
        // first page of the newly current day.
        currItemIndex = 0;
        mCurrDayIndex = dayIndex;
    }

    @SuppressLint("SimpleDateFormat")
    private void drawMapTravelLine(TravelGalleryEntity dayGalleryEntity, int dayIndex) {
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        travelGalleryEntity = dayGalleryEntity;
        // The car walks each day's own fixes from their start.
        preSecond = -1;
        preGpsLatLng = null;
        squareTimeLineView.setTimeList(travelGalleryEntity.timeList);
        @SuppressWarnings("unchecked")
        LinkedHashMap<String, LatLng> gpsMap = (LinkedHashMap<String, LatLng>) travelGalleryEntity.gpsMap;
        if (gpsMap.size() == 0) {
            drawSomeDayView(dayIndex + 1);
        } else {
            int displayWidth = DeviceUtil.getDisplayWidth(this);
            int displayHeight = DeviceUtil.getDisplayHeight(this);
            // Map area left above the gallery: screen height minus gallery height, 50dp and 300px.
            // Example: 1920px screen, 400px gallery, 50dp = 150px at density 3, so 1920 - 850 =
            // 1070px visible.
            int offsetHeight = ll_square_gallery.getHeight() + DensityUtil.dip2px(TravelGalleryActivity.this, 50) + 300;
            int mapVisibilityHeight = displayHeight - offsetHeight;

            //画路线
            PolylineOptions options = new PolylineOptions().color(Color.rgb(74, 189, 204)).width(16);
            // The first entry iterated becomes the start pin and the last one becomes the end pin;
            // with a single point both pins sit on the same spot.
            LatLng startLatLng = null, endLatLng = null;
            Set<String> keySet = gpsMap.keySet();
            for (String time : keySet) {
                LatLng location = gpsMap.get(time);
                options.add(location);
                latLngBoundsBuilder.include(location);
                if (startLatLng == null) {
                    startLatLng = location;
                }
                endLatLng = location;
            }

            //地图上标识天数
            View dayMarkerView = LayoutInflater.from(this).inflate(R.layout.item_square_travel_gallery_day_marker, null);
            TextView tv_day = (TextView) dayMarkerView.findViewById(R.id.tv_day);
            tv_day.setText(travelGalleryEntity.getDayCn());
            Marker firstMarker = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromView(dayMarkerView)).position(startLatLng).anchor(0.5f, 0.5f));
            firstMarker.setZIndex(10.0f);

            RelativeLayout endDayMarkerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_square_travel_gallery_day_marker, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            endDayMarkerView.setLayoutParams(params);
            // The last day's end pin uses the last-day icon with no text; any earlier day's end
            // pin shows the next day's label.
            if (dayIndex - 1 == dayEntityList.size() - 1) {
                ImageView iv_icon_pin = (ImageView) endDayMarkerView.findViewById(R.id.iv_icon_pin);
                iv_icon_pin.setImageResource(R.drawable.square_travel_gallery_last_day_pin);
                TextView tv_end_day = (TextView) endDayMarkerView.findViewById(R.id.tv_day);
                tv_end_day.setText("");
            } else {
                ImageView iv_icon_pin = (ImageView) endDayMarkerView.findViewById(R.id.iv_icon_pin);
                iv_icon_pin.setImageResource(R.drawable.square_travel_gallery_day_pin);
                TextView tv_end_day = (TextView) endDayMarkerView.findViewById(R.id.tv_day);
                tv_end_day.setText(travelGalleryEntity.getNextDayCn());
            }
            Marker endMarker = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromView(endDayMarkerView)).position(endLatLng).anchor(0.5f, 0.5f));
            endMarker.setZIndex(10.0f);

            //画图片的position
            for (int i = 0; i < travelGalleryEntity.picList.size(); i++) {
                TravelPictureEntity pictureEntity = travelGalleryEntity.picList.get(i);
                if (pictureEntity != null && !StringUtils.isEmpty(pictureEntity.gps)) {
                    LatLng latLng = pictureEntity.getGPS();
                    if (latLng != null) {
                        Marker marker = mAMap
                                .addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.square_travel_gallery_pic_pin_normal))
                                        .position(latLng).anchor(0.5f, 0.5f));
                        marker.setObject("pic_" + i);
                        marker.setZIndex(1.0f);
                    }
                }
            }

            mAMap.addPolyline(options);
            // Sets the on-screen point the camera centres on: half the width and 150px below the
            // middle of the visible area, e.g. (540, 685) for a 1080px width and 1070px visible
            // height.
            mAMap.setPointToCenter(displayWidth / 2, mapVisibilityHeight / 2 + 150);
            LatLngBounds latLngBounds = latLngBoundsBuilder.build();
            // First fits the route bounds into the visible width and height with 50px padding,
            // then keeps that zoom and moves the camera to the midpoint of the bounds.
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, displayWidth, mapVisibilityHeight, 50));
            LatLng poiCenterPointP = getAreaCenter(latLngBounds.northeast, latLngBounds.southwest);
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(poiCenterPointP));
        }
    }

    /**
     * Arithmetic midpoint of two coordinates, e.g. (30, 120) and (32, 122) give (31, 121).
     */
    public static LatLng getAreaCenter(LatLng poiDot1, LatLng poiDot2) {
        double bigLat, bigLng;
        bigLat = (poiDot1.latitude + poiDot2.latitude) / 2;
        bigLng = (poiDot1.longitude + poiDot2.longitude) / 2;

        return new LatLng(bigLat, bigLng);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                // Cancels any timeline toast still showing so it does not stay up after the
                // activity finishes.
                if (toastCustom != null)
                    toastCustom.cancel();
                finish();
                break;
            case R.id.rl_playing_layout:
                stopGalleryPlaying();
                break;
            case R.id.iv_title_play:
                startGalleryPlaying();
                break;
            case R.id.iv_title_music:
                if (!v.isSelected()) {
                    startMusic();
                } else {
                    stopMusic();
                }
                break;
            case R.id.iv_hide_splash:
                // A non-null tag (false, set by getDataFail) means the last load failed, so this
                // restores the loading UI and retries; a null tag (set after a successful load)
                // means the splash is dismissed and playback begins.
                if (v.getTag() != null) {
                    pb_loading.setVisibility(View.VISIBLE);
                    iv_hide_splash.setVisibility(View.INVISIBLE);
                    tv_error.setVisibility(View.GONE);
                    initData();
                } else
                    hideSplash();
                break;
            default:
                MyLog.d(TAG, "no case to match!");
                break;
        }
    }

    private void startMusic() {
    }

    /**
     * Resets the music button state and stops playback only if the player exists and is playing.
     */
    private void stopMusic() {
        iv_title_music.setSelected(false);
        iv_title_music.clearAnimation();
        iv_title_music.invalidate();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Enters autoplay: hides the play button and the timeline, shows the music button, playing
     * overlay and day label, then posts MSG_NEXT_PICTURE to the main-thread handler every 2
     * seconds after a 2 second delay.
     */
    private void startGalleryPlaying() {
        iv_title_play.setVisibility(View.VISIBLE);
        iv_title_music.setVisibility(View.VISIBLE);
        rl_playing_layout.setVisibility(View.VISIBLE);
        iv_title_play.setVisibility(View.GONE);
        tv_day_top.setVisibility(View.VISIBLE);
        hideTimeLineView();
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MSG_NEXT_PICTURE);
                }
            };
        }
        // A timer is created only when none exists, so repeated starts do not stack up extra
        // schedules.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(timerTask, 2 * 1000, 2 * 1000);
        }
    }

    /**
     * Leaves autoplay; the task and the timer are both cancelled and set to null, so the next
     * start builds a new pair, since a cancelled TimerTask cannot be scheduled again.
     */
    private void stopGalleryPlaying() {
        rl_playing_layout.setVisibility(View.GONE);
        iv_title_play.setVisibility(View.VISIBLE);
        showTimeLineView();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Slides the splash left by its own width over 800ms; only when the slide ends are the splash
     * hidden and autoplay and music started.
     */
    private void hideSplash() {
        TranslateAnimation tAnim = new TranslateAnimation(0, rl_splash_layout.getWidth() * -1, 0, 0);
        tAnim.setInterpolator(new DecelerateInterpolator());
        tAnim.setDuration(800);
        tAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rl_splash_layout.setVisibility(View.GONE);
                startGalleryPlaying();
                startMusic();
            }
        });
        rl_splash_layout.startAnimation(tAnim);
    }

    /**
     * The tag on ll_square_gallery records whether the gallery is raised: null or true means
     * raised. This slides it down 50dp, then moves its real Y and clears the animation so the
     * layout matches the drawn position, and sets the tag to false.
     */
    private void hideTimeLineView() {
        Object isShowing = ll_square_gallery.getTag();
        if (isShowing == null || (Boolean) isShowing) {
            final int offset = DensityUtil.dip2px(TravelGalleryActivity.this, 50);
            final float sourceY = ll_square_gallery.getY();
            TranslateAnimation galleryAnim = new TranslateAnimation(0, 0, 0, offset);
            galleryAnim.setInterpolator(new DecelerateInterpolator());
            galleryAnim.setDuration(500);
            galleryAnim.setFillAfter(true);
            galleryAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ll_square_gallery.setY(sourceY + offset);
                    ll_square_gallery.clearAnimation();
                    ll_square_gallery.invalidate();
                    ll_square_gallery.setTag(false);
                }
            });
            ll_square_gallery.startAnimation(galleryAnim);

            bottomHideAnimation(rl_bottom);

        }
    }

    /**
     * Runs only when the gallery tag is false, i.e. after hideTimeLineView finished; it reverses
     * that 50dp move, sets the tag back to true and slides rl_bottom back in.
     */
    private void showTimeLineView() {
        Object isShowing = ll_square_gallery.getTag();
        if (isShowing != null && isShowing != null && !(Boolean) isShowing) {
            final int offset = DensityUtil.dip2px(TravelGalleryActivity.this, 50);
            final float sourceY = ll_square_gallery.getY();
            TranslateAnimation galleryAnim = new TranslateAnimation(0, 0, 0, offset * -1);
            galleryAnim.setInterpolator(new DecelerateInterpolator());
            galleryAnim.setDuration(500);
            galleryAnim.setFillAfter(true);
            galleryAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ll_square_gallery.setY(sourceY - offset);
                    ll_square_gallery.clearAnimation();
                    ll_square_gallery.invalidate();
                    ll_square_gallery.setTag(true);
                }
            });
            ll_square_gallery.startAnimation(galleryAnim);

            bottomShowAnimation(rl_bottom);
        }
    }

    /**
     * Slides a view up from 50dp below into place and marks it VISIBLE once the slide ends.
     */
    private void bottomShowAnimation(final View view) {
        int offset = DensityUtil.dip2px(TravelGalleryActivity.this, 50);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, offset, 0);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
                view.clearAnimation();
                view.invalidate();
            }

        });
        view.startAnimation(translateAnimation);
    }

    /**
     * Slides a view 50dp down and sets it to GONE once the slide ends, so it stops taking space
     * and touches.
     */
    private void bottomHideAnimation(final View view) {
        int offset = DensityUtil.dip2px(TravelGalleryActivity.this, 50);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, offset);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                view.clearAnimation();
                view.invalidate();
            }

        });
        view.startAnimation(translateAnimation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A true result from the detector consumes the event and the pager never sees it; that is
        // the case for flings onFling handles itself.
        return mGesture.onTouchEvent(event);
    }

    @Override
    public void onTimeLineChanged(String timeStr, int minute, int direction) {
        // 第一参：当前播放的日期
        // 第二参：当前时间
        // 第三参：时间线滑动方向
        toastCustom = ToastCustom.createToastConfig();
        toastCustom.ToastShow(getApplicationContext(), travelGalleryEntity.date, timeStr, direction);

        locationCarOnMap(timeStr, direction);
    }

    @Override
    public void onDataChange(String timeStr, int position) {
        // Timeline data index i maps to pager position i + 1, the same one-page offset
        // onPageSelected removes.
        viewPage.setCurrentItem(position + 1);
    }

    /**
     * Car playback position: the GPS second the car last reached and the last fix drawn;
     * drawMapTravelLine resets both for each day.
     */
    private int preSecond = -1;
    private LatLng preGpsLatLng = null;

    /**
     * Moves the car through every fix between where it last was and the new time. Example going
     * forward over fixes at 100, 200, 300 and 400s with currSecond 350: the car is drawn at 100,
     * 200 and 300 and stops before 400, leaving preSecond = 300. A later call with currSecond 450
     * skips 100 and 200 and then draws 300 and 400.
     */
    private void locationCarOnMap(String gpsTimeKey, int direction) {
        if (!StringUtils.isEmpty(gpsTimeKey)) {
            // A time key that DateUtil cannot read (-1) leaves the car where it is.
            int currSecond = DateUtil.getSecondFromStr(gpsTimeKey);
            if (currSecond != -1) {
                List<TravelGpsEntity> gpsList;
                // Direction -1 walks the reversed fix list with the mirrored comparisons; 1 walks
                // the forward list; any other value takes the forward list with the mirrored
                // comparisons.
                if (direction == -1) {
                    gpsList = travelGalleryEntity.carReverseGPSList;
                } else {
                    gpsList = travelGalleryEntity.carGPSList;
                }
                for (TravelGpsEntity gpsEntity : gpsList) {
                    int secondForGPS = gpsEntity.second;
                    // On the first fix after a reset, the car starts from that fix's second.
                    if (preSecond == -1) {
                        preSecond = secondForGPS;
                    }
                    if (direction == 1) {
                        if (secondForGPS >= currSecond) {
                            break;
                        }
                        if (secondForGPS < preSecond) {
                            continue;
                        }
                    } else {
                        if (secondForGPS <= currSecond) {
                            break;
                        }
                        if (secondForGPS > preSecond) {
                            continue;
                        }
                    }
                    preSecond = secondForGPS;
                    LatLng currLatLng = gpsEntity.mLatLng;
                    if (currLatLng != null) {
                        // The old car's rotation is kept so the new marker keeps its heading when
                        // the angle cannot be computed.
                        float heading = carMarker != null ? carMarker.getRotateAngle() : 0;
                        if (carMarker != null)
                            carMarker.remove();
                        carMarker = mAMap
                                .addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.square_travel_gallery_car)).position(currLatLng).anchor(0.5f, 0.5f).zIndex(20.0f));
                        carMarker.setRotateAngle(heading);
                        // Heading is measured from preGpsLatLng, the last fix drawn, to the current
                        // fix. The same fix drawn again, and NaN or infinite angles, leave the
                        // previous car's rotation in place, and 180 degrees is added before it is
                        // applied.
                        if (preGpsLatLng == null)
                            preGpsLatLng = currLatLng;
                        else if (!preGpsLatLng.equals(currLatLng)) {
                            double angle = MapUtils.gps2d(preGpsLatLng.latitude, preGpsLatLng.longitude, currLatLng.latitude, currLatLng.longitude);
                            if (!Double.isNaN(angle) && !Double.isInfinite(angle)) {
                                float convert = NumberUtil.convertDoubleToFloat(180 + angle);
                                carMarker.setRotateAngle(convert);
                            }
                            // The next heading starts from this fix.
                            preGpsLatLng = currLatLng;
                        }
                    }
                }
            }
        }
    }

    /**
     * Main-thread handler for day-strip taps, autoplay ticks and day-data results; onDestroy
     * clears its queue before the fields it reads are set to null.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HorizontalListViewAdapter.VIEW_CHANGE:
                    // arg1 is the 0-based strip position, so position 0 shows day 1.
                    int pos = msg.arg1;
                    drawSomeDayView(pos + 1);
                    break;
                case MSG_NEXT_PICTURE:
                    // On the last picture of the day (e.g. currItemIndex 4 of 5 pictures) autoplay
                    // moves to the next day; otherwise it scrolls one page right.
                    if (currItemIndex == travelGalleryEntity.getGalleryPictureEntity(mCurrDayIndex).size() - 1) {
                        drawSomeDayView(mCurrDayIndex + 1);
                    } else {
                        MyLog.d(TAG, "getCurrentItem: " + viewPage.getCurrentItem());
                        viewPage.arrowScroll(View.FOCUS_RIGHT);
                    }
                    break;
                case MSG_GET_DATA_FINISH:
                    hideDialog();
                    // pb_loading is null only after onDestroy, so a late result is ignored then.
                    if (pb_loading != null) {
                        pb_loading.setVisibility(View.GONE);
                        if (msg.arg1 == PlazaMapTravelProtocol.RESULT_FAIL) {
                            getDataFail("请求数据失败");
                        } else if (msg.arg1 == PlazaMapTravelProtocol.RESULT_SUCCESS) {
                            Object obj = msg.obj;
                            if (obj != null) {
                                // A null tag tells onClick that tapping the now visible control
                                // dismisses the splash rather than retrying.
                                iv_hide_splash.setTag(null);
                                iv_hide_splash.setVisibility(View.VISIBLE);
                                TravelGalleryEntity loadedEntity = (TravelGalleryEntity) obj;
                                entityMap.put(loadedEntity.date, loadedEntity);
                                // Redraws mCurrDayIndex, which is day 1 after initData or the day
                                // drawSomeDayView requested.
                                drawSomeDayView(mCurrDayIndex);
                            } else {
                                Toast.makeText(TravelGalleryActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                                getDataFail("暂无数据");
                            }
                        } else {
                            getDataFail("请求数据失败");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Vertical motion style shared by every page; it changes only when a page left of centre
     * carries valid tags, and pages to the right reuse the last value.
     */
    private int currPageTranslationType = TravelGalleryActivity.PAGE_TRANSLATION_TYPE_MIDDLE;

    @SuppressLint("NewApi")
    public class FlyingTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            final View lineView = view.findViewById(R.id.lineView);
            int width = DeviceUtil.getDisplayWidth(TravelGalleryActivity.this);
            int height = DeviceUtil.getDisplayHeight(TravelGalleryActivity.this);
            int visibilityWidth = view.getWidth();
            int visibilityHeight = view.getHeight();
            // Pages beyond one width from the centre are left untouched.
            if (position < -1) {
                // This page is way off-screen to the left.
            } else if (position <= 1) {
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Offset scales with the page's distance from the centre, e.g. with an 800px page
                // at position -0.5 it is -400, so UP moves the page by -200.
                final float vertMargin = visibilityHeight * position;
                final float horzMargin = visibilityWidth * position;

                if (position < 0) {
                    // 根据页面记录的位置取出该页的平移方式
                    Object mPositionTag = view.getTag(R.id.tag_line_item_position);
                    Object tag = view.getTag();
                    if (mPositionTag == null || !(mPositionTag instanceof Integer) || (int) mPositionTag < 0
                            || tag == null || !(tag instanceof int[]))
                        return;
                    int mPosition = (int) mPositionTag;
                    int[] transTypeArr = (int[]) tag;
                    if (transTypeArr.length <= 0 || mPosition < 0 || mPosition >= transTypeArr.length)
                        return;
                    currPageTranslationType = transTypeArr[mPosition];
                }
                final float translationX = 0;
                switch (currPageTranslationType) {
                    // UP shifts by half the offset and DOWN by the opposite half, so they move the
                    // page in opposite vertical directions; MIDDLE and unknown values keep it
                    // level.
                    case PAGE_TRANSLATION_TYPE_UP: {
                        view.setTranslationX(translationX);
                        view.setTranslationY(vertMargin / 2);
                    }
                    break;
                    case PAGE_TRANSLATION_TYPE_MIDDLE: {
                        view.setTranslationX(translationX);
                        view.setTranslationY(0);
                    }
                    break;
                    case PAGE_TRANSLATION_TYPE_DOWN: {
                        view.setTranslationX(translationX);
                        view.setTranslationY(vertMargin / 2 * -1);
                    }
                    break;
                    default: {
                        view.setTranslationX(translationX);
                        view.setTranslationY(0);
                    }
                    break;
                }

            } else { // position > 1
                // This page is off-screen to the right.
            }
        }
    }

    /**
     * Per-page vertical styles stored in the pages' int[] tags and read by FlyingTransformer.
     */
    public static final int PAGE_TRANSLATION_TYPE_UP = 1;
    public static final int PAGE_TRANSLATION_TYPE_MIDDLE = 2;
    public static final int PAGE_TRANSLATION_TYPE_DOWN = 3;

    /**
     * Only onFling changes behaviour; the other overrides just call the default handling.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = true;
            if (Math.abs(velocityX) > 5000) {
                if (velocityX > 0) {
                    if (currItemIndex == 0) {
                        drawSomeDayView(mCurrDayIndex - 1);
                    } else {
                        viewPage.setCurrentItem(currItemIndex - 5 < 0 ? 0 : currItemIndex - 5);
                    }
                } else {
                    if (currItemIndex == pageAdapter.getCount() - 1) {
                        drawSomeDayView(mCurrDayIndex + 1);
                    } else {
                        // Forward jumps are capped at the adapter count, so a jump from 8 with 10
                        // pages asks for position 10.
                        viewPage.setCurrentItem(currItemIndex + 5 >= viewPage.getAdapter().getCount() ? viewPage.getAdapter().getCount() : currItemIndex + 5);
                    }
                }
            } else {
                if (currItemIndex == 0 && velocityX > 0) {
                    drawSomeDayView(mCurrDayIndex - 1);
                } else if (currItemIndex == pageAdapter.getCount() - 1 && velocityX < 0) {
                    drawSomeDayView(mCurrDayIndex + 1);
                } else {
                    result = super.onFling(e1, e2, velocityX, velocityY);
                }
            }
            return result;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancels the timeline toast when back is pressed but still passes the key on, so the
        // usual back handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (toastCustom != null)
                toastCustom.cancel();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AMap's MapView must be given the activity's lifecycle calls to pause and resume its
        // rendering.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the autoplay timer and the music so that no ticks or sound go
        // on in the background.
        stopGalleryPlaying();
        stopMusic();
    }

    @Override
    protected void onDestroy() {
        // Destroys the map, frees the player, detaches the adapter and drops queued messages
        // before the view fields are cleared, so no pending autoplay tick runs against the cleared
        // fields.
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (viewPage != null)
            viewPage.setAdapter(null);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        rl_playing_layout.setOnClickListener(null);
        rl_playing_layout = null;
        viewPage = null;
        rl_bottom = null;
        rl_splash_layout = null;
        ll_square_gallery = null;
        rv_head = null;
        iv_splash = null;
        iv_hide_splash = null;
        iv_title_play = null;
        iv_title_music = null;
        iv_selectCircular = null;
        tv_day_top = null;
        squareTimeLineView = null;
        pb_loading = null;
        pageAdapter = null;
        entityMap = null;
        travelGalleryEntity = null;
        callback = null;
        handler = null;
    }

}
