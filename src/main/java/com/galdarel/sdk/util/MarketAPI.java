/*
 * Builds each SDK server request by appending an action name to a fixed base URL, adds a POST
 * body, and fires it through ApiAsyncTask. The two OAuth calls and the openid lookup go to QQ and
 * Weibo endpoints instead. Each method tags its request with its own integer code, so one listener
 * can tell responses apart. The Context arguments are never read. Every call returns at once, and
 * the reply reaches the listener later on the main thread.
 */
package com.galdarel.sdk.util;

import android.content.Context;

import com.galdarel.sdk.data.RoleInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * SDK 服务器接口；请求码即监听者 onSuccess/onError 收到的 requestCode
 */
public class MarketAPI {
	/**
	 * The base ends in "ac=", so appending "login" selects the login action.
	 */
	private static final String SDK_URL = "https://api.sdkhost.example/sdkapi.php?sdkversion=5.2&ac=";

	/**
	 * A new task is made for every call because an AsyncTask can execute only once.
	 */
	private static void post(ApiAsyncTask.ApiRequestListener listener, int code, String url, String body) {
		new ApiAsyncTask(listener, code, url, body).start();
	}

	private static String enc(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the fallback branch is not
			// reached in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 一键注册
	 */
	public static void registerOne(Context context, ApiAsyncTask.ApiRequestListener listener, String data) {
		// data is appended as it is, without URL encoding, unlike the fields in logoutServer and
		// submitRoleinfo.
		post(listener, 1, SDK_URL + "reg", "data=" + data);
	}

	/**
	 * 登录（账号、微博、QQ）
	 */
	public static void checkLogin(Context context, ApiAsyncTask.ApiRequestListener listener, String data) {
		post(listener, 3, SDK_URL + "login", "data=" + data);
	}

	/**
	 * 论坛、更多游戏、充值记录地址
	 */
	public static void getBarUrl(Context context, ApiAsyncTask.ApiRequestListener listener, String appid) {
		post(listener, 5, SDK_URL + "barurl", "appid=" + appid);
	}

	public static void logoutServer(Context context, ApiAsyncTask.ApiRequestListener listener, String username) {
		// The username is URL-encoded, so "a b" is sent as "a+b".
		post(listener, 6, SDK_URL + "logout", "username=" + enc(username));
	}

	public static void submitRoleinfo(Context context, ApiAsyncTask.ApiRequestListener listener, RoleInfo role,
			String sessionid) {
		// Each string field is URL-encoded, while appid is an int and goes in directly; for
		// example, the body starts sessionid=s1&appid=100&serverid=...
		post(listener, 7, SDK_URL + "roleinfo", "sessionid=" + enc(sessionid) + "&appid=" + role.getAppid()
				+ "&serverid=" + enc(role.getServerid()) + "&servername=" + enc(role.getServername())
				+ "&roleid=" + enc(role.getRoleid()) + "&rolename=" + enc(role.getRolename())
				+ "&rolelevel=" + enc(role.getRolelevel()) + "&rolectime=" + enc(role.getRolectime()));
	}

	/**
	 * 发送短信验证码
	 */
	public static void verifyCodeGet2(Context context, ApiAsyncTask.ApiRequestListener listener, String data) {
		post(listener, 10, SDK_URL + "checkcode", "data=" + data);
	}

	/**
	 * 手机号注册
	 */
	public static void registerPhone(Context context, ApiAsyncTask.ApiRequestListener listener, String data) {
		post(listener, 15, SDK_URL + "reg_phone", "data=" + data);
	}

	/**
	 * 登录配置参数（第一个参数不用）
	 */
	public static void getLoginKeyParams(Context context, ApiAsyncTask.ApiRequestListener listener, String unused,
			String data) {
		post(listener, 23, SDK_URL + "getloginkey", "data=" + data);
	}

	/**
	 * 版本更新检查
	 */
	public static void checkUpdate(Context context, ApiAsyncTask.ApiRequestListener listener, int appid, int coopid) {
		// UpdateManager.checkUpdate calls this with itself as listener and parses the reply.
		post(listener, 40, SDK_URL + "update", "appid=" + appid + "&coopid=" + coopid);
	}

	/**
	 * 微博：用授权码换 access_token
	 */
	public static void oauthWb(Context context, ApiAsyncTask.ApiRequestListener listener, String clientId,
			String clientSecret, String grantType, String redirectUri, String code) {
		// Sent to the Weibo token endpoint instead of the SDK server, and the reply arrives under
		// code 17.
		post(listener, 17, "https://api.weibo.com/oauth2/access_token",
				oauthBody(clientId, clientSecret, grantType, redirectUri, code));
	}

	/**
	 * QQ：用授权码换 access_token
	 */
	public static void oauthQQ(Context context, ApiAsyncTask.ApiRequestListener listener, String clientId,
			String clientSecret, String grantType, String redirectUri, String code) {
		post(listener, 31, "https://graph.qq.com/oauth2.0/token",
				oauthBody(clientId, clientSecret, grantType, redirectUri, code));
	}

	/**
	 * QQ：用 access_token 取 openid
	 */
	public static void accessTokenQQ(Context context, ApiAsyncTask.ApiRequestListener listener, String accessToken) {
		// The token is placed in the body without encoding.
		post(listener, 32, "https://graph.qq.com/oauth2.0/me", "access_token=" + accessToken);
	}

	private static String oauthBody(String clientId, String clientSecret, String grantType, String redirectUri,
			String code) {
		// Joins the five OAuth form fields in a fixed order without encoding them.
		return "client_id=" + clientId + "&client_secret=" + clientSecret + "&grant_type=" + grantType
				+ "&redirect_uri=" + redirectUri + "&code=" + code;
	}
}
