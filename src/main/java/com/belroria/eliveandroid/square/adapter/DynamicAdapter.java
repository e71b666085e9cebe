/*
 * Binds a list of DynamicEntity posts into rows that show an avatar, thumbnail, nickname, title,
 * like count and follow icon, and handles the like, follow and open taps on each row. A like or
 * follow tap starts an InteractionProtocol or AttendProtocol request with its own Handler. When
 * the reply arrives, that Handler points the shared select* fields at its row and passes the
 * message to the adapter's main handler, which updates those views and the entity. Like state is
 * kept in SharedPreferences under userid + cid + "is_like" and follow state in FriendsDao, and
 * getView re-reads both every time it binds a row.
 */
package com.belroria.eliveandroid.square.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.dao.FriendsDao;
import com.belroria.eliveandroid.entity.FriendsEntity;
import com.belroria.eliveandroid.live.activity.PersonalLiveActivity;
import com.belroria.eliveandroid.protocol.AttendProtocol;
import com.belroria.eliveandroid.protocol.InteractionProtocol;
import com.belroria.eliveandroid.square.activity.DynamicActivity;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.ToastUtils;

import java.util.List;

public class DynamicAdapter extends BaseAdapter{
    private Context mContext;
    private List<DynamicEntity> dynamicEntities;
    /**
     * selectIv and selectTv are the like icon and count of the row whose reply the main handler is
     * applying; the per-request handler sets them just before forwarding the message.
     */
    private ImageView selectIv;
    private TextView selectTv;
    private SharedPreferences sharedPreferences;
    private String userid;
    /**
     * Operation codes passed to AttendProtocol: ADD when the author is not yet followed, DELETE
     * when already followed.
     */
    private static final int ADD = 1;
    private static final int DELETE = 2;
    /**
     * The row whose reply is handled: each request's reply sets it to the row tapped for it first.
     */
    private DynamicEntity selectEntity;
    /**
     * Follow icon of the row whose follow reply is being applied.
     */
    private ImageView selectFoucs;

    private DisplayImageOptions options;
    private DisplayImageOptions headOptions;

    /**
     * Shared reply handler that reads the select* fields, so it must only be reached through a
     * per-request handler that sets them first. The three case labels must be distinct constant
     * values for this switch to compile.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case InteractionProtocol.FAIL:
                    ToastUtils.showStringToast(mContext,mContext.getString(R.string.square_list_no_network));
                    break;
                case InteractionProtocol.SUCCESS://点赞
                    // Only a LIKE reply changes anything: the shown count is the old pn plus one
                    // (for example 12 becomes 13), and the flag is saved under userid + cid +
                    // "is_like" so later binds show the row as liked.
                    if(msg.arg1 == InteractionProtocol.LIKE){
                        selectIv.setImageResource(R.drawable.icon_like_select);
                        selectTv.setTextColor(mContext.getResources().getColor(R.color.red));
                        selectTv.setText(selectEntity.getPn() + 1 + "");
                        selectEntity.setLike(true);
                        selectEntity.setPn(selectEntity.getPn() + 1);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(userid + selectEntity.getCid() + "is_like",true);
                        // commit writes synchronously, so the flag is stored before the next bind
                        // reads it.
                        editor.commit();
                    }
                    break;
                case AttendProtocol.SUCCESS:
                    // The reply carries the resulting follow state as an Integer; 1 or 3 is
                    // treated as followed and any other value as not followed.
                    int attend = (Integer)msg.obj;
                    if(attend == 1 || attend == 3){
                        selectFoucs.setImageResource(R.drawable.icon_already_foucs);
                        selectEntity.setFoucs(true);
                        // Stores the author in the local friends store with the current time and
                        // the returned state value.
                        FriendsEntity friendsEntity = new FriendsEntity("0",selectEntity.getUid() + "",selectEntity.getNick(),selectEntity.getHead(),DateUtil.getString(System.currentTimeMillis()),attend);
                        FriendsDao.addSquareFriends(friendsEntity);
                    }else {
                        selectEntity.setFoucs(false);
                        selectFoucs.setImageResource(R.drawable.icon_foucs);
                        // Removes the author from the local friends store by uid.
                        FriendsDao.delete("" + selectEntity.getUid());
                    }
                    break;
            }
        }
    };

    public DynamicAdapter(Context mContext, List<DynamicEntity> dynamicEntities) {
        this.mContext = mContext;
        this.dynamicEntities = dynamicEntities;
        // Requires a logged-in user on the Deeper singleton; this id prefixes every like key.
        this.userid = Deeper.getInstance().mUser.getUserid();
        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = mContext.getSharedPreferences("elive",0);
        // Post thumbnails show the loading drawable while loading, for an empty URI and on
        // failure; images are cached in memory and on disk and subsampled by a power of two.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // Avatars use the same settings with the default header icon as placeholder.
        headOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_header)
                .showImageForEmptyUri(R.drawable.icon_header)
                .showImageOnFail(R.drawable.icon_header)
                .bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return dynamicEntities != null && dynamicEntities.size() > 0 ? dynamicEntities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dynamicEntities != null && dynamicEntities.size() > 0 ? dynamicEntities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps the backing list reference without notifying the view, so the list only shows the new
     * data after the adapter is notified.
     */
    public void reloadData(List<DynamicEntity> dynamicEntities){
        this.dynamicEntities = dynamicEntities;
    }

