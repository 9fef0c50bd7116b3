/*
 * Callbacks for login, logout and login cancellation, each passing a result code.
 */
package com.galdarel.sdk.listener;

public interface LoginListener {
	void loginSuccessed(String resultCode);

	void logoutSuccessed(String resultCode);

	void logcancelSuccessed(String resultCode);
}
