/*
 * Shows a trip's detail screen: an AMap route for the trip id given in the Intent, its hosts with
 * follow buttons, and the trip's text fields. Hosts and trip fields come from EmceeDao and
 * ZjyIndexDao in onCreate and are rendered by setDatView. The route is fetched by
 * MapTravelProtocol; its reply arrives in handler, is stored in MapTravelDao and is drawn by
 * drawLine. A follow tap records the icon and host in selectImage and selectEmcee before sending
 * AttendProtocol, and the reply updates that icon and the local friends store. aMapView is driven
 * through the activity lifecycle callbacks, and onDestroy clears the route store and the map.
 */
package com.belroria.eliveandroid.square.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.FriendsDao;
import com.belroria.eliveandroid.entity.FriendsEntity;
import com.belroria.eliveandroid.protocol.AttendProtocol;
import com.belroria.eliveandroid.square.dao.EmceeDao;
import com.belroria.eliveandroid.square.dao.MapTravelDao;
import com.belroria.eliveandroid.square.dao.ZjyIndexDao;
import com.belroria.eliveandroid.square.entity.EmceeEntity;
import com.belroria.eliveandroid.square.entity.MapTravelEntity;
import com.belroria.eliveandroid.square.entity.ZjyIndexEntity;
import com.belroria.eliveandroid.square.protocol.MapTravelProtocol;
import com.belroria.eliveandroid.square.view.AlphaImageView;
import com.belroria.eliveandroid.utils.AMapUtil;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.RoundImageView;
import com.belroria.eliveandroid.view.WrapLayout;

import java.util.List;

