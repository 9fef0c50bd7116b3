/*
 * Reports device details as strings or numbers: a JSON text with model, maker, Android release and
 * screen pixels, a comma-separated CPU line, and the battery percentage. Init must be called with
 * an Activity before GetDevicesInfo or GetBatteryLevel, because both read from that Activity.
 * GetCpuInfo is static and needs no Activity.
 */
package com.sf.plugins;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidDevicesInfo {
	private static AndroidDevicesInfo instance;
	private Activity activity;

	public static AndroidDevicesInfo instance() {
		if (instance == null) {
			instance = new AndroidDevicesInfo();
		}
		return instance;
	}

	public void Init(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Model, maker, Android version and screen size, as a JSON text.
	 */
	public String GetDevicesInfo() throws JSONException {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		JSONObject info = new JSONObject();
		info.put("model", Build.MODEL);
		info.put("maker", Build.MANUFACTURER);
		info.put("android", Build.VERSION.RELEASE);
		// Width x height in pixels as the display metrics report them, e.g. "1080x1920".
		info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
		return info.toString();
	}

	/**
	 * Core count, then the hardware name and the main ABI.
	 */
	public static String GetCpuInfo() {
		// SUPPORTED_ABIS lists ABIs in preference order, so index 0 is the preferred one; 8 cores
		// on an arm64-v8a device gives "8," + hardware + ",arm64-v8a".
		return Runtime.getRuntime().availableProcessors() + "," + Build.HARDWARE + "," + Build.SUPPORTED_ABIS[0];
	}

	/**
	 * Battery percent from the sticky ACTION_BATTERY_CHANGED broadcast.
	 */
	public float GetBatteryLevel() {
		// Registering a null receiver returns the last sticky battery Intent without leaving any
		// receiver registered.
		Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Scales the raw level to 0-100: level 3 of scale 5 gives 60.0, and level 45 with the
		// default scale 100 gives 45.0.
		return level * 100f / scale;
	}
}