    /**
     * Appends a page of posts after first dropping from addList any post whose cid already exists
     * here. Both addList and the backing list are changed in place, and the backing list is
     * returned. A null or empty addList leaves everything as is; otherwise the backing list must
     * be non-null.
     */
    public List<DynamicEntity> addData(List<DynamicEntity> addList){
        if(addList != null && addList.size() > 0){
            for(int i = 0;i<dynamicEntities.size();i++){
                int cid = dynamicEntities.get(i).getCid();
                for(int j = 0;j<addList.size();j++){
                    if(addList.get(j).getCid() == cid){
                        addList.remove(j);
                    }
                }
            }

            dynamicEntities.addAll(addList);
        }
        return dynamicEntities;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are inflated and looked up only for new rows; recycled rows reuse the holder
        // stored in the tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic,null);
            viewHolder.iv_header = (ImageView)convertView.findViewById(R.id.iv_header);
            viewHolder.iv_thumb = (ImageView)convertView.findViewById(R.id.iv_thumb);
            viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.tv_like = (TextView)convertView.findViewById(R.id.tv_like_num);
            viewHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_cont);
            viewHolder.iv_like = (ImageView)convertView.findViewById(R.id.iv_like);
            viewHolder.rl_like = (RelativeLayout)convertView.findViewById(R.id.rl_like);
            viewHolder.iv_focus = (ImageView)convertView.findViewById(R.id.iv_focus);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DynamicEntity dynamicEntity = dynamicEntities.get(position);
        ImageLoader.getInstance().displayImage(dynamicEntity.getHead(),viewHolder.iv_header,headOptions);
        ImageLoader.getInstance().displayImage(dynamicEntity.getApic(),viewHolder.iv_thumb,options);
        viewHolder.tv_name.setText(dynamicEntity.getNick());
        viewHolder.tv_like.setText("" + dynamicEntity.getPn());
        viewHolder.tv_content.setText(dynamicEntity.getTitle());
        // Like state comes from the stored flag, not from the loaded data, and is overwritten on
        // every bind.
        dynamicEntity.setLike(sharedPreferences.getBoolean(userid + dynamicEntity.getCid() + "is_like",false));
        // The follow icon is hidden on the user's own posts, comparing the uid as a string with
        // userid.
        if(("" + dynamicEntity.getUid()).equals(userid)){
            viewHolder.iv_focus.setVisibility(View.GONE);
        }else {
            viewHolder.iv_focus.setVisibility(View.VISIBLE);
        }
        // Follow state is re-read from FriendsDao on every bind, and the icon is chosen from it.
        dynamicEntity.setFoucs(FriendsDao.isFocus("" + dynamicEntity.getUid()));
        if(dynamicEntity.isFoucs()){
            viewHolder.iv_focus.setImageResource(R.drawable.icon_already_foucs);
        }else {
            viewHolder.iv_focus.setImageResource(R.drawable.icon_foucs);
        }
        if(dynamicEntity.isLike()){
            viewHolder.iv_like.setImageResource(R.drawable.icon_like_select);
            viewHolder.tv_like.setTextColor(mContext.getResources().getColor(R.color.red));
        }else {
            viewHolder.iv_like.setImageResource(R.drawable.icon_like_nor);
            viewHolder.tv_like.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        // Final copy so the click listeners can capture this row's views.
        final ViewHolder holder = viewHolder;
        viewHolder.rl_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already-liked row only shows a toast; with no network the tap does nothing.
                if(!dynamicEntity.isLike()){
                    if (CommonUtils.hasNetWork(mContext)) {
                        // The reply goes to the main handler only after the select fields point at
                        // this row's like views and entity.
                        new InteractionProtocol(userid, dynamicEntity.getCtype(), InteractionProtocol.LIKE, dynamicEntity.getCid() + "", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                selectTv = holder.tv_like;
                                selectIv = holder.iv_like;
                                selectEntity = dynamicEntity;
                                handler.handleMessage(msg);
                            }
                        }).execute();
                    }
                }else {
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_hot_is_like));
                }
            }
        });
        viewHolder.iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without network only a toast is shown and no request is made.
                if (!CommonUtils.hasNetWork(mContext)) {
                    ToastUtils.showStringToast(mContext, mContext.getString(R.string.square_list_no_network));
                    return;
                }
                selectEntity = dynamicEntity;
                selectFoucs = holder.iv_focus;
                // Points the shared fields back at this row when the reply arrives, since a tap on
                // another row may have changed them after this request started.
                Handler rowHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        selectEntity = dynamicEntity;
                        selectFoucs = holder.iv_focus;
                        handler.handleMessage(msg);
                    }
                };
                // The current follow state picks the operation: an unfollowed author gets ADD, a
                // followed one DELETE.
                if (!selectEntity.isFoucs()) {
                    new AttendProtocol(userid + "", selectEntity.getUid() + "", ADD, rowHandler).execute();
                } else {
                    new AttendProtocol(userid + "", selectEntity.getUid() + "", DELETE, rowHandler).execute();
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 5 posts open PersonalLiveActivity with the cid and thumbnail URL. All other
                // posts open DynamicActivity with the whole entity, which putExtra accepts only as
                // a Serializable or Parcelable.
                if(dynamicEntity.getCtype() != 5){
                    Intent intent = new Intent(mContext, DynamicActivity.class);
                    intent.putExtra("data", dynamicEntity);
                    mContext.startActivity(intent);
                }else {
                    Intent intent = new Intent(mContext, PersonalLiveActivity.class);
                    intent.putExtra("cid",dynamicEntity.getCid());
                    intent.putExtra("img",dynamicEntity.getApic());
                    mContext.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches one row's views so findViewById runs once per inflated row.
     */
    class ViewHolder{
        ImageView iv_header;
        ImageView iv_thumb;
        TextView tv_name;
        TextView tv_like;
        TextView tv_content;
        ImageView iv_like;
        RelativeLayout rl_like;
        ImageView iv_focus;
    }

}
