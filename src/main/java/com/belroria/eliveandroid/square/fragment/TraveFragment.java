/*
 * Shows the travel feed: a grid of travel entries under a header holding a paged banner of top
 * live entries and a strip of the remaining live entries. initData fetches the first page with
 * SquareIndexProtocol. Each protocol callback rewrites the message code to a local one and posts
 * it to mHandler, which updates views only while the fragment is added. Pull-to-refresh
 * re-requests the first page and reloads the adapter. Scrolling to the end requests the next page,
 * keyed by the zjyid of the last loaded entry. travelLists and travelAdapter are the state all
 * three flows share.
 */
package com.belroria.eliveandroid.square.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.index.activity.WebViewActivity;
import com.belroria.eliveandroid.square.adapter.TravelAdapter;
import com.belroria.eliveandroid.square.entity.SquareIndexEntity;
import com.belroria.eliveandroid.square.protocol.SquareIndexProtocol;
import com.belroria.eliveandroid.square.view.GridViewWithHeaderAndFooter;
import com.belroria.eliveandroid.square.view.OrientationSlideView;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.actionbar.CircleIndicator;
import com.belroria.eliveandroid.view.actionbar.ViewPagerAdapter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class TraveFragment extends Fragment {
    private static final String TAG = "TraveFragment";
    private LoadMoreGridViewContainer loadMoreContainer;
    private PtrClassicFrameLayout mPtrFrame;
    private GridViewWithHeaderAndFooter gridView;
    private LinearLayout ll_live, ll_middle;

    private OrientationSlideView bottomViewPager;
    private View headerView, view_bar;
    private SquareIndexEntity squareIndexEntity;
    /**
     * liveList holds the live entries from the first page; getTopList moves the entries with top
     * equal to 0 out of it and into topList.
     */
    private List<SquareIndexEntity.TravelEntity> liveList;
    /**
     * travelLists mirrors the adapter's data, and refresh and loadMore both use it: emptiness
     * blocks them, and its last entry supplies the next cursor.
     */
    private List<SquareIndexEntity.TravelEntity> travelLists;
    private ViewPager viewPager;
    private CircleIndicator circleIndicator;
    private TextView tv_title;
    private ImageView iv_play;
    private TravelAdapter travelAdapter;
    private Context mContext;
    private int userid;
    private ProgressDialog mProgressDialog;
    private Button btn_retry_recommend;
    /**
     * The protocol reports the same codes for the first load, load-more and refresh, so each
     * callback rewrites msg.what to one of these before posting, and mHandler can tell the three
     * flows apart.
     */
    private static final int INIT_SUCCESS = 500;
    private static final int INIT_FAIL = 501;
    private static final int LOAD_FAIL = 502;
    private static final int LOAD_SUCCESS = 503;
    private static final int REFRESH_SUCCESS = 504;
    private static final int REFRESH_FAIL = 505;
    private static final int FINSH = 507;
    private List<SquareIndexEntity.TravelEntity> topList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The current user's id is parsed with 0 passed as the fallback, and the same value is
        // sent with every request from this fragment.
        userid = NumberUtil.parseInt(Deeper.getInstance().mUser.getUserid(), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData toggles btn_retry_recommend and the
        // handler fills views that initView looks up.
        View view = inflater.inflate(R.layout.fragment_travel, null);
        initView(view);
        initData();
        return view;
    }


    private void initView(View view) {
        btn_retry_recommend = (Button) view.findViewById(R.id.btn_retry_recommend);
        // The header is inflated on its own and added to the grid below, so the banner and live
        // strip scroll together with the travel items.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.travel_header, null);
        ll_live = (LinearLayout) headerView.findViewById(R.id.ll_live);
        ll_middle = (LinearLayout) headerView.findViewById(R.id.ll_middle);
        viewPager = (ViewPager) headerView.findViewById(R.id.viewpager);
        circleIndicator = (CircleIndicator) headerView.findViewById(R.id.indicator);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        iv_play = (ImageView) headerView.findViewById(R.id.iv_play);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gridview);
        view_bar = headerView.findViewById(R.id.view_bar);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.grid_view_with_header_and_footer_ptr_frame);
        loadMoreContainer = (LoadMoreGridViewContainer) view.findViewById(R.id.load_more_grid_view_container);
        // The header is attached now, while the adapter is only set once the first page arrives in
        // INIT_SUCCESS.
        gridView.addHeaderView(headerView);

        // With setKeepHeaderWhenRefresh(true) the pull header stays visible until refreshComplete
        // is called, which each refresh path below does. With this fragment as the related object,
        // the last-update time is kept under this fragment.
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        headerView.findViewById(R.id.tv_zjy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "自驾宝");
                // WebViewActivity receives a fixed title and page address through the "title" and
                // "webUrl" extras.
                intent.putExtra("webUrl", "http://travel.example/m/");
                startActivity(intent);
            }
        });
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The grid, not the content argument, decides whether a pull may start, so a
                // refresh only begins when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridView, header);
            }
        });

        // Load-more starts automatically when the end is reached, uses the library's default
        // footer, and starts with no empty result and more data marked as available.
        loadMoreContainer.setAutoLoadMore(true);
        loadMoreContainer.useDefaultHeader();
        loadMoreContainer.loadMoreFinish(false, true);
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadMore();
            }
        });
        btn_retry_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry runs the whole first load again, so on success the adapter and banner
                // are rebuilt rather than updated.
                initData();
            }
        });
    }


    private void initData() {
        // Without a network, no request is made. The retry button is shown and any dialog from an
        // earlier attempt is closed.
        if (CommonUtils.hasNetWork(mContext)) {
            btn_retry_recommend.setVisibility(View.GONE);
            // The dialog is kept in a field so that the handler, a later retry and onDestroy can
            // all dismiss it.
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            // The first load passes 0 as the second argument, where loadMore passes the zjyid of
            // the last entry.
            new SquareIndexProtocol(userid, 0, 10, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    boolean result = false;
                    switch (msg.what) {
                        case SquareIndexProtocol.SquareIndex_SUCCESS:
                            // The same Message object is reused with only its code changed, so
                            // msg.obj still carries the parsed SquareIndexEntity. The callback
                            // returns true only in the failure case.
                            msg.what = INIT_SUCCESS;
                            if (mHandler != null)
                                mHandler.sendMessage(msg);
                            break;
                        case SquareIndexProtocol.SquareIndex_FAIL:
                            msg.what = INIT_FAIL;
                            if (mHandler != null)
                                mHandler.sendMessage(msg);
                            result = true;
                            break;
                        case SquareIndexProtocol.SquareIndex_FINISH:
                            msg.what = FINSH;
                            if (mHandler != null)
                                mHandler.sendMessage(msg);
                            break;
                    }
                    return result;
                }
            }).execute();
        } else {
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
            btn_retry_recommend.setVisibility(View.VISIBLE);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    private void initViewPager(final List<SquareIndexEntity.TravelEntity> toplist) {
        // The caller only passes a non-empty list, so index 0 is always present for the initial
        // title.
        tv_title.setText(toplist.get(0).name);
        viewPager.setCurrentItem(0);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), mContext);
        viewPagerAdapter.setTripData(toplist);
        // A limit of size minus one keeps every banner page alive: with 4 top entries the limit is
        // 3. With a single entry the limit is 0, which ViewPager raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(toplist.size() - 1);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int postion) {
                // The title under the banner follows the selected page by indexing the same list
                // the adapter was given.
                tv_title.setText(toplist.get(postion).name);

            }

            @Override
            public void onPageScrollStateChanged(int postion) {

            }
        });
        // The indicator is bound only after the adapter is set, so it can read the page count.
        circleIndicator.setViewPager(viewPager);
    }

    /**
     * A reply that arrives once the fragment has left its activity is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case INIT_SUCCESS:
                    //网络正常，数据全部加载完
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // On the first load, msg.obj is the entity parsed by the protocol. Its two
                    // lists become the live and travel state for later refresh and load-more
                    // calls.
                    squareIndexEntity = (SquareIndexEntity) msg.obj;
                    liveList = squareIndexEntity.liveList;
                    travelLists = squareIndexEntity.travelList;
                    if (liveList != null && liveList.size() != 0) {
                        //获取到直播列表
                        topList = getTopList(liveList);
                        if (topList != null && topList.size() != 0) {
                            view_bar.setVisibility(View.VISIBLE);
                            initViewPager(topList);
                        } else {
                            view_bar.setVisibility(View.GONE);
                        }
                        // This is not redundant: if every live entry had top equal to 0, they all
                        // moved into topList and liveList is now empty. For example, tops of 0, 0
                        // give a banner of two and a hidden middle strip.
                        if (liveList.size() == 0) {
                            ll_middle.setVisibility(View.GONE);
                        } else {
                            // The strip view is built from the live entries still in liveList and
                            // placed into ll_middle.
                            bottomViewPager = new OrientationSlideView(mContext, liveList, ll_middle);
                        }

                    } else {
                        //不显示直播列表的view
                        ll_live.setVisibility(View.GONE);
                    }
                    // The adapter is created fresh on every successful first load, including
                    // retries. It replaces any earlier one on the grid.
                    travelAdapter = new TravelAdapter(getActivity(), travelLists);
                    gridView.setAdapter(travelAdapter);
                    break;
                case INIT_FAIL:
                    //网络获取数据失败
                    btn_retry_recommend.setVisibility(View.VISIBLE);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                    break;
                case LOAD_SUCCESS:
                    //增加数据成功
                    SquareIndexEntity afterLoadEntity = (SquareIndexEntity) msg.obj;
                    List<SquareIndexEntity.TravelEntity> travelList = afterLoadEntity.travelList;
                    if (travelList != null && travelList.size() > 0) {
                        // addData returns the adapter's combined list, and it is stored back so
                        // that getMinId next reads the last entry of everything loaded so far.
                        travelLists = travelAdapter.addData(travelList);
                        travelAdapter.notifyDataSetChanged();
                        // In the library's loadMoreFinish, the first argument marks an empty
                        // result and the second says whether more remain. Here a full page keeps
                        // auto loading armed.
                        loadMoreContainer.loadMoreFinish(false, true);
                    } else {
                        ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_load_nodata));
                        // An empty page means there is no more, which stops further auto loading
                        // until a refresh.
                        loadMoreContainer.loadMoreFinish(false, false);
                    }
                    break;
                case LOAD_FAIL:
                    //增加数据失败
                    loadMoreContainer.loadMoreFinish(true, false);
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                    break;
                case REFRESH_SUCCESS:
                    //刷新成功
                    squareIndexEntity = (SquareIndexEntity) msg.obj;
                    travelLists = squareIndexEntity.travelList;
                    if (travelLists != null && travelLists.size() > 0) {
                        // A refresh replaces the adapter's contents instead of appending them, and
                        // travelLists again holds just the first page.
                        travelAdapter.reloadData(travelLists);
                        travelAdapter.notifyDataSetChanged();
                        // The first page again: load-more is armed again.
                        loadMoreContainer.loadMoreFinish(false, true);
                    } else {
                        ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
                    }
                    // The pull header is released in both branches, because
                    // setKeepHeaderWhenRefresh keeps it visible until this call.
                    mPtrFrame.refreshComplete();
                    break;
                case REFRESH_FAIL:
                    //刷新失败
                    mPtrFrame.refreshComplete();
                    // On a failed refresh the current list and load-more state are left as they
                    // were.
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
                    break;
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler drops replies from now on, so a dialog still open is closed here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Entries whose top field is 0 are collected in list order and then removed from the passed
     * list itself. For example, tops 0, 1, 0 return the first and third entries and leave only the
     * second in the caller's list.
     */
    private List<SquareIndexEntity.TravelEntity> getTopList(List<SquareIndexEntity.TravelEntity> travelLists) {
        List<SquareIndexEntity.TravelEntity> topList = new ArrayList<>();
        for (int i = 0; i < travelLists.size(); i++) {
            SquareIndexEntity.TravelEntity travelEntity = travelLists.get(i);
            if (travelEntity.top == 0)
                topList.add(travelEntity);
        }
        // removeAll compares with equals. If the entity type does not override equals, only the
        // very objects collected above are removed.
        travelLists.removeAll(topList);
        return topList;
    }

    /**
     * Without a network, the header is released at once and a toast is shown, with no request
     * made.
     */
    private void refresh() {
        if (!CommonUtils.hasNetWork(mContext)) {
            mPtrFrame.refreshComplete();
            ToastUtils.showStringToast(mContext,
                    getResources().getString(R.string.square_list_no_network));
        } else {
            // A refresh is only sent once some travel entries have loaded; before that, the header
            // is released and a no-data toast is shown.
            if (travelLists == null || travelLists.size() == 0) {
                ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
                mPtrFrame.refreshComplete();
            } else {
                // A refresh asks for the same first page as initData. Its callback forwards only
                // success and failure, so any finish code from the protocol is dropped here.
                new SquareIndexProtocol(userid, 0, 10, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        boolean result = false;
                        switch (msg.what) {
                            case SquareIndexProtocol.SquareIndex_SUCCESS:
                                msg.what = REFRESH_SUCCESS;
                                if (mHandler != null)
                                    mHandler.sendMessage(msg);
                                break;
                            case SquareIndexProtocol.SquareIndex_FAIL:
                                msg.what = REFRESH_FAIL;
                                if (mHandler != null)
                                    mHandler.sendMessage(msg);
                                result = true;
                                break;

                        }
                        return result;
                    }
                }).execute();
            }

        }
    }

    private void loadMore() {
        if (!CommonUtils.hasNetWork(mContext)) {
            // With no network, load-more is finished with more data still marked as available, so
            // reaching the end again retries.
            loadMoreContainer.loadMoreFinish(false, true);
            ToastUtils.showStringToast(mContext,
                    getResources().getString(R.string.square_list_no_network));
        } else {
            if (travelLists == null || travelLists.size() == 0) {
                ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
                loadMoreContainer.loadMoreFinish(false, true);
            } else {
                // The next page is keyed by getMinId, the zjyid of the last loaded entry, with 10
                // passed as the last argument as in the other requests.
                new SquareIndexProtocol(userid, getMinId(), 10, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        boolean result = false;
                        switch (msg.what) {
                            case SquareIndexProtocol.SquareIndex_SUCCESS:
                                msg.what = LOAD_SUCCESS;
                                if (mHandler != null)
                                    mHandler.sendMessage(msg);
                                break;
                            case SquareIndexProtocol.SquareIndex_FAIL:
                                msg.what = LOAD_FAIL;
                                if (mHandler != null)
                                    mHandler.sendMessage(msg);
                                result = true;
                                break;

                        }
                        return result;
                    }
                }).execute();
            }

        }

    }

    /**
     * The cursor is the zjyid of the last entry in list order, not a computed minimum. If the last
     * entry has zjyid 120, the next request passes 120. An empty list gives 0, the same value the
     * first load uses.
     */
    private int getMinId() {
        int id;
        if (travelLists.size() > 0) {
            id = travelLists.get(travelLists.size() - 1).zjyid;
        } else {
            id = 0;
        }
        return id;
    }

}
