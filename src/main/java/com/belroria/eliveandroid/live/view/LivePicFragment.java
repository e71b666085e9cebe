/*
 * Builds its view in code as a bare ImageView and loads the picture whose address the constructor
 * stored, with the loading drawable while it arrives or if loading fails.
 */
package com.belroria.eliveandroid.live.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.live.entity.QueryFilesEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One picture of an ended live, shown whole. The picture's URL is kept in the arguments, so the
 * page can be made again by the pager.
 */
public class LivePicFragment extends Fragment {

	/**
	 * The framework recreates the fragment through this constructor and then restores the
	 * arguments.
	 */
	public LivePicFragment() {
	}

	public LivePicFragment(QueryFilesEntity.ListBean bean) {
		Bundle args = new Bundle();
		args.putString("cloudUrl", bean.getCloudUrl());
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView view = new ImageView(getActivity());
		// RGB_565 takes 2 bytes per pixel where ARGB_8888 takes 4, so a 1080 by 1920 picture needs
		// 4,147,200 bytes instead of 8,294,400.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(getArguments().getString("cloudUrl"), view, options);
		return view;
	}
}
