// Stand-in for the Play Billing library's SkuDetails: a product id.
package com.android.billingclient.api;

public class SkuDetails {
	private final String sku;

	SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
