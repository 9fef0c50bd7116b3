/*
 * Plain public-field holder passed to OnLoginListener.onLoginSuccess after a login.
 */
package com.cyviza.sdk.listener;

public class LoginResult {
	public String uid;
	public String sessionId;
	public String username;
	public long logintime;
}
