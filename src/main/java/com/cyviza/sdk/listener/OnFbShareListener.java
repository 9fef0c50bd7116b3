/*
 * Three-way outcome callback for a share: success, failure or cancellation.
 */
package com.cyviza.sdk.listener;

public interface OnFbShareListener {
	void onSuccess();

	void onFailed();

	void onCancel();
}
