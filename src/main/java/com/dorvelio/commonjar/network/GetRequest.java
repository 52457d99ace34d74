/*
 * Sends a GET with Volley and parses the body as a JSONObject for a RespListener, using the same
 * activity error handling, retry policy and headers as GetJSONArrayRequest. It also rewrites
 * network errors that carry a response body so that their message is that body.
 */
package com.dorvelio.commonjar.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorvelio.commonjar.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRequest extends Request<JSONObject> {
	private RespListener mListener;
	public GetRequest(String url, RespListener listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
	}
	public GetRequest(final BaseActivity activity, final String url, final RespListener listener) {
		this(url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed first, so doFailed runs after it is gone, and only a
				// NoConnectionError gets a toast.
				activity.dismissDialog();
				if (error instanceof NoConnectionError) {
					activity.toast("请检查网络");
				}
				
				Log.i("GET HTTP FAILED", url + " response:\n" + "请求失败! ErrorMsg:" 
						+ (error != null ? error.getMessage() : "") + "");
				listener.doFailed();
			}
		});
	}
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
		Response<JSONObject> response;
		try {
			String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
			response = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(networkResponse));
		} catch (UnsupportedEncodingException e) {
			response = Response.error(new ParseError(e));
		} catch (JSONException e) {
			// Charset or JSON failures become a ParseError routed to the error listener.
			response = Response.error(new ParseError(e));
		}
		return response;
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		// 5000 ms timeout, one retry and multiplier 1, so the retry waits up to 10000 ms.
		return new DefaultRetryPolicy(5000, 1, 1f);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=utf-8");
		headers.put("Accept-Language", "zh-CN,zh;q=0.8");
		return headers;
	}
	@Override
	protected void deliverResponse(JSONObject response) {
		Log.i("GET HTTP SUCCESS", getUrl() + " response:\n" + (response != null ? response.toString() : "")  + "");
		mListener.onResponse(response);
	}
	
	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		// 用响应体内容作为错误信息
		if (volleyError.networkResponse != null
				&& volleyError.networkResponse.data != null) {
			// The replacement is a plain VolleyError holding the body decoded in the default
			// charset, so a ServerError with a body loses its type and its networkResponse; errors
			// without a response body pass through unchanged.
			volleyError = new VolleyError(new String(volleyError.networkResponse.data));
		}
		return volleyError;
	}

}
