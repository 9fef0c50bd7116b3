/*
 * Two callbacks, onShow and onHide, fired by whoever reports the visibility change.
 */
package com.galdarel.sdk.listener;

public interface ShowListener {
	void onShow();

	void onHide();
}
