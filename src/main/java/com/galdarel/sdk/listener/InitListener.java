/*
 * Single callback reporting successful initialisation, with a result code string.
 */
package com.galdarel.sdk.listener;

public interface InitListener {
	void initSuccessed(String resultCode);
}
