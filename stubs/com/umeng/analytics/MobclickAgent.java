// Stand-in for the Umeng analytics agent: logs what it is given under tag "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d(TAG, "onEvent " + eventId + " " + map);
	}
}
