/*
 * Inflates a cell's layout once, stores itself as the cell's tag, and afterwards answers view
 * lookups from a SparseArray, so findViewById runs once per id per cell. The image setters return
 * the holder so that calls can be chained.
 */
package com.belroria.eliveandroid.square.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belroria.eliveandroid.square.util.ImageLoader;

/**
 * The views of one list cell, found once and kept with the cell for CommonAdapter.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /** The holder of a recycled cell, or a new cell's. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled convertView must have come from this class, since its tag is cast back to
        // ViewHolder; layoutId is then ignored.
        return convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // A missing id stores null, so that lookup is repeated on every call.
            views.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
        return this;
    }

    /** Shows the picture file at the local path once it is decoded. */
    public ViewHolder setImageByUrl(int viewId, String path) {
        ImageLoader.getInstance().loadImage(path, (ImageView) getView(viewId));
        return this;
    }
}
