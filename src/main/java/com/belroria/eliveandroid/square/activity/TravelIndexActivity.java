/*
 * Shows one trip's index page, chosen by the "zjyid" intent extra. onCreate sends three requests:
 * a scan interaction, the host list and the index data. Their replies all arrive at one Handler,
 * which fills the header, works out host rights and then adds the player and chat fragments. Those
 * two fragments share the fl_info container, and a radio group switches between them. The bottom
 * input sends either a comment through ChatProtocol or, for the author or a host on the player
 * tab, a post: it first fetches an upload URL with GetServerUrlProtocol, then runs PublishProcotol
 * with compressed copies of the images picked in AlbumActivity, which come through the static
 * CalleryAdapter.mSelectedImage list.
 */
package com.belroria.eliveandroid.square.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Constant;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.protocol.GetServerUrlProtocol;
import com.belroria.eliveandroid.protocol.InteractionProtocol;
import com.belroria.eliveandroid.square.adapter.CalleryAdapter;
import com.belroria.eliveandroid.square.adapter.PublishPhotoAdapter;
import com.belroria.eliveandroid.square.dao.EmceeDao;
import com.belroria.eliveandroid.square.dao.ZjyIndexDao;
import com.belroria.eliveandroid.square.entity.EmceeEntity;
import com.belroria.eliveandroid.square.entity.SquareChat;
import com.belroria.eliveandroid.square.entity.ZjyIndexEntity;
import com.belroria.eliveandroid.square.fragment.TripChatFragment;
import com.belroria.eliveandroid.square.fragment.TripPlayFragment;
import com.belroria.eliveandroid.square.protocol.ChatProtocol;
import com.belroria.eliveandroid.square.protocol.GetEmceeProtocol;
import com.belroria.eliveandroid.square.protocol.PublishProcotol;
import com.belroria.eliveandroid.square.protocol.ReportProtocol;
import com.belroria.eliveandroid.square.protocol.ZjyIndexProtocol;
import com.belroria.eliveandroid.square.view.ReportDialog;
import com.belroria.eliveandroid.utils.BitmapUtil;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.MyGridView;
import com.belroria.eliveandroid.view.StickyLayout;
import com.belroria.eliveandroid.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also implements StickyLayout's give-up callback, so the sticky header asks this activity,
 * through giveUpTouchEvent, whether the list is at its top before it takes a drag.
 */
public class TravelIndexActivity extends BaseActivityMonitorService implements View.OnClickListener, StickyLayout.OnGiveUpTouchEventListener {

    private Context mContext;

    private ImageView iv_top;

    private LinearLayout ll_title;

    private FragmentManager fragmentManager;
    /**
     * Tags under which initFragment adds the two fragments to fl_info.
     */
    private final String CHAT_FRAGMENT = "CHAT_FRAGMENT";
    private final String PLAY_FRAGMENT = "PLAY_FRAGMENT";

    private TripChatFragment tripChatFragment;
    private TripPlayFragment playerFragment;

    private StickyLayout stickyLayout;


    public LinearLayout ll_day;

    private EditText et_content;
    private TextView tv_send;

    /**
     * Passed as the type argument of PublishProcotol when a post with images is sent.
     */
    private final int PICTURE = 32;

    /**
     * LIVE and CHAT are the result codes of checkData; 0 means there is nothing to send.
     */
    private final int LIVE = 1;

    private RadioButton center_RbPlayer, center_RbChat;
    private LinearLayout view_floating;//悬浮视图
    private LinearLayout layout_comment;
    private LinearLayout layout_action;//活动
    private LinearLayout layout_add;
    private TextView tv_title, tv_status, tv_watch, tv_like, tv_share, tv_mile, tv_time, tv_day;
    public TextView tv_item_day;
    private ImageView iv_add;
    private String userid;
    private View addImageView;
    /**
     * Screen size is read in onCreate, and comment_height is measured in initView; together with
     * floatingHeight they size the fragment container.
     */
    public int screenWidth, screenHeight, comment_height;

