/*
 * Shows one user's detail page: the avatar, name, follow and fan counts, a fixed-height list that
 * pairs seven labels with that user's values, and a follow toggle. The profile arrives as the
 * "entity" extra, which FriendActivity sends. If that extra is absent, the profile is fetched by
 * the "userid" extra through UserInfoProtocol. In both cases initDataView fills the screen. Follow
 * taps go through AttendProtocol, and the reply on handler updates the icon, isFocus and
 * FriendsDao.
 */
package com.belroria.eliveandroid.myself.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.FriendsDao;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.entity.FriendsEntity;
import com.belroria.eliveandroid.entity.UserInfoEntity;
import com.belroria.eliveandroid.myself.adapter.FriendInformationAdapter;
import com.belroria.eliveandroid.protocol.AttendProtocol;
import com.belroria.eliveandroid.protocol.UserInfoProtocol;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.FixHeightListView;
import com.belroria.eliveandroid.view.RoundImageView;

/**
 * 好友资料界面
 */
public class FriendInformationActivity extends BaseActivityMonitorService implements View.OnClickListener{
	private FixHeightListView fixListView;
	/**
	 * Labels paired by index with the cont array built in initDataView, so the order and the count
	 * of seven must match there.
	 */
	private String[] name = new String[]{"座驾信息","性别","生日","地区","QQ号","微信号","个人签名"};
	private Context mContext;
	private RoundImageView friends_vector;
	private TextView tv_follow,tv_fans,friends_name;
	private UserInfoEntity userInfoEntity;
	private ImageView iv_attention;
	private boolean isFocus;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_information);
		mContext = this;
		// The signed-in user's id as text, or "0" when UserDao has no user. It is the follower id
		// in AttendProtocol calls.
		if (UserDao.getUser()!=null) {
			userid = "" + UserDao.getUser().userid;
		}else{
			userid = "0";
		}
		fixListView = (FixHeightListView) findViewById(R.id.fixListView);
		tv_fans = (TextView)findViewById(R.id.tv_fans);
		tv_follow = (TextView)findViewById(R.id.tv_follow);
		friends_name = (TextView)findViewById(R.id.tv_name);
		friends_vector = (RoundImageView)findViewById(R.id.img_header);
		iv_attention = (ImageView) findViewById(R.id.iv_attention);
		iv_attention.setVisibility(View.VISIBLE);
		findViewById(R.id.iv_message).setVisibility(View.INVISIBLE);
		findViewById(R.id.tv_edit).setVisibility(View.INVISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
		iv_attention.setOnClickListener(this);
		userInfoEntity = (UserInfoEntity)getIntent().getSerializableExtra("entity");
		if(userInfoEntity != null){
			initDataView();
		}else{
			// This local holds the target's id from the extra and shadows the signed-in userid
			// field for the rest of this branch.
			String userid = getIntent().getStringExtra("userid");
			// The target id is sent in both id positions with a count of 1. On 200 the callback
			// stores the profile and fills the screen. On 201 the views keep their layout
			// defaults.
			UserInfoProtocol uip = new UserInfoProtocol(userid, userid, "0", 1, new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					boolean returnFlag = false;
					switch (msg.what) {
						case 200: // 请求成功
							returnFlag = false;
							userInfoEntity = (UserInfoEntity)msg.obj;
							initDataView();
							break;
						case 201: // 请求失败
							returnFlag = true;
							break;
					}
					return returnFlag;
				}
			});uip.execute();
		}
	}

	private void initDataView(){
		tv_follow.setText(userInfoEntity.attend+"");
		tv_fans.setText(userInfoEntity.fans + "");
		friends_name.setText(userInfoEntity.nick);
		// The user's own profile hides the follow icon.
		if(userInfoEntity.isMyself)
			iv_attention.setVisibility(View.GONE);
		// The follow state is read from the local FriendsDao record for this uid.
		isFocus = FriendsDao.isFocus(userInfoEntity.uid);
		if(isFocus)
			iv_attention.setImageResource(R.drawable.friends_forcus);
		else
			iv_attention.setImageResource(R.drawable.friends_add);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_header)
				.showImageOnFail(R.drawable.icon_header)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(userInfoEntity.head, friends_vector, options);
		// The stored birth value is converted to a long, then to month-day text.
		String birth = DateUtil.getMDString(DateUtil.getLong(userInfoEntity.birth));
		// The first value joins logo, brand and model with commas. Because Java string
		// concatenation is used, a null field appears as the text "null".
		String[] cont = new String[]{userInfoEntity.logo + "," + userInfoEntity.brand + "," + userInfoEntity.model,userInfoEntity.sex,birth,userInfoEntity.city,userInfoEntity.qq,userInfoEntity.wx,userInfoEntity.sign};
		fixListView.setAdapter(new FriendInformationAdapter(this, name, cont));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.iv_attention:
				// Without a network only a toast is shown and isFocus is left as it is.
				if (!CommonUtils.hasNetWork(mContext)) {
					ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
				} else {
					// isFocus, set in initDataView and by each reply, picks ADD or DELETE.
					if (!isFocus) {
						new AttendProtocol(userid, userInfoEntity.uid, AttendProtocol.ADD, handler).execute();
					} else {
						new AttendProtocol(userid, userInfoEntity.uid, AttendProtocol.DELETE, handler).execute();
					}
				}
				break;
		}
	}
	/**
	 * Uses the same rule as FriendActivity: an attend value of 1 or 3 means followed, and anything
	 * else removes the local record.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case AttendProtocol.SUCCESS: // 关注状态变更结果
					// msg.obj is unboxed from Integer to int.
					int attend = (Integer) msg.obj;
					if (attend == 1 || attend == 3) {
						isFocus = true;
						iv_attention.setImageResource(R.drawable.friends_forcus);
						FriendsEntity squareFriends = new FriendsEntity("0", userInfoEntity.uid, userInfoEntity.nick, userInfoEntity.head, DateUtil.getString(System.currentTimeMillis()) , attend);
						FriendsDao.addSquareFriends(squareFriends);
					} else {
						isFocus = false;
						iv_attention.setImageResource(R.drawable.friends_add);
						FriendsDao.delete(userInfoEntity.uid);
					}
					break;
			}
		};
	};
}
