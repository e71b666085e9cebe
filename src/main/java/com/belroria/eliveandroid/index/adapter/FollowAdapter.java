/*
 * Binds DynamicEntity items to item_follow rows, loading the picture and avatar through the image
 * loader and showing a like icon and count. The liked state is kept in the "elive"
 * SharedPreferences under a key joined from the user id, the entity's cid and "is_like". Each bind
 * reads that key again. Tapping the like area of an item not yet liked, while online, sends an
 * InteractionProtocol LIKE request. That request's own Handler points selectTv, selectIv and
 * selectEntity at the tapped row and passes the message to the shared handler. On success the
 * shared handler marks the row liked, shows the count plus one and saves the flag.
 */
package com.belroria.eliveandroid.index.adapter;

import android.content.Context;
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
import com.belroria.eliveandroid.protocol.InteractionProtocol;
import com.belroria.eliveandroid.square.entity.DynamicEntity;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.eliveandroid.view.RoundImageView;

import java.util.List;

public class FollowAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared by all rows: the loading drawable stands in while loading, for an empty URL and on
     * failure, and results are cached in memory and on disk as RGB_565 bitmaps.
     */
    private DisplayImageOptions options;
    private List<DynamicEntity> entityList;
    /**
     * selectTv, selectIv and selectEntity are written by each request's handler just before it
     * calls handler, and only handler reads them.
     */
    private TextView selectTv ;
    private ImageView selectIv ;
    private DynamicEntity selectEntity;
    private SharedPreferences sharedPreferences;


    public FollowAdapter(Context context, List<DynamicEntity> entityList) {
        this.context = context;
        this.entityList = entityList;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheInMemory(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        sharedPreferences = context.getSharedPreferences("elive", Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        return entityList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, so getItem(3) yields 3, not an entity; entities are read
        // from entityList by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view; its child views are found once
        // and kept in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_follow, null);

            viewHolder.rv_header = (RoundImageView) convertView.findViewById(R.id.rv_header);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_like_num = (TextView) convertView.findViewById(R.id.tv_like_num);
            viewHolder.tv_cont = (TextView) convertView.findViewById(R.id.tv_cont);
            viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);

            viewHolder.rl_like = (RelativeLayout) convertView.findViewById(R.id.rl_like);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the like click listener and its reply handler can use this row's
        // entity.
        final DynamicEntity getSomeoneEntity = entityList.get(position);

        String imgUrl = getSomeoneEntity.getApic();

        // Only URLs ending in .png or .jpg are passed to the loader. Other values clear what a
        // recycled row showed (and any load still under way for it), as a new row shows it.
        if (!StringUtils.isEmpty(imgUrl) && (imgUrl.endsWith(".png") || imgUrl.endsWith(".jpg"))) {
            ImageLoader.getInstance().displayImage(imgUrl, viewHolder.iv_pic, options);

        } else {
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_pic);
            viewHolder.iv_pic.setImageDrawable(null);
        }
        String head = getSomeoneEntity.getHead();
        if (!StringUtils.isEmpty(head) && (head.endsWith(".png") || head.endsWith(".jpg"))) {
            ImageLoader.getInstance().displayImage(head, viewHolder.rv_header, options);

        } else {
            // Without a usable avatar URL, the row shows the default header icon instead of
            // leaving the recycled image.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.rv_header);
            viewHolder.rv_header.setImageResource(R.drawable.icon_header);
        }

        viewHolder.tv_name.setText(getSomeoneEntity.getNick());
        viewHolder.tv_cont.setText(getSomeoneEntity.getTitle());
        // The count is turned into text with "", since setText with an int would look up a string
        // resource.
        viewHolder.tv_like_num.setText("" + getSomeoneEntity.getPn());
        // The saved flag overwrites the entity's in-memory like state on every bind; this key must
        // be built the same way as the one handler writes.
        getSomeoneEntity.setLike(sharedPreferences.getBoolean(Deeper.getInstance().mUser.getUserid() + getSomeoneEntity.getCid() + "is_like", false));
        if (getSomeoneEntity.isLike()){
            viewHolder.iv_like.setImageResource(R.drawable.icon_like_select);
            viewHolder.tv_like_num.setTextColor(context.getResources().getColor(R.color.red));
        }else {
            viewHolder.iv_like.setImageResource(R.drawable.icon_like_nor);
            viewHolder.tv_like_num.setTextColor(context.getResources().getColor(R.color.white));
        }
        // A final copy of the holder lets the reply handler reach this row's like icon and count.
        final ViewHolder holder = viewHolder;
        viewHolder.rl_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on an item already liked only shows a toast; a tap while offline does
                // nothing.
                if (!getSomeoneEntity.isLike()) {
                    //通知服务器
                    if (CommonUtils.hasNetWork(context)) {
                        // 2: 点赞. Each request's reply sets the fields that handler reads to its
                        // own row first, so two likes in flight each update the row tapped.
                        new InteractionProtocol(Deeper.getInstance().mUser.getUserid(),getSomeoneEntity.getCtype(),InteractionProtocol.LIKE,""+getSomeoneEntity.getCid(),new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                selectTv = holder.tv_like_num;
                                selectIv = holder.iv_like;
                                selectEntity = getSomeoneEntity;
                                // Forwards by calling handleMessage directly, so the shared
                                // handler runs at once with the fields just set.
                                handler.handleMessage(msg);
                            }
                        }).execute();
                    }

                } else {
                    ToastUtils.showStringToast(context, "您已经赞过了");
                }

            }
        });

        return convertView;
    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what carries the result code and arg1 the action, so only a successful LIKE changes
            // the row.
            switch (msg.what){
                // 1000: 请求成功
                case InteractionProtocol.SUCCESS:
                    if (msg.arg1 == InteractionProtocol.LIKE){
                        selectIv.setImageResource(R.drawable.icon_like_select);
                        selectTv.setTextColor(context.getResources().getColor(R.color.red));
                        // Shows the server count plus one, e.g. pn 7 shows "8"; the entity's pn
                        // itself is not changed, so a later bind shows getPn() again.
                        selectTv.setText("" + (selectEntity.getPn() + 1));
                        selectEntity.setLike(true);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(Deeper.getInstance().mUser.getUserid() + selectEntity.getCid() + "is_like", true);
                        // commit writes the flag at once, so the next getView reads true and keeps
                        // the liked icon and red count.
                        editor.commit();

                    }

                    break;
                // 2000: 请求失败
                case InteractionProtocol.FAIL:
                    // Every failed interaction shows the no-network string, whatever the cause.
                    ToastUtils.showStringToast(context,context.getString(R.string.square_list_no_network));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Holds one row's child views so a recycled row skips findViewById.
     */
    class ViewHolder {
        RoundImageView rv_header;
        TextView tv_name;
        TextView tv_like_num;
        TextView tv_cont;
        ImageView iv_pic;
        ImageView  iv_like;

        RelativeLayout rl_like;


    }

}
