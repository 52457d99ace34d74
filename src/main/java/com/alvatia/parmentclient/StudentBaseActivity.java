/*
 * Gives student screens one way to fill the shared title bar and to check the login flag.
 * initTitle looks up the title_* views, sets their images, texts and visibilities, and routes taps
 * to two hooks that subclasses override. It must run after the layout is in place, because every
 * looked-up view is used without a null check. isLogin reads the same preference flag as
 * ParmentApplication.isLogin.
 */
package com.alvatia.parmentclient;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.utils.SpUtil;

/**
 * Base for screens whose layout includes titlelayout: initTitle fills it, a tap on its left part
 * calls leftBackEvent and on its right part rightCompleteEvent.
 */
public abstract class StudentBaseActivity extends BaseActivity {

	/**
	 * 初始化标题栏. An image of 0 keeps the layout's image; the visibilities take View.VISIBLE,
	 * View.INVISIBLE or View.GONE (0, 4, 8).
	 */
	protected void initTitle(int leftImage, String leftText, int rightImage, String title,
			String rightText, int rightTextVisibility, int rightImageVisibility) {
		View backAll = findViewById(R.id.title_backall);
		ImageView backImage = (ImageView) findViewById(R.id.title_backimageview);
		TextView backText = (TextView) findViewById(R.id.title_backtextview);
		TextView titleText = (TextView) findViewById(R.id.title_titletextview);
		View completeAll = findViewById(R.id.title_completeall);
		TextView completeText = (TextView) findViewById(R.id.title_completetextview);
		ImageView completeImage = (ImageView) findViewById(R.id.title_completeimageview);

		if (leftImage != 0) {
			backImage.setImageResource(leftImage);
		}
		// Texts are set unconditionally, so passing null shows an empty label rather than keeping
		// the layout's text.
		backText.setText(leftText);
		titleText.setText(title);
		if (rightImage != 0) {
			completeImage.setImageResource(rightImage);
		}
		completeText.setText(rightText);
		// The two visibilities are independent; visible text with the image GONE gives a text-only
		// right button.
		completeText.setVisibility(rightTextVisibility);
		completeImage.setVisibility(rightImageVisibility);

		// The listeners sit on the wrapping views, so a tap anywhere in each part counts, not only
		// on its image or text.
		backAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftBackEvent();
			}
		});
		completeAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightCompleteEvent();
			}
		});
	}

	/**
	 * 左侧返回, closes the screen unless a subclass does otherwise.
	 */
	public void leftBackEvent() {
		finish();
	}

	/**
	 * 右侧完成, nothing by default.
	 */
	public void rightCompleteEvent() {
	}

	/**
	 * 是否已登录: the "AlreadyLogin" flag of "parment_client_sp", false when unset.
	 */
	public boolean isLogin() {
		return new SpUtil(this, "parment_client_sp").getBoolValueFalse("AlreadyLogin");
	}
}
