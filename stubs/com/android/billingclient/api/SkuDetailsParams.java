// Stand-in for the Play Billing library's SkuDetailsParams: the SKUs to look up (only in-app SKUs are sold).
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
	private final List<String> skusList;

	private SkuDetailsParams(List<String> skusList) {
		this.skusList = skusList;
	}

	public List<String> getSkusList() {
		return skusList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private List<String> skusList;

		public Builder setSkusList(List<String> skusList) {
			this.skusList = skusList;
			return this;
		}

		public Builder setType(String skuType) {
			return this;
		}

		public SkuDetailsParams build() {
			return new SkuDetailsParams(skusList);
		}
	}
}
