/*
 * Resolves a resource id from a type and name at runtime, in the app's own package.
 */
package com.galdarel.sdk.center;

import android.content.Context;

public class MResource {
	/**
	 * 按名字取应用包内的资源 id，没有时为 0
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
