/*
 * Receives IUnionSDK.pay outcome: a PaymentResult, or an error code with message.
 */
package com.cyviza.sdk.listener;

public interface OnPaymentListener {
	void onPaySuccess(PaymentResult result);

	void onPayFailure(int code, String msg);
}
