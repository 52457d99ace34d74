/*
 * Turns a Uri into a file system path. A file Uri gives its own path, and a content Uri is looked
 * up in the media store's DATA column. Any other scheme, or a failed or empty lookup, gives null.
 */
package com.dorvelio.commonjar.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class CropFileUtils {

	/**
	 * 文件路径 of a file or content Uri, null when unknown
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed on every path, including the return inside the try.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}
}