    private DisplayImageOptions detailOptions;
    public int floatingHeight;
    /**
     * Only read here, always behind null checks, and set to null in onDestroy; this class itself
     * never gives it a list, so the double tap on the title and giveUpTouchEvent do nothing while
     * it stays null.
     */
    public XListView xListView;

    private String zjyid;
    private String authorId;

    private ZjyIndexEntity zjyIndexEntity;

    private List<EmceeEntity> emceeEntities;
    /**
     * Built by checkData, one compressed file per picked path, handed to PublishProcotol, and set
     * back to null after a successful post.
     */
    File files[];
    /**
     * Paths copied from CalleryAdapter.mSelectedImage when AlbumActivity returns; it feeds the
     * preview grid and checkData.
     */
    List<String> imageList;

    /**
     * Input text captured by checkData; it is reused when the request is sent and when the sent
     * comment is appended to the chat fragment.
     */
    private String chat;

    private final int CHAT = 2;

    /**
     * Goes from false to true only; changeLikeView never sets it back, so a like cannot be undone
     * from this page.
     */
    private boolean islike = false;

    private long lastTitleTouchTime;

    /**
     * Local like count, seeded from entity.pn in setDataView and raised by one in changeLikeView.
     */
    private int like_num;

    private ReportDialog reportDialog;

    private TextView tv_report;

