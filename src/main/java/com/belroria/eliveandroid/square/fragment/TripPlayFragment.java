/*
 * Shows a trip's live content as a day-paged pull list inside TravelIndexActivity, loading at most
 * two days of dayList per request through ZjyLiveContentProtocol. Every reply comes back through
 * the handler, which replaces, appends to or prepends to tripEntityList, depending on which
 * request kind made it. The adapter posts address, date and image taps to the same handler:
 * address taps open a map overlay, and date and image taps open other activities. A long press on
 * an emcee's item opens a copy or delete popup, and delete goes through DelSharePro. getDataDay
 * serves as the marker for a request in flight, and getData reads zjyid and userid, so setZjyid
 * needs to run before onActivityCreated for the first request to carry them.
 */
package com.belroria.eliveandroid.square.fragment;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.square.activity.DayTravelActivity;
import com.belroria.eliveandroid.square.activity.ImageInfoActivity;
import com.belroria.eliveandroid.square.activity.LineMapActivity;
import com.belroria.eliveandroid.square.activity.TravelIndexActivity;
import com.belroria.eliveandroid.square.adapter.TravelIndexAdapter;
import com.belroria.eliveandroid.square.dao.ZjyIndexDao;
import com.belroria.eliveandroid.square.entity.ImageInfoEntity;
import com.belroria.eliveandroid.square.entity.LiveContentEntity;
import com.belroria.eliveandroid.square.entity.TripEntity;
import com.belroria.eliveandroid.square.protocol.DelSharePro;
import com.belroria.eliveandroid.square.protocol.ZjyLiveContentProtocol;
import com.belroria.eliveandroid.square.view.LoadingDialog;
import com.belroria.eliveandroid.utils.AMapUtil;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to clicks from the popup, the map overlay and the activity's day header, to pull-refresh
 * and load-more on the XListView, and to scrolling, which keeps the day header in step with the
 * top row.
 */
