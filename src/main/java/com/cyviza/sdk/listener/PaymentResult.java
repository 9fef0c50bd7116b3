/*
 * Single-field result object delivered to OnPaymentListener.onPaySuccess.
 */
package com.cyviza.sdk.listener;

public class PaymentResult {
	public String msg;
}
