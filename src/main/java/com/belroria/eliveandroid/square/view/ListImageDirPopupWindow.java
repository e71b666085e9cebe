/*
 * Builds the folder list inside the given content view with a CommonAdapter over the caller's
 * folder list. It forwards the tapped folder to the one listener set through
 * setOnImageDirSelected. A tap on an item does not dismiss the popup.
 */
package com.belroria.eliveandroid.square.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.square.adapter.CommonAdapter;

import java.util.List;

/**
 * The album's folder list (layout list_dir): each folder with its first picture, name and count.
 * A tap on a folder tells the listener; a tap outside closes the popup.
 */
public class ListImageDirPopupWindow extends PopupWindow {

    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }

    private OnImageDirSelected mImageDirSelected;

    public ListImageDirPopupWindow(int width, int height, final List<ImageFloder> datas, View contentView) {
        super(contentView, width, height, true);
        // Focusable, with a transparent background set: without a background, older Android
        // versions do not close the popup on an outside touch.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        ListView list = (ListView) contentView.findViewById(R.id.id_list_dir);
        list.setAdapter(new CommonAdapter<ImageFloder>(contentView.getContext(), datas, R.layout.list_dir_item) {
            @Override
            public void convert(ViewHolder helper, ImageFloder item) {
                // The placeholder goes in first, so a recycled cell does not show the previous
                // folder's picture while the new one decodes.
                helper.setImageResource(R.id.id_dir_item_image, R.drawable.no_media);
                // The name keeps its leading '/', which the label drops with substring(1).
                helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
                ((TextView) helper.getView(R.id.id_dir_item_name)).setText(item.getName().substring(1));
                ((TextView) helper.getView(R.id.id_dir_item_count)).setText(item.getCount() + "张");
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While no listener is set, taps are ignored.
                if (mImageDirSelected != null) {
                    mImageDirSelected.selected(datas.get(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected listener) {
        mImageDirSelected = listener;
    }
}
