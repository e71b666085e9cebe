/*
 * Shows a pull-to-refresh list of DynamicEntity items with a paging header of top entries.
 * onCreateView wires the views and calls initData, which sends a top-list request and a main-list
 * request. Both replies come back through mHandler, which fills the header and creates the list
 * adapter. Pull to refresh and load more send further main-list requests that mHandler applies to
 * that same adapter, load more paging on the cid of the last row. dynamicEntities, dynamicAdapter
 * and mProgressDialog are shared by every path, and refresh or load requests go out only after a
 * non-empty first page has built the adapter.
 */
package com.belroria.eliveandroid.square.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.adapter.DynamicAdapter;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.square.protocol.DynamicProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.XListView;
import com.belroria.eliveandroid.view.actionbar.CircleIndicator;
import com.belroria.eliveandroid.view.actionbar.ViewPagerAdapter;

import java.util.List;

public class DynamicFragment extends Fragment implements XListView.IXListViewListener {
    private static final String TAG = DynamicFragment.class.getSimpleName();

    private Button btn_retry_recommend;
    private XListView listView;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Null until the first main-list reply. A refresh reply replaces it, and after a load it
     * points to the adapter's combined list. A null or empty value blocks further refresh and
     * load.
     */
    private List<DynamicEntity> dynamicEntities;
    private List<DynamicEntity> topList;
    private int userid;

    private DynamicAdapter dynamicAdapter;

    private static final int INIT = 0;
    private static final int REFRESH = 1;
    private static final int LOAD = 2;

    /**
     * Passed as the same count to every DynamicProtocol request.
     */
    private static final int limit = 15;
    private View headerView;
    private ViewPager viewPager;
    private CircleIndicator circleIndicator;
    private TextView tv_title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // A user id that does not parse becomes 0.
        userid = NumberUtil.parseInt(Deeper.getInstance().mUser.getUserid(), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dynamic, null);
        initView(view);
        initData();