public class TripActionInfoActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private String TAG = "TripActionInfoActivity";
    private MapView aMapView;
    private AMap aMap;
    private LinearLayout layout_map, layout_emcee, ll_more;

    private ProgressDialog mProgressDialog;

    /**
     * The route days from the server. It stays null until MapTravel_SUCCESS, and drawLine reads it
     * right after it is set.
     */
    private List<MapTravelEntity> travelEntities;


    private Context mContext;

    private List<EmceeEntity> emceeEntities;
    /**
     * The last tapped follow icon and its host. AttendProtocol.SUCCESS applies its result to
     * these, so a second tap before the first reply sends that reply's result to the newer icon.
     */
    private ImageView selectImage;
    private EmceeEntity selectEmcee;
    private TextView tv_day, tv_tips, tv_food, tv_hotel, tv_attrs, tv_money;
    private WrapLayout wrapLayout;
    private TextView tv_name;
    private TextView tv_intro;
    private TextView tv_more;

    private ZjyIndexEntity zjyIndexEntity;
    /**
     * 当前customer的id
     */
    private String userid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_trip_action);
        initView();
        // The map view must get the saved state in its onCreate before getMap is called below.
        aMapView.onCreate(savedInstanceState);
        String zjyid = getIntent().getStringExtra("id");
        userid = Deeper.getInstance().mUser.getUserid() + "";
        AMapUtil.hideZoomView(aMapView);
        layout_map.setOnClickListener(this);
        aMap = aMapView.getMap();
        // Without a network no route request or dialog is made, so the map stays empty. The hosts
        // and trip fields are still rendered from the local stores.
        if (CommonUtils.hasNetWork(this)) {
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            new MapTravelProtocol(zjyid, handler).execute();
        } else {
            ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
        }

        // Both come from local stores filled elsewhere. zjyIndexEntity must be non-null, because
        // setDatView dereferences it and its fields without checks.
        emceeEntities = EmceeDao.getEmcees();
        zjyIndexEntity = ZjyIndexDao.getZjyIndexEntity();

        setDatView();

    }

    private void initView() {
        aMapView = (MapView) findViewById(R.id.amapView);
        layout_map = (LinearLayout) findViewById(R.id.layout_map);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        layout_emcee = (LinearLayout) findViewById(R.id.layout_emcee);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_more = (TextView) findViewById(R.id.tv_more);
        wrapLayout = (WrapLayout) findViewById(R.id.wrapLayout);
        tv_attrs = (TextView) findViewById(R.id.tv_attrs);
        tv_hotel = (TextView) findViewById(R.id.tv_hotel);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_food = (TextView) findViewById(R.id.tv_food);
        tv_money = (TextView) findViewById(R.id.tv_money);
        AlphaImageView imageView = (AlphaImageView) findViewById(R.id.iv_back);
        imageView.setOnClickListener(this);
        tv_more.setOnClickListener(this);
    }


    /**
     * Called once from onCreate. Views are appended rather than replaced, so a second call would
     * duplicate the host rows and plan items.
     */
    private void setDatView() {
        if (emceeEntities != null && emceeEntities.size() > 0) {
            for (EmceeEntity emceeEntity : emceeEntities) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_trip_host, null);
                ImageView iv_attend = (ImageView) view.findViewById(R.id.iv_attend);
                ImageView iv_car_logo = (ImageView) view.findViewById(R.id.iv_car_logo);
                RoundImageView iv_header = (RoundImageView) view.findViewById(R.id.iv_header);
                TextView tv_host_name = (TextView) view.findViewById(R.id.tv_host_name);
                TextView tv_host_car = (TextView) view.findViewById(R.id.tv_host_car);
                TextView tv_host_fans = (TextView) view.findViewById(R.id.tv_host_fans);

                if (!StringUtils.isEmpty(emceeEntity.head))
                    ImageLoader.getInstance().displayImage(emceeEntity.head, iv_header);
                // attend "1" and "3" each get their own follow icon; any other value gets the
                // unfollow icon. attend must be non-null.
                if (emceeEntity.attend.equals("1")) {
                    iv_attend.setImageResource(R.drawable.trip_add_follow);
                } else if (emceeEntity.attend.equals("3")) {
                    iv_attend.setImageResource(R.drawable.trip_follow_both);
                } else {
                    iv_attend.setImageResource(R.drawable.trip_add_unfollow);
                }

                tv_host_name.setText(emceeEntity.getEmceeNameForIndex(this));

                // Only car_owner 1 shows the car model text and brand logo. Any other value hides
                // both views.
                if (emceeEntity.car_owner == 1) {
                    tv_host_car.setText(getResources().getString(R.string.zjy_info_car) + emceeEntity.car_model);
                    ImageLoader.getInstance().displayImage(emceeEntity.cbi, iv_car_logo);
                } else {
                    tv_host_car.setVisibility(View.GONE);
                    iv_car_logo.setVisibility(View.GONE);
                }

                tv_host_fans.setText(getResources().getString(R.string.zjy_info_fans) + emceeEntity.fans);

                // The tag carries the host to onClick. Every row's follow icon has the id
                // iv_attend, so onClick finds the host through the tag, not the id.
                iv_attend.setTag(emceeEntity);
                iv_attend.setOnClickListener(this);
                layout_emcee.addView(view);
            }
        }

        tv_name.setText(zjyIndexEntity.name);
        String day = zjyIndexEntity.s_time + " — " + zjyIndexEntity.e_time;
        // The date part is kept only when both times split into exactly two parts on a space, e.g.
        // "<date> <time>". Otherwise the full strings are shown.
        if (zjyIndexEntity.s_time.split(" ").length == 2 && zjyIndexEntity.e_time.split(" ").length == 2) {
            day = zjyIndexEntity.s_time.split(" ")[0] + " — " + zjyIndexEntity.e_time.split(" ")[0];
        }
        tv_day.setText(day);
        tv_intro.setText(zjyIndexEntity.intro);

        // plan is comma separated. For example "X,Y,Z" gives three items: X and Y carry the arrow
        // icon and Z has none. A plan without a comma adds nothing. "," splits to an empty array,
        // so the length check skips it, and trailing empties are dropped, so "X,Y," gives X with
        // an arrow and Y without.
        if (zjyIndexEntity.plan.contains(",") && zjyIndexEntity.plan.split(",").length > 0) {
            String[] str = zjyIndexEntity.plan.split(",");
            for (int i = 0; i < str.length - 1; i++) {
                TextView textView = new TextView(this);
                textView.setText(str[i]);
                Drawable nav_right = getResources().getDrawable(R.drawable.trip_info_icon);
                // Left 5dp and right width+5dp shift the icon 5dp right while keeping its size.
                nav_right.setBounds(DensityUtil.dip2px(this, 5), 0, nav_right.getMinimumWidth() + DensityUtil.dip2px(this, 5), nav_right.getMinimumHeight());
                textView.setCompoundDrawables(null, null, nav_right, null);
                textView.setGravity(4);
                wrapLayout.addView(textView);
            }
            if (str.length - 1 >= 0) {
                TextView textView = new TextView(this);
                textView.setText(str[str.length - 1]);
                wrapLayout.addView(textView);
            }
        }


        tv_attrs.setText(zjyIndexEntity.spot);
        tv_hotel.setText(zjyIndexEntity.hotel);
        tv_food.setText(zjyIndexEntity.cate);
        tv_money.setText(zjyIndexEntity.cost);
        tv_tips.setText(zjyIndexEntity.note);
    }

    /**
     * Adds one marker labelled with cal at each day's first point and joins every day's points
     * into a single polyline. It also collects all points into the bounds the camera fits to.
     */
    private void drawLine() {
        PolylineOptions polylineOptions = new PolylineOptions().color(Color.rgb(74, 189, 204)).width(16);
        LatLngBounds.Builder mLatLngBoundBuilder = new LatLngBounds.Builder();
        // Stays null unless some day has at least two points. In that case only the day markers
        // appear, with no end marker, line or camera move.
        LatLng end_latLng = null;
        for (int i = 0; i < travelEntities.size(); i++) {
            MapTravelEntity mapTravelEntity = travelEntities.get(i);
            List<LatLng> latLngs = mapTravelEntity.latLngs;
            if (latLngs != null && latLngs.size() > 0) {
                LatLng start_latLng = latLngs.get(0);
                View travelMarker = LayoutInflater.from(this).inflate(R.layout.travel_marker_day, null);
                TextView textView = (TextView) travelMarker.findViewById(R.id.tv_day);
                textView.setText(mapTravelEntity.cal);
                aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromView(travelMarker)).position(start_latLng));
                for (int j = 0; j < latLngs.size(); j++) {
                    LatLng latLng = latLngs.get(j);
                    polylineOptions.add(latLng);
                    mLatLngBoundBuilder.include(latLng);
                }

                // A day with a single point leaves end_latLng at the previous day's end.
                if (latLngs.size() - 1 > 0) {
                    end_latLng = latLngs.get(latLngs.size() - 1);
                }
            }
        }
        // One end marker, one line and one camera fit for the whole route, once every day is in.
        if (end_latLng != null) {
            aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_flow_red)).position(end_latLng));
            aMap.addPolyline(polylineOptions);
            // The camera fits all route points with 15 pixels of padding.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBoundBuilder.build(), 15));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_attend:
                EmceeEntity emceeEntity = (EmceeEntity) v.getTag();
                selectImage = (ImageView) v;
                selectEmcee = emceeEntity;
                // type: 1 关注, 2 取消
                if (!CommonUtils.hasNetWork(this)) {
                    ToastUtils.showStringToast(this, this.getString(R.string.square_list_no_network));
                } else {
                    // The local friends store, not the host's attend field, decides whether this
                    // tap follows or unfollows.
                    boolean isForcus = FriendsDao.isFocus(emceeEntity.eid);
                    if (!isForcus) {
                        new AttendProtocol(userid, emceeEntity.eid, AttendProtocol.ADD, handler).execute();
                    } else {
                        new AttendProtocol(userid, emceeEntity.eid, AttendProtocol.DELETE, handler).execute();
                    }
                }
                break;
            case R.id.layout_map:
                // Opens the line map with no extras.
                Intent intent = new Intent(this, LineMapActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_more:
                // The section is shown and never hidden again on this screen.
                ll_more.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * One switch serves both MapTravelProtocol and AttendProtocol replies. It compiles only
     * because their message constants differ.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MapTravelProtocol.MapTravel_SUCCESS:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // A reply that comes after onDestroy finds no map and is dropped.
                    if (aMap == null) {
                        break;
                    }
                    travelEntities = (List<MapTravelEntity>) msg.obj;
                    // Kept in MapTravelDao until onDestroy clears it.
                    MapTravelDao.setTravelEntities(travelEntities);
                    drawLine();
                    break;
                case MapTravelProtocol.MapTravel_FAIL:
                case MapTravelProtocol.MapTravel_ERROR:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case AttendProtocol.SUCCESS:
                    // msg.obj is unboxed as an int. 1 or 3 counts as followed: the host is added
                    // to the local friends store with the current time. Any other value counts as
                    // unfollowed and removes the host by eid.
                    int attend = (int) msg.obj;
                    if (attend == 1 || attend == 3) {
                        selectImage.setImageResource(R.drawable.trip_add_follow);
                        FriendsEntity fe = new FriendsEntity("0", selectEmcee.eid, selectEmcee.nick, selectEmcee.head, DateUtil.getString(System.currentTimeMillis()), attend);
                        FriendsDao.addSquareFriends(fe);
                    } else {
                        selectImage.setImageResource(R.drawable.trip_add_unfollow);
                        FriendsDao.delete(selectEmcee.eid);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        aMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        aMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView. onSaveInstanceState (outState)，实现地图生命周期管理
        aMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the route stored by handler on success.
        MapTravelDao.clearData();
        // The dialog closes with the screen and queued messages are removed. A route reply still
        // on its way then finds the dialog closed and aMap null, so drawLine does not run after
        // the map is cleared below.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // Removes the markers and polyline before the map view itself is destroyed.
        aMap.clear();
        aMap = null;
        aMapView.onDestroy();
    }

}