    private String TAG = "TravelIndexActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);
        // The picked-image list is static, so it is cleared here to stop a selection made for
        // another page from showing up in this one.
        CalleryAdapter.mSelectedImage.clear();
        mContext = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves memory for
        // the header picture; memory and disk caching avoid reloading it.
        detailOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.square_travel_gallery_pic_default) // 设置图片Uri为空的时候显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // zjyid selects the trip for every request; authorId is later compared with userid to
        // grant posting rights.
        zjyid = getIntent().getStringExtra("zjyid");
        MyLog.d(TAG, "zjyid: " + zjyid);
        authorId= getIntent().getStringExtra("authorId");
        // Concatenating with "" turns the numeric id into a String, so it can be compared with
        // authorId and with each emcee's eid.
        userid = Deeper.getInstance().mUser.getUserid() + "";
        // The views must exist before any request starts, because the handler writes into them
        // when replies arrive.
        initView();

        fragmentManager = getSupportFragmentManager();

        // The three replies can arrive in any order, so is_host may be set before or after the
        // fragments are added.
        if (CommonUtils.hasNetWork(this)) {
            new InteractionProtocol(userid, TYPE_ZJY, InteractionProtocol.SCAN, zjyid, handler).execute();
            new GetEmceeProtocol(zjyid, userid, 1, handler).execute();
            new ZjyIndexProtocol(zjyid, userid, handler).execute();
        } else {
            ToastUtils.showStringToast(this, getResources().getString(R.string.flow_package_toast));
        }
        // The dialog gets the same handler, so ReportProtocol results arrive in handleMessage
        // below.
        reportDialog = new ReportDialog(mContext, TYPE_ZJY, zjyid, handler);

    }

    /**
     * Type code for this kind of content, passed to InteractionProtocol, ChatProtocol and
     * ReportDialog.
     */
    public static final int TYPE_ZJY = 3;

    /**
     * 初始化视图
     */
    void initView() {
        // The dialog stays up until a ZjyIndexProtocol reply hides it.
        progressDialog.show();
        stickyLayout = (StickyLayout) findViewById(R.id.sticky_layout);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_watch = (TextView) findViewById(R.id.tv_watch);
        tv_like = (TextView) findViewById(R.id.tv_like);
        tv_share = (TextView) findViewById(R.id.tv_share);
        iv_top = (ImageView) findViewById(R.id.iv_top);

        tv_mile = (TextView) findViewById(R.id.tv_mile);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_day = (TextView) findViewById(R.id.tv_day);

        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_item_day = (TextView) findViewById(R.id.tv_item_day);

        et_content = (EditText) findViewById(R.id.et_content);
        layout_action = (LinearLayout) findViewById(R.id.layout_action);
        view_floating = (LinearLayout) findViewById(R.id.view_floating);
        layout_comment = (LinearLayout) findViewById(R.id.layout_comment);
        layout_add = (LinearLayout) findViewById(R.id.layout_add);
        iv_add = (ImageView) findViewById(R.id.iv_add);

        ll_day = (LinearLayout) findViewById(R.id.ll_day);

        tv_report = (TextView) findViewById(R.id.tv_report);

        findViewById(R.id.iv_back).setOnClickListener(this);


        FrameLayout fragment = (FrameLayout) findViewById(R.id.fl_info);

        tv_share.setOnClickListener(this);


        // measure(0, 0) measures with UNSPECIFIED specs, which gives each bar its natural height
        // before layout. For example, with screenHeight 1920, comment_height 150 and
        // floatingHeight 120, the fragment container gets 1920 - 150 - 120 = 1650 px.
        layout_comment.measure(0, 0);
        view_floating.measure(0, 0);
        comment_height = layout_comment.getMeasuredHeight();
        floatingHeight = view_floating.getMeasuredHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.getLayoutParams();
        params.height = screenHeight - comment_height - floatingHeight;
        fragment.setLayoutParams(params);


        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        center_RbPlayer = (RadioButton) findViewById(R.id.rb_player);
        center_RbChat = (RadioButton) findViewById(R.id.rb_chat);
        // Checked before the listener is set, so this default selection fires no callback.
        center_RbPlayer.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The fragments are added by initFragment once the index data has loaded; before
                // that, or after a failed load, the tabs have nothing to switch.
                if (playerFragment == null) {
                    return;
                }
                switch (checkedId) {
                    case R.id.rb_player:
                        // Only the author or a host gets the add-picture button, and only on the
                        // player tab.
                        if (userid.equals(authorId) || is_host) {
                            iv_add.setVisibility(View.VISIBLE);
                        } else {
                            iv_add.setVisibility(View.GONE);
                        }
                        ll_day.setVisibility(View.VISIBLE);
                        // Hiding and showing, instead of replacing, keeps both fragments and their
                        // loaded lists alive across tab switches.
                        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();

                        mFragmentTransaction.hide(tripChatFragment);
                        mFragmentTransaction.show(playerFragment);
                        mFragmentTransaction.commit();
                        break;
                    case R.id.rb_chat:
                        // The image preview belongs to the player tab, so switching to chat clears
                        // it; imageList itself is kept.
                        hideImageView();
                        iv_add.setVisibility(View.GONE);
                        ll_day.setVisibility(View.GONE);

                        mFragmentTransaction = fragmentManager.beginTransaction();
                        mFragmentTransaction.hide(playerFragment);
                        mFragmentTransaction.show(tripChatFragment);
                        mFragmentTransaction.commit();
                        break;
                }
            }
        });

        stickyLayout.setOnGiveUpTouchEventListener(this);
        iv_top.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        layout_action.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        tv_like.setOnClickListener(this);

        tv_report.setOnClickListener(this);


        // 双击标题栏时列表回到顶部
        ll_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any two touch events on the bar within 300 ms, of any action type, scroll the
                // list to its first row. Returning false lets each event go on to the bar's normal
                // handling.
                if (System.currentTimeMillis() - lastTitleTouchTime > 300) {
                    lastTitleTouchTime = System.currentTimeMillis();
                } else {
                    if (xListView != null) {
                        xListView.setSelection(0);
                    }

                }

                return false;
            }
        });

    }


    /**
     * Needs zjyIndexEntity to be set, because it reads s_time from it. Each fragment is created
     * only once. Both are added with the player shown, which matches the tab that is checked by
     * default.
     */
    private void initFragment() {
        if (playerFragment == null) {
            playerFragment = new TripPlayFragment();
            playerFragment.setZjyid(zjyid, userid);
            Bundle args = new Bundle();
            args.putString("s_time", zjyIndexEntity.s_time);
            playerFragment.setArguments(args);

        }

        if (tripChatFragment == null) {
            tripChatFragment = new TripChatFragment();
            tripChatFragment.setZjyid(zjyid);
        }

        FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();

        mFragmentTransaction.add(R.id.fl_info, playerFragment, PLAY_FRAGMENT);
        mFragmentTransaction.add(R.id.fl_info, tripChatFragment, CHAT_FRAGMENT);
        mFragmentTransaction.hide(tripChatFragment);
        mFragmentTransaction.show(playerFragment);
        // Allows state loss because this runs from an asynchronous reply, which can come after the
        // activity has saved its state.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    private void hideImageView() {
        // Removes the preview grid that setImageView added.
        layout_add.removeAllViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_report:
                reportDialog.show();
                break;
            case R.id.tv_send:
                if (CommonUtils.hasNetWork(this)) {
                    // checkData compresses any picked images and picks the route. LIVE first asks
                    // for an upload URL and publishes when the handler receives it; CHAT sends the
                    // comment at once.
                    if (checkData() == LIVE) {
                        new GetServerUrlProtocol(16, handler).execute();
                        progressDialog.setMessage(getString(R.string.square_diglog_text));
                        progressDialog.show();
                    } else if (checkData() == CHAT) {
                        // Text made only of spaces counts as empty here, so it is not sent and,
                        // because of the break, the input keeps it.
                        if (StringUtils.isEmpty(chat.trim())) {
                            ToastUtils.showStringToast(this, getString(R.string.square_chat_text));
                            break;
                        }
                        //发评论
                        new ChatProtocol(userid, "0", TYPE_ZJY, zjyid, chat, handler).execute();
                    }
                    // Reached for LIVE, CHAT and 0 results alike, so the input is cleared even
                    // when checkData found nothing to send.
                    et_content.setText("");
                } else {
                    ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
                }
                break;
            case R.id.tv_like:
                // Once liked, taps do nothing; the request's success reply is what updates the
                // view.
                if (!islike) {
                    if (CommonUtils.hasNetWork(this)) {
                        new InteractionProtocol(userid, TYPE_ZJY, InteractionProtocol.LIKE, zjyid, handler).execute();
                    } else {
                        ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
                    }
                }
                break;
            case R.id.iv_top:
                MobclickAgent.onEvent(Deeper.context, "GC_YOUJI_MAP");
                // The gallery is given the trip's id, name, thumbnail, duration and its day list
                // in ascending order.
                if (ZjyIndexDao.getDayList() == null) {
                    ToastUtils.showLongToast(mContext, "暂无数据");
                    return;
                }
                Intent intentTravelGallery = new Intent(this, TravelGalleryActivity.class);
                intentTravelGallery.putExtra("userid", userid);
                intentTravelGallery.putExtra("zjyid", zjyid);
                intentTravelGallery.putExtra("authorId", authorId);
                intentTravelGallery.putExtra("thumb", zjyIndexEntity.pic);
                intentTravelGallery.putExtra("name", zjyIndexEntity.name);
                intentTravelGallery.putExtra("duration", zjyIndexEntity.getDurationStr());
                intentTravelGallery.putStringArrayListExtra("dayList", (ArrayList<String>) zjyIndexEntity.getDayListByAsc());
                startActivity(intentTravelGallery);
                break;
            case R.id.tv_share:
                // Like the map gallery, the share and the trip details wait for the index data.
                if (zjyIndexEntity == null) {
                    ToastUtils.showLongToast(mContext, "暂无数据");
                    return;
                }
                Intent intentSharePic = new Intent(this, DriveTravelShareActivity.class);
                intentSharePic.putExtra("zjyid", zjyid);
                intentSharePic.putExtra("name", zjyIndexEntity.name);
                intentSharePic.putExtra("thumb", zjyIndexEntity.thumb);
                intentSharePic.putExtra("content", zjyIndexEntity.intro);

                startActivity(intentSharePic);
                break;
            case R.id.layout_action:
                if (zjyIndexEntity == null) {
                    ToastUtils.showLongToast(mContext, "暂无数据");
                    return;
                }
                Intent intent = new Intent(this, TripActionInfoActivity.class);
                intent.putExtra("id", zjyid);
                startActivity(intent);
                break;
            case R.id.iv_add:
                // Request code 101 is the one onActivityResult checks to load the picked images.
                startActivityForResult(new Intent(this, AlbumActivity.class), 101);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden if the focused view is an EditText and the press
        // lands outside it. The press is still dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Events other than a press go to the window first and fall back to onTouchEvent, the same
        // steps Activity.dispatchTouchEvent takes for them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * The comparisons are strict, so a touch exactly on an edge counts as outside. Example: an
     * EditText at left 20, top 1700, 800 wide and 100 high. A touch at (400, 1750) is inside and
     * returns false; a touch at (400, 1600) is outside and returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch tests the result code rather than the request code, and it expects data to
        // carry a "data" bundle. A changed like state goes through changeLikeView, which can only
        // turn the like on.
        if (resultCode == ImageInfoActivity.REQUEST) {//点赞
            Bundle bundle = data.getBundleExtra("data");
            boolean like = bundle.getBoolean("like");

            if (like != islike) {//点赞状态是否变化
                changeLikeView();
            }

        } else if (requestCode == 101) {//从相册页面返回
            if (CalleryAdapter.mSelectedImage != null) {
                if (imageList == null) {
                    imageList = new ArrayList<>();
                }
                imageList.clear();
                imageList.addAll(CalleryAdapter.mSelectedImage);
                setImageView();
            } else {
                MyLog.d(TAG, "null");
            }
        }
    }

    /**
     * Rebuilds the preview grid from imageList each time it is called. A click on the position
     * just past the last picked path opens the album again with the same request code.
     */
    void setImageView() {
        layout_add.removeAllViews();
        addImageView = LayoutInflater.from(this).inflate(R.layout.view_grid, null);
        MyGridView myGridView = (MyGridView) addImageView.findViewById(R.id.grid_view);
        PublishPhotoAdapter adapter = new PublishPhotoAdapter(imageList, mContext);
        myGridView.setAdapter(adapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == getDataSize()) {
                    startActivityForResult(new Intent(TravelIndexActivity.this, AlbumActivity.class), 101);
                }
            }
        });
        layout_add.addView(addImageView);
    }

    private int getDataSize() {
        return imageList == null ? 0 : imageList.size();
    }


    private void setDataView(ZjyIndexEntity entity) {
        if (entity != null) {
            // Flag 3 gets one pair of tab labels; every other flag value gets the other pair.
            if (entity.flag == 3) {//自驾游
                center_RbPlayer.setText(getString(R.string.square_tour_title));
                center_RbChat.setText(getString(R.string.zjy_comment_title));
            } else {//新鲜事
                center_RbPlayer.setText(getString(R.string.square_live_title));
                center_RbChat.setText(getString(R.string.zjy_chat_title));
            }

        }


        // Stores the same entity object the handler just assigned, so ZjyIndexDao and this
        // activity share it.
        ZjyIndexDao.setIndexData(zjyIndexEntity);
        tv_title.setText(entity.name);
        tv_status.setText(entity.getLiveStatus(this));
        tv_watch.setText(entity.vn + getResources().getString(R.string.zjy_index_look));
        tv_share.setText("" + entity.sn);
        tv_like.setText("" + entity.pn);
        like_num = entity.pn;
        islike = entity.isLike(this);
        // setCompoundDrawables draws only within the bounds set on the drawable, so each icon is
        // first given its minimum size.
        if (islike) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.square_like_select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_like.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.trip_like);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_like.setCompoundDrawables(drawable, null, null, null);
        }


        ImageViewAware imageViewAware = new ImageViewAware(iv_top);

        // ImageViewAware wraps iv_top so that the loader applies the shared options, including the
        // default picture when pic is empty.
        ImageLoader.getInstance().displayImage(entity.pic, imageViewAware, detailOptions);


        // Distance is shown in km, driving time in hours, and the day count is followed by a
        // localized suffix.
        tv_mile.setText(entity.mile + "km");
        tv_time.setText(entity.drive_time + "h");
        tv_day.setText(entity.day + getResources().getString(R.string.zjy_daytravel_day));

    }


    /**
     * 更改点赞状态
     */
    private void changeLikeView() {
        // Always moves to the liked state and adds one to the count. For example, with pn 12 the
        // label becomes 13, and the entity and ZjyIndexDao store 13 and liked.
        Drawable drawable = getResources().getDrawable(
                R.drawable.square_like_select);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_like.setCompoundDrawables(drawable, null, null, null);
        islike = true;
        like_num = like_num + 1;
        tv_like.setText("" + like_num);
        zjyIndexEntity.setLike(true);
        zjyIndexEntity.pn = like_num;
        ZjyIndexDao.setIndexData(zjyIndexEntity);
    }


    @Override
    protected void onDestroy() {
        // Clears the data this page put in EmceeDao and ZjyIndexDao and drops references to views,
        // fragments and data. The report dialog is dismissed if one was created.
        super.onDestroy();
        EmceeDao.deleteEmcees();
        ZjyIndexDao.clearData();
        handler = null;
        playerFragment = null;
        tripChatFragment = null;
        xListView = null;
        addImageView = null;
        layout_comment = null;
        zjyIndexEntity = null;
        emceeEntities = null;
        files = null;
        if (reportDialog != null) {
            reportDialog.disMiss();
        }
    }

    /*
      发表
     */
    private int checkData() {
        // Compresses every picked path into a file under Constant.TEMFFILE, named after the part
        // between the last '/' and the last '.'; for example "/sdcard/DCIM/a.jpg" is saved as "a".
        // When saving returns null, a toast names the file and the original path is used instead.
        // When imageList is empty, files is left as it was.
        int result = 0;
        chat = et_content.getText().toString();
        //图片
        if (imageList != null && imageList.size() > 0) {
            int size = imageList.size();
            files = new File[size];
            for (int i = 0; i < size; i++) {
                String filePath = imageList.get(i);
                Bitmap bitmap = BitmapUtil.getSmallBitmap(filePath);
                File file = null;// 压缩后文件
                String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));
                String newFilepath = BitmapUtil.savePhotoToSDCard(bitmap, Constant.TEMFFILE, fileName);
                if (newFilepath == null) {
                    ToastUtils.showStringToast(this, fileName + getString(R.string.square_picture_fail));
                    file = new File(filePath);
                } else {
                    file = new File(newFilepath);
                }
                files[i] = file;
            }
        }

        // 检查
        if (!StringUtils.isValid(chat) && (files == null || files.length == 0)) {//两个都为空
            ToastUtils.showStringToast(this, getString(R.string.square_chat_text));
        } else {
            // The author or a host posts to whichever tab is checked.
            if (userid.equals(authorId) || is_host) {//管理员自己
                if (center_RbChat.isChecked()) {
                    result = CHAT;
                } else if (center_RbPlayer.isChecked()) {
                    result = LIVE;
                }
            } else {
                //只能发消息
                if (StringUtils.isValid(chat) && (files == null || files.length == 0)) {//只有chat
                    result = CHAT;
                }
            }
        }

        return result;
    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        boolean result = false;
        if (xListView != null && xListView.getFirstVisiblePosition() == 0) {
            View view = xListView.getChildAt(0);
            if (view != null && view.getTop() >= 0) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Set when the host list arrives; along with authorId, it decides who sees the add button and
     * who may post pictures.
     */
    private boolean is_host = false;//是否是主播


    /**
     * Created on the main thread during construction, so every protocol reply runs on the UI
     * thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case ZjyIndexProtocol.ZjyIndex_SUCCESS://获取游记首页数据成功
                    progressDialog.hide();
                    if (msg.obj != null) {
                        zjyIndexEntity = (ZjyIndexEntity) msg.obj;
                        setDataView(zjyIndexEntity);
                    }
                    // Skipped when the activity is closing, so fragments are not added to a screen
                    // that is going away.
                    if (!isFinishing()) {
                        initFragment();
                    }
                    break;
                //点赞、关注、收藏
                case InteractionProtocol.SUCCESS:
                    //点赞回调
                    if (msg.arg1 == InteractionProtocol.LIKE) {
                        changeLikeView();
                    }
                    break;
                //获取发布图片和评论地址
                case GetServerUrlProtocol.MSG_REQUEST_SUCCESS: {
                    // The reply carries the upload URL. The post sends the text and the files that
                    // checkData built for this send.
                    String url = (String) msg.obj;
                    MyLog.d(TAG, "url: " + url);
                    // This local userid, read from UserDao, hides the field of the same name for
                    // the publish request.
                    String userid = "" + UserDao.getUser().userid;
                    new PublishProcotol(userid, "", PICTURE, url, chat, zjyid, files, handler).execute();
                    break;
                }
                case GetServerUrlProtocol.MSG_REQUEST_FAIL://获取发布地址失败
                    ToastUtils.showStringToast(TravelIndexActivity.this, getString(R.string.square_get_url_fail));
                    progressDialog.dismiss();
                    break;
                case PublishProcotol.SUCCESS://发布图片成功
                    // After a successful post the player list reloads, and the input and picked
                    // images are reset. A null imageList and files mean no images on the next send.
                    playerFragment.initData();//更新内容
                    ToastUtils.showStringToast(TravelIndexActivity.this, getString(R.string.square_upload_success));
                    progressDialog.dismiss();
                    et_content.setText("");
                    layout_add.removeAllViews();
                    imageList = null;
                    files = null;
                    break;
                case ChatProtocol.SUCCESS://发评论成功
                    // Switching to the chat tab makes the new comment visible. It is appended
                    // locally without a reload, once the index data has brought the chat tab.
                    if (center_RbPlayer.isChecked()) {
                        center_RbChat.setChecked(true);
                    }
                    if (tripChatFragment != null) {
                        tripChatFragment.addData(new SquareChat(chat));
                    }
                    break;
                case PublishProcotol.FAIL://发布图片失败
                    ToastUtils.showStringToast(TravelIndexActivity.this, getString(R.string.square_upload_fail));
                    progressDialog.dismiss();
                    break;
                case GetEmceeProtocol.GETEMCEE_SUCCESS://获取主播列表成功
                    // The list is saved in EmceeDao. If any eid equals userid, the add button is
                    // shown and is_host is set. The return then leaves handleMessage directly;
                    // otherwise both are turned off.
                    if (msg.obj != null) {
                        emceeEntities = (List<EmceeEntity>) msg.obj;
                        EmceeDao.setEmcees(emceeEntities);
                        if (emceeEntities == null || emceeEntities.size() <= 0) {
                            iv_add.setVisibility(View.GONE);
                            is_host = false;
                        } else {
                            for (int i = 0; i < emceeEntities.size(); i++) {
                                if (userid.equals(emceeEntities.get(i).eid)) {//主播自己观看
                                    iv_add.setVisibility(View.VISIBLE);
                                    is_host = true;
                                    return;
                                }
                            }
                            iv_add.setVisibility(View.GONE);
                            is_host = false;
                        }

                    }
                    break;

                // Failed comments and failed interactions, including likes, both show the
                // no-network toast.
                case ChatProtocol.FAIL:
                case InteractionProtocol.FAIL:
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
                    break;
                // Without index data the map gallery and trip details stay disabled and no
                // fragments are added, so the tabs switch nothing.
                case ZjyIndexProtocol.ZjyIndex_FAIL:
                    progressDialog.hide();
                    iv_top.setEnabled(false);
                    layout_action.setEnabled(false);
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
                    break;
                case ZjyIndexProtocol.ZjyIndex_ERROR:
                    progressDialog.hide();
                    iv_top.setEnabled(false);
                    layout_action.setEnabled(false);
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));


                    break;


                // Both report replies come from the ReportDialog built in onCreate with this
                // handler.
                case ReportProtocol.SUCCESS://举报成功
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.publish_report_success));
                    break;

                case ReportProtocol.FAIL://举报失败
                    ToastUtils.showStringToast(mContext, getResources().getString(R.string.publish_report_fail));
                    break;

            }
        }
    };

}