public class TripPlayFragment extends Fragment implements View.OnClickListener,
        XListView.IXListViewListener, AbsListView.OnScrollListener {
    private String TAG = TripPlayFragment.class.getSimpleName();
    private List<TripEntity> tripEntityList;
    private TravelIndexAdapter tripPlayAdapter;
    private String zjyid;
    private String userid;
    private Application mContext;
    /**
     * Index in dayList of the earliest day loaded so far; a refresh loads the two days before it,
     * and a successful refresh then lowers it by 2.
     */
    private int refresh_position;
    /**
     * Index in dayList of the next day to load at the bottom; init and load replies both raise it
     * by 2.
     */
    private int load_position;
    /**
     * Start index in dayList for an MSG_INIT_LIST request; initData sets it to 0, and
     * onActivityResult sets it to the chosen day.
     */
    private int day_position;
    /**
     * Ordered dates from ZjyIndexDao; all of the position fields above are indexes into this list.
     */
    private List<String> dayList;
    /**
     * Section entry whose day is shown in the activity's header; tapping the header opens
     * DayTravelActivity for entity.date.
     */
    private TripEntity entity;
    private TravelIndexActivity travelIndexActivity;
    /**
     * Taken from the fragment arguments and passed unchanged to every content request.
     */
    private String s_time;


    /*
    浮框
     */
    ImageView up_icon;
    ImageView down_icon;
    TextView up_address;
    TextView down_address;
    LinearLayout up_into;
    LinearLayout down_into;
    LinearLayout layout_up;
    LinearLayout layout_down;
    ImageView iv_close;
    private LinearLayout layout_center;
    /**
     * Overlay added to the activity's layout_body and kept GONE until an address in a row is
     * tapped.
     */
    View windowView;
    private MapView aMapView;
    /**
     * Data from the last VIEWCHANGE message: showMapWindow reads its "loc" and "gps" keys, and the
     * whole bundle is forwarded to LineMapActivity.
     */
    private Bundle bundle;

    /**
     * Days of the request in flight; while this list is non-empty, getData returns at once, and
     * every reply sets it back to null.
     */
    private List<String> getDataDay;
    public XListView listView;
    /**
     * First visible position from the previous onScroll call, used to tell whether the list moved
     * up or down.
     */
    private int lastVisibleItem;
    /**
     * Request code for DayTravelActivity and ImageInfoActivity; onActivityResult acts only on this
     * code combined with result code 100.
     */
    public static final int REQUSET_CODE = 200;

    /**
     * These three codes are the status argument of getData, and they become msg.what on a
     * successful reply, so the handler dispatches by request kind.
     */
    private static final int MSG_INIT_LIST = 1000;
    private static final int MSG_LOAD_LIST = 1001;
    private static final int MSG_REFRESH_LIST = 1002;




    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_play, null);
        mContext = getActivity().getApplication();
        // initMapWindow looks up layout_body in the activity's own views, so the activity's
        // content has to be in place before this fragment creates its view.
        initMapWindow(savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dayList = ZjyIndexDao.getDayList();
        travelIndexActivity = (TravelIndexActivity) getActivity();
        // The list is found in the activity's layout, not in this fragment's view, and the
        // activity's xListView field is pointed at it so the activity works on this list.
        listView = (XListView) getActivity().findViewById(R.id.list_pinned);
        travelIndexActivity.xListView=listView;
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        // s_time is read before initData because the first request already passes it.
        s_time = getArguments().getString("s_time");
        initData();
        if (travelIndexActivity.tv_item_day!=null)
        travelIndexActivity.tv_item_day.setOnClickListener(this);
        // The position counts one row ahead of the data, so position - 1 indexes tripEntityList;
        // only ITEM entries posted by the emcee get the popup, and returning false leaves the long
        // press unconsumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TripEntity tripEntity = tripEntityList.get(position - 1);
                if (tripEntity.type == TripEntity.ITEM && tripEntity.entity.isEmcee) {
                    // Kept so that a DelSharePro.SUCCESS reply removes this exact entry.
                    selectPosition = position - 1;
                    showPopupWindow(view, tripEntity.entity);
                }
                return false;
            }
        });
    }

    private PopupWindow popupWindow;
    private LiveContentEntity selectContEntity;
    private int selectPosition;
    private TextView tv_content;
    private LoadingDialog dialog;

    /**
     * Highlights the pressed chat bubble and shows the copy or delete popup above it; the popup is
     * built once and reused, and its two buttons route to onClick.
     */
    private void showPopupWindow(View view, LiveContentEntity liveContentEntity) {
        this.selectContEntity = liveContentEntity;
        final LinearLayout ll_cont = (LinearLayout) view.findViewById(R.id.ll_cont);
        tv_content = (TextView) view.findViewById(R.id.tv_cont);

        // measure(0, 0) measures with unspecified specs, so chatWidth is the bubble's
        // unconstrained content width.
        ll_cont.measure(0, 0);
        int chatWidth = ll_cont.getMeasuredWidth();
        ll_cont.setBackgroundResource(R.drawable.trip_chat_bg_l_select);
        if (popupWindow == null) {
            View popView = LayoutInflater.from(getActivity()).inflate(R.layout.view_trip_pop, null);
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            TextView tv_copy = (TextView) popView.findViewById(R.id.tv_copy);
            TextView tv_delete = (TextView) popView.findViewById(R.id.tv_delete);
            tv_delete.setText("删除");
            tv_copy.setOnClickListener(this);
            tv_delete.setOnClickListener(this);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A background is set because PopupWindow on older platform versions dismisses on an
            // outside touch only when it has one.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

        }

        int[] location = new int[2];
        ll_cont.getLocationOnScreen(location);
        // Near the left screen edge the popup is moved to half the bubble width; for example, a
        // 300 px bubble at x = 10 puts the popup at x = 150, and y is always 40 dp above the
        // bubble's top.
        if (location[0] < 50) {
            location[0] = chatWidth / 2;
        }
        popupWindow.showAtLocation(ll_cont,
                Gravity.NO_GRAVITY,
                location[0],
                location[1] - DensityUtil.dip2px(getActivity(), 40));

        // Set again on each show so that dismissing restores the normal background of the bubble
        // that was pressed this time.
        popupWindow.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ll_cont.setBackgroundResource(R.drawable.trip_chat_bg_l);
                    }
                }
        );
    }

    /**
     * Builds the map overlay once and adds it hidden to the activity's layout_body; gestures are
     * disabled and zoom controls hidden, so the map acts as a static preview, and taps on the
     * backdrop, the close icon or either "into map" area go to onClick.
     */
    private void initMapWindow(Bundle savedInstanceState) {
        RelativeLayout layout_body = (RelativeLayout) getActivity().findViewById(R.id.layout_body);
        windowView = LayoutInflater.from(getActivity()).inflate(R.layout.view_trip_map_window, null);
        windowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layout_center = (LinearLayout) windowView.findViewById(R.id.layout_center);
        iv_close = (ImageView) windowView.findViewById(R.id.iv_close);
        layout_up = (LinearLayout) windowView.findViewById(R.id.layout_up);
        layout_down = (LinearLayout) windowView.findViewById(R.id.layout_down);
        up_into = (LinearLayout) windowView.findViewById(R.id.up_into_map);
        down_into = (LinearLayout) windowView.findViewById(R.id.down_into_map);
        up_icon = (ImageView) windowView.findViewById(R.id.up_icon);
        down_icon = (ImageView) windowView.findViewById(R.id.down_icon);

        up_address = (TextView) windowView.findViewById(R.id.up_address);
        down_address = (TextView) windowView.findViewById(R.id.down_address);

        aMapView = (MapView) windowView.findViewById(R.id.mapView);
        aMapView.onCreate(savedInstanceState);

        AMapUtil.hideZoomView(aMapView);
        aMapView.getMap().getUiSettings().setAllGesturesEnabled(false);
        layout_body.addView(windowView);
        windowView.setVisibility(View.GONE);
        LinearLayout layout_window = (LinearLayout) windowView.findViewById(R.id.layout_window);
        layout_window.setOnClickListener(this);
        up_into.setOnClickListener(this);
        down_into.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    /**
     * view is the row sent by the adapter; if it has neither tv_address nor tv_start_address,
     * nothing is shown.
     */
    private void showMapWindow(View view) {
        TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
        if (tv_address == null) {
            tv_address = (TextView) view.findViewById(R.id.tv_start_address);
        }
        if (tv_address != null) {
            tv_address.measure(0, 0);
            int[] location = new int[2];
            view.getLocationInWindow(location);
            layout_center.measure(0, 0);
            int marginHeight = 0;

            ImageView iv_icon;
            TextView tv_address_pop;
            // A row nearer the top than layout_center's height uses the upper layout, otherwise
            // the lower one; with layout_center at 400 px, a row at y = 250 gives topMargin 250
            // minus the label height, and a row at y = 900 gives topMargin 500.
            if (location[1] < layout_center.getMeasuredHeight()) {
                marginHeight = location[1] - tv_address.getMeasuredHeight();
                layout_up.setVisibility(View.VISIBLE);
                layout_down.setVisibility(View.GONE);
                iv_icon = up_icon;
                tv_address_pop = up_address;
            } else {
                marginHeight = location[1] - layout_center.getMeasuredHeight();
                layout_up.setVisibility(View.GONE);
                layout_down.setVisibility(View.VISIBLE);
                layout_down.measure(0, 0);
                iv_icon = down_icon;
                tv_address_pop = down_address;
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_center.getLayoutParams();
            layoutParams.topMargin = marginHeight;
            layout_center.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams iv_icon_layoutParams = (LinearLayout.LayoutParams) iv_icon.getLayoutParams();
            // Puts the pointer icon at the horizontal centre of the original address label.
            iv_icon_layoutParams.leftMargin = location[0] + tv_address.getMeasuredWidth() / 2;
            iv_icon.setLayoutParams(iv_icon_layoutParams);

            // Sizes and places the overlay's address label over the row's label so the overlay
            // appears anchored to it.
            LinearLayout.LayoutParams tv_params = (LinearLayout.LayoutParams) tv_address_pop.getLayoutParams();
            tv_params.width = tv_address.getMeasuredWidth();
            tv_params.height = tv_address.getMeasuredHeight();
            tv_params.leftMargin = location[0];
            tv_address_pop.setLayoutParams(tv_params);
            tv_address_pop.setText(bundle.getString("loc"));
            windowView.setVisibility(View.VISIBLE);
            // "gps" is expected as "lat,lng"; a part that fails to parse becomes 0, and with fewer
            // than two parts no marker is drawn.
            String[] latLngS = bundle.getString("gps").split(",");

            if (latLngS.length >= 2) {
                Double lat = NumberUtil.parseDouble(latLngS[0], 0);
                Double lng = NumberUtil.parseDouble(latLngS[1], 0);
                LatLng latLng = new LatLng(lat, lng);
                MarkerOptions ooStop = new MarkerOptions().position(latLng).icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.trip_loc)).title("").snippet("");
                aMapView.getMap().addMarker(ooStop);
                aMapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 25));
            }
        }

    }

    public void setZjyid(String zjyid, String userid) {
        this.zjyid = zjyid;
        this.userid = userid;

    }

    /**
     * Starts again from the first day and replaces the whole list.
     */
    public void initData() {
        day_position = 0;
        getData(MSG_INIT_LIST);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.layout_window:
                windowView.setVisibility(View.GONE);
                break;
            // Opens the day picker for the day now in the header; the chosen day comes back
            // through onActivityResult.
            case R.id.tv_item_day:
                if (entity!=null) {
                    Intent intent = new Intent(mContext, DayTravelActivity.class);
                    intent.putExtra("id", zjyid);
                    intent.putExtra("date", entity.date);
                    startActivityForResult(intent, REQUSET_CODE);
                }
                break;
            case R.id.tv_delete:
                // The dialog is created lazily and can't be cancelled, so the user waits for the
                // delete reply, which arrives on the handler as SUCCESS or FAILURE.
                if (dialog == null) {
                    dialog = new LoadingDialog(getActivity());
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }
                popupWindow.dismiss();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                // Deletes the content last long-pressed on behalf of the logged-in user;
                // selectPosition still points at that entry when the reply arrives.
                new DelSharePro(UserDao.getUser().userid + "", selectContEntity.id + "", handler).execute();

                break;
            case R.id.up_into_map:
            case R.id.down_into_map:
                windowView.setVisibility(View.GONE);
                // Hides the overlay and hands the same bundle that filled it to the full map
                // screen.
                Intent intent = new Intent(travelIndexActivity, LineMapActivity.class);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            case R.id.tv_copy:
                ClipboardManager c = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                // tv_content is the text view of the bubble last long-pressed, set in
                // showPopupWindow.
                c.setText(tv_content.getText());
                ToastUtils.showStringToast(getActivity(), "文字复制到剪贴板");
                popupWindow.dismiss();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The MapView has to receive the fragment's lifecycle calls itself, so they are forwarded
        // here.
        if (aMapView != null)
            aMapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (aMapView != null)
            aMapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (aMapView != null)
            aMapView.onDestroy();

        if (popupWindow != null)
            popupWindow.dismiss();
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
        popupWindow = null;
        aMapView = null;
        // Late list replies check handler for null, so nulling it here makes them be ignored.
        handler = null;
        listView = null;
        windowView = null;
        tripEntityList = null;
    }

    /**
     * The activity keeps only one xListView reference, so when this fragment is shown again that
     * reference is pointed back at this list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && listView != null) {
            travelIndexActivity.xListView = listView;
        }

    }

    /**
     * A pull down prepends the two days before refresh_position.
     */
    @Override
    public void onRefresh() {
        getData(MSG_REFRESH_LIST);
    }

    @Override
    public void onLoadMore() {
        // load_position is derived from the date of the last entry: if it matches dayList[3],
        // loading asks for days 4 and 5; a date not found in dayList gives index 0.
        if (tripEntityList.size() > 0) {
            TripEntity tripEntity = tripEntityList.get(tripEntityList.size() - 1);
            if (dayList == null) {
                return;
            }
            load_position = dayList.indexOf(tripEntity.date) + 1;

        }
        getData(MSG_LOAD_LIST);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Jumps to the chosen day: all three positions are set to its index and the list is
        // replaced from there.
        if (resultCode == 100 && requestCode == REQUSET_CODE) {
            String day = data.getStringExtra("day");
            day_position = dayList.indexOf(day);
            refresh_position = day_position;
            load_position = day_position;
            getData(MSG_INIT_LIST);
        }
    }


    /**
     * Chooses a window of at most two days for the request kind and starts one request; with no
     * network, or while a request is in flight, nothing is sent.
     */
    private void getData(final int status) {
        if (CommonUtils.hasNetWork(mContext)) {
            // With no days, the day bar is hidden and an empty adapter is set, so the list is
            // empty and no request is made.
            if (dayList == null || (dayList != null && dayList.size() == 0)) {
                travelIndexActivity.ll_day.setVisibility(View.GONE);
                tripEntityList = new ArrayList<>();
                tripPlayAdapter = new TravelIndexAdapter(getActivity(), tripEntityList, handler);
                tripPlayAdapter.setZjyid(zjyid);
                listView.setAdapter(tripPlayAdapter);
                listView.removeFootView();
                return;
            }
            if (getDataDay == null) {
                getDataDay = new ArrayList<>();
            }
            // A request is still pending; it is neither queued nor merged, so this call is
            // dropped.
            if (getDataDay != null && getDataDay.size() > 0) {
                return;
            }


            switch (status) {
                case MSG_INIT_LIST:
                    // Takes day_position and the day after it; with 5 days and day_position 4,
                    // only day 4 is requested.
                    for (int i = day_position; i < dayList.size(); i++) {
                        if (i < day_position + 2) {
                            getDataDay.add(dayList.get(i));
                        } else {
                            break;
                        }
                    }
                    break;
                case MSG_LOAD_LIST:
                    if (load_position < dayList.size()) {
                        for (int i = load_position; i < dayList.size(); i++) {
                            if (i < load_position + 2) {
                                getDataDay.add(dayList.get(i));
                            } else {
                                break;
                            }
                        }
                    } else {
                        // Past the last day, loading is ended here with a toast, because no reply
                        // will come to end it.
                        listView.stopLoadMore();
                        listView.removeFootView();
                        ToastUtils.showStringToast(mContext, mContext.getResources().getString(R.string.square_list_nodata));
                        return;
                    }
                    break;
                case MSG_REFRESH_LIST:
                    if (refresh_position > 0) {
                        // Takes the two days before refresh_position and skips negative indexes;
                        // refresh_position 3 gives days 1 and 2, and 1 gives day 0 only.
                        for (int i = refresh_position - 2; i < refresh_position; i++) {
                            if (i >= 0) {
                                getDataDay.add(dayList.get(i));
                            }
                        }
                    } else {
                        // Already at the first day, so the refresh is just closed.
                        listView.stopRefresh();
                        return;
                    }
                    break;
            }


            // The protocol keeps getDataDay itself; the guard is cleared by setting the field to
            // null, not by emptying the list.
            ZjyLiveContentProtocol zjyLiveContentProtocol = new ZjyLiveContentProtocol(zjyid, userid, s_time, getDataDay, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // On failure the guard is cleared here directly, since no handler case clears
                    // it for this code.
                    if (msg.what == ZjyLiveContentProtocol.ZjyContent_FAIL) {
                        if (handler != null)
                            handler.sendMessage(msg);
                        getDataDay = null;
                        return true;

                    } else if (msg.what == ZjyLiveContentProtocol.ZjyContent_SUCCESS) {
                        // Rewrites what to the request kind so the handler can tell init, load and
                        // refresh replies apart, and moves the matching position by the two days
                        // just asked for.
                        msg.what = status;
                        if (status == MSG_LOAD_LIST || status == MSG_INIT_LIST) {
                            load_position = load_position + 2;
                        } else if (status == MSG_REFRESH_LIST) {
                            refresh_position = refresh_position - 2;
                        }
                        if (handler != null)
                            handler.sendMessage(msg);
                    }
                    return false;
                }
            });
            zjyLiveContentProtocol.execute();

        } else {
            // Nothing is sent, so a pull or a load-more started here ends here.
            listView.stopRefresh();
            listView.stopLoadMore();
            ToastUtils.showStringToast(mContext, mContext.getResources().getString(R.string.square_list_no_network));
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // DelSharePro holds this handler itself, so its reply still comes here once the
            // fragment has left its activity; it is dropped then.
            if (!isAdded()) {
                return;
            }

            switch (msg.what) {

                // bundle is stored before showMapWindow because that method reads "loc" and "gps"
                // from it; the overlay is hidden first so it is rebuilt for the new row.
                case TravelIndexAdapter.VIEWCHANGE:
                    bundle = msg.getData();
                    windowView.setVisibility(View.GONE);
                    View view = (View) msg.obj;
                    showMapWindow(view);
                    break;
                case TravelIndexAdapter.DATECLICK:
                    String date = (String) msg.obj;
                    Intent intent1 = new Intent(mContext, DayTravelActivity.class);
                    intent1.putExtra("id", zjyid);
                    intent1.putExtra("date", date);
                    startActivityForResult(intent1, REQUSET_CODE);
                    break;
                case TravelIndexAdapter.IMAGEVIEW:
                    ImageInfoEntity imageInfoEntity = (ImageInfoEntity) msg.obj;
                    imageInfoEntity.setCtype(3);
                    Intent intent = new Intent(mContext, ImageInfoActivity.class);
                    intent.putExtra("entity", imageInfoEntity);
                    startActivityForResult(intent, REQUSET_CODE);
                    break;
                // Replaces the list and adapter, and takes the header day from the first entry
                // when that entry is a section.
                case MSG_INIT_LIST:
                    tripEntityList = (List<TripEntity>) msg.obj;
                    tripPlayAdapter = new TravelIndexAdapter(getActivity(), tripEntityList, handler);
                    tripPlayAdapter.setZjyid(zjyid);
                    listView.setAdapter(tripPlayAdapter);
                    if (tripEntityList != null && tripEntityList.size() > 0 && tripEntityList.get(0).type == TripEntity.SECTION) {
                        entity = tripEntityList.get(0);
                        travelIndexActivity.tv_item_day.setText(entity.getCal(mContext) + "  " + entity.date);
                    }
                    getDataDay = null;
                    break;
                // Appends to the bottom; an empty reply removes the footer to signal that nothing
                // more is left.
                case MSG_LOAD_LIST:
                    List<TripEntity> entityList = (List<TripEntity>) msg.obj;
                    if (entityList != null && entityList.size() > 0) {
                        tripEntityList.addAll(entityList);
                        tripPlayAdapter.notifyDataSetChanged();
                        listView.stopLoadMore();
                    } else {
                        listView.removeFootView();
                        ToastUtils.showStringToast(mContext, "没有更多数据内容了！");
                    }
                    getDataDay = null;
                    break;
                case MSG_REFRESH_LIST:

                    // Prepends older days; the day bar is shown again because getData hides it
                    // when dayList is empty.
                    List<TripEntity> addList = (List<TripEntity>) msg.obj;
                    if (addList != null && addList.size() > 0) {
                        tripEntityList.addAll(0, addList);
                        tripPlayAdapter.notifyDataSetChanged();

                        if (tripEntityList.get(0).type == TripEntity.SECTION) {
                            entity = tripEntityList.get(0);
                            travelIndexActivity.ll_day.setVisibility(View.VISIBLE);
                            travelIndexActivity.tv_item_day.setText(entity.getCal(mContext) + "  " + entity.date);
                        }
                    }

                    listView.stopRefresh();
                    getDataDay = null;
                    break;

                case DelSharePro.SUCCESS:
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Removes the entry recorded at long-press time and redraws the list.
                    tripEntityList.remove(selectPosition);
                    tripPlayAdapter.notifyDataSetChanged();
                    ToastUtils.showStringToast(mContext, "删除成功");
                    break;
                case DelSharePro.FAILURE:
                    if (dialog.isShowing())
                        dialog.dismiss();
                    ToastUtils.showStringToast(mContext, "删除失败");
                    break;

            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading pauses while a finger drags the list and resumes when the list is idle; a
        // fling leaves it as it was.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                ImageLoader.getInstance().resume();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                ImageLoader.getInstance().pause();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    /**
     * Keeps the activity's header on the day of the top row.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (tripEntityList==null||(tripEntityList!=null&&tripEntityList.size()==0))
            return;
        entity = tripEntityList.get(firstVisibleItem);
        if (entity.type == TripEntity.SECTION) {
            // A section at the top while moving down or staying put shows that section's day.
            if (firstVisibleItem - lastVisibleItem >= 0) {
                travelIndexActivity.tv_item_day.setText(entity.getCal(mContext) + "  " + entity.date);
            }
        } else {
            // Moving up onto an ordinary item walks back to the nearest earlier section; for
            // example, going from 10 to 7 with a section at 5 shows the day of entry 5.
            if (firstVisibleItem - lastVisibleItem < 0) {//往上滚
                for (int i = firstVisibleItem; i >= 0; i--) {
                    TripEntity tripEntity = tripEntityList.get(i);
                    if (tripEntity.type == TripEntity.SECTION) {
                        entity = tripEntity;
                        travelIndexActivity.tv_item_day.setText(tripEntity.getCal(mContext) + "  " + tripEntity.date);
                        // Returns before lastVisibleItem is updated, so the next call still
                        // compares against the older position.
                        return;
                    }
                }
            }
        }
        lastVisibleItem = firstVisibleItem;
    }
}
