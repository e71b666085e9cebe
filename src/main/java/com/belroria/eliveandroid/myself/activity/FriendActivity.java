/*
 * Shows another user's profile header above a pull-to-refresh list of that user's posts, and lets
 * the viewer follow or unfollow them. onCreate reads the signed-in id and the target "uid" extra,
 * builds the header, and, when online, starts two requests: the profile through UserInfoProtocol
 * and the first page of posts through DynamicProtocol. Both replies arrive on mHandler. mHandler
 * fills the header and replaces or extends the adapter's rows, and it tells INIT, LOAD and REFRESH
 * replies apart by msg.arg2. Follow taps go through AttendProtocol, and the reply is recorded in
 * FriendsDao. Paging uses the smallest cid held in dynamicEntities.
 */
package com.belroria.eliveandroid.myself.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.eliveandroid.AppManager;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.FriendsDao;
import com.belroria.eliveandroid.entity.FriendsEntity;
import com.belroria.eliveandroid.entity.UserInfoEntity;
import com.belroria.eliveandroid.myself.adapter.PublishAdapter;
import com.belroria.eliveandroid.protocol.AttendProtocol;
import com.belroria.eliveandroid.protocol.UserInfoProtocol;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.square.protocol.DynamicProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.NumberTextView;
import com.belroria.eliveandroid.view.RoundImageView;
import com.belroria.eliveandroid.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友主页，显示好友的基本信息及其发布的动态
 */
public class FriendActivity extends BaseActivityMonitorService implements XListView.IXListViewListener, View.OnClickListener {

	private static final String TAG = FriendActivity.class.getSimpleName();
	private XListView mListView;
	private View listHeaderView;
	private Context mContext;
	private ProgressDialog mProgressDialog;

	/**
	 * These three values are sent to DynamicProtocol as the request type, and the handler switches
	 * on the same values in msg.arg2 to route each reply, so they must stay distinct.
	 */
	private final int INIT = 0;
	private final int LOAD = 1;
	private final int REFRESH = 2;

	/**
	 * 请求失败
	 */
	private final static int INIT_FAIL = 501;

	/**
	 * Page size passed to both UserInfoProtocol and DynamicProtocol.
	 */
	private static final int limit = 15;

