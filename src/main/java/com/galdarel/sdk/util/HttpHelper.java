/*
 * Performs one blocking HTTP POST with 10-second connect and read timeouts. It picks a JSON or
 * form content type from the body's first character. It returns the response decoded as UTF-8, or
 * the FAIL constant on any exception. Because it blocks, it runs on a background thread, as
 * ApiAsyncTask does.
 */
package com.galdarel.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
	/**
	 * Returned in place of a response whenever the request throws.
	 */
	public static final String FAIL = "网络连接失败";

	/**
	 * POST body，返回应答文本；任何失败都返回 "网络连接失败"
	 */
	public static String requestPost(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// A null body is sent as empty text and is therefore labelled form-encoded.
			String data = body == null ? "" : body;
			// A body such as {"a":1} goes out as application/json and data=xyz as form data; a
			// space before the brace counts as form.
			conn.setRequestProperty("Content-Type", data.startsWith("{") ? "application/json"
					: "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("utf-8"));
			out.close();
			// For status codes 400 and above, getInputStream throws, which leads to the catch and
			// returns FAIL.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buf = new byte[1024];
			while ((len = in.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			in.close();
			return new String(baos.toByteArray(), "utf-8");
		} catch (Exception e) {
			Utils.E("requestPost " + url + " " + e);
			return FAIL;
		} finally {
			// Runs on success and failure alike, so the connection is released either way.
			if (conn != null)
				conn.disconnect();
		}
	}
}
