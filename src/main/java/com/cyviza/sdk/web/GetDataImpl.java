/*
 * Sends form-encoded POST requests and returns the response body as text. One lazily created
 * instance serves both login and pay, which pass their arguments straight to the same request
 * routine. That routine keeps the live connection in an instance field, writes the parameters,
 * reads the reply line by line, and returns an empty string if the request fails. A separate
 * helper turns a stream into a string with all whitespace removed.
 */
package com.cyviza.sdk.web;

import android.content.Context;

import com.cyviza.sdk.utils.SFLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetDataImpl {

	/**
	 * Holds the connection of the most recent request, so every call on the single instance reuses
	 * this one field.
	 */
	HttpURLConnection urlConn = null;
	private static GetDataImpl instance;

	private GetDataImpl(Context context) {

	}

	/**
	 * The context is passed to the constructor, but the constructor does not use it.
	 */
	public static GetDataImpl getInstance(Context context) {
		if (instance == null) {
			instance = new GetDataImpl(context);
		}
		return instance;
	}

	public String login(String link, String params) {
		return doRequest(link, params);
	}
	
	public String pay(String link, String params) {
		return doRequest(link, params);
	}

	// 请求网络数据
	private String doRequest(String url, String postParameter) {
		// Stays empty unless the whole reply is read, so a malformed URL or an I/O failure returns
		// an empty string rather than null.
		String contentReceive = "";
		try {
			URL urlPost = new URL(url);
			// 准备连接接口
			urlConn = (HttpURLConnection) urlPost.openConnection();
			// 写入post参数
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConn.connect();
			DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
			// writeBytes keeps only the low byte of each char, so the parameters arrive unchanged
			// only when they are plain form-encoded text.
			dos.writeBytes(postParameter);
			dos.flush();
			dos.close();
			System.out.println(postParameter);
			// 请求上来的数据
			InputStreamReader insr = new InputStreamReader(urlConn.getInputStream());
			BufferedReader br = new BufferedReader(insr);
			String data = null;
			// readLine drops line endings and each line is re-added with a newline, so a two-line
			// body "a" and "b" comes back as "a\nb\n".
			while ((data = br.readLine()) != null) {
				contentReceive += data + "\n";
			}
			System.out.println(contentReceive);
			insr.close();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// This catch keeps any exception from disconnect, including one from a connection
				// that was never opened, from escaping the finally block.
				urlConn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return contentReceive;
	}
	/**
	 * Copies the stream in 1024-byte chunks and decodes the bytes with the platform default
	 * charset; it returns null if reading fails.
	 */
	private String parseIs2Str(final InputStream is) {
		String s = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;
		byte[] buf = new byte[1024];
		try {
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			s = new String(baos.toByteArray());
			// The pattern matches runs of whitespace, so every space, tab and line break is
			// removed, and a body such as "{ \"a\": 1 }" becomes "{\"a\":1}".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(s);
			s = m.replaceAll("");
		} catch (IOException e) {
			SFLog.msg("数据获取异常");
			e.printStackTrace();
		} catch (NullPointerException e) {
			SFLog.msg("数据获取异常");
			e.printStackTrace();
		} catch (Exception e) {
			SFLog.msg("数据获取异常");
			e.printStackTrace();
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				SFLog.msg("数据获取异常");
				e.printStackTrace();
			}
		}
		return s;
	}

}
