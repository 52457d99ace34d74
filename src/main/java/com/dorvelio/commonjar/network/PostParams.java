/*
 * Request parameters kept in insertion order, with text and files in separate maps, and turned
 * into one of three forms: a URL query string, a multipart entity, or a JSON object of the text
 * params only. Putting a key again replaces its value and keeps its first position.
 */
package com.dorvelio.commonjar.network;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: text params and file params, in the order put.
 */
public class PostParams {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	private LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void put(String key, File file) {
		files.put(key, file);
	}

	/**
	 * 拼接 GET 参数: "a=1&b=2", URL-encoded, without a leading "?".
	 */
	public String bindUrl() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// The separator goes before every pair but the first, so {a=1, b="x y"} becomes
				// "a=1&b=x+y", since URLEncoder writes a space as "+".
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				// A null value still writes its key, as "a=".
				if (e.getValue() != null) {
					sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every Java platform, so this is not expected to happen.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/**
	 * multipart 表单: a text part per param, a file part per file.
	 */
	public HttpEntity getEntity() {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(UTF_8);
		ContentType text = ContentType.create("text/plain", UTF_8);
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.addTextBody(e.getKey(), e.getValue() == null ? "" : e.getValue(), text);
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			// Each file part takes the file's own name and the generic binary content type; a null
			// File here fails at getName.
			builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.DEFAULT_BINARY,
					e.getValue().getName());
		}
		return builder.build();
	}

	/**
	 * 参数的 JSON 串
	 */
	public String getJsonBody() {
		return new JSONObject(params).toString();
	}
}
