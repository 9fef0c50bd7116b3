/*
 * Reports IUnionSDK.init outcome; a failure carries a message string.
 */
package com.cyviza.sdk.listener;

public interface OnInitListener {
	void onSuccess();

	void onFailure(String msg);
}
