/*
 * Settings screen with an about entry, an empty update handler and a logout button guarded by a
 * confirm dialog. Confirming clears the stored login flag, opens the login screen, runs the
 * application's logout and finishAll, then finishes this activity.
 */
package com.alvatia.parmentclient.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alvatia.parmentclient.AboutWeActivity;
import com.alvatia.parmentclient.ParmentApplication;
import com.alvatia.parmentclient.R;
import com.alvatia.parmentclient.component.TitleBar;
import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.application.BaseApplication;
import com.dorvelio.commonjar.utils.SpUtil;
import com.dorvelio.commonjar.xutils.view.annotation.event.OnClick;

public class SettingsActivity extends BaseActivity {

	@Override
	protected int setLayoutResID() {
		return R.layout.activity_settings;
	}

	@Override
	public void doBusiness() {
		new TitleBar(activity).setTitle("系统设置").back();
	}

	@OnClick(R.id.ll_about)
	void ll_about(View v) {
		// Starts AboutWeActivity on top of settings without finishing this screen, so back returns
		// here.
		Intent intent = new Intent(SettingsActivity.this, AboutWeActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.update)
	void update(View v) {
	}

	@OnClick(R.id.btn_exit)
	void exit(View v) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.app_name);
		adb.setMessage("确认退出？");
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Stores AlreadyLogin as false in the "parment_client_sp" preferences file, so the
				// saved login state reads as logged out before any screen is torn down.
				new SpUtil(SettingsActivity.this, "parment_client_sp")
						.setValue("AlreadyLogin", false);
				// Login is launched before the application-wide logout and finishAll run, and this
				// activity finishes itself last.
				SettingsActivity.this.skip(LoginActivity.class);
				ParmentApplication.getInstance().logout();
				BaseApplication.APP.finishAll();
				SettingsActivity.this.finish();
			}
		});
		adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling only closes the dialog and changes no stored state.
				dialog.dismiss();
			}
		});
		adb.create().show();
	}
}
