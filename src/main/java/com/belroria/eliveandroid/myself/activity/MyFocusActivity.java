/*
 * Shows a paged list of users tied to a user, either the ones they follow (FOCUS, the default for
 * the FRIEND_KEY extra) or their fans (FANS). onCreate binds the views, then initData reads the
 * intent, sets the title and empty-state text, and sends the first FansProtocol request with
 * cursor "0". The request's callback turns protocol codes 200, 201 and 202 into this activity's
 * own message codes and forwards them to handler, which creates or extends the adapter on the
 * thread that built the activity. Load-more reuses getFansProtocol with the last loaded item's id
 * as the cursor; pull-to-refresh is switched off, so onRefresh does nothing.
 */
package com.belroria.eliveandroid.myself.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.entity.FriendsEntity;
import com.belroria.eliveandroid.myself.adapter.MyFocusAdapter;
import com.belroria.eliveandroid.protocol.FansProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.XListView;

import java.util.List;

public class MyFocusActivity extends BaseActivityMonitorService implements XListView.IXListViewListener,View.OnClickListener{
	private Context context;
	private XListView mListView;
	private MyFocusAdapter mAdapter;
	private static final String TAG=MyFocusActivity.class.getSimpleName();
	/**
	 * Values for the FRIEND_KEY extra; FOCUS applies when the extra is absent, and the same int is
	 * also passed to FansProtocol.
	 */
	public static int FOCUS=1;
	public static int FANS=2;
	public static String FRIEND_KEY="friend_KEY";
	public static String USERID_KEY="userid";
	public static String USERID_NAME="username";
	public static String IS_FTOM_ACTIVITY="is_from_activity";
	
	/**
	 * Request kinds for getFansProtocol: INIT fetches the first page from cursor "0", LOAD fetches
	 * the page after the last loaded item.
	 */
	private static final int INIT = 1;
	private static final int LOAD=2;
	
	/**
	 * Codes the FansProtocol callback rewrites its reply message to before handing it to handler.
	 */
	private static final int INIT_SUCCESS = 500;
	private static final int INIT_FAIL = 501;
	private static final int LOAD_FAIL = 502;
	private static final int LOAD_SUCCESS = 503;
	private static final int REFRESH_SUCCESS = 504;
	private static final int REFRESH_FAIL = 505;
	private static final int FINISH = 507;
	private ProgressDialog mProgressDialog;
	private List<FriendsEntity> mListFriends;
	private TextView tv_title;
	private String userid;
	private String loginUserid;
	private View rl_nothing;
	/**
	 * True for a fans list and for another user's focus list; false only when the focus list
	 * belongs to the logged-in user. It is handed to the adapter through setFans.
	 */
	private boolean isFans;
	private boolean isActivity;
	private String userName;
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	context = this;
	setContentView(R.layout.activity_focus);
	initView();
	initData();
}
private void initView() {
	tv_title=(TextView) findViewById(R.id.tv_title);
	mListView = (XListView) findViewById(R.id.focus_lv);
	rl_nothing=findViewById(R.id.rl_nothing);
	mListView.setXListViewListener(this);
	// Paging is enabled but pull-to-refresh is not, which is why onRefresh can stay empty.
	mListView.setPullLoadEnable(true);
	mListView.setPullRefreshEnable(false);
	findViewById(R.id.iv_back).setOnClickListener(this);
}
private void initData() {
	mProgressDialog = ProgressDialog.show(this,null,"正在加载...");
	userid=getIntent().getStringExtra(USERID_KEY);
	isActivity=getIntent().getBooleanExtra(IS_FTOM_ACTIVITY, false);
	userName=getIntent().getStringExtra(USERID_NAME);
	loginUserid=Deeper.getInstance().mUser.getUserid();
	
	if(FANS==getIntent().getIntExtra(FRIEND_KEY, FOCUS)){
		isFans=true;
		tv_title.setText(getResources().getString(R.string.fans));
		((TextView)findViewById(R.id.tv)).setText(getResources().getString(R.string.toast_no_fans));
	}else{
		// Comparing the viewed user with the logged-in user decides isFans for the focus list;
		// both branches show the same title.
		if(userid.equals(loginUserid)){
			isFans=false;
			tv_title.setText(getResources().getString(R.string.focus));
		}else{
			isFans=true;
			tv_title.setText(getResources().getString(R.string.focus));
		}
		((TextView)findViewById(R.id.tv)).setText(getResources().getString(R.string.toast_no_focus));
	}
	getFansProtocol(INIT);
}
Handler handler = new Handler(){
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case REFRESH_SUCCESS://刷新成功
			mListFriends=(List<FriendsEntity>) msg.obj;
			if(null!=mListFriends){
				mAdapter.reloadData(mListFriends);
				mAdapter.notifyDataSetChanged();
			}else{
				ToastUtils.showStringToast(MyFocusActivity.this, getResources().getString(R.string.xlistview_refresh_error));
			}
			mListView.stopRefresh();
			break;
		case REFRESH_FAIL:
			mListView.stopRefresh();
			ToastUtils.showStringToast(MyFocusActivity.this, getResources().getString(R.string.xlistview_refresh_error));
			break;
		// A non-null first page creates the adapter. A page under 15 entries means there is no
		// next page, so the load-more footer is removed. A null page shows the empty view instead.
		case INIT_SUCCESS://初始化成功
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			if(null!=msg.obj){
				mListFriends=(List<FriendsEntity>) msg.obj;
				mAdapter=new MyFocusAdapter(MyFocusActivity.this, mListFriends);
				mAdapter.setIsActivity(isActivity);
				mAdapter.setFans(isFans);
				mListView.setAdapter(mAdapter);
				if(mListFriends.size()<15){
					mListView.removeFootView();
				}
			}else{
				rl_nothing.setVisibility(View.VISIBLE);
				mListView.removeFootView();
			}		
			break;
		case INIT_FAIL://初始化失败
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			// With no list there is nothing to page on from.
			mListView.removeFootView();
			ToastUtils.showStringToast(MyFocusActivity.this,getResources().getString(R.string.request_fail));
			break;
		case LOAD_SUCCESS://加载更多成功
			List<FriendsEntity> addList = (List<FriendsEntity>) msg.obj;;
			// addData returns the combined list, which becomes the source of the next cursor in
			// getMinId. A page under 15 entries, or an empty one, ends paging by removing the
			// footer.
			if(null != addList && addList.size() > 0){
				mListFriends = mAdapter.addData(addList);
				mAdapter.notifyDataSetChanged();
				if(addList.size()<15){
					mListView.removeFootView();
				}
			}else{
				mListView.removeFootView();
				ToastUtils.showStringToast(MyFocusActivity.this,getResources().getString(R.string.xlistview_load_nodata));
			}
			mListView.stopLoadMore();
			break;
		case LOAD_FAIL://加载更多失败		
			mListView.stopLoadMore();
			ToastUtils.showStringToast(MyFocusActivity.this,getResources().getString(R.string.square_list_fail));
			break;
		// Only an INIT request produces FINISH; it closes the dialog if the success or failure
		// branch has not already done so.
		case FINISH:
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
};

