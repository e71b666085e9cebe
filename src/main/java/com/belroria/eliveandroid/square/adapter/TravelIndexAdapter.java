/*
 * Binds a list of trip entries to rows of one shared layout. Each row shows as a date header, a
 * start point with its time and address, a trip summary of distance, hours and average speed, or a
 * content post with a video, photos or a single image. Taps on dates, addresses and images are not
 * acted on here; each is sent to the owner's Handler as a message that carries its data. A single
 * inline video is tracked in adapter fields and is stopped on every bind and before every new
 * play. Likes go through InteractionProtocol, and mHandler handles the reply by raising the post's
 * count and saving a per-user flag in the "elive" SharedPreferences.
 */
package com.belroria.eliveandroid.square.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.UserDao;
import com.belroria.eliveandroid.protocol.InteractionProtocol;
import com.belroria.eliveandroid.square.activity.SquareShareActivity;
import com.belroria.eliveandroid.square.dao.ZjyIndexDao;
import com.belroria.eliveandroid.square.entity.ImageInfoEntity;
import com.belroria.eliveandroid.square.entity.LiveContentEntity;
import com.belroria.eliveandroid.square.entity.TripEntity;
import com.belroria.eliveandroid.square.entity.ZjyIndexEntity;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DensityUtil;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.MyGridView;
import com.belroria.eliveandroid.view.RoundDisplayer;
import com.belroria.media.widget.VideoViewWithProgress;

import java.util.List;

/**
 * 行程首页adapter
 *
 */

public class TravelIndexAdapter extends BaseAdapter {
    private String TAG = "TravelIndexAdapter";


    /**
     * The owning Activity, used to inflate rows, read resources and preferences, show toasts and
     * start the share screen.
     */
    private Activity context;

    /**
     * Detail and video options are built with the same settings and the same default background;
     * the header options instead use the head placeholder and a RoundDisplayer.
     */
    private DisplayImageOptions detailOptions,// 详情图片
            videoOptions,//视频图片
            headerOptions; //头像
    /**
     * Stored as given, so getCount, getItem and getView always read the caller's current list;
     * changes show after notifyDataSetChanged.
     */
    private List<TripEntity> tripEntityList;
    private String zjyid;

    /**
     * The owner's Handler, which receives VIEWCHANGE, DATECLICK and IMAGEVIEW messages from row
     * taps.
     */
    private Handler handler;
    private String userid;
    private SharedPreferences sharedPreferences;
    /**
     * what codes for the owner's Handler: VIEWCHANGE carries the tapped address view plus "gps"
     * and "loc" in its data Bundle, DATECLICK carries the section date as obj, and IMAGEVIEW
     * carries an ImageInfoEntity.
     */
    public static final int VIEWCHANGE = 400;
    public static final int DATECLICK = 401;
    public static final int IMAGEVIEW = 402;

    /**
     * The one playing video, its container and the poster and play button it hid; all four are set
     * together in the play click and cleared together in clearVideoView.
     */
    private VideoViewWithProgress videoView;
    private ImageView selectImgVideo, selectImgPlay;//播放图片，播放按钮
    private RelativeLayout rl_video;//视频容器

    /**
     * Set by each like reply to the tapped post's like view, or to null when that view now shows
     * another row.
     */
    private TextView selectTvLike;
    /**
     * Both drawables get bounds from their minimum size because setCompoundDrawables draws a
     * drawable at its bounds, and without bounds it would not show.
     */
    private Drawable drawableRed;
    private Drawable drawableGray;

