/*
 * Volley success listener for JSON object replies: it closes the given activity's loading dialog,
 * if any, and only then calls getResp, so the dialog is closed even when getResp throws.
 */
package com.dorvelio.commonjar.network;

import com.android.volley.Response;
import com.dorvelio.commonjar.activity.BaseActivity;

import org.json.JSONObject;

/**
 * JSON 对象回调: closes the activity's loading dialog, then getResp.
 */
public abstract class RespListener implements Response.Listener<JSONObject> {
	private BaseActivity activity;

	public RespListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (activity != null) {
			activity.dismissDialog();
		}
		getResp(response);
	}

	public abstract void getResp(JSONObject obj);

	public abstract void doFailed();
}
