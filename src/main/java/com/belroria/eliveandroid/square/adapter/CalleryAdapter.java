/*
 * Shows a grid of images from a single directory, each row with a selection checkbox, backed by
 * the shared static set of selected full paths. For each item, convert builds the full path from
 * the directory and file name, loads the picture, and marks the row as selected (checked box plus
 * dark overlay) if that path is in mSelectedImage. Taps on the image are forwarded to the
 * registered OnItemClickListener, which decides whether to change the selection.
 */
package com.belroria.eliveandroid.square.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.view.ViewHolder;

import java.util.LinkedList;
import java.util.List;

public class CalleryAdapter extends CommonAdapter<String> {

    private String mDirPath;
    /**
     * Static, so every CalleryAdapter instance reads and writes the same selection; entries are
     * full paths of the form mDirPath + "/" + fileName.
     */
    public static List<String> mSelectedImage = new LinkedList<String>();
    private OnItemClickListener mOnItemClickListener;


    public CalleryAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath) {
        super(context, mDatas, itemLayoutId);
        this.mDirPath = dirPath;

    }

    @Override
    public void convert(final ViewHolder helper, final String item) {
        //设置no_pic
        helper.setImageResource(R.id.imgQueue, R.drawable.no_media);
        //设置no_selected
        helper.setImageResource(R.id.imgQueueMultiSelected, R.drawable.checkbox_up);
        //设置图片
        helper.setImageByUrl(R.id.imgQueue, mDirPath + "/" + item);

        final ImageView mImageView = (ImageView) helper.getView(R.id.imgQueue);
        final ImageView mSelect = (ImageView) helper.getView(R.id.imgQueueMultiSelected);

        // The filter is cleared before the selection check, so only selected paths end up with the
        // overlay.
        mImageView.setColorFilter(null);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    String filePath = mDirPath + "/" + item;
                    // The checkbox and image views are passed so the listener can update this
                    // row's selected look itself.
                    mOnItemClickListener.onItemClick(mSelect, mImageView, filePath);
                }
            }
        });

        // 设置img是否被选中
        if (mSelectedImage.contains(mDirPath + "/" + item)) {
            mSelect.setImageResource(R.drawable.checkbox_selected);
            // The 0x77 alpha gives a partly transparent black overlay on selected images.
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }


    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        //回调的结果为选择和未选择
        void onItemClick(ImageView select, ImageView image, String path);
    }

}