@Override
public void onRefresh() {
	
}
@Override
public void onLoadMore() {
	// Without a network no request is sent, and the footer's loading state is stopped at once.
	if (!CommonUtils.hasNetWork(this)) {
		mListView.stopLoadMore();
		ToastUtils.showStringToast(this, "连接云端失败，请检查您的网络。");
		return;
	}
	getFansProtocol(LOAD);
}
@Override
public void onClick(View v) {
		
	switch (v.getId()) {
	
	// Result code 100 is set before finishing so the calling activity receives it.
	case R.id.iv_back:
	this.setResult(100);
		this.finish();
		break;	
	
	}
}
private void getFansProtocol(final int action) {
	String maxID;
	// The first page always starts from "0"; later pages continue from the last loaded id.
	if(action== INIT){
		maxID="0";
	} else {
		maxID=getMinId();
	}
	FansProtocol protocol=new FansProtocol(userid, maxID, getIntent().getIntExtra(FRIEND_KEY, FOCUS), new Handler.Callback() {	
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// The reply message is relabelled in place and sent on to handler, so its obj, the
			// list, travels unchanged.
			case 200: // request succeeded
				if (action == INIT) {
					msg.what = INIT_SUCCESS;
				} else {
					msg.what = LOAD_SUCCESS;
				}
				handler.sendMessage(msg);
				break;
			case 201: // request failed
				if (action == INIT) {
					msg.what = INIT_FAIL;
				} else {
					msg.what = LOAD_FAIL;
				}
				handler.sendMessage(msg);
				// Only the failure case returns true; success and finish fall through to return
				// false.
				return true;
			case 202: // request finished
				// A finish reply after a LOAD is dropped, because load-more opens no dialog.
				if (action == INIT) {
					msg.what = FINISH;
					handler.sendMessage(msg);
				}
				break;

			default:
				break;
			}
			return false;
		}
	
});
	protocol.execute();
}
/**
 * Cursor for the next page: the id of the last item in the current list, or "0" when the list is
 * empty.
 */
private String getMinId() {
	MyLog.d(TAG, "id："+mListFriends.get(mListFriends.size()-1).getId());
	return mListFriends.size()>0?mListFriends.get(mListFriends.size()-1).getId():"0";
}
}
