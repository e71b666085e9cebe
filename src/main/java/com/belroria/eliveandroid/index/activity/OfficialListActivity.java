/*
 * Shows a paged list of live programs fetched by LiveProgramProtocol, with pull-to-refresh and
 * load-more on an XListView. Each request passes a code, 100 for the first load, 200 for loading
 * more and 300 for refreshing, that comes back in msg.arg1, so one Handler decides whether to
 * build the adapter, append older items or prepend newer ones. Paging uses a program's cid as a
 * cursor: the last entry's cid for older items, the first entry's for newer ones. With no network
 * or no data, rl_nothing shows a message, and the offline case turns tv_watch into a retry button.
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
import com.belroria.eliveandroid.index.entity.LiveProgramEntity;
import com.belroria.eliveandroid.index.protocol.LiveProgramProtocol;
import com.belroria.eliveandroid.live.activity.OfficialLiveInfoActivity;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.XListView;

import java.util.List;

public class OfficialListActivity extends Activity implements View.OnClickListener ,XListView.IXListViewListener {
	
	private String TAG=OfficialListActivity.class.getSimpleName();
	private XListView xListView;
	private View rl_nothing;
	private TextView tv;
	private TextView tv_watch;
	private TextView tv_title;
	private IndexMoreAdapter moreAdapter;
	private List<LiveProgramEntity> liveProgramEntityList;
	private String userid;
	/**
	 * Page-size threshold: a load-more reply with fewer rows than this is taken as the end of the
	 * list.
	 */
	private int limit=4;
	/**
	 * Set when a refresh request is sent and cleared on every 300 reply, so a second pull while
	 * one is pending only stops the indicator.
	 */
	private boolean isOnRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_more);
		
		// Concatenating with an empty string turns whatever getUserid returns into the String the
		// protocol takes.
		userid =""+ Deeper.getInstance().mUser.getUserid();
		
		xListView=(XListView) findViewById(R.id.xListView);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		tv=(TextView) findViewById(R.id.tv);
		tv_watch=(TextView) findViewById(R.id.tv_watch);
		tv_watch.setVisibility(View.INVISIBLE);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.iv_back).setOnClickListener(this);
		rl_nothing=findViewById(R.id.rl_nothing);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
		initData();
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(OfficialListActivity.this,OfficialLiveInfoActivity.class);
				// The position is shifted down by one before indexing the list, so clicking
				// position 1 opens the first entry.
				intent.putExtra("entity", liveProgramEntityList.get(position-1));
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Requests the first page with cid 0 and code 100; without a network it shows the empty view
	 * and wires tv_watch so a tap hides it and calls this method again.
	 */
	private void initData() {
		if (CommonUtils.hasNetWork(this)) {
			new LiveProgramProtocol(userid,0,LiveProgramProtocol.STATE_ALL, handler, 100).execute();
		} else {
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
			rl_nothing.setVisibility(View.GONE);
			initData();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs the replies on the main thread and branches on msg.arg1, the code passed to each
	 * LiveProgramProtocol; msg.what says whether the request succeeded.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 100: //初次进入时刷新

				if (msg.what == LiveProgramProtocol.SUCCESS) {
					// The list and adapter are created only here; cases 200 and 300 use them
					// without null checks, which holds because onLoadMore and onRefresh send those
					// requests only when the list is non-empty.
					liveProgramEntityList = (List<LiveProgramEntity>) msg.obj;
					if (liveProgramEntityList != null&&liveProgramEntityList.size()>0) {
						moreAdapter=new IndexMoreAdapter(OfficialListActivity.this, liveProgramEntityList);
						xListView.setAdapter(moreAdapter);
					} else {
						rl_nothing.setVisibility(View.VISIBLE);
						tv.setText("暂无内容");
					}
				} else {
					rl_nothing.setVisibility(View.VISIBLE);
					tv.setText("亲，请求数据失败~");
				}
				break;
			case 200:  //加载时候
				xListView.stopLoadMore();
				if (msg.what == LiveProgramProtocol.SUCCESS) {
					List<LiveProgramEntity> entities=(List<LiveProgramEntity>) msg.obj;
					liveProgramEntityList.addAll(entities);
					moreAdapter.notifyDataSetChanged();
					// With limit 4, a reply of 3 rows still appends them and then shows the
					// end-of-list toast.
					if(entities.size()<limit){
						ToastUtils.showStringToast(OfficialListActivity.this, "没有更多内容了");
					}
				}
				break;
			case 300://刷新时
				xListView.stopRefresh();
				if (msg.what == LiveProgramProtocol.SUCCESS) {
					List<LiveProgramEntity> entities=(List<LiveProgramEntity>) msg.obj;
					if(entities.size()>0){
						// Newer items go to the front so the list stays ordered with the first
						// entry's cid as the refresh cursor.
						liveProgramEntityList.addAll(0,entities);
						moreAdapter.notifyDataSetChanged();
						isOnRefresh = false;
					}else{
						isOnRefresh = false;
						ToastUtils.showStringToast(OfficialListActivity.this, "您已经获取了最新信息。");
					}
					
				} else {
					isOnRefresh = false;
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onRefresh() {
		// A refresh is already pending, so only the pull indicator is stopped and no second
		// request is sent.
		if (isOnRefresh) {
			xListView.stopRefresh();
		
		} else {
			if (!CommonUtils.hasNetWork(this)) {// 无网络
				xListView.stopRefresh();
				ToastUtils.showStringToast(this, this.getResources().getString(R.string.square_list_no_network));
				return;
			} else {
				if (liveProgramEntityList == null || liveProgramEntityList.size() == 0){// 无数据
					xListView.stopRefresh();
					ToastUtils.showStringToast(this, this.getResources().getString(R.string.square_list_nodata));
					return;
				} else {//开始刷新
					isOnRefresh = true;
					// The first entry's cid asks for items newer than what is shown; the reply
					// comes back under code 300.
					new LiveProgramProtocol(userid,liveProgramEntityList.get(0).getCid(), LiveProgramProtocol.STATE_ALL, handler, 300).execute();
				}
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (!CommonUtils.hasNetWork(OfficialListActivity.this)) {
			xListView.stopLoadMore();
	
			ToastUtils.showStringToast(OfficialListActivity.this, "连接云端失败，请检查您的网络。");
		} else {
			if (liveProgramEntityList!= null&& liveProgramEntityList.size() > 0) {
				// getMinId supplies the last entry's cid so the reply with code 200 holds older
				// items to append.
				new LiveProgramProtocol(userid, getMinId(), LiveProgramProtocol.STATE_ALL, handler, 200).execute();
			} else {
				ToastUtils.showStringToast(OfficialListActivity.this, "抱歉，目前无更多数据。");
				xListView.stopLoadMore();
				// With nothing loaded there is no cursor to page from, so the footer is removed
				// instead of requesting more.
				xListView.removeFootView();
			
			}
		}
	}
	
	private int getMinId() {
		// Returns the cid of the last entry, or 0 for an empty list; onLoadMore calls it only when
		// the list has entries.
		return liveProgramEntityList.size()>0?liveProgramEntityList.get(liveProgramEntityList.size()-1).getCid():0;
	}

}
