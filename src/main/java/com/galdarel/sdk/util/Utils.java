/*
 * Shared helpers for the SDK code. E is error logging gated by a debug flag. checkCoopId and
 * checkInt parse values leniently. The JSON builders create request payloads, and toEncode and
 * jsonDecoder apply and remove Base64 around that JSON. The builders all start from baseJson's
 * action, appid and coopid, turn null fields into empty strings, and return "{}" on a
 * JSONException.
 */
package com.galdarel.sdk.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.data.ConfigInfo;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Off by default, so E discards every message until a caller sets this true.
	 */
	public static boolean sDebug = false;

	public static void E(String msg) {
		if (sDebug)
			Log.e("GMsdk", msg);
	}

	/**
	 * 渠道号转数字，无效时为 1（与无渠道时相同）
	 */
	public static int checkCoopId(String channel) {
		try {
			// " 12 " gives 12, while null, "" or "abc" throw and give 1.
			return Integer.parseInt(channel.trim());
		} catch (Exception e) {
			return 1;
		}
	}

	public static int checkInt(Object value) {
		// A Number is truncated, so 3.9 gives 3; the string "12.5" fails to parse and gives 0, as
		// do null and other types.
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public static String checkEmpty(Object value) {
		// Checking JSONObject.NULL makes a JSON null field come out empty instead of the text
		// "null".
		return value == null || value == JSONObject.NULL ? "" : value.toString();
	}

	/**
	 * 请求 JSON 的公共部分：action、appid、coopid
	 */
	private static JSONObject baseJson(String action, ConfigInfo config) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("action", action);
		json.put("appid", config.getAPPID());
		json.put("coopid", config.getCOOPID());
		return json;
	}

	public static String getJsonInfo(String action, Context context, String username, String password,
			ConfigInfo config) {
		try {
			JSONObject json = baseJson(action, config);
			json.put("username", checkEmpty(username));
			json.put("password", checkEmpty(password));
			return json.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	public static String getCheckCodeJsonInfo(String action, Context context, String phone, String username,
			String type, String countryCode) {
		try {
			// Unlike the other builders, appid and coopid come from GMcenter.getConfigInfo()
			// rather than a ConfigInfo argument.
			JSONObject json = baseJson(action, GMcenter.getConfigInfo());
			json.put("phone", checkEmpty(phone));
			json.put("username", checkEmpty(username));
			json.put("type", checkEmpty(type));
			json.put("countrycode", checkEmpty(countryCode));
			return json.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	public static String getPhoneJsonInfo(String action, Context context, String phone, String password,
			String code, String countryCode, ConfigInfo config) {
		try {
			JSONObject json = baseJson(action, config);
			// The phone number is sent as both the username and the phone field.
			json.put("username", checkEmpty(phone));
			json.put("phone", checkEmpty(phone));
			json.put("password", checkEmpty(password));
			json.put("code", checkEmpty(code));
			json.put("countrycode", checkEmpty(countryCode));
			return json.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	/**
	 * 协议编码：UTF-8 JSON 的 Base64（不换行）
	 */
	public static String toEncode(String json) {
		// NO_WRAP keeps the output on one line, without embedded line breaks.
		return Base64.encodeToString(json.getBytes(Charset.forName("utf-8")), Base64.NO_WRAP);
	}

	/**
	 * 协议解码：Base64 → UTF-8 文本，输入有误时抛出异常
	 */
	public static String jsonDecoder(String text) {
		// trim drops surrounding whitespace and newlines, and DEFAULT also accepts line-wrapped
		// input.
		return new String(Base64.decode(text.trim(), Base64.DEFAULT), Charset.forName("utf-8"));
	}

	public static void removeParentView(View view) {
		// Detaching lets the view be added to another parent; a view without a ViewGroup parent is
		// left as it is.
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}
}
