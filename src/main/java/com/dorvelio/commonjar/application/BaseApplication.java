/*
 * Application that puts itself in the static APP when it is created and keeps the open activities,
 * filled through addActivity and removeActivity. finishAll finishes each one not already finishing
 * and then empties the list.
 */
package com.dorvelio.commonjar.application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 基础 Application, keeps the open activities.
 */
public class BaseApplication extends Application {
	public static BaseApplication APP;
	private final List<Activity> activities = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		APP = this;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有打开的 Activity
	 */
	public void finishAll() {
		// The loop goes over a copy, so the list can change while it runs without a
		// ConcurrentModificationException.
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		activities.clear();
	}
}