	private TextView tv_empty, tv_refresh,tv_name , tv_signature;
	private View rl_nothing;
	private List<DynamicEntity> dynamicEntities;
	private String userid;
	private PublishAdapter publishAdapter;
	private RoundImageView friends_vector;
	private NumberTextView tv_follow,tv_fans;
	private String suid;
	/**
	 * Holds only suid, added in onCreate, and is passed to DynamicProtocol with every posts
	 * request.
	 */
	private List uid = new ArrayList<String>(); 
	private ImageView iv_attention;
	/**
	 * Mirrors the local FriendsDao follow record. It is set when the profile loads and after each
	 * AttendProtocol reply, and it chooses ADD or DELETE on the next tap.
	 */
	private boolean isFocus;
	/**
	 * Null until the profile reply arrives. Both the avatar tap and the follow tap do nothing
	 * while it is null.
	 */
	private UserInfoEntity userEntity;
	private LinearLayout ll_follow , ll_fans;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_friend);
		// userid is the viewer and suid is the profile shown. Deeper.getInstance().mUser must
		// already be set, or this line throws.
		userid = Deeper.getInstance().mUser.getUserid();
		suid = getIntent().getStringExtra("uid");
		uid.add(suid);

		initView();
		initAction();
		// The progress dialog appears only when requests actually start. Offline, the empty text
		// and the retry button are shown instead.
		if (CommonUtils.hasNetWork(mContext)) {
			mProgressDialog = ProgressDialog.show(mContext, null, getResources().getString(R.string.toast_network_loading));
			initData();
		} else {
			tv_empty.setVisibility(View.VISIBLE);
			tv_refresh.setVisibility(View.VISIBLE);
		}
		// The header is added before setAdapter because ListView before API 19 rejects
		// addHeaderView once an adapter is set.
		mListView.addHeaderView(listHeaderView);
		// Starts with an empty adapter so the header shows at once. A non-empty INIT reply
		// replaces it with an adapter over the fetched rows.
		publishAdapter = new PublishAdapter(mContext, new ArrayList<DynamicEntity>());
		mListView.setAdapter(publishAdapter);
		// Load-more stays off until an INIT or REFRESH reply brings at least one post.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
	}

	private void initView(){
		mListView = (XListView) findViewById(R.id.square_lv);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		rl_nothing = findViewById(R.id.rl_nothing);
		((TextView)findViewById(R.id.tv)).setText(getResources().getString(R.string.toast_no_cont));

		listHeaderView = LayoutInflater.from(mContext).inflate(R.layout.layout_user_top, null);
		friends_vector = (RoundImageView) listHeaderView.findViewById(R.id.img_header);
		tv_fans = (NumberTextView) listHeaderView.findViewById(R.id.tv_fans);
		tv_follow = (NumberTextView) listHeaderView.findViewById(R.id.tv_follow);
		tv_name = (TextView)listHeaderView.findViewById(R.id.tv_name);
		tv_signature = (TextView)listHeaderView.findViewById(R.id.tv_signature);
		listHeaderView.findViewById(R.id.tv_edit).setVisibility(View.INVISIBLE);
		iv_attention = (ImageView)listHeaderView.findViewById(R.id.iv_attention);
		ll_follow = (LinearLayout) listHeaderView.findViewById(R.id.ll_follow);
		ll_fans = (LinearLayout) listHeaderView.findViewById(R.id.ll_fans);
		listHeaderView.findViewById(R.id.iv_message).setVisibility(View.GONE);
	}

	private void initAction(){
		friends_vector.setOnClickListener(this);
		ll_follow.setOnClickListener(this);
		ll_fans.setOnClickListener(this);
		iv_attention.setOnClickListener(this);
		tv_refresh.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	/**
	 * Checks the network again because the retry button also calls this method.
	 */
	private void initData() {
		if (CommonUtils.hasNetWork(mContext)) {
			// The profile and the first page are requested side by side. Whichever success reply
			// comes first dismisses the dialog.
			getUserData();
			getShareData(INIT);
		} else {
			tv_empty.setVisibility(View.VISIBLE);
			tv_refresh.setVisibility(View.VISIBLE);
			ToastUtils.showStringToast(mContext, R.string.toast_network_error);
		}
	}

	@Override
	public void onRefresh() {
		if (!CommonUtils.hasNetWork(mContext)) {
			mListView.stopRefresh();
			ToastUtils.showStringToast(mContext, R.string.toast_network_error);
		} else {
			// A pull refresh reloads the profile as well, so the counts and follow state stay
			// current.
			mListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
			getUserData();
			getShareData(REFRESH);
		}
	}

	@Override
	public void onLoadMore() {
		if (!CommonUtils.hasNetWork(mContext)) {
			mListView.stopLoadMore();
			ToastUtils.showStringToast(mContext, R.string.toast_network_error);
		} else {
			// Reached only once load-more is enabled, which happens after a non-empty INIT or
			// REFRESH reply, so dynamicEntities is already set.
			getShareData(LOAD);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		// The retry button shows the dialog and reruns both requests as INIT.
		case R.id.tv_refresh:
			if (!CommonUtils.hasNetWork(mContext)) {
				mListView.stopRefresh();
				ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
			} else {
				mProgressDialog = ProgressDialog.show(mContext, null, getResources().getString(R.string.toast_network_loading));
				initData();
			}
			break;
		case R.id.img_header:
			// Until the profile has come there is no one to show or follow.
			if (userEntity == null)
				break;
			Intent intent2 = new Intent(mContext , FriendInformationActivity.class);
			intent2.putExtra("entity", userEntity);
			startActivity(intent2);
			break;
		case R.id.iv_attention:
			if (userEntity == null)
				break;
			if(!isFocus){
				// Sends ADD when not followed and DELETE when followed. The result comes back to
				// mHandler as AttendProtocol.SUCCESS.
				new AttendProtocol(userid, userEntity.uid,AttendProtocol.ADD, mHandler).execute();
			}else{
				new AttendProtocol(userid, userEntity.uid, AttendProtocol.DELETE, mHandler).execute();
			}
			break;
		// AppManager is called about MyFocusActivity, then a new one opens on the fans list of
		// suid, flagged as started from this activity.
		case R.id.ll_fans:
			AppManager.getAppManager().findFinishActivity(MyFocusActivity.class);
			Intent intent = new Intent(mContext , MyFocusActivity.class);
			intent.putExtra(MyFocusActivity.FRIEND_KEY, MyFocusActivity.FANS);
			intent.putExtra(MyFocusActivity.USERID_KEY, suid);
			intent.putExtra(MyFocusActivity.IS_FTOM_ACTIVITY, true);
			startActivityForResult(intent, 200);
			break;
		// Same as the fans case, but it opens the follow list and also passes userName, which
		// stays null until the profile reply sets it.
		case R.id.ll_follow:
			AppManager.getAppManager().findFinishActivity(MyFocusActivity.class);
			Intent intent1 = new Intent(mContext , MyFocusActivity.class);
			intent1.putExtra(MyFocusActivity.FRIEND_KEY, MyFocusActivity.FOCUS);
			intent1.putExtra(MyFocusActivity.USERID_KEY,suid);
			intent1.putExtra(MyFocusActivity.USERID_NAME,userName);
			intent1.putExtra(MyFocusActivity.IS_FTOM_ACTIVITY, true);
			startActivityForResult(intent1, 200);
			break;

		}
	}

	/**
	 * 请求个人信息。
	 */
	private void getUserData() {
		// Asks for suid's profile as seen by userid. Code 200 is relabelled USER_SUCCESS and 201
		// is relabelled INIT_FAIL, and the same Message is forwarded to mHandler so msg.obj
		// carries the data through.
		UserInfoProtocol userInfoProtocol = new UserInfoProtocol(userid , suid, "0", limit ,new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				boolean returnFlag = false;
				switch (msg.what) {
				case 200: // 请求成功
					returnFlag = false;
					msg.what = USER_SUCCESS;
					mHandler.sendMessage(msg);
					break;
				case 201: // 请求失败
					msg.what = INIT_FAIL;
					mHandler.sendMessage(msg);
					returnFlag = true;
					break;
				}
				return returnFlag;
			}
		});
		userInfoProtocol.execute();
	}

	/**
	 * 请求好友发布的动态列表
	 * @param type INIT、LOAD 或 REFRESH
	 */
	private void getShareData(final int type){
		// A maxID of 0 asks for the newest page (INIT and REFRESH). LOAD passes the smallest cid
		// held, so the next page continues below what is shown.
		int maxID = 0;
		switch (type) {
			case INIT:
				maxID = 0;
				break;
			case LOAD:
				maxID = getMinId();
				break;
			case REFRESH:
				maxID = 0;
				break;
			default:
				break;
		}
		// The signed-in id is parsed to an int with 0 as the fallback given to
		// NumberUtil.parseInt. mHandler receives the reply with the type in arg2.
		DynamicProtocol dp = new DynamicProtocol(NumberUtil.parseInt(userid, 0), type, maxID, uid,limit, 2, mHandler);dp.execute();
	}

	/**
	 * 获取当前页面中最小的cid
	 * @return 当前页面中最小的cid
	 */
	private int getMinId() {
		// Assumes the list is ordered newest first, so the last entry holds the smallest cid. For
		// cids 90, 85, 70 this returns 70, and the next page is asked to start below it. An empty
		// list gives 0, the same as a fresh request. Load-more is only enabled after INIT or REFRESH
		// returns rows, so the list is set before this runs.
		return dynamicEntities.size() > 0 ? dynamicEntities.get(dynamicEntities.size()-1).getCid() : 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result from MyFocusActivity (request code 200) is not acted on; any follow change
		// made there shows up only after a refresh here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Local message codes. They share mHandler's switch with the DynamicProtocol and
	 * AttendProtocol codes, so they must stay different from them.
	 */
	private static final int USER_SUCCESS = 506;
	private static final int FINISH = 507;

	/**
	 * Created as a field during construction on the main thread, so every reply is handled on the
	 * UI thread, where the views may be touched.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case DynamicProtocol.Dynamic_SUCCESS: // 动态列表请求成功
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				// arg2 carries the request type that getShareData passed in.
				switch (msg.arg2) {
				case INIT:
					// INIT replaces both the list and the adapter. dynamicEntities is the same
					// list handed to the new adapter, so getMinId reads the rows on screen.
					dynamicEntities = (List<DynamicEntity>) msg.obj;
					if (dynamicEntities != null && dynamicEntities.size() > 0) {
						mListView.setPullLoadEnable(true);
						publishAdapter = new PublishAdapter(mContext, dynamicEntities);
						mListView.setAdapter(publishAdapter);
					} else {
						// No posts: the rl_nothing placeholder is shown and load-more stays off.
						rl_nothing.setVisibility(View.VISIBLE);
					}
					break;

				case LOAD:
					mListView.stopLoadMore();
					List<DynamicEntity> addList = (List<DynamicEntity>) msg.obj;
					if (addList != null && addList.size() > 0) {
						// The list returned by addData replaces dynamicEntities, so the next
						// getMinId reads the last row of the merged list.
						dynamicEntities = publishAdapter.addData(addList);
						publishAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_load_nodata));
					}
					break;

				case REFRESH:
					mListView.stopRefresh();
					dynamicEntities = (List<DynamicEntity>)msg.obj;
					if (dynamicEntities != null && dynamicEntities.size() > 0) {
						// A non-empty refresh hides the placeholder an empty INIT may have shown,
						// turns load-more on and reloads the adapter in place.
						rl_nothing.setVisibility(View.GONE);
						mListView.setPullLoadEnable(true);
						publishAdapter.reloadData(dynamicEntities);
						publishAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
					}
					break;

				default:
					break;
				}
				break;

			case DynamicProtocol.Dynamic_FAIL: // 动态列表请求失败
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				switch (msg.arg2) {
				case INIT:
					ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
					break;

				case LOAD:
					ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
					mListView.stopLoadMore();
					break;

				case REFRESH:
					ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
					mListView.stopRefresh();
					break;

				default:
					break;
				}
				break;

			case FINISH:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();

				}
				break;
			case USER_SUCCESS:// 获取个人信息成功


				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				// Setting userEntity here enables the avatar and follow taps.
				userEntity = (UserInfoEntity) msg.obj;
				tv_name.setText(userEntity.nick);
				tv_signature.setText(userEntity.sign);
				userName = userEntity.nick;
				// The follow state comes from the local FriendsDao record, not from the reply.
				isFocus = FriendsDao.isFocus(userEntity.uid);
				// Appending "" turns the count into text. If an int were passed directly, setText
				// would treat it as a string resource id.
				tv_fans.setText(userEntity.fans + "");
				tv_follow.setText(userEntity.attend+"");
				if(isFocus)
					iv_attention.setImageResource(R.drawable.friends_forcus);
				else
					iv_attention.setImageResource(R.drawable.friends_add);
				DisplayImageOptions options = null;
				// icon_header is shown for an empty URL or a failed load. RGB_565 uses 2 bytes per
				// pixel instead of the 4 that ARGB_8888 uses.
				options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.icon_header)
						.showImageOnFail(R.drawable.icon_header)
						.cacheInMemory(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				ImageLoader.getInstance().displayImage(userEntity.head, friends_vector, options);
				break;

			case AttendProtocol.SUCCESS: // 关注状态变更结果
				// An attend value of 1 or 3 counts as followed; any other value counts as not
				// followed.
				int attend = (Integer) msg.obj;
				if (attend == 1 || attend == 3) {
					iv_attention.setImageResource(R.drawable.friends_forcus);
					isFocus = true;
					// Records the follow locally with "0", the user's uid, nick and avatar, the
					// current time as text, and the attend value. The other branch deletes the
					// record by uid.
					FriendsEntity squareFriends = new FriendsEntity("0", userEntity.uid, userEntity.nick, userEntity.head, DateUtil.getString(System.currentTimeMillis()) , attend);
					FriendsDao.addSquareFriends(squareFriends);
				} else {
					iv_attention.setImageResource(R.drawable.friends_add);
					isFocus = false;
					FriendsDao.delete(userEntity.uid);
				}
				break;
			}
		};
	};

}
