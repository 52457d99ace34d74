/*
 * Shows four full-screen guide images in a ViewPager. Tapping the last page saves the installed
 * app's version code in shared preferences, opens the login screen and closes the guide.
 */
package com.alvatia.parmentclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvatia.parmentclient.activities.LoginActivity;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.adapter.SimplePageAdapter;
import com.dorvelio.commonjar.utils.AppUtils;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.widget.CustomNetworkImageView;
import com.dorvelio.commonjar.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */

public class GuideActivity extends BaseActivity {
	@ViewInject(R.id.vp_pager)
	private ViewPager vp_pager;

	@Override
	public void doBusiness() {
		initViews();
	}

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_guide;

	}

	private void initViews() {
		List<View> views = new ArrayList<View>();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		CustomNetworkImageView image = new CustomNetworkImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(lp);
		image.setLocalImageBitmap(readBitMap(R.drawable.p1));
		views.add(image);
		image = new CustomNetworkImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(lp);
		image.setLocalImageBitmap(readBitMap(R.drawable.p2));
		views.add(image);
		image = new CustomNetworkImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(lp);
		image.setLocalImageBitmap(readBitMap(R.drawable.p3));
		views.add(image);
		image = new CustomNetworkImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(lp);
		image.setLocalImageBitmap(readBitMap(R.drawable.p4));
		views.add(image);

		// Only the fourth page gets this listener, because image refers to the last view created;
		// taps on the first three pages do nothing.
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SpUtil sp = new SpUtil(activity, "parment_client_sp");
				// Saves the installed versionCode under apk_version in the same preferences file
				// that holds the child uid.
				sp.setValue("apk_version", AppUtils.getPackageInfo(activity).versionCode);
				skip(LoginActivity.class);
				finish();
			}
		});

		SimplePageAdapter viewPagerAdapter = new SimplePageAdapter(views);
		vp_pager.setAdapter(viewPagerAdapter);
	}

	/**
	 * Decodes a raw resource as RGB_565, which uses two bytes per pixel instead of four for
	 * ARGB_8888 and so halves bitmap memory. The purgeable and shareable flags let older Android
	 * versions reclaim pixel memory. A failure to close the stream is ignored because the bitmap
	 * has already been decoded.
	 */
	public Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// 获取资源图片
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = activity.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}
}
