/*
 * Shows the logged-in user's history as a paged list with pull-to-refresh and load-more. onCreate
 * parses the user id and builds a fixed action list of 0 to 3, then initData sends the first
 * MyHistoryProtocol request if a network is present. Each request carries its kind (INIT, REFRESH
 * or LOAD), a cursor, the action list, the page size and mHandler. mHandler chooses its work from
 * the result code and the request kind carried in the reply. INIT creates the adapter, REFRESH
 * replaces its data and LOAD appends to it, using the last entry's timestamp as the cursor for the
 * next page.
 */
package com.belroria.eliveandroid.myself.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.myself.adapter.HistoryAdapter;
import com.belroria.eliveandroid.myself.entity.HistoryEntity;
import com.belroria.eliveandroid.myself.procotol.MyHistoryProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyHistoryActivity extends BaseActivityMonitorService implements View.OnClickListener, XListView.IXListViewListener {

    private HistoryAdapter historyAdapter;

    private List<HistoryEntity> historyEntities;

    private ImageView iv_back;
    private XListView xListView;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Request kinds sent to MyHistoryProtocol and read back from the reply; they must match the
     * cases in mHandler.
     */
    private static final int INIT = 0;
    private static final int REFRESH = 1;
    private static final int LOAD = 2;
    /**
     * Page size sent with every request.
     */
    private static final int limit = 15;
    private int userid;
    /**
     * Holds 0, 1, 2 and 3, filled in onCreate and sent unchanged with every request.
     */
    private List<Integer> action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.act_history);
        // A user id that does not parse as a number becomes 0.
        userid = NumberUtil.parseInt(Deeper.getInstance().mUser.getUserid(), 0);
        action = new ArrayList<Integer>();
        action.add(Integer.valueOf(0));
        action.add(Integer.valueOf(1));
        action.add(Integer.valueOf(2));
        action.add(Integer.valueOf(3));
        initView();
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        // Shows the current time as the last refresh time before any refresh has happened.
        xListView.setRefreshTime(DateUtil.getRefreshTime(System
                .currentTimeMillis()));
        iv_back.setOnClickListener(this);
    }


    private void initData() {
        // Without a network no request is sent and no adapter is created, so later refresh and
        // load-more calls stop at their empty-list check.
        if (CommonUtils.hasNetWork(mContext)) {
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            // The first page starts from cursor 0.
            new MyHistoryProtocol(userid, INIT, 0, action, limit, mHandler).execute();
        } else {
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both result codes close the dialog, which only the initial request opens;
                // refresh and load stop their own list indicators instead.
                case MyHistoryProtocol.History_SUCCESS:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // Success replies carry the request kind in arg1.
                    switch (msg.arg1) {
                        case INIT:
                            historyEntities = (List<HistoryEntity>) msg.obj;
                            // An empty or null first page leaves no adapter, and onRefresh and
                            // onLoadMore then refuse to run because historyEntities is empty.
                            if (null != historyEntities && historyEntities.size() > 0) {
                                historyAdapter = new HistoryAdapter(mContext, historyEntities);
                                xListView.setAdapter(historyAdapter);
                            } else {
                                ToastUtils.showStringToast(mContext,getResources().getString(R.string.square_list_nodata));
                            }
                            break;
                        case REFRESH:
                            // A refresh asks again from cursor 0, so the adapter's data is
                            // replaced rather than extended.
                            historyEntities = (List<HistoryEntity>) msg.obj;
                            if (null != historyEntities && historyEntities.size() > 0) {
                                historyAdapter.reloadData(historyEntities);
                                historyAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showStringToast(mContext,getResources().getString(R.string.square_list_nodata));
                            }
                            xListView.stopRefresh();
                            break;
                        case LOAD:
                            List<HistoryEntity> addList = (List<HistoryEntity>) msg.obj;
                            if (null != addList && addList.size() > 0) {
                                // addData returns the combined list, so getMinId reads its cursor
                                // from the last entry of everything loaded so far.
                                historyEntities = historyAdapter.addData(addList);
                                historyAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_load_nodata));
                            }
                            xListView.stopLoadMore();
                            break;
                    }
                    break;
                case MyHistoryProtocol.History_FAIL:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // Failure replies are matched on arg2, not arg1.
                    switch (msg.arg2) {
                        case INIT:
                            ToastUtils.showStringToast(mContext,getResources().getString(R.string.square_list_fail));
                            break;
                        case REFRESH:
                            ToastUtils.showStringToast(mContext,getResources().getString(R.string.xlistview_refresh_error));
                            xListView.stopRefresh();
                            break;
                        case LOAD:
                            ToastUtils.showStringToast(mContext,getResources().getString(R.string.square_list_fail));
                            xListView.stopLoadMore();
                            break;
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public void onRefresh() {
        if (!CommonUtils.hasNetWork(mContext)) {
            xListView.stopRefresh();
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
        } else if(historyEntities==null||historyEntities.size()==0){
            ToastUtils.showStringToast(mContext,getResources().getString(R.string.square_list_nodata));
            xListView.stopRefresh();
        } else {
            new MyHistoryProtocol(userid, REFRESH, 0, action, limit, mHandler).execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (!CommonUtils.hasNetWork(mContext)) {
            xListView.stopLoadMore();
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
        } else if(historyEntities==null||historyEntities.size()==0){
            ToastUtils.showStringToast(mContext,getResources().getString(R.string.square_list_nodata));
            xListView.stopLoadMore();
        } else {
            // The next page continues from the timestamp of the last loaded entry.
            new MyHistoryProtocol(userid, LOAD, getMinId(), action, limit, mHandler).execute();
        }
    }

    private int getMinId() {
        // Entries with timestamps 900, 850 and 800 give 800 as the cursor. An empty list gives 0,
        // but onLoadMore never calls this while the list is empty.
        return historyEntities.size() > 0 ? historyEntities.get(
                historyEntities.size() - 1).timestamp : 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Closes without setting a result code.
                this.finish();
                break;
        }
    }
}
