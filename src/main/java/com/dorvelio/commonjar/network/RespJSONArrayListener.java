/*
 * Volley success listener for JSON array replies: it closes the given activity's loading dialog,
 * if there is an activity, before handing the array to getResp. doFailed is left to the subclass.
 */
package com.dorvelio.commonjar.network;

import com.android.volley.Response;
import com.dorvelio.commonjar.activity.BaseActivity;

import org.json.JSONArray;

/**
 * JSON 数组回调: closes the activity's loading dialog, then getResp.
 */
public abstract class RespJSONArrayListener implements Response.Listener<JSONArray> {
	private BaseActivity activity;

	public RespJSONArrayListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONArray response) {
		if (activity != null) {
			activity.dismissDialog();
		}
		getResp(response);
	}

	public abstract void getResp(JSONArray obj);

	public abstract void doFailed();
}
