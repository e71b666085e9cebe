/*
 * Shows the logged-in user's own posts in a pull-to-refresh list, fetched page by page for that
 * user. Each request goes through DynamicProtocol with a mode (INIT, REFRESH or LOAD) and the
 * shared mHandler; the handler reads the mode back from msg.arg2 and either builds the adapter,
 * replaces its rows or appends to them. dynamicEntities always mirrors what the adapter shows.
 * Refresh and load-more are refused while that list is null or empty, so they only run after an
 * initial load has produced rows.
 */
package com.belroria.eliveandroid.myself.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.myself.adapter.PublishAdapter;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.square.protocol.DynamicProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class MyPublishActivity extends BaseActivityMonitorService implements View.OnClickListener,XListView.IXListViewListener{
    private Context mContext;
    private ImageView iv_back;
    private TextView tv_title;
	private XListView xListView;
	private PublishAdapter publishAdapter;
	/**
	 * Parsed from the logged-in user's id, falling back to 0 when it is not a number; it is sent
	 * both as the requesting user and as the only entry of uid.
	 */
	private int userid;
	/**
	 * Mirrors the adapter's rows: replaced on INIT and REFRESH, and on LOAD set to the list
	 * returned by addData, so getMinId reads the last row of the combined list.
	 */
	private List<DynamicEntity> dynamicEntities;
    private List<Integer> uid;
    private ProgressDialog mProgressDialog;
    private View rl_nothing;

    /**
     * Request modes passed as the second DynamicProtocol argument; the handler switches on
     * msg.arg2 with these same values to decide how to treat the result.
     */
    private static final int INIT=0;
    private static final int REFRESH=1;
    private static final int LOAD=2;

    /**
     * Page size sent with every request.
     */
    private static final int limit = 15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        userid = NumberUtil.parseInt(Deeper.getInstance().mUser.getUserid(), 0);
        setContentView(R.layout.act_publish);
        // Views must be bound before initData, since the handler callbacks touch xListView and
        // rl_nothing.
        initView();
        String title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        initData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        xListView=(XListView)findViewById(R.id.xListView);
        rl_nothing=findViewById(R.id.rl_nothing);

        ((TextView) findViewById(R.id.tv)).setText(getResources().getString(R.string.toast_no_publish));

        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);
        xListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        uid=new ArrayList<>();
        if(CommonUtils.hasNetWork(mContext)){
            // Dismissed in mHandler on both success and failure of the INIT request.
            mProgressDialog = ProgressDialog.show(mContext, null, "正在加载...");
            uid.add(userid);
            // The first page uses cursor 0, the same value REFRESH sends, so a refresh re-fetches
            // the newest page instead of continuing after the current one.
            new DynamicProtocol(userid,INIT,0,uid, limit, 2, mHandler).execute();
        }else{
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
            // On this path no dialog has been created yet, so the null check keeps the dismiss
            // from failing.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {

                mProgressDialog.dismiss();
            }
        }

	}
    @Override
    public void onRefresh() {
        if(!CommonUtils.hasNetWork(mContext)){
            xListView.stopRefresh();
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
        }else if((dynamicEntities==null)||(dynamicEntities.size()==0)){
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
            xListView.stopRefresh();
        }else {
            new DynamicProtocol(userid,REFRESH,0,uid,limit, 2, mHandler).execute();
        }
    }

    @Override
    public void onLoadMore() {
        if(!CommonUtils.hasNetWork(mContext)){
            xListView.stopLoadMore();
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
        }else if((dynamicEntities==null)||(dynamicEntities.size()==0)){
            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
            xListView.stopLoadMore();
        }else {
            // Passes the cid of the last shown row as the paging cursor.
            new DynamicProtocol(userid,LOAD,getMinId(),uid, limit, 2, mHandler).execute();
        }
    }
    private int getMinId(){
        // Returns the cid of the last row, e.g. rows with cids 40, 35, 31 give 31; an empty list
        // gives 0, though onLoadMore never calls it then.
        return dynamicEntities.size()>0?dynamicEntities.get(dynamicEntities.size()-1).getCid():0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
    /**
     * Created while the activity is constructed on the main thread, so results from
     * DynamicProtocol are handled on the UI thread and may touch views directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DynamicProtocol.Dynamic_SUCCESS:// 成功
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    switch (msg.arg2){
                        case INIT:
                            dynamicEntities = (List<DynamicEntity>) msg.obj;
                            // When the first page is empty no adapter is created, which is why
                            // onRefresh and onLoadMore stop early while dynamicEntities is empty.
                            if((dynamicEntities!=null)&&dynamicEntities.size()>0){
                                publishAdapter = new PublishAdapter(mContext, dynamicEntities);
                                xListView.setAdapter(publishAdapter);
                            }else {
                                rl_nothing.setVisibility(View.VISIBLE);
                                // Removing the footer and stopping load-more keeps the user from
                                // paging an empty list.
                                xListView.removeFootView();
                                xListView.stopLoadMore();
                            }
                            break;
                        case REFRESH:
                            xListView.stopRefresh();
                            // An empty or null REFRESH result still replaces dynamicEntities while
                            // the adapter keeps its old rows, so further refresh and load-more
                            // attempts are then refused.
                            dynamicEntities = (List<DynamicEntity>) msg.obj;
                            if(dynamicEntities!=null&&dynamicEntities.size()>0){
                                publishAdapter.reloadData(dynamicEntities);
                                publishAdapter.notifyDataSetChanged();
                            }else {
                                ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
                            }
                            break;
                        case LOAD:
                            xListView.stopLoadMore();
                            List<DynamicEntity> addList = (List<DynamicEntity>) msg.obj;
                            if(addList!=null&&addList.size()>0){
                                // addData's return value becomes the new mirror, keeping getMinId
                                // aligned with the rows actually displayed.
                                dynamicEntities = publishAdapter.addData(addList);
                                publishAdapter.notifyDataSetChanged();
                            }else {
                                ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_load_nodata));
                            }
                            break;
                    }
                    break;
                case DynamicProtocol.Dynamic_FAIL:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    switch (msg.arg2) {
                        case INIT:
                            // A failed INIT leaves the list empty without showing rl_nothing.
                            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                            break;
                        case REFRESH:
                            ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
                            xListView.stopRefresh();
                            break;
                        case LOAD:
                            ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
                            xListView.stopLoadMore();
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
