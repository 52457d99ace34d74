/*
 * NetworkImageView that shows either a downloaded image or a bitmap set with setLocalImageBitmap.
 * While a local bitmap is remembered, null bitmaps passed to setImageBitmap are ignored. A new
 * setImageUrl forgets the local bitmap so the download can take its place.
 */
package com.dorvelio.commonjar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView that can also show a local bitmap. NetworkImageView sets a null bitmap when it
 * has no url (on layout and on detach); the local bitmap is kept then.
 */
public class CustomNetworkImageView extends NetworkImageView {
	private Bitmap mLocalBitmap;

	public CustomNetworkImageView(Context context) {
		super(context);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLocalImageBitmap(Bitmap bitmap) {
		mLocalBitmap = bitmap;
		super.setImageBitmap(bitmap);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// 网络图片替换本地图片
		mLocalBitmap = null;
		super.setImageUrl(url, imageLoader);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Only a null is blocked. A real bitmap replaces the image on screen, although
		// mLocalBitmap keeps its value until setImageUrl clears it.
		if (bm == null && mLocalBitmap != null) {
			return;
		}
		super.setImageBitmap(bm);
	}
}
