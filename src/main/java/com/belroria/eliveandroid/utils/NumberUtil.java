/*
 * Static number helpers: parsers that trim the text and give back the default on any failure, plus
 * rounding and formatting for display.
 */
package com.belroria.eliveandroid.utils;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Parsing that falls back to the given default, and the roundings the screens show.
 */
public class NumberUtil {

	/**
	 * Catching Exception covers both null input, which fails at trim, and bad text: parseInt(" 12
	 * ", 0) gives 12, and parseInt("12.5", 0) gives 0.
	 */
	public static int parseInt(String str, int def) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long parseLong(String str, long def) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float parseFloat(String str, float def) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static double parseDouble(String str, double def) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Rounded half up to two decimals.
	 */
	public static double DoubleFormat(double d) {
		// new BigDecimal(d) keeps the exact binary value of d, so 2.675, stored just below itself,
		// rounds to 2.67.
		return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * The number with one decimal; a text that is no number is given back as it is.
	 */
	public static String reservationOne(String str) {
		try {
			// Locale.US fixes the dot as the decimal mark; "3.14159" gives "3.1", and null comes
			// back as null.
			return String.format(Locale.US, "%.1f", Double.parseDouble(str.trim()));
		} catch (Exception e) {
			return str;
		}
	}

	public static String floatTwo(float f) {
		return String.format(Locale.US, "%.2f", f);
	}

	public static float convertDoubleToFloat(double d) {
		return new BigDecimal(d).floatValue();
	}
}
