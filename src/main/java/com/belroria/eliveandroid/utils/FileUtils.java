/*
 * Small static helpers over java.io.File and Environment for checking external storage, testing
 * and creating paths, sizing files and deleting whole trees.
 */
package com.belroria.eliveandroid.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSDcardRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean makeDir(String path) {
		return new File(path).mkdirs();
	}

	/**
	 * Bytes of the file, 0 when it does not exist.
	 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * Deletes a file or a folder with all it holds, without throwing.
	 */
	public static void deleteQuietly(File file) {
		if (file == null) {
			return;
		}
		// listFiles gives null for a plain file, which ends the recursion; children go first
		// because a folder is deleted only once it is empty, and failed deletes are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteQuietly(child);
			}
		}
		file.delete();
	}
}
