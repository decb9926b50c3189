/*
 * Performs one blocking HTTP request per execute call. toForm flattens the param object, which
 * goes into the URL or the body depending on the method fixed at construction, and Gson decodes
 * the reply text from readAll. Any exception, including a Gson parse error, is caught and logged,
 * so callers see a result or null rather than an exception.
 */
package com.ralsadex.aircondition.json.net;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Fetches a URL and decodes the body with Gson into the class asked for; for String a bare
 * number such as 538 comes back as "538". The param object's fields are sent as a form body
 * (METHOD_POST) or a query string (METHOD_GET). Null when the call fails.
 */
public class JSONAccessor {
	private static final String TAG = "JSONAccessor";
	public static final int METHOD_POST = 1;
	public static final int METHOD_GET = 2;
	private static final int TIMEOUT = 10 * 1000;

	private int mMethod;
	private boolean mJsonLog = false;
	private Gson mGson = new Gson();

	public JSONAccessor(Context context, int method) {
		mMethod = method;
	}

	public void enableJsonLog(boolean enable) {
		mJsonLog = enable;
	}

	public <T> T execute(String url, Object param, Class<T> clazz) {
		HttpURLConnection conn = null;
		try {
			String form = toForm(param);
			if (mMethod == METHOD_GET && form.length() > 0) {
				// Example: a GET to .../getFlag with username "a b" becomes
				// .../getFlag?username=a+b; a URL that already has a query gets & instead of ?.
				url += (url.contains("?") ? "&" : "?") + form;
			}
			if (mJsonLog) {
				Log.d(TAG, "request: " + url + (mMethod == METHOD_POST ? " " + form : ""));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (mMethod == METHOD_POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			// A non-200 reply returns null without its body being read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String body = readAll(conn.getInputStream());
			if (mJsonLog) {
				Log.d(TAG, "reply: " + body);
			}
			// An empty body makes Gson return null.
			return mGson.fromJson(body, clazz);
		} catch (Exception e) {
			Log.w(TAG, "request failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String toForm(Object param) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (param == null) {
			return "";
		}
		// Gson leaves out null fields, so fields whose setter was never called are not sent. A
		// nested object or array field makes getAsString throw, which execute turns into null.
		// Example: qflag 2 becomes qflag=2.
		for (Map.Entry<String, JsonElement> e : mGson.toJsonTree(param).getAsJsonObject().entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue().getAsString(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 only at the end of the stream, which ends the loop. The bytes are
		// decoded as UTF-8 whatever charset the reply declares.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
