/*
 * Callback pair telling the caller whether IUnionSDK.exit succeeded or failed.
 */
package com.cyviza.sdk.listener;

public interface OnExitListener {
	void onSuccess();

	void onFailure();
}
