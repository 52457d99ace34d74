/*
 * Uploads form fields and files as one multipart POST on a new thread, then hands the reply body
 * back on the main thread. httpPost starts the thread and delivers the result through a
 * main-looper Handler. post builds the entity with PostParams, writes it over HttpURLConnection
 * and reads the whole body. Any exception or non-2xx status reaches the listener as "", so callers
 * only ever receive a string.
 */
package com.alvatia.parmentclient.utils;

import android.os.Handler;
import android.os.Looper;

import com.dorvelio.commonjar.network.PostParams;

import org.apache.http.HttpEntity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

/**
 * multipart/form-data 上传: the text fields and the files go in one POST, sent off the main thread.
 */
public class UploadUtil {

	/**
	 * 上传回调, called on the main thread with the reply body; on a failed upload the body is ""
	 * (the callers parse it, and "" parses to nothing).
	 */
	public interface UploadListener {
		void getResp(String obj);
	}

	/**
	 * Posts params as text parts and each file as a part named by its map key (the caller's slot
	 * tags); fileKey is the caller's name for the file field and names no part.
	 */
	public static void httpPost(final String url, final Map<String, String> params,
			final Map<String, File> files, String fileKey, final UploadListener listener) {
		// Bound to the main looper rather than the calling thread's, so httpPost can be called
		// from any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				try {
					// Catches every failure (bad URL, unreadable file, network error, timeout) so
					// that the listener is still called.
					body = post(url, params, files);
				} catch (Exception e) {
					e.printStackTrace();
					body = null;
				}
				// A non-2xx status (null) and an exception both become "".
				final String resp = body == null ? "" : body;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.getResp(resp);
					}
				});
			}
		}).start();
	}

	/**
	 * Sends the request and returns the reply body, or null when the server does not answer 2xx.
	 */
	private static String post(String url, Map<String, String> params, Map<String, File> files)
			throws Exception {
		PostParams postParams = new PostParams();
		// A null map simply adds no parts; with both maps null an empty form is sent.
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				postParams.put(param.getKey(), param.getValue());
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				postParams.put(file.getKey(), file.getValue());
			}
		}
		// The entity's content type carries the multipart boundary, so the header is copied from
		// it; without the boundary the parts cannot be split.
		HttpEntity entity = postParams.getEntity();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connect timeout of 15 s and read timeout of 30 s; either one throws and ends up as
			// "".
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			// getResponseCode then waits for the server's reply to the body that has been written.
			out.close();

			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			// The "\\A" delimiter makes next() return the whole stream as one token. An empty body
			// has no token, which gives "".
			Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			return in.hasNext() ? in.next() : "";
		} finally {
			// Releases the connection on success, on a non-2xx status and on an exception alike.
			conn.disconnect();
		}
	}
}
