/*
 * Static helpers that read a Context's display metrics. getScale gives the factor that fits a
 * 1280x720 landscape design onto the screen while keeping its aspect ratio. The singleton instance
 * holds no state.
 */
package com.galdarel.sdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与界面缩放（按横屏 1280x720 设计）
 */
public class ScreenInfo {
	private static ScreenInfo instance;

	public static synchronized ScreenInfo getInstance() {
		if (instance == null)
			instance = new ScreenInfo();
		return instance;
	}

	public static float getScale(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The smaller ratio wins so the design fits both ways: 1920x1080 gives 1.5 for both, while
		// 2400x1080 gives 1.875 against 1.5, so 1.5.
		return Math.min(dm.widthPixels / 1280f, dm.heightPixels / 720f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
