/*
 * Shows one square post with its video, author, like, comment and share counts, and a paged list
 * of comments, and moves the video between a portrait list header and a fullscreen landscape
 * panel. Network work runs through protocol objects whose results come back as Messages on
 * mHandler; the comment-list callbacks first turn the raw 200/201 codes into this class's INIT,
 * LOAD and REFRESH codes. The video widgets are reached through a set of "current" fields that
 * point at either the portrait or the landscape controls. clearVideoView must run before those
 * fields are repointed, and initVideoView after. An OrientationEventListener requests the
 * orientation from the sensor, and onConfigurationChanged rebuilds the layout for it.
 */
package com.belroria.eliveandroid.square.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.FriendsDao;
import com.belroria.eliveandroid.entity.FriendsEntity;
import com.belroria.eliveandroid.protocol.AttendProtocol;
import com.belroria.eliveandroid.protocol.InteractionProtocol;
import com.belroria.eliveandroid.square.adapter.DyanDetailAdapter;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.square.entity.SquareChat;
import com.belroria.eliveandroid.square.protocol.ChatProtocol;
import com.belroria.eliveandroid.square.protocol.GetChatProtocol;
import com.belroria.eliveandroid.square.protocol.ReportProtocol;
import com.belroria.eliveandroid.square.view.DynamicChatDialog;
import com.belroria.eliveandroid.square.view.ReportDialog;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.RoundDisplayer;
import com.belroria.eliveandroid.view.XListView;
import com.belroria.eliveandroid.view.XListView.IXListViewListener;
import com.belroria.media.widget.VideoViewWithProgress;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener;

public class DynamicActivity extends BaseActivityMonitorService implements IXListViewListener,OnClickListener{
	private static final String TAG = DynamicActivity.class.getSimpleName();
	private XListView xListView;
	private View headView;
	private TextView tv_title;//标题
	private TextView tv_name;//用户昵称
	private TextView tv_like_num;//喜欢人数
	private TextView tv_chat_num;//评论人数
	private TextView tv_share_num;//分享人数
	private RelativeLayout rl_por_videoView;//头部竖屏视频控件
	private ImageView video_img_por;//头部竖屏封面
	private ImageView video_play_por;//头部竖屏播放按钮
	private ProgressBar pb_loading_por;//头部竖屏加载条
	private TextView tv_error_por;//头部竖屏错误提示
	private ImageView img_vector;//用户头像
	private ImageView img_forcus;//关注
	private ImageView img_like;//喜欢
	private ImageView iv_back;//返回
	private LinearLayout ll_like;
	private LinearLayout ll_chat;
	private LinearLayout ll_share;
	private ProgressBar pb_loading_land;//横屏加载条
	private TextView tv_error_land;//横屏错误提示
	private ImageView video_img_land;//横屏封面
	private ImageView video_play_land;//横屏播放按钮
	private TextView tv_report;//举报
	private RelativeLayout rl_land;//横屏播放界面
	private View line;
	private RelativeLayout rl_title;
	private RelativeLayout rl_land_videoView;//横屏视频控件
	
	/**
	 * The fields from here down to tv_error are the current video controls. They point at either
	 * the portrait header set or the landscape set, and the video listeners and clicks always act
	 * through them.
	 */
	private RelativeLayout rl_videoView;//横竖屏视频控件
	private VideoViewWithProgress mVideoView;
	private ImageView video_img;//横竖屏封面
	private ImageView video_play;//横竖屏播放按钮
	private ProgressBar pb_loading;//横竖屏加载条
	private TextView tv_error;//横竖屏错误提示
	
