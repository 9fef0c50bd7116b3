package com.galdarel.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHelper {
	public static final String FAIL = "网络连接失败";

	/** POST body，返回应答文本；任何失败都返回 "网络连接失败" */
	public static String requestPost(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			String data = body == null ? "" : body;
			conn.setRequestProperty("Content-Type", data.startsWith("{") ? "application/json"
					: "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes(StandardCharsets.UTF_8));
			out.close();
			if (conn.getResponseCode() / 100 != 2) {
				Utils.E("requestPost " + url + " http " + conn.getResponseCode());
				return FAIL;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;)
				buf.write(b, 0, n);
			in.close();
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Utils.E("requestPost " + url + " " + e);
			return FAIL;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