    public TravelIndexAdapter(Activity context, List<TripEntity> tripEntityList, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.tripEntityList = tripEntityList;
        // With no logged-in user the id becomes "0", so like flags saved while logged out share
        // that prefix.
        if (UserDao.getUser() != null) {
            userid = UserDao.getUser().userid + "";
        } else {
            userid = "0";
        }

        // Each placeholder is used for loading, for an empty URI and for a failed load alike.
        Drawable defBackground = context.getResources().getDrawable(R.drawable.square_travel_gallery_pic_default);
        Drawable headBg = context.getResources().getDrawable(R.drawable.square_vector);

        // The same private preferences file holds the per-user like flags read in setDataCont and
        // written in mHandler.
        sharedPreferences = context.getSharedPreferences("elive", Context.MODE_PRIVATE);

        drawableRed = context.getResources().getDrawable(R.drawable.square_like_select);
        drawableRed.setBounds(0, 0, drawableRed.getMinimumWidth(), drawableRed.getMinimumHeight());
        drawableGray = context.getResources().getDrawable(R.drawable.like_gray);
        drawableGray.setBounds(0, 0, drawableGray.getMinimumWidth(), drawableGray.getMinimumHeight());

        //详情图片
        detailOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defBackground)
                .showImageForEmptyUri(defBackground)
                .showImageOnFail(defBackground)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        //头像
        headerOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(headBg)
                .showImageForEmptyUri(headBg)
                .showImageOnFail(headBg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundDisplayer(0))
                .build();
        //视频图片
        videoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defBackground)
                .showImageForEmptyUri(defBackground)
                .showImageOnFail(defBackground)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();


    }


    @Override
    public int getCount() {
        return tripEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return tripEntityList.get(position);
    }

    /**
     * The position serves as the id, so ids move with their rows when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sent with like requests and share intents; it stays null until this is called.
     */
    public void setZjyid(String zjyid) {
        this.zjyid = zjyid;
    }


    /**
     * Holds the views looked up once per inflated row. The single layout item_travel_parent
     * contains all four sections, and each branch of getView leaves exactly one of them visible.
     */
    class ViewHolder {
        View view_group;
        View view_trip;
        View view_start;
        View view_cont;
        LinearLayout ll_body;

        TextView tv_day;

        TextView tv_t;
        TextView tv_mile;
        TextView tv_trip_time;
        TextView tv_avg;
        ImageView iv_trip_head;

        TextView tv_start_address;
        TextView tv_start_time;
        ImageView iv_start_header;

        TextView tv_type;
        TextView tv_time;
        TextView tv_address;
        ImageView roundImageView, iv_player, iv_image;
        MyGridView myGridView;
        TextView tv_cont;
        RelativeLayout rl_img;
        LinearLayout ll_cont;
        TextView tv_like, tv_share;
    }

    @Override
    public View getView(int position, View contView, ViewGroup parent) {
        final TripEntity item = tripEntityList.get(position);
        final ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is given; otherwise the holder stored
        // in the view's tag is reused.
        if (contView == null) {
            viewHolder = new ViewHolder();
            contView = LayoutInflater.from(context).inflate(R.layout.item_travel_parent, null);
            viewHolder.view_group = (View) contView.findViewById(R.id.view_group);
            viewHolder.view_trip = (View) contView.findViewById(R.id.view_trip);
            viewHolder.view_start = (View) contView.findViewById(R.id.view_start);
            viewHolder.view_cont = (View) contView.findViewById(R.id.view_cont);

            initView(viewHolder, contView);
            contView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contView.getTag();
        }

        //初始化数据
        clearVideoView();
        // A recycled row may still hold the last row's head image, picture, photo grid and like
        // icon, so these are cleared before the new data loads.
        viewHolder.roundImageView.setImageDrawable(null);
        viewHolder.iv_image.setImageDrawable(null);
        viewHolder.myGridView.setAdapter(null);
        viewHolder.tv_like.setCompoundDrawables(null, null, null, null);
        // The like view's tag names the post it shows, so a like result that arrives after the
        // view was bound to another row updates no view. The like flag is still saved.
        viewHolder.tv_like.setTag(null);

        // SECTION rows show a date header, STAR rows a start time and address, END rows the trip
        // totals, and every other type a content post.
        switch (item.type) {
            case TripEntity.SECTION: {//分组

                viewHolder.view_group.setVisibility(View.VISIBLE);
                viewHolder.view_trip.setVisibility(View.GONE);
                viewHolder.view_start.setVisibility(View.GONE);
                viewHolder.view_cont.setVisibility(View.GONE);

                // The text is the getCal result, two spaces, then the date.
                viewHolder.tv_day.setText( item.getCal(context)+"  "+item.date);

                viewHolder.view_group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the header sends the row's date to the owner as DATECLICK.
                        Message message = handler.obtainMessage();
                        message.obj = item.date;
                        message.what = DATECLICK;
                        handler.sendMessage(message);
                    }
                });
            }
            break;
            case TripEntity.STAR: {
                viewHolder.view_start.setVisibility(View.VISIBLE);
                viewHolder.view_trip.setVisibility(View.GONE);
                viewHolder.view_group.setVisibility(View.GONE);
                viewHolder.view_cont.setVisibility(View.GONE);


                //开始
                viewHolder.tv_start_time.setText(item.st);
                // Without a location the address line is hidden, and its old click listener stays
                // on the hidden view.
                if (item.hasLoc()) {
                    viewHolder.tv_start_address.setVisibility(View.VISIBLE);
                    viewHolder.tv_start_address.setText(item.sl);
                    // sg and sl are passed as the gps and loc of the address tap message.
                    addressClick(viewHolder.tv_start_address, item.sg, item.sl);
                } else {
                    viewHolder.tv_start_address.setVisibility(View.GONE);
                }

            }
            break;
            case TripEntity.END: {
                viewHolder.view_trip.setVisibility(View.VISIBLE);
                viewHolder.view_group.setVisibility(View.GONE);
                viewHolder.view_start.setVisibility(View.GONE);
                viewHolder.view_cont.setVisibility(View.GONE);


                // sm holds distance, hours and average speed separated by commas; each part is
                // parsed with 0.0 passed as the fallback and formatted with DoubleFormat before
                // its unit is added.
                String[] sm = item.sm.split(",");
                //总里程
                double mile = NumberUtil.parseDouble(sm[0], 0.0);
                viewHolder.tv_mile.setText(NumberUtil.DoubleFormat(mile) + "km");
                //行程时间
                double h = NumberUtil.parseDouble(sm[1], 0.0);
                viewHolder.tv_trip_time.setText(NumberUtil.DoubleFormat(h) + "h");
                //平均速度
                double avg = NumberUtil.parseDouble(sm[2], 0.0);
                viewHolder.tv_avg.setText(NumberUtil.DoubleFormat(avg) + "km/h");


            }
            break;

            default: {
                viewHolder.view_cont.setVisibility(View.VISIBLE);
                viewHolder.view_trip.setVisibility(View.GONE);
                viewHolder.view_group.setVisibility(View.GONE);
                viewHolder.view_start.setVisibility(View.GONE);

                setDataCont(viewHolder, item);
            }
            break;
        }

        return contView;
    }

    /**
     * Looks up every section's views once per inflated row and sizes the picture area.
     */
    void initView(ViewHolder viewHolder, View contView) {
        //时间
        viewHolder.tv_day = (TextView) contView.findViewById(R.id.tv_day);
        //里程跟时间平均速度
        viewHolder.tv_t = (TextView) contView.findViewById(R.id.tv_t);
        viewHolder.tv_mile = (TextView) contView.findViewById(R.id.tv_mile);
        viewHolder.tv_trip_time = (TextView) contView.findViewById(R.id.tv_trip_time);
        viewHolder.tv_avg = (TextView) contView.findViewById(R.id.tv_avg);
        viewHolder.iv_trip_head = (ImageView) contView.findViewById(R.id.iv_trip_head);

        //开始
        viewHolder.tv_start_address = (TextView) contView.findViewById(R.id.tv_start_address);
        viewHolder.tv_start_time = (TextView) contView.findViewById(R.id.tv_start_time);
        viewHolder.iv_start_header = (ImageView) contView.findViewById(R.id.iv_start_header);

        viewHolder.roundImageView = (ImageView) contView.findViewById(R.id.riv_type);
        viewHolder.iv_player = (ImageView) contView.findViewById(R.id.iv_player);
        viewHolder.iv_image = (ImageView) contView.findViewById(R.id.iv_image);
        viewHolder.rl_img = (RelativeLayout) contView.findViewById(R.id.rl_img);
        viewHolder.tv_type = (TextView) contView.findViewById(R.id.tv_type);
        viewHolder.tv_time = (TextView) contView.findViewById(R.id.tv_time);
        viewHolder.tv_cont = (TextView) contView.findViewById(R.id.tv_cont);
        viewHolder.tv_address = (TextView) contView.findViewById(R.id.tv_address);
        viewHolder.tv_like = (TextView) contView.findViewById(R.id.tv_like);
        viewHolder.tv_share = (TextView) contView.findViewById(R.id.tv_share);
        viewHolder.ll_cont = (LinearLayout) contView.findViewById(R.id.ll_cont);
        viewHolder.myGridView = (MyGridView) contView.findViewById(R.id.mygridview);

        // The picture area is a 16:9 box whose width is the screen width less 80dp of margin. For
        // example, with a width of 1080 px and dip2px returning 240, (1080 - 240) * 9 / 16 = 7560
        // / 16 = 472 after integer division.
        int h = (Deeper.displayMetrics.widthPixels - DensityUtil.dip2px(context, 80)) * 9 / 16;
        viewHolder.rl_img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));

        // The image gets the same height so it fills the container that the inline video is later
        // added to.
        viewHolder.iv_image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));

    }

    /**
     * Fills a content post: media by type, head image, text, like and share counts, time, address,
     * and the tap handlers that each capture this row's contentEntity.
     */
    void setDataCont(final ViewHolder viewHolder, TripEntity item) {
        final LiveContentEntity contentEntity = item.entity;

        // The title comes from the content type c.
        viewHolder.tv_type.setText(contentEntity.getContentTitle(context, contentEntity.c));
        List<LiveContentEntity.PhotoEntity> plist = contentEntity.plist;
        int type = contentEntity.c;
        switch (type) {

            // Types 1, 3 and 4 show a poster with a play button, types 2 and 5 show photos, and
            // type 6 shows one image from tu.
            case 1://视频
            case 3://街拍视频

                isVideoView(viewHolder, contentEntity);

                break;

            case 2://照片

                isImageView(viewHolder, plist);

                break;
            case 4://随手拍
                isVideoView(viewHolder, contentEntity);

                break;

            case 5://相册分享

                isImageView(viewHolder, plist);
                break;
            case 6://导航

                viewHolder.iv_player.setVisibility(View.GONE);
                viewHolder.rl_img.setVisibility(View.VISIBLE);
                viewHolder.iv_image.setVisibility(View.VISIBLE);
                // Enabled here, unlike on video posts, so a tap on the image opens the image
                // viewer through the listener set below.
                viewHolder.iv_image.setEnabled(true);
                viewHolder.myGridView.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(contentEntity.tu, viewHolder.iv_image, detailOptions);

                break;


            default:
                break;

        }

        // Like and share are shown only for types 3 and 4; for other types they are hidden.
        if (type == 3 || type == 4) {//街拍视频或者是随手拍
            viewHolder.tv_like.setVisibility(View.VISIBLE);
            viewHolder.tv_share.setVisibility(View.VISIBLE);

        } else {
            viewHolder.tv_like.setVisibility(View.GONE);
            viewHolder.tv_share.setVisibility(View.GONE);
        }

        //头像
        if (contentEntity.head != null) {
            ImageLoader.getInstance().displayImage(contentEntity.head, viewHolder.roundImageView, headerOptions);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + contentEntity.getHeaderImageResources(), viewHolder.roundImageView, headerOptions);
        }

        // A tap on the single image opens the viewer at index 0. Video posts disable iv_image, so
        // on them this listener does not fire.
        viewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageClick(contentEntity, 0);
            }
        });

        //文字描述
        if (!StringUtils.isEmpty(contentEntity.r)) {
            viewHolder.tv_cont.setVisibility(View.VISIBLE);
            viewHolder.tv_cont.setText(contentEntity.r);
        } else {
            viewHolder.tv_cont.setVisibility(View.GONE);
        }

        // The like flag is stored per user and content under userid + id + "is_like". For example,
        // user 12 and content 34 give "1234is_like". islike and like_num are shared by all rows
        // and keep the values of the last content row bound, so the click handler reads the
        // clicked post's own flag and the reply counts from the clicked post.
        islike = sharedPreferences.getBoolean(userid + contentEntity.id + "is_like", false);
        if (viewHolder.tv_like.getVisibility() == View.VISIBLE) {
            if (islike) {
                viewHolder.tv_like.setCompoundDrawables(drawableRed, null, null, null);
            } else {
                viewHolder.tv_like.setCompoundDrawables(drawableGray, null, null, null);
            }
            // The shown count is pn, which mHandler raises after a successful like, so rebinding
            // shows the new number.
            viewHolder.tv_like.setText("" + contentEntity.pn);
            like_num = contentEntity.pn;
        }
        // The share count is set even when the share view is hidden.
        viewHolder.tv_share.setText("" + contentEntity.sn);

        //时间
        viewHolder.tv_time.setText(contentEntity.t);

        //地址
        if (contentEntity.hasLoc()) {
            viewHolder.tv_address.setVisibility(View.VISIBLE);
            viewHolder.tv_address.setText(contentEntity.loc);
            addressClick(viewHolder.tv_address, contentEntity.gps, contentEntity.loc);
        } else {
            viewHolder.tv_address.setVisibility(View.GONE);
        }

        //点击每张图
        viewHolder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imageClick(contentEntity, position);
            }
        });


        // This tag is what the like reply compares against to decide whether the view still shows
        // this post.
        viewHolder.tv_like.setTag(contentEntity);
        viewHolder.tv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again at click time, so a post that was liked after this row
                // was bound sends no second request.
                if (!sharedPreferences.getBoolean(userid + contentEntity.id + "is_like", false)) {
                    if (CommonUtils.hasNetWork(context)) {
                        // The content type is sent offset by 30, the same offset the share screen
                        // receives. Action 2 is what the reply handler checks in arg1 before
                        // marking the post liked.
                        // Each reply marks the post tapped, and its view while that view still
                        // shows the post, so two likes in flight each count their own post.
                        new InteractionProtocol(userid, contentEntity.c + 30, InteractionProtocol.LIKE, contentEntity.id + "", zjyid, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                selectEntity = contentEntity;
                                selectTvLike = viewHolder.tv_like.getTag() == contentEntity ? viewHolder.tv_like : null;
                                mHandler.handleMessage(msg);
                            }
                        }).execute();
                    } else {
                        // Without a network no request is sent; only a toast is shown.
                        ToastUtils.showStringToast(context, context.getString(R.string.square_list_no_network));
                    }

                }
            }
        });


        viewHolder.tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share screen gets the post id, its text as title, zjyid, the type offset by
                // 30 and the post URL.
                Intent intent = new Intent(context, SquareShareActivity.class);
                intent.putExtra("id", contentEntity.id);
                intent.putExtra("title", contentEntity.r);
                intent.putExtra("zjyid", zjyid);
                intent.putExtra("type", contentEntity.c + 30);
                intent.putExtra("url", contentEntity.getUrl());
                context.startActivity(intent);
            }
        });


    }

    /**
     * Stops and detaches the current video and shows its poster and play button again. It runs on
     * every getView call and before each new play, so scrolling or rebinding any row ends
     * playback. With no video it does nothing.
     */
    private void clearVideoView() {
        //关掉当前播放
        if (videoView != null) {

            videoView.stopPlayback();
            rl_video.removeView(videoView);

            if (selectImgVideo != null) {
                selectImgVideo.setVisibility(View.VISIBLE);
            }
            if (selectImgPlay != null) {
                selectImgPlay.setVisibility(View.VISIBLE);
            }
            // All four fields are cleared so the next call finds no video and returns at once.
            selectImgVideo = null;
            selectImgPlay = null;
            rl_video = null;
            videoView = null;
        }
    }

    /**
     * 视频
     */
    private void isVideoView(final ViewHolder viewHolder, final LiveContentEntity contentEntity) {
        viewHolder.myGridView.setVisibility(View.GONE);
        viewHolder.iv_player.setVisibility(View.VISIBLE);
        viewHolder.rl_img.setVisibility(View.VISIBLE);
        viewHolder.iv_image.setVisibility(View.VISIBLE);
        // Disabled so a tap on the poster opens no image viewer; playback starts only from the
        // play button.
        viewHolder.iv_image.setEnabled(false);

        ImageLoader.getInstance().displayImage(contentEntity.video_img, viewHolder.iv_image, videoOptions);

        viewHolder.iv_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other video is stopped first, so at most one plays at a time.
                clearVideoView();
                //新的播放
                rl_video = viewHolder.rl_img;
                selectImgVideo = viewHolder.iv_image;
                selectImgPlay = viewHolder.iv_player;

                // A new player is built on each tap, sized to fill the picture container, and
                // started on video_url.
                videoView = new VideoViewWithProgress(context);
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                videoView.setVideoPath(contentEntity.video_url);
                videoView.start();

                // The poster is hidden and the player added to the same container; clearVideoView
                // reverses both steps.
                viewHolder.iv_image.setVisibility(View.GONE);
                viewHolder.rl_img.addView(videoView);
            }
        });

    }

    //判断有没有图片
    private void isImageView(ViewHolder viewHolder, List<LiveContentEntity.PhotoEntity> plist) {
        viewHolder.iv_player.setVisibility(View.GONE);
        if (plist != null && !(plist != null && plist.size() == 0)) {

            if (plist.size() > 1) {
                viewHolder.rl_img.setVisibility(View.GONE);
                viewHolder.myGridView.setVisibility(View.VISIBLE);
                viewHolder.myGridView.setAdapter(new TravelIndexImgAdapter(context, plist));
            } else {
                viewHolder.rl_img.setVisibility(View.VISIBLE);
                viewHolder.iv_image.setVisibility(View.VISIBLE);
                viewHolder.iv_image.setEnabled(true);
                viewHolder.myGridView.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(plist.get(0).tu, viewHolder.iv_image, detailOptions);
            }
        } else {
            viewHolder.rl_img.setVisibility(View.GONE);
            viewHolder.myGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the viewer data from the post's image lists, the starting index and its text, and
     * takes the zjyid, like count and like state from the entity held by ZjyIndexDao, not from the
     * post. It then sends IMAGEVIEW to the owner.
     */
    private void imageClick(LiveContentEntity contentEntity, int position) {


        ZjyIndexEntity zjyIndexEntity = ZjyIndexDao.getZjyIndexEntity();

        ImageInfoEntity infoEntity = new ImageInfoEntity(contentEntity.imgList, contentEntity.timgList, position,
                contentEntity.r, zjyIndexEntity.zjyid, zjyIndexEntity.pn, zjyIndexEntity.isLike(context));
        Message message = handler.obtainMessage();
        message.obj = infoEntity;
        message.what = IMAGEVIEW;
        handler.sendMessage(message);
    }

    /**
     * Replaces the tapped view's click listener with one that sends VIEWCHANGE, with the view
     * itself as obj and the gps and loc strings in a data Bundle.
     */
    private void addressClick(View clickView, final String gps, final String loc) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = handler.obtainMessage();
                message.obj = v;
                message.what = VIEWCHANGE;
                Bundle bundle = new Bundle();
                bundle.putString("gps", gps);
                bundle.putString("loc", loc);
                message.setData(bundle);
                handler.sendMessage(message);

            }
        });
    }

    /**
     * Only calls the base method, so the list refreshes as in BaseAdapter.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    //点赞
    private boolean islike = false;
    private int like_num = 0;

    /**
     * The post of the latest like reply, set by the request's own Handler just before it calls
     * mHandler.
     */
    private LiveContentEntity selectEntity;
    /**
     * Handles like replies on the main thread. It depends on selectEntity and selectTvLike being
     * set just before each call, which the per-request Handler in setDataCont does.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case InteractionProtocol.SUCCESS:

                    // 1000 with arg1 == 2 is a successful like. The clicked post's count goes up by
                    // one, and the flag is saved so later binds show the red icon. 2000 shows the
                    // no-network toast.
                    if (msg.arg1 == InteractionProtocol.LIKE) {
                        // A fresh red drawable with bounds is used for the icon instead of the
                        // shared drawableRed.
                        Drawable drawable = context.getResources().getDrawable(R.drawable.square_like_select);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                        islike = true;
                        // The count is raised on the post object itself, so later binds of that
                        // row show it without reloading.
                        like_num = selectEntity.pn + 1;
                        selectEntity.pn = like_num;
                        // The view is updated only when it still shows the liked post; otherwise
                        // only the count and flag change.
                        if (selectTvLike != null) {
                            selectTvLike.setText("" + like_num);
                            selectTvLike.setCompoundDrawables(drawable, null, null, null);
                        }
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // selectEntity is set by the reply's own request, so it refers to the
                        // post that was clicked.
                        editor.putBoolean(userid + selectEntity.id + "is_like", true);
                        // commit writes the flag at once, so a later click check or rebind sees
                        // the post as liked.
                        editor.commit();
                    }
                    break;
                // A failed request shows the same no-network toast as a click made with no
                // network.
                case InteractionProtocol.FAIL:
                    ToastUtils.showStringToast(context, context.getString(R.string.square_list_no_network));
                    break;
                default:
                    break;
            }
        }
    };

}
