/*
 * Sends a POST with Volley and parses the reply as a JSONObject for a RespListener. The body comes
 * from PostParams in one of two modes: with isPostJsonString, its JSON string encoded in the
 * params encoding; otherwise, its HttpEntity written out to bytes. Both constructors install the
 * same error listener, which dismisses the activity's dialog, toasts on NoConnectionError or
 * ServerError, logs and calls doFailed. Headers and the body content type follow the chosen mode.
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
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorvelio.commonjar.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PostRequest extends Request<JSONObject> {

	private RespListener listener = null;
	private PostParams params = null;
	/**
	 * Set only inside getBody in entity mode, so getBodyContentType relies on getBody having run
	 * first.
	 */
	private HttpEntity httpEntity = null;
	private boolean isPostJsonString = false;

	public PostRequest(final BaseActivity activity, PostParams params,
			final String url, final RespListener listener) {
		// This constructor leaves isPostJsonString false, so its params are always sent as an
		// entity.
		super(Method.POST, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				activity.dismissDialog();
				if (error instanceof NoConnectionError) {
					activity.toast("请检查网络");
				} else if (error instanceof ServerError) {
					activity.toast("服务器错误");
				}
				Log.i("POST HTTP FAILED", url + " response:\n" + "请求失败! ErrorMsg:"
						+ (error != null ? error.getMessage() : "") + "");
				listener.doFailed();
			}
		});
		this.params = params;
		this.listener = listener;
	}

	public PostRequest(final BaseActivity activity, PostParams params,
			final String url, final RespListener listener,
			boolean isPostJsonString) {
		super(Method.POST, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				activity.dismissDialog();
				if (error instanceof NoConnectionError) {
					activity.toast("请检查网络");
				} else if (error instanceof ServerError) {
					activity.toast("服务器错误");
				}
				Log.i("POST HTTP FAILED", url + " response:\n" + "请求失败! ErrorMsg:"
						+ (error != null ? error.getMessage() : "") + "");
				listener.doFailed();
			}
		});
		this.isPostJsonString = isPostJsonString;
		this.params = params;
		this.listener = listener;
		if (isPostJsonString && params != null) {
			// Only JSON mode logs the outgoing body, since entity bytes exist only once getBody
			// runs.
			Log.i("HTTP", url + " 请求:\n" + params.getJsonBody() + "");
		}
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] body = null;
		// No params means a null body.
		if (params == null) {
			return body;
		} else {
			if (isPostJsonString) {
				String mJson = params.getJsonBody();
				try {
					// If the encoding is unsupported, the body stays null and the failure is only
					// logged.
					body = mJson.getBytes(getParamsEncoding());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.i("HTTP", getUrl() + " response:\n" + "POST提交请求失败!"
							+ mJson);
				}
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// IOException is wrapped in AuthFailureError because that is the only checked
				// exception getBody may throw.
				httpEntity = params.getEntity();
				try {
					httpEntity.writeTo(baos);
				} catch (IOException e) {
					throw new AuthFailureError("POST提交请求失败!", e);
				}
				body = baos.toByteArray();
			}
		}
		return body;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {

		Response<JSONObject> response;
		try {
			String jsonString = new String(networkResponse.data,
					HttpHeaderParser.parseCharset(networkResponse.headers));

			response = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(networkResponse));
		} catch (UnsupportedEncodingException e) {
			// These ParseErrors wrap the NetworkResponse rather than the exception, so the error
			// keeps the status code and raw body.
			response = Response.error(new ParseError(networkResponse));
		} catch (JSONException e) {
			response = Response.error(new ParseError(networkResponse));
		}

		return response;

	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		// In entity mode no Content-Type header is added here; the type comes from
		// getBodyContentType instead.
		if (isPostJsonString) {
			headers.put("Content-Type", "application/json; charset=utf-8");
		}
		headers.put("Accept-Language", "zh-CN,zh;q=0.8");
		return headers;
	}

	@Override
	public String getBodyContentType() {
		// JSON posts send the JSON type of their header. Entity posts return the entity's own
		// Content-Type.
		return isPostJsonString ? "application/json; charset=" + getParamsEncoding() : httpEntity
				.getContentType().getValue();
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		Log.i("POST HTTP SUCCESS", getUrl() + " response:\n"
				+ (response != null ? response.toString() : "") + "");
		// listener must be non-null, since each parsed reply reaches it.
		listener.onResponse(response);
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		// 5000 ms timeout and one retry, whose timeout grows to 10000 ms with multiplier 1.
		return new DefaultRetryPolicy(5000, 1, 1f);
	}

}
