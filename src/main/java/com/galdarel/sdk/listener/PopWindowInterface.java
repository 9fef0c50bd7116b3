/*
 * Receives the close and back button clicks from BasePopBackground's corner buttons.
 */
package com.galdarel.sdk.listener;

public interface PopWindowInterface {
	void closewindow();

	void backbuttonclick();
}
