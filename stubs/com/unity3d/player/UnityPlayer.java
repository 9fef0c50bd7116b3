// Stand-in for the Unity engine's UnityPlayer: a plain View with no engine behind it. Messages the
// game would receive and the lifecycle calls it is handed are written to the log under tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private static final String TAG = "Unity";

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.d(TAG, gameObject + "." + method + "(" + message + ")");
	}

	public void resume() {
		Log.d(TAG, "UnityPlayer.resume");
	}

	public void pause() {
		Log.d(TAG, "UnityPlayer.pause");
	}

	public void quit() {
		Log.d(TAG, "UnityPlayer.quit");
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "UnityPlayer.windowFocusChanged(" + hasFocus + ")");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.d(TAG, "UnityPlayer.configurationChanged(" + newConfig.orientation + ")");
	}
}
