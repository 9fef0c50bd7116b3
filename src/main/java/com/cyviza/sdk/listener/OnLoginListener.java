/*
 * Receives IUnionSDK.login outcome: a LoginResult, or an error code with message.
 */
package com.cyviza.sdk.listener;

public interface OnLoginListener {
	void onLoginSuccess(LoginResult result);

	void onLoginFailure(int code, String msg);
}
