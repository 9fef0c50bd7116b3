/*
 * Declares the operations a channel SDK provides: initialise, log in and out, pay, report role
 * data and exit. Most outcomes come back through listener interfaces from com.cyviza.sdk.listener
 * instead of return values. The remaining methods are hooks named after Activity lifecycle
 * callbacks, and they take the same arguments where those callbacks have any.
 */
package com.cyviza.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;

/**
 * The calls that UnionSDKManager forwards to its channel SDK.
 */
public interface IUnionSDK {

	void init(Context context, OnInitListener listener);

	void login(boolean needVerfy, OnLoginListener listener);

	void setLogoutListener(OnLogoutListener listener);

	void logout();

	/**
	 * The role, server, product and order details go to the channel, and the outcome comes back
	 * only through listener.
	 */
	void pay(String roleid, String rolename, String rolelevel, float money, String serverid, String productId,
			String productName, String productDesc, String orderId, String attach, OnPaymentListener listener);

	void submitRoleInfo(String zoneId, String zoneName, String roleId, String roleName, String balance,
			String rolelv, String vipLv, String party, String ext);

	/**
	 * These hooks mirror the Activity callbacks of the same names, so onActivityResult and
	 * onNewIntent receive the same values Android delivers.
	 */
	void onCreate();

	void onConfigurationChanged(Configuration newConfig);

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onPause();

	void onDestroy();

	void onStop();

	void onStart();

	void onResume();

	void onRestart();

	void onBackPressed();

	void exit(OnExitListener listener);
}
