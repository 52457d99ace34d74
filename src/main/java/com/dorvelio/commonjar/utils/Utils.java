/*
 * Small static helpers: null-or-empty checks for strings and lists, hiding the soft keyboard, and
 * saving a bitmap as a JPEG file in an app folder.
 */
package com.dorvelio.commonjar.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Utils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the decor view's window token still names the activity's
			// window, so the keyboard can still be hidden.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 保存为 JPEG, in the folder under the app's image dir; null if it cannot be written.
	 */
	public static File saveBitmapFile(Context context, Bitmap bitmap, String folder) {
		// getImageCachePath creates the folder when it is missing, so createTempFile has a
		// directory to write into.
		File dir = new File(InitUtil.getImageCachePath(context, folder));
		FileOutputStream out = null;
		try {
			// createTempFile puts a unique part between the prefix and suffix and creates a new
			// file, so one save does not overwrite another.
			File file = File.createTempFile("img_", ".jpg", dir);
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