	private Context mContext;
	private DynamicChatDialog dynamicChatDialog;
	private DynamicEntity dynamicEntity;
	private List<SquareChat> mListChat;
	private DyanDetailAdapter dyanDetailAdapter;
	private String userid;
	private static final int limit = 20;
	/**
	 * Holds the last path given to the player, so the retry-on-touch after an error can reload the
	 * same video.
	 */
	private String url = "";
	/**
	 * Total comment count from the init or refresh result (msg.arg1), shown in tv_chat_num.
	 */
	private int chatCount;
	private ReportDialog reportDialog;
	private DisplayImageOptions headOptions;
	private DisplayImageOptions detailOptions;
	/**
	 * Local message codes that the GetChatProtocol callbacks put in place of the raw 200/201
	 * codes, so that mHandler can tell the first load, paging and refresh apart.
	 */
	private static final int INIT_SUCCESS = 500;
	private static final int INIT_FAIL = 501;
	private static final int LOAD_FAIL = 502;
	private static final int LOAD_SUCCESS = 503;
	private static final int REFRESH_SUCCESS = 504;
	private static final int REFRESH_FAIL = 505;
	/**
	 * LIKE, SCAN and SHARE go to InteractionProtocol, and ADD and DELETE go to AttendProtocol.
	 * LIKE and DELETE share the value 2 only because they go to different protocols.
	 */
	private static final int LIKE = 2;
	private static final int SCAN = 1;
	private static final int SHARE = 3;
	private static final int DELETE = 2;
	private static final int ADD = 1;
	/**
	 * Set by the player's error callback and cleared by its prepared callback. While it is true, a
	 * touch on the video restarts loading.
	 */
	private boolean isError;//视频是否加载错误
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dynamic_detail);
		mContext = this;
		// The current user's id, compared with the post's uid and used as the actor in the follow
		// and like requests.
		userid = Deeper.getInstance().mUser.getUserid();
		headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_header) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_header) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_header) // 设置图片加载/解码过程中错误时候显示的图片
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundDisplayer(0)).build();
		
		detailOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.loading) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.loading) // 设置图片加载/解码过程中错误时候显示的图片
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// The post comes in the launching Intent under "data". When it is absent, initData and the
		// first fetch are skipped, so no video view is created.
		dynamicEntity = (DynamicEntity) getIntent().getSerializableExtra("data");
		// initView must run first, since it makes rl_videoView point at the portrait container
		// before initData's initVideoView adds the player into it.
		initView();
		initAction();
		// The dialog gets mHandler so that a sent comment can report ChatProtocol.SUCCESS or FAIL
		// back here.
		dynamicChatDialog = new DynamicChatDialog(mContext,dynamicEntity,mHandler);
		dynamicChatDialog.builder();
		if (dynamicEntity != null) {
			initData();
			getHttpData();
		}
		// The adapter starts empty. INIT_SUCCESS later swaps in the fetched list through
		// reloadData.
		mListChat = new ArrayList<SquareChat>();
		dyanDetailAdapter = new DyanDetailAdapter(this, mListChat);
		xListView.setAdapter(dyanDetailAdapter);
		xListView.addHeaderView(headView);
		startListener();
		// When the activity starts in landscape, the portrait player built by initData is released
		// and rebuilt in the landscape panel.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			landscapeView();//设置成横屏
		}  
	}

	/**
	 * Looks up two sets of same-named ids: the header_dyna view gives the portrait video controls,
	 * and the activity layout gives the landscape ones.
	 */
	private void initView() {
		xListView = (XListView) findViewById(R.id.xlistview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		headView = LayoutInflater.from(mContext).inflate(R.layout.header_dyna, null);
		tv_like_num = (TextView) headView.findViewById(R.id.tv_like_num);
		tv_chat_num = (TextView) headView.findViewById(R.id.tv_chat_num);
		tv_share_num = (TextView) headView.findViewById(R.id.tv_share_num);
		rl_por_videoView = (RelativeLayout) headView.findViewById(R.id.rl_videoView);
		img_vector = (ImageView) headView.findViewById(R.id.img_vector);
		img_forcus = (ImageView) headView.findViewById(R.id.img_forcus);
		img_like = (ImageView) headView.findViewById(R.id.img_like);
		video_img_por = (ImageView) headView.findViewById(R.id.video_img);
		video_play_por = (ImageView) headView.findViewById(R.id.video_play);
		tv_name = (TextView) headView.findViewById(R.id.tv_name);
		tv_error_por = (TextView) headView.findViewById(R.id.tv_error);
		tv_title = (TextView) headView.findViewById(R.id.tv_title);
		pb_loading_por = (ProgressBar) headView.findViewById(R.id.pb_loading);
		ll_like = (LinearLayout) headView.findViewById(R.id.ll_like);
		ll_chat = (LinearLayout) headView.findViewById(R.id.ll_chat);
		ll_share = (LinearLayout) headView.findViewById(R.id.ll_share);
		tv_report = (TextView) findViewById(R.id.tv_report);
		rl_land = (RelativeLayout) findViewById(R.id.rl_land);
		line = findViewById(R.id.line);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		//横屏控件
		rl_land_videoView = (RelativeLayout) findViewById(R.id.rl_videoView);
		video_img_land = (ImageView) findViewById(R.id.video_img);
		video_play_land = (ImageView) findViewById(R.id.video_play);
		pb_loading_land = (ProgressBar) findViewById(R.id.pb_loading);
		tv_error_land = (TextView) findViewById(R.id.tv_error);
		//初始为竖屏控件
		rl_videoView = rl_por_videoView;
		video_img = video_img_por;
		video_play = video_play_por;
		pb_loading = pb_loading_por;
		tv_error = tv_error_por;
	}

	private void initData() {
		// The uid is a number and userid is a String, so it is concatenated into text before
		// comparing. The follow button is hidden on the user's own post.
		if((dynamicEntity.getUid()+"").equals(userid)){
			img_forcus.setVisibility(View.GONE);
		}
		if(dynamicEntity.isFoucs()){
			img_forcus.setImageResource(R.drawable.icon_already_foucs);
		}else{
			img_forcus.setImageResource(R.drawable.icon_foucs);
		}
		if(dynamicEntity.isLike()){
			img_like.setImageResource(R.drawable.square_like_select);
		}else{
			img_like.setImageResource(R.drawable.icon_heart);
		}
		tv_like_num.setText(dynamicEntity.getPn()+"");
		tv_name.setText(dynamicEntity.getNick());
		initVideoView();
		tv_title.setText(dynamicEntity.getTitle());
		ImageLoader.getInstance().displayImage(dynamicEntity.getHead(), img_vector, headOptions);
		ImageLoader.getInstance().displayImage(dynamicEntity.getApic(), video_img_por, detailOptions);
		ImageLoader.getInstance().displayImage(dynamicEntity.getApic(), video_img_land, detailOptions);
		// The report dialog needs the post's type and id, so it exists only when a post was
		// passed. A tap on tv_report therefore depends on initData having run.
		reportDialog = new ReportDialog(mContext, dynamicEntity.getCtype(), dynamicEntity.getCid()+"",mHandler);
	}
	
	private void initAction() {
		img_forcus.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		ll_like.setOnClickListener(this);
		ll_chat.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		img_vector.setOnClickListener(this);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setRefreshTime(DateUtil.getRefreshTime(System.currentTimeMillis()));
		// Binds whatever video_play and rl_videoView point to at this moment. The orientation
		// switches re-bind the new set themselves.
		video_play.setOnClickListener(this);
		tv_report.setOnClickListener(this);
		rl_videoView.setOnClickListener(this);
	}
	
	/**
	 * Creates a new player, adds it to the current rl_videoView, and wires its callbacks to the
	 * current overlay fields. Call it only after those fields point at the right set.
	 */
	private void initVideoView() {
		mVideoView = new VideoViewWithProgress(DynamicActivity.this);
		mVideoView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rl_videoView.addView(mVideoView);
		mVideoView.setOnPreparedListener(new OnPreparedListener() {
			
			@Override
			public void onPrepared(IMediaPlayer mp) {
				// Once playback is ready, the cover, spinner and error text are all hidden and the
				// error flag is reset.
				video_img.setVisibility(View.GONE);
				pb_loading.setVisibility(View.GONE);
				tv_error.setVisibility(View.GONE);
				isError = false;
			}
		});
		mVideoView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//视频出错时点击重新加载
				if(isError){
					pb_loading.setVisibility(View.VISIBLE);
					tv_error.setVisibility(View.GONE);
					mVideoView.setVideoPath(url);
					mVideoView.start();
				}
				// Returns false, so the touch is not consumed here and can still reach other
				// handling.
				return false;
			}
		});
		mVideoView.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				tv_error.setVisibility(View.VISIBLE);
				tv_error.setText(getResources().getString(R.string.square_video_error));
				pb_loading.setVisibility(View.GONE);
				isError = true;
				return false;
			}
		});
		mVideoView.setOnInfoListener(new OnInfoListener() {
			
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				MyLog.d(TAG, "onInfo what:"+what+",extra:"+extra);
				// Buffering start and end info events show and hide the spinner while a video is
				// already playing.
				if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START){
					pb_loading.setVisibility(View.VISIBLE);
				}
				if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_END){
					pb_loading.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}
	
	/**
	 * First fetch of up to limit comments with cursor "0". A 200 result becomes INIT_SUCCESS and a
	 * 201 becomes INIT_FAIL. Any other code is forwarded to mHandler unchanged.
	 */
	private void getHttpData() {
		if (CommonUtils.hasNetWork(this)) {
			new GetChatProtocol(dynamicEntity.getCtype(),limit, dynamicEntity.getCid()+"", "0", new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 200:
						msg.what = INIT_SUCCESS;
						break;
					case 201:
						msg.what = INIT_FAIL;
						break;
					}
					mHandler.sendMessage(msg);
					return false;
				}
			}).execute();
		} else {
			ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
		}
	}
	
	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		// Without a network, or with no comments loaded to page from, the footer's loading state
		// is stopped at once so it doesn't spin forever.
		if (!CommonUtils.hasNetWork(this)) {
			xListView.stopLoadMore();
			ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_no_network));
		} else {
			if (mListChat == null || mListChat.size() == 0) {
				ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_nodata));
				xListView.stopLoadMore();
				return;
			}
			// Pages with the id of the last loaded comment as the cursor. Case 200 sends
			// LOAD_SUCCESS and then falls into default's break. Only the 201 path returns true.
			new GetChatProtocol(dynamicEntity.getCtype(),limit, dynamicEntity.getCid()+"", getMinid(mListChat), new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					boolean flag = false;
					switch (msg.what) {
					case 200:
						msg.what = LOAD_SUCCESS;
						mHandler.sendMessage(msg);
					default:
						break;
					case 201:
						msg.what = LOAD_FAIL;
						mHandler.sendMessage(msg);
						flag = true;
						break;
					}
					return flag;
				}
			}).execute();
		}
	}
	
	/**
	 * Reloads the first page with cursor "0", the same request as the first fetch, but posts
	 * REFRESH_SUCCESS or REFRESH_FAIL so the pull-to-refresh header is stopped afterwards.
	 */
	private void refresh() {
		if (!CommonUtils.hasNetWork(this)) {
			xListView.stopRefresh();
			ToastUtils.showStringToast(this, getResources().getString(R.string.square_list_no_network));
		} else {
			new GetChatProtocol(dynamicEntity.getCtype(),limit, dynamicEntity.getCid()+"", "0", new Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					boolean flag = false;
					switch (msg.what) {
					case 200:
						msg.what = REFRESH_SUCCESS;
						mHandler.sendMessage(msg);
					default:
						break;
					case 201:
						msg.what = REFRESH_FAIL;
						mHandler.sendMessage(msg);
						flag = true;
						break;
					}
					return flag;
				}
			}).execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent shareIntent = null;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_report:
			reportDialog.show();
			break;
		//播放
		case R.id.rl_videoView:
		case R.id.video_play:
			// The play URL is taken from the post's sid, outside the ctype 5 branch.
			if (dynamicEntity.getCtype() == 5){

			}else{
				url = dynamicEntity.getSid();
				}
			// Toggles playback: a pause brings back the cover and play button, and a start sets
			// the path again, hides the button and shows the spinner until onPrepared hides it.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				video_img.setVisibility(View.VISIBLE);
				video_play.setVisibility(View.VISIBLE);
			} else {
					mVideoView.setVideoPath(url);
				mVideoView.start();
				video_play.setVisibility(View.GONE);
				pb_loading.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_share:// 分享
			shareIntent = new Intent(DynamicActivity.this,SquareShareActivity.class);
			shareIntent.putExtra("flag", "DynamicActivity");
			// The share screen receives the post id, title and cover image, with "flag" naming
			// this screen as the source.
			shareIntent.putExtra("id", dynamicEntity.getCid());
			shareIntent.putExtra("title", dynamicEntity.getTitle());
		    shareIntent.putExtra("thumb", dynamicEntity.getApic());

			startActivity(shareIntent);
			break;
			
			
			
		//关注
		case R.id.img_forcus:
			if(!CommonUtils.hasNetWork(mContext)){
				ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
				return;
			}
			// Sends ADD when the post is not yet followed and DELETE when it is. The icon and the
			// stored friend list change only when AttendProtocol.SUCCESS arrives.
			if(!dynamicEntity.isFoucs()){
				new AttendProtocol(userid+"", dynamicEntity.getUid()+"", ADD, mHandler).execute();
			}else{
				new AttendProtocol(userid+"", dynamicEntity.getUid()+"", DELETE, mHandler).execute();
			}
			break;
		//喜欢
		case R.id.ll_like:
			if(!CommonUtils.hasNetWork(mContext)){
				ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
				return;
			}
			// A like can only be added, never removed. A second tap just shows a toast, and the
			// count changes only after InteractionProtocol.SUCCESS.
			if(!dynamicEntity.isLike()){
				new InteractionProtocol(userid+"", dynamicEntity.getCtype(), LIKE, dynamicEntity.getCid()+"", mHandler).execute();
			}else{
				ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_hot_is_like));
			}
			break;
		//评论	
		case R.id.ll_chat:
			if(!dynamicChatDialog.isShowing()){
				dynamicChatDialog.show();
			}
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AttendProtocol.SUCCESS:// 关注
				// An attend value of 1 or 3 is taken as followed and stored with the new friend
				// record. Any other value is taken as unfollowed, and that friend is deleted from
				// FriendsDao.
				int attend = (Integer) msg.obj;
				if (attend == 1 || attend == 3) {
					img_forcus.setImageResource(R.drawable.icon_already_foucs);
					dynamicEntity.setFoucs(true);
					FriendsEntity friendsEntity = new FriendsEntity("0", dynamicEntity
									.getUid() + "", dynamicEntity.getNick(),
									dynamicEntity.getHead(), DateUtil
											.getString(System.currentTimeMillis()), attend);
					FriendsDao.addSquareFriends(friendsEntity);
				} else {
					dynamicEntity.setFoucs(false);
					img_forcus.setImageResource(R.drawable.icon_foucs);
					FriendsDao.delete(dynamicEntity.getUid() + "");
				}
				break;
			case ChatProtocol.SUCCESS: //刷新列表
				// After a comment is posted, the whole list is fetched again from the first page,
				// which also updates the count shown.
				refresh();
				break;
			case ChatProtocol.FAIL:
				ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_chat_fail));
				break;
			case INIT_SUCCESS:
				mListChat = (List<SquareChat>) msg.obj;
				chatCount = msg.arg1;
				tv_chat_num.setText(chatCount + "");
				if (mListChat != null && mListChat.size() > 0) {
					dyanDetailAdapter.reloadData(mListChat);
					dyanDetailAdapter.notifyDataSetChanged();
					// A page shorter than limit means there are no more pages. For example, 12
					// comments on the first fetch are fewer than 20, so the load-more footer is
					// removed.
					if(mListChat.size() < limit){
						xListView.stopLoadMore();
						xListView.removeFootView();
					}
				}else{
					xListView.stopLoadMore();
					xListView.removeFootView();
				}
				break;
			case INIT_FAIL:
				ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
				break;
			case LOAD_SUCCESS:
				List<SquareChat> addList = (List<SquareChat>) msg.obj;
				if (addList != null && addList.size() > 0) {
					// addData returns the adapter's merged list, which becomes mListChat so that
					// getMinid pages from its new last item.
					mListChat = dyanDetailAdapter.addData(addList);
					dyanDetailAdapter.notifyDataSetChanged();
					if(addList.size() < limit){
						xListView.stopLoadMore();
						xListView.removeFootView();
					}
				}else{
					xListView.removeFootView();
					ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_load_nodata));
				}
				// After paging, the count shown is the number of loaded items rather than
				// chatCount. For example, 20 loaded plus 7 more shows 27, and the footer is
				// dropped because 7 is less than 20.
				tv_chat_num.setText(mListChat.size()+"");
				xListView.stopLoadMore();
				break;
			case LOAD_FAIL:
				xListView.stopLoadMore();
				ToastUtils.showStringToast(mContext, getResources().getString(R.string.square_list_fail));
				break;
			case REFRESH_SUCCESS:
				mListChat = (List<SquareChat>) msg.obj;
				chatCount = msg.arg1;
				tv_chat_num.setText(chatCount + "");
				// Unlike the first fetch, an empty non-null refresh result still reloads the
				// adapter and clears the list. Only a null list shows the error toast.
				if (mListChat != null) {
					dyanDetailAdapter.reloadData(mListChat);
					dyanDetailAdapter.notifyDataSetChanged();
					if(mListChat.size() < limit){
						xListView.stopLoadMore();
						xListView.removeFootView();
					}
				} else {
					ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
				}
				xListView.stopRefresh();
				break;
			case REFRESH_FAIL:
				xListView.stopRefresh();
				ToastUtils.showStringToast(mContext, getResources().getString(R.string.xlistview_refresh_error));
				break;
			case InteractionProtocol.SUCCESS://点击喜欢刷新adapter
				changeLikeView();
				break;
			case ReportProtocol.SUCCESS://举报成功
				ToastUtils.showStringToast(mContext, getResources().getString(R.string.publish_report_success));
				break;
			case ReportProtocol.FAIL://举报失败
				ToastUtils.showStringToast(mContext, getResources().getString(R.string.publish_report_fail));
				break;
			case InteractionProtocol.FAIL:// 喜欢失败
				ToastUtils.showStringToast(mContext, getResources().getString(R.string.like_fail));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取最下的ID
	 */
	private String getMinid(List<SquareChat> apply) {
		if (apply == null || apply.size() <= 0) {
			return "0";
		}
		return apply.get(apply.size() - 1).id;
	}
	
	/**
	 * Updates the icon and the count from the post's own pn, so 41 becomes 42, without a new
	 * fetch. It then saves the like under the key userid + cid + "is_like", for example "u7" and
	 * 315 give "u7315is_like".
	 */
	private void changeLikeView() {
		img_like.setImageResource(R.drawable.square_like_select);
		tv_like_num.setText((dynamicEntity.getPn()+1)+"");
		dynamicEntity.setLike(true);
		dynamicEntity.setPn(dynamicEntity.getPn()+1);
		Editor editor =  getSharedPreferences("elive", MODE_PRIVATE).edit();
		editor.putBoolean(userid+dynamicEntity.getCid()+"is_like",true);
		editor.commit();
	}
	private OrientationEventListener mOrientationListener;
	private boolean mIsLand = false;
	private final void startListener() {
		mOrientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int rotation) {
				// Sensor angles within 30 degrees of 0 or 360 and from 150 to 200 count as
				// portrait, and 60–120 or 230–310 count as landscape. The gaps between these, and
				// the unknown value -1, change nothing, so the phone must pass clearly into a
				// range to switch. For example, 90 requests landscape, then 45 keeps it, and 10
				// returns to portrait.
				if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 150)
						&& (rotation <= 200) || (rotation >= 330)) {

					// mIsLand stops the same orientation from being requested again on every
					// sensor event inside a range.
					if (mIsLand) {
						// 竖屏
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						mIsLand = false;
					}
				} else if (((rotation >= 60) && (rotation <= 120))
						|| (rotation >= 230) && (rotation <= 310)) {
					if (!mIsLand) {
						// 横屏
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						mIsLand = true;
					}
				}
			}
		};
		// The listener stays enabled until onDestroy disables it.
		mOrientationListener.enable();
	}
	
	/**
	 * 设置横屏布局
	 */
	private void landscapeView() {
		// Goes fullscreen, hides the title bar, divider and comment list, and shows the landscape
		// panel.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		rl_title.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		xListView.setVisibility(View.GONE);
		rl_land.setVisibility(View.VISIBLE);
		//释放竖屏视频
		clearVideoView();
		//设置新的界面控件
		rl_videoView = rl_land_videoView;
		video_img = video_img_land;
		video_play = video_play_land;
		pb_loading = pb_loading_land;
		tv_error = tv_error_land;
		// The landscape controls never got listeners in initAction, so they are bound here before
		// the new player is created.
		video_play.setOnClickListener(this);
		rl_videoView.setOnClickListener(this);
		initVideoView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//横屏
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			landscapeView();
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			portraitView();
		}  
		super.onConfigurationChanged(newConfig);
	}
	
	private void portraitView() {
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		// Clears fullscreen by masking the flag out of the window attributes, then also clears
		// FLAG_LAYOUT_NO_LIMITS.
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attr);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		rl_title.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		xListView.setVisibility(View.VISIBLE);
		rl_land.setVisibility(View.GONE);
		//释放横屏视频
		clearVideoView();
		//设置新的界面控件
		rl_videoView = rl_por_videoView;
		video_img = video_img_por;
		video_play = video_play_por;
		pb_loading = pb_loading_por;
		tv_error = tv_error_por;
		video_play.setOnClickListener(this);
		rl_videoView.setOnClickListener(this);
		initVideoView();
	}
	
	/**
	 * Stops the player, removes it from the current container, and resets that set's overlays to
	 * cover and play button shown, spinner and error hidden. It then nulls every current field, so
	 * the caller must repoint them before calling initVideoView. When there is no player, nothing
	 * is touched.
	 */
	private void clearVideoView(){
		if(mVideoView != null){
			mVideoView.stopPlayback();
			rl_videoView.removeView(mVideoView);
			if(video_img!=null){
				video_img.setVisibility(View.VISIBLE);
			}
			if(video_play!=null){
				video_play.setVisibility(View.VISIBLE);
			}
			if(pb_loading!=null){
				pb_loading.setVisibility(View.GONE);
			}
			if(tv_error!=null){
				tv_error.setVisibility(View.GONE);
			}
			tv_error = null;
			video_img = null;
			video_play = null;
			pb_loading = null;
			mVideoView = null;
			rl_videoView = null;
		}
	}

	@Override
	public void onBackPressed() {
		// In landscape, back first returns the screen to portrait. Only in portrait does it leave
		// the screen.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			super.onBackPressed();
		}
	};
	@Override
	protected void onDestroy() {
		// The player is stopped and pending handler messages are dropped, so late protocol results
		// don't reach views after destroy.
		if(mVideoView != null){
			mVideoView.stopPlayback();
			mVideoView = null;
		}
		if(reportDialog != null){
			reportDialog.disMiss();
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mOrientationListener.disable();
		super.onDestroy();
	}
	
	/**
	 * Returns the last play path. It is "" before any play tap, and it is set only from the play
	 * clicks.
	 */
	public String getDunamicBannerUrl(){
		if( null != url)
		return url;
		else 
		return null;
	}

}
