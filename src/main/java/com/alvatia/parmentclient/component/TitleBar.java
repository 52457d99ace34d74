/*
 * Looks up the four title bar views once, when constructed, so the activity must have set its
 * content view before creating a TitleBar. back and showRightImage make the hidden views visible
 * and attach listeners. If an id is missing from the layout its field stays null, and the first
 * call that uses that view throws.
 */
package com.alvatia.parmentclient.component;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatia.parmentclient.R;

/**
 * 标题栏: drives the views of layout view_title_bar that the activity's layout includes. The
 * setters return this, so calls chain: new TitleBar(activity).back().setTitle("...").
 */
public class TitleBar {

	/**
	 * Kept so that the back listener can finish this activity.
	 */
	private Activity activity;
	private View tv_back_icon;
	private View tv_back;
	private TextView tv_title;
	private ImageView iv_right;

	public TitleBar(Activity activity) {
		this.activity = activity;
		tv_back_icon = activity.findViewById(R.id.tv_back_icon);
		tv_back = activity.findViewById(R.id.tv_back);
		tv_title = (TextView) activity.findViewById(R.id.tv_title);
		iv_right = (ImageView) activity.findViewById(R.id.iv_right);
	}

	/**
	 * 显示返回, a tap on the arrow or its label closes the activity.
	 */
	public TitleBar back() {
		// One listener is shared by the arrow and the label, so a tap on either behaves the same.
		View.OnClickListener finish = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		};
		tv_back_icon.setVisibility(View.VISIBLE);
		tv_back_icon.setOnClickListener(finish);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(finish);
		return this;
	}

	public TitleBar setTitle(String title) {
		tv_title.setText(title);
		return this;
	}

	/**
	 * 显示右侧图片按钮
	 */
	public TitleBar showRightImage(int resId, View.OnClickListener listener) {
		// Calling this again replaces both the image and the listener.
		iv_right.setImageResource(resId);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setOnClickListener(listener);
		return this;
	}

	/**
	 * 更换右侧图片, e.g. the collected and not collected icons.
	 */
	public void UpdateRightImage(int resId) {
		// Swaps only the image and keeps the visibility and the listener. It returns void, so it
		// cannot sit in the middle of a chain.
		iv_right.setImageResource(resId);
	}
}