        return view;
    }

    private void initView(View view) {
        btn_retry_recommend = (Button) view.findViewById(R.id.btn_retry_recommend);
        listView = (XListView) view.findViewById(R.id.listView);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_bar, null);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        viewPager = (ViewPager) headerView.findViewById(R.id.viewpager);
        circleIndicator = (CircleIndicator) headerView.findViewById(R.id.indicator);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));

        btn_retry_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying sends both first-load requests again, top list included.
                initData();
            }
        });
    }

    /**
     * Callers pass only a non-empty list, so reading item 0 for the first title is in range. Page
     * changes show the title of the entry at the selected index.
     */
    private void initViewPager(final List<DynamicEntity> toplist) {
        if (toplist != null) {
            tv_title.setText(toplist.get(0).getTitle());
            viewPager.setCurrentItem(0);
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), mContext);

            viewPagerAdapter.setDynaData(toplist);

            viewPager.setAdapter(viewPagerAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int postion) {
                    tv_title.setText(toplist.get(postion).getTitle());
                }

                @Override
                public void onPageScrollStateChanged(int postion) {

                }
            });

            circleIndicator.setViewPager(viewPager);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * The values 3 and 2 in the third argument match the arg1 values the handler tells apart. Both
     * replies dismiss the one dialog, so whichever arrives first closes it.
     */
    private void initData() {
        if (CommonUtils.hasNetWork(mContext)) {
            btn_retry_recommend.setVisibility(View.GONE);
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            new DynamicProtocol(userid, INIT, 3, 0, limit, 2, mHandler).execute();
            new DynamicProtocol(userid, INIT, 2, 0, limit, 2, mHandler).execute();

        } else {
            btn_retry_recommend.setVisibility(View.VISIBLE);
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
            // Closes a dialog left open by an earlier attempt that is still loading.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (!CommonUtils.hasNetWork(mContext)) {
            listView.stopRefresh();
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
        } else {
            // Refresh needs an adapter from a non-empty first page. Otherwise the pull is stopped
            // at once, because no reply will stop it.
            if (dynamicEntities != null && dynamicEntities.size() != 0) {
                new DynamicProtocol(userid, REFRESH, 2, 0, limit, 2, mHandler).execute();
            } else {
                ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
                listView.stopRefresh();
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (!CommonUtils.hasNetWork(mContext)) {
            listView.stopLoadMore();
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
        } else {
            if (dynamicEntities != null && dynamicEntities.size() != 0) {
                // Pages from the cid of the last row shown, so the next page follows the current
                // end of the list.
                new DynamicProtocol(userid, LOAD, 2, getMinId(), limit, 2, mHandler).execute();
            } else {
                ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
                listView.stopLoadMore();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler drops replies from now on, so a dialog still open is closed here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Callers reach this only with a non-empty list; an empty one would give 0.
     */
    private int getMinId() {
        if (dynamicEntities.size() > 0) {
            return dynamicEntities.get(dynamicEntities.size() - 1).getCid();
        } else
            return 0;
    }

    /**
     * what 100 means success and 101 means failure. arg1 3 is the top list, and arg1 2 is the main
     * list, with arg2 selecting INIT, REFRESH or LOAD. A reply that arrives once the fragment has
     * left its activity is dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                // request succeeded
                case DynamicProtocol.Dynamic_SUCCESS:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    // The top list is added as a list header only when it has entries, once: a
                    // retry after a failed main list brings the top list again. Its break skips
                    // the main-list handling.
                    if (msg.arg1 == 3) {
                        topList = (List<DynamicEntity>) msg.obj;
                        if (topList != null && topList.size() > 0) {
                            initViewPager(topList);
                            listView.removeHeaderView(headerView);
                            listView.addHeaderView(headerView);
                        }
                        break;
                    }
                    if (msg.arg1 == 2) {
                        switch (msg.arg2) {
                            case INIT:
                                // An empty or null first page leaves no adapter, and later refresh
                                // or load pulls then show the no-data toast.
                                dynamicEntities = (List<DynamicEntity>) msg.obj;
                                if (dynamicEntities != null && dynamicEntities.size() > 0) {
                                    dynamicAdapter = new DynamicAdapter(mContext, dynamicEntities);
                                    listView.setAdapter(dynamicAdapter);
                                } else {
                                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
                                }
                                break;
                            case REFRESH:
                                dynamicEntities = (List<DynamicEntity>) msg.obj;
                                if (dynamicEntities != null && dynamicEntities.size() > 0) {
                                    // Only a non-empty reply reaches the adapter. An empty one
                                    // still replaces dynamicEntities, which blocks further refresh
                                    // and load.
                                    dynamicAdapter.reloadData(dynamicEntities);
                                    dynamicAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
                                }
                                listView.stopRefresh();
                                break;
                            case LOAD:
                                List<DynamicEntity> list = (List<DynamicEntity>) msg.obj;
                                if (list != null && list.size() > 0) {
                                    // The adapter appends the page and returns the combined list,
                                    // keeping getMinId in step with what is shown.
                                    dynamicEntities = dynamicAdapter.addData(list);
                                    dynamicAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_load_nodata));
                                }
                                listView.stopLoadMore();
                                break;
                        }
                    }
                    break;
                // request failed
                case DynamicProtocol.Dynamic_FAIL:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    if (msg.arg1 == 2) {
                        switch (msg.arg2) {
                            case INIT:
                                // Only a failed first main-list load shows the retry button;
                                // refresh and load failures just stop their pull.
                                btn_retry_recommend.setVisibility(View.VISIBLE);
                                ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                                break;
                            case REFRESH:
                                ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
                                listView.stopRefresh();
                                break;
                            case LOAD:
                                ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                                listView.stopLoadMore();
                                break;
                        }
                        break;
                    }
                    // Reached by failures whose arg1 is not 2, such as the top-list request; the
                    // header is left as it was.
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                    break;
            }
        }
    };
}
