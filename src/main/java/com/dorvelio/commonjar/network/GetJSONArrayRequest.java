/*
 * Sends a GET with Volley and parses the response body as a JSONArray for a RespJSONArrayListener.
 * The activity constructor adds an error listener that dismisses the activity's dialog, toasts
 * only on NoConnectionError, logs the URL and message, and then calls listener.doFailed. Every
 * request has a 5000 ms timeout with one retry, plus fixed JSON and Chinese-language headers.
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

import org.json.JSONArray;
import org.json.JSONException;

public class GetJSONArrayRequest extends Request<JSONArray> {
	public GetJSONArrayRequest(String url, RespJSONArrayListener listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
	}

	public GetJSONArrayRequest(final BaseActivity activity, final String url,
			final RespJSONArrayListener listener) {
		this(url, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				activity.dismissDialog();
				if (error instanceof NoConnectionError) {
					activity.toast("请检查网络");
				}
				Log.i("GET HTTP FAILED", url + " response:\n" + "请求失败! ErrorMsg:"
						+ (error != null ? error.getMessage() : "")
						+ "");
				listener.doFailed();
			}
		});
	}

	private RespJSONArrayListener mListener;

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse networkResponse) {
		Response<JSONArray> response;
		try {
			String jsonString = new String(networkResponse.data,
					HttpHeaderParser.parseCharset(networkResponse.headers)); 
			// Cache metadata comes from the response headers, and the charset for decoding the
			// body comes from its Content-Type.
			response = Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(networkResponse));
		} catch (UnsupportedEncodingException e) {
			// Both decoding and JSON failures become a ParseError, which Volley hands to the error
			// listener rather than to deliverResponse.
			response = Response.error(new ParseError(e));
		} catch (JSONException e) {
			response = Response.error(new ParseError(e));
		}
		return response;
	}
    @Override
    public RetryPolicy getRetryPolicy() {
    	// One retry means at most two attempts; with multiplier 1 the retry's timeout grows from
    	// 5000 to 10000 ms.
    	return new DefaultRetryPolicy(5000,1,1f);
    }
	@Override
	protected void deliverResponse(JSONArray response) {
		Log.i("GET HTTP SUCCESS", getUrl() + " response:\n" + (response != null ? response.toString() : "")
				+ "");
		// mListener must be non-null here, since each parsed response reaches it.
		mListener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json; charset=utf-8");
		headers.put("Accept-Language", "zh-CN,zh;q=0.8");
		return headers;
	}

}
