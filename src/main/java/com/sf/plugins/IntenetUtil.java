/*
 * Classifies the active network as "wifi", "mobile" or "none", and reports "none" when no network
 * is connected.
 */
package com.sf.plugins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IntenetUtil {

	/**
	 * "wifi", "mobile" or "none", from the active network.
	 */
	public static String GetNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "mobile";
		}
		// A connected network of any other type, such as Ethernet, is also reported as "none".
		return "none";
	}
}
