/*
 * Wraps android.util.Log so every message goes out under one tag, and the one-argument form logs
 * at DEBUG.
 */
package com.cyviza.sdk.utils;

import android.util.Log;

public class SFLog {

	private static final String TAG = "SFLog";

	public static void msg(String msg) {
		msg(Log.DEBUG, msg);
	}

	public static void msg(int level, String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.println(level, TAG, String.valueOf(msg));
	}
}
