/*
 * Shows the current user's live entries in a pull-to-refresh list. LiveGetProtocol handles three
 * kinds of request, each tagged in msg.arg1: 100 for the first load, 200 for load-more and 300 for
 * refresh. Every reply comes back on the one handler. liveGetEntityList is the state they share:
 * the first load replaces it, load-more appends items requested from the last entry's cid, and
 * refresh inserts items requested from the first entry's cid at the front. isOnRefresh stops a
 * second refresh request while one is pending. Tapping a row opens PersonalLiveActivity with that
 * row's entity.
 */
package com.belroria.eliveandroid.index.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.index.adapter.IndexMoreAdapter;
import com.belroria.eliveandroid.index.entity.LiveGetEntity;
import com.belroria.eliveandroid.index.protocol.LiveGetProtocol;
import com.belroria.eliveandroid.live.activity.PersonalLiveActivity;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.XListView;

import java.util.List;

public class PersonalListActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener {

    private String TAG = PersonalListActivity.class.getSimpleName();
    private XListView xListView;
    private TextView tv;
    private TextView tv_watch;
    private TextView tv_title;
    //nothing 界面
    private View rl_nothing;
    private IndexMoreAdapter moreAdapter;
    private String userid;
    /**
     * Only compared with the size of a load-more reply to decide whether to say there is no more
     * content; it is not sent with any request.
     */
    private int limit = 6;
    /**
     * Set by the first-load reply and then grown in place at either end; each change is followed
     * by notifyDataSetChanged on moreAdapter, which was built from this list.
     */
    private List<LiveGetEntity> liveGetEntityList;
    /**
     * True from sending a refresh request until its reply is handled; while it is true, a new pull
     * only stops the refresh animation.
     */
    private boolean isOnRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_more);
        //请求数据
        userid = "" + Deeper.getInstance().mUser.getUserid();
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        tv = (TextView) findViewById(R.id.tv);
        tv_watch = (TextView) findViewById(R.id.tv_watch);
        // Hidden by default; initData only shows it, as a retry button, when there is no network.
        tv_watch.setVisibility(View.INVISIBLE);

        tv_title = (TextView) findViewById(R.id.tv_title);
        // Caption comes from the launching intent's "title" extra; it is null when that extra is
        // absent.
        tv_title.setText(getIntent().getStringExtra("title"));

        findViewById(R.id.iv_back).setOnClickListener(this);

        rl_nothing = findViewById(R.id.rl_nothing);


        xListView.setXListViewListener(this);
        xListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));

        initData();

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PersonalListActivity.this, PersonalLiveActivity.class);
                // The click position is one higher than the list index, so position 1 opens
                // liveGetEntityList.get(0).
                intent.putExtra("entity",liveGetEntityList.get(position-1));
                startActivity(intent);
            }
        });
    }

    private void initData() {
        if (CommonUtils.hasNetWork(this)){
            // The first request passes cid 0 and tag 100, so its reply builds the list and the
            // adapter.
            new LiveGetProtocol(userid,0,LiveGetProtocol.STATE_ALL,handler,100).execute();
        }else {
            // Offline on entry: the empty view shows a network message and tv_watch becomes a
            // retry button handled in onClick.
            rl_nothing.setVisibility(View.VISIBLE);
            tv.setText("亲，请检查网络环境~");

            tv_watch.setText("重新连接");
            tv_watch.setVisibility(View.VISIBLE);
            tv_watch.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_watch:

                // Hides the empty view before retrying; if the network is still missing, initData
                // shows it again.
                rl_nothing.setVisibility(View.GONE);
                initData();
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        if (isOnRefresh){
            xListView.stopRefresh();

        }else if (!CommonUtils.hasNetWork(this)){
            xListView.stopRefresh();
            ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
        }else {
            // A refresh needs the first entry's cid as its anchor, so with no entries it ends at
            // once with a no-data toast.
            if (liveGetEntityList==null||liveGetEntityList.size()==0){
                xListView.stopRefresh();
                ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_nodata));
            }else {
                isOnRefresh = true;
                // Tag 300 routes the reply to the prepend branch of the handler.
                new LiveGetProtocol(userid,liveGetEntityList.get(0).getCid(), LiveGetProtocol.STATE_ALL, handler, 300).execute();
            }
        }

    }

    @Override
    public void onLoadMore() {
        if (! CommonUtils.hasNetWork(this)){
            xListView.stopLoadMore();
            ToastUtils.showStringToast(this,"连接云端失败，请检查您的网络。");
        }else {
            // With nothing loaded there is no last cid to page from, so the footer is removed
            // instead of sending a request.
            if (liveGetEntityList==null||liveGetEntityList.size() == 0) {
                ToastUtils.showStringToast(this, "抱歉，目前无更多数据。");
                xListView.stopLoadMore();
                xListView.removeFootView();
            }else {
                // Tag 200 with the last entry's cid; the reply is appended.
                new LiveGetProtocol(userid,getMinId(),LiveGetProtocol.STATE_ALL,handler,200).execute();
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the tag given to LiveGetProtocol; what carries the success or failure
            // result.
            switch (msg.arg1) {
                //进入时请求
                case 100:
                    if (msg.what == LiveGetProtocol.SUCCESS){
                        liveGetEntityList = (List<LiveGetEntity>)msg.obj;
                        if (liveGetEntityList!=null&&liveGetEntityList.size()>0){

                            // A new adapter is built on every first-load reply, so a retry after
                            // failure replaces any earlier one.
                            moreAdapter = new IndexMoreAdapter(PersonalListActivity.this,liveGetEntityList);
                            xListView.setAdapter(moreAdapter);
                        }else {
                            rl_nothing.setVisibility(View.VISIBLE);
                            tv.setText("暂无内容");
                        }
                    }else {
                        rl_nothing.setVisibility(View.VISIBLE);
                        tv.setText("亲，请求数据失败~");
                    }
                    break;
                case 200:
                    //上拉加载更多
                    xListView.stopLoadMore();
                    if (msg.what == LiveGetProtocol.SUCCESS) {
                        List<LiveGetEntity> addList = (List<LiveGetEntity>) msg.obj;
                        liveGetEntityList.addAll(addList);
                        moreAdapter.notifyDataSetChanged();
                        // With limit 6, a reply of 4 items is appended and then the toast says no
                        // more content is left.
                        if (addList.size() < limit) {
                            ToastUtils.showStringToast(PersonalListActivity.this, "没有更多内容了");
                        }

                    }
                    break;
                case 300:
                    //下拉刷新
                    xListView.stopRefresh();
                    if (msg.what == LiveGetProtocol.SUCCESS) {
                        List<LiveGetEntity> addList = (List<LiveGetEntity>) msg.obj;
                        if (addList.size()>0){
                            // Inserting at index 0 puts the whole reply ahead of the old entries
                            // in the order the reply gave them.
                            liveGetEntityList.addAll(0,addList);
                            moreAdapter.notifyDataSetChanged();
                            // isOnRefresh is cleared in every branch of this case, so the next
                            // pull can send a request.
                            isOnRefresh = false;
                        }else {
                            isOnRefresh = false;
                            ToastUtils.showStringToast(PersonalListActivity.this,"您已经获取了最新信息。");
                        }
                    }else {
                        isOnRefresh = false;
                    }
                    break;
            }
        }

    };

    /**
     * Returns the cid of the last entry, or 0 for an empty list; for entries with cids 30, 25, 20
     * it returns 20.
     */
    private int getMinId() {
        return liveGetEntityList.size() > 0 ?liveGetEntityList.get(liveGetEntityList.size() - 1).getCid() : 0;
    }
}
