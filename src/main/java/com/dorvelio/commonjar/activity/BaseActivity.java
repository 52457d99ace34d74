/*
 * Base for screens. onCreate records the instance, registers it with the application when that is
 * a BaseApplication, sets the content view, injects annotated fields and clicks from the decor
 * view, then calls doBusiness, so subclass code there can use the injected views. onDestroy closes
 * the loading dialog and unregisters the screen. The rest are helpers: a custom toast, a lazily
 * built loading dialog, and starting activities with positional extras that getVo reads back.
 */
package com.dorvelio.commonjar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvelio.commonjar.R;
import com.dorvelio.commonjar.application.BaseApplication;
import com.dorvelio.commonjar.xutils.ViewUtils;

import java.io.Serializable;

/**
 * 基础 Activity: sets the layout of setLayoutResID(), injects the annotated views and clicks, then
 * runs doBusiness().
 */
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Points at this screen, for subclasses and inner classes that need a context; it is null
	 * until onCreate runs.
	 */
	public BaseActivity activity;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).addActivity(this);
		}
		// The order matters: injection needs the content view, and doBusiness needs the injected
		// fields.
		setContentView(setLayoutResID());
		ViewUtils.inject(this, getWindow().getDecorView());
		doBusiness();
	}

	@Override
	protected void onDestroy() {
		// Closes the loading dialog before the window goes away, so it does not outlive the
		// activity.
		dismissDialog();
		if (getApplication() instanceof BaseApplication) {
			((BaseApplication) getApplication()).removeActivity(this);
		}
		super.onDestroy();
	}

	/**
	 * 布局文件id
	 */
	protected abstract int setLayoutResID();

	/**
	 * 业务逻辑, runs once the views are injected.
	 */
	public void doBusiness() {
	}

	public BaseActivity getActivity() {
		return this;
	}

	public void toast(String msg) {
		View view = makeView(R.layout.view_toast);
		((TextView) view.findViewById(R.id.tv_toast)).setText(msg);
		// Uses the application context with the custom layout, so the text appears in the
		// view_toast style.
		Toast toast = new Toast(getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 显示加载框
	 */
	public void showDialog() {
		// Built once and reused. It ignores taps outside, but the back key still cancels it.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.LodingDialog);
			loadingDialog.setContentView(R.layout.view_loading);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		// Not shown while the activity is finishing, and not shown twice, so repeated calls do not
		// stack.
		if (!isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void skip(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * 跳转, each vo goes into the extras under "0", "1", ...
	 */
	public void skip(Class<?> cls, Object... vo) {
		Intent intent = new Intent(this, cls);
		// A null array adds no extras. Values of any other type are skipped but still use up their
		// index: skip(X.class, "a", new Object(), 5) puts "0"→"a" and "2"→5.
		for (int i = 0; vo != null && i < vo.length; i++) {
			String key = String.valueOf(i);
			Object o = vo[i];
			// String and Integer are checked before Serializable, which both also implement, so
			// they are stored as String and int extras.
			if (o instanceof String) {
				intent.putExtra(key, (String) o);
			} else if (o instanceof Integer) {
				intent.putExtra(key, ((Integer) o).intValue());
			} else if (o instanceof Parcelable) {
				intent.putExtra(key, (Parcelable) o);
			} else if (o instanceof Serializable) {
				intent.putExtra(key, (Serializable) o);
			}
		}
		startActivity(intent);
	}

	/**
	 * 取出 skip 传来的值, or null.
	 */
	public Object getVo(String key) {
		Bundle extras = getIntent().getExtras();
		// The result must be cast by the caller, e.g. (String) getVo("0"); a missing key also
		// gives null.
		return extras == null ? null : extras.get(key);
	}

	public View makeView(int layout) {
		// Inflated without a parent, so the root's layout parameters from XML are not applied.
		return LayoutInflater.from(this).inflate(layout, null);
	}

	public Drawable getDrawableRes(int resId) {
		// The drawable is resolved with this activity's theme, so theme attributes inside it take
		// the screen's values.
		return getResources().getDrawable(resId, getTheme());
	}
}
