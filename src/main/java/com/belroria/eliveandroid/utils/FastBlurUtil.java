/*
 * Blurs a bitmap by running one box blur along its rows and a second along its columns, both
 * through boxBlur, which averages each channel over the pixels within radius of each position and
 * clips the window at the edges.
 */
package com.belroria.eliveandroid.utils;

import android.graphics.Bitmap;

/**
 * Blurs a picture for the backgrounds of the live screens.
 */
public class FastBlurUtil {

	/**
	 * A blurred copy: each channel averaged over a (2 * radius + 1) box, across then down.
	 */
	public static Bitmap toBlur(Bitmap source, int radius) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// The same routine does both passes: with step 1 and lineStep w it walks rows into tmp,
		// and with step w and lineStep 1 it walks columns, writing the result back into pixels.
		boxBlur(pixels, tmp, w, h, radius, 1, w);
		boxBlur(tmp, pixels, h, w, radius, w, 1);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Averages along lines of length len (step between pixels), count lines apart by lineStep.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int count, int radius, int step, int lineStep) {
		for (int line = 0; line < count; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int p = in[base + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
