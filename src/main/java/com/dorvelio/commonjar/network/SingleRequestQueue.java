/*
 * Keeps one Volley queue per application context. Callers get the same queue on every call; a call
 * with a different application context stops the old queue and builds a new one.
 */
package com.dorvelio.commonjar.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的请求队列, made once per application.
 */
public class SingleRequestQueue {
	private static RequestQueue queue;
	private static Context appContext;

	public static synchronized RequestQueue getRequestQueue(Context context) {
		Context app = context.getApplicationContext();
		if (queue == null || appContext != app) {
			if (queue != null) {
				queue.stop();
			}
			appContext = app;
			queue = Volley.newRequestQueue(app);
		}
		return queue;
	}
}
