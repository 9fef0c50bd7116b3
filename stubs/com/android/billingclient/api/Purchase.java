// Stand-in for the Play Billing library's Purchase, made by the stand-in BillingClient.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
	/**
	 * Only PURCHASED here; the library also has PENDING and UNSPECIFIED_STATE.
	 */
	public static final class PurchaseState {
		public static final int PURCHASED = 1;
	}

	public static class PurchasesResult {
		private final BillingResult billingResult;
		private final List<Purchase> purchasesList;

		public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
			this.billingResult = billingResult;
			this.purchasesList = purchasesList;
		}

		public int getResponseCode() {
			return billingResult.getResponseCode();
		}

		public List<Purchase> getPurchasesList() {
			return purchasesList;
		}
	}

	private final String orderId;
	private final String sku;
	private final int purchaseState;
	private final String developerPayload;
	private final String purchaseToken;
	private final String signature;

	/**
	 * The library builds a Purchase from its JSON and signature instead.
	 */
	Purchase(String orderId, String sku, int purchaseState, String developerPayload,
			String purchaseToken, String signature) {
		this.orderId = orderId;
		this.sku = sku;
		this.purchaseState = purchaseState;
		this.developerPayload = developerPayload;
		this.purchaseToken = purchaseToken;
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getSignature() {
		return signature;
	}
}
