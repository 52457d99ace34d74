/*
 * Shows an about screen whose title bar has a back label, and closes the activity when the base
 * class reports a back event.
 */
package com.alvatia.parmentclient;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AboutWeActivity extends StudentBaseActivity implements
		View.OnClickListener {
	private Button btn;

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_about_we;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		initTitle(0, "返回", 0, "关于我们", "", View.INVISIBLE, View.INVISIBLE);
		btn = (Button) findViewById(R.id.aboutwe_btn);
		btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void leftBackEvent() {
		// The back action from the title bar ends this activity and returns to the previous screen
		// on the back stack.
		finish();
	}

}
