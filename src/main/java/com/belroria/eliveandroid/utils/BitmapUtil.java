/*
 * Bitmap helpers around BitmapFactory: saving as JPEG, shrinking to thumbnails, decoding local
 * files with sampling, loading over HTTP and showing a blurred copy. Failures return null or false
 * rather than throwing. The thumbnail built from a file path first samples the file down through
 * getSmallBitmap.
 */
package com.belroria.eliveandroid.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

	private static final String TAG = "BitmapUtil";
	/** WeChat takes thumbnails under 32 KB: at most 150 px a side. */
	private static final int THUMB_SIZE = 150;
	/** Pictures are read at most this size a side before they are uploaded. */
	private static final int SMALL_SIZE = 800;

	/**
	 * Saves the bitmap as dir/name.jpg, making the folder. Returns the path, or null on failure.
	 */
	public static String savePhotoToSDCard(Bitmap bitmap, String dir, String name) {
		if (bitmap == null) {
			return null;
		}
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, name + ".jpg");
		// Any failure while writing yields null rather than a path.
		return saveBitmap(bitmap, file) ? file.getAbsolutePath() : null;
	}

	public static boolean saveBitmap(Bitmap bitmap, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// JPEG at quality 90; compress returns false when it cannot encode.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			MyLog.e(TAG, "saveBitmap failed", e);
			return false;
		} finally {
			// The stream is closed on every path, and a failed close is ignored, since the result
			// is already decided.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static Bitmap createBitmapThumbnail_WX(byte[] data) {
		return data == null ? null : createBitmapThumbnail_WX(BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	public static Bitmap createBitmapThumbnail_WX(String path) {
		return createBitmapThumbnail_WX(getSmallBitmap(path));
	}

	public static Bitmap createBitmapThumbnail_WX(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Scales the longer side to at most THUMB_SIZE and never up: 600x400 gives a scale of 0.25
		// and 150x100, while 100x80 stays 100x80.
		float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// 3000x5 scales by 0.05 to 150x0.25; the height rounds to 0 and is raised to 1, which
		// createScaledBitmap needs.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Loads a picture over HTTP; blocking, so not on the main thread. Null on failure.
	 */
	public static Bitmap getBitmapFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Limits of 10 s on connecting and on reading, so a stalled server yields null rather
			// than hanging.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			MyLog.e(TAG, "getBitmapFromUrl failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Decodes a local picture sampled down to about SMALL_SIZE a side.
	 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles while half the longer side still reaches SMALL_SIZE: for 3000x4000, 2000 and
		// 1000 pass and 500 stops, so the sample is 4 and the result is about 750x1000.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= SMALL_SIZE) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Loads the picture at url and shows it blurred in the view.
	 */
	public static void setBlurBitmap(Context context, final ImageView view, String url) {
		// Asynchronous through Universal Image Loader; nothing is shown if the load fails.
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loaded) {
				if (loaded != null) {
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view.setImageBitmap(FastBlurUtil.toBlur(loaded, 8));
				}
			}
		});
	}
}
