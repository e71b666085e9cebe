/*
 * Lists ListBean items in cells of a fixed size, with one position, livePo, drawn as the live
 * item. That item gets the animated circular indicator and its remark in tv_name. Every other item
 * shows its remark in the info panel's tv_cont. selectView moves livePo and redraws, and each
 * getView inflates a new view, so only the chosen position shows the live panel.
 */
package com.belroria.eliveandroid.index.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.index.entity.LiveProgramDetailEntity;

import java.util.List;

public class LiveInfoAdapter extends BaseAdapter {
    private Context context;
    private DisplayImageOptions options;
    private int width;
    private int height;
    /**
     * Starts at 0, so the first item shows as live until selectView is called; a value outside the
     * list leaves every row in the info style.
     */
    private int livePo;
    private List<LiveProgramDetailEntity.ListBean  > listBean;


    public LiveInfoAdapter(Context context, int width,int height, List<LiveProgramDetailEntity.ListBean  > listBean) {
        this.context = context;
        this.height  = height;
        this.width = width;
        this.listBean = listBean;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheInMemory(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


    }

    @Override
    public int getCount() {
        return listBean.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * notifyDataSetChanged rebuilds the visible rows, so selectView(2) turns row 2 into the live
     * panel and returns the previous one to the info panel.
     */
    public void  selectView(int position){
        livePo = position;
        notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_live_info, null);
        // Each freshly inflated cell is fixed at width by height pixels.
        view.setLayoutParams(new AbsListView.LayoutParams(width, height));

        ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
        TextView tv_cont = (TextView) view.findViewById(R.id.tv_cont);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

        ImageView iv_circular = (ImageView) view.findViewById(R.id.iv_circular);

        RelativeLayout rl_live = (RelativeLayout)view.findViewById(R.id.rl_live);
        RelativeLayout rl_info = (RelativeLayout)view.findViewById(R.id.rl_info);

        LiveProgramDetailEntity.ListBean bean = listBean.get(position);
        String imgUrl =bean.getApic();
        ImageLoader.getInstance().displayImage(imgUrl, iv_pic,options);
        if (position == livePo){
            // The cast needs iv_circular's background in item_live_info to be an
            // AnimationDrawable; because the view is new each time, the animation is started again
            // on every bind of the live row.
            AnimationDrawable animationDrawable = (AnimationDrawable)iv_circular.getBackground();
            animationDrawable.start();
            rl_live.setVisibility(View.VISIBLE);
            rl_info.setVisibility(View.GONE);
            // The same remark text goes to tv_name in the live panel and to tv_cont in the info
            // panel, matching whichever panel is visible.
            tv_name.setText(bean.getRemark());
        }else {
            rl_live.setVisibility(View.GONE);
            rl_info.setVisibility(View.VISIBLE);
            tv_cont.setText(bean.getRemark());
        }

        return view;
    }

}
