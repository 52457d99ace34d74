/*
 * Base fragment for annotated screens: onCreateView inflates the subclass's layout and has
 * ViewUtils fill its @ViewInject fields and bind its @OnClick methods to that view. It then calls
 * setListener. The host goes into activity only when it is a BaseActivity; otherwise that field
 * stays unset.
 */
package com.dorvelio.commonjar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvelio.commonjar.activity.BaseActivity;
import com.dorvelio.commonjar.xutils.ViewUtils;

/**
 * 基础 Fragment: inflates setLayoutResID(), injects the annotated views and clicks, then calls
 * setListener().
 */
public abstract class BaseFragment extends Fragment {
	protected BaseActivity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof BaseActivity) {
			activity = (BaseActivity) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() instanceof BaseActivity) {
			activity = (BaseActivity) getActivity();
		}
		View view = inflater.inflate(setLayoutResID(), container, false);
		// Injection comes first because setListener may use the injected fields.
		ViewUtils.inject(this, view);
		setListener();
		return view;
	}

	/**
	 * 布局文件id
	 */
	protected abstract int setLayoutResID();

	/**
	 * 设置监听和初始数据, the views are injected by then.
	 */
	protected abstract void setListener();

	/**
	 * 点击 hook for subclasses.
	 */
	public void onClick() {
	}
}
