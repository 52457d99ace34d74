/*
 * Creates and finds named folders under one base directory: the app's external files dir, or the
 * internal files dir when there is no external one. All three public methods go through the same
 * helper, which makes the folder and any missing parents before returning it.
 */
package com.dorvelio.commonjar.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用文件夹, under the app's external files dir (its files dir when there is none).
 */
public class InitUtil {

	public static void createDbFolder(Context context, String folder) {
		folder(context, folder);
	}

	public static void createImageCacheFolder(Context context, String folder) {
		folder(context, folder);
	}

	/**
	 * 图片缓存路径, created when missing
	 */
	public static String getImageCachePath(Context context, String folder) {
		return folder(context, folder).getAbsolutePath();
	}

	private static File folder(Context context, String folder) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
