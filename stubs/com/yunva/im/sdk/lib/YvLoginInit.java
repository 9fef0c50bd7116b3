// Stand-in for the Yunva voice-chat SDK's initialiser: logs the app id under tag "YvLoginInit".
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public class YvLoginInit {
	public static void initApplicationOnCreate(Application application, String appId) {
		Log.d("YvLoginInit", "initApplicationOnCreate appId=" + appId);
	}
}
