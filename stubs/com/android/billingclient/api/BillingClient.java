// Stand-in for the Play Billing library's BillingClient (the billing service is not rebuilt). The store
// is static, per process, shared by every client built: the connection always succeeds, every SKU
// asked about exists, and a purchase flow answers unpaid (USER_CANCELED) unless a test called
// setPaying(true). Listener callbacks are posted to the main looper, as the real library delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class SkuType {
		public static final String INAPP = "inapp";
	}

	// Unconsumed purchases by purchase token.
	private static final Map<String, Purchase> UNCONSUMED = new LinkedHashMap<>();
	private static final AtomicLong ORDER_COUNTER = new AtomicLong();
	private static volatile boolean paying;

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/** For tests only (product code never calls it): true makes launchBillingFlow pay. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	/**
	 * The context is ignored here.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * The library's build throws when no listener is set or enablePendingPurchases was not
		 * called, but this build checks neither.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static BillingResult result(int code) {
		return BillingResult.newBuilder().setResponseCode(code).build();
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		post(new Runnable() {
			@Override
			public void run() {
				stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
			}
		});
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		List<Purchase> list = new ArrayList<>();
		if (SkuType.INAPP.equals(skuType)) {
			synchronized (UNCONSUMED) {
				list.addAll(UNCONSUMED.values());
			}
		}
		return new Purchase.PurchasesResult(result(BillingResponseCode.OK), list);
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
		final List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.getSkusList()) {
			details.add(new SkuDetails(sku));
		}
		post(new Runnable() {
			@Override
			public void run() {
				responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
			}
		});
	}

	/**
	 * No purchase screen opens here: the outcome is fixed by paying and reaches the listener on
	 * the next main-looper pass.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String sku = params.getSkuDetails().getSku();
		synchronized (UNCONSUMED) {
			for (Purchase p : UNCONSUMED.values()) {
				if (p.getSku().equals(sku)) {
					return result(BillingResponseCode.ITEM_ALREADY_OWNED);
				}
			}
		}
		final BillingResult update;
		final List<Purchase> purchases;
		if (paying) {
			Purchase p = new Purchase("GPA." + ORDER_COUNTER.incrementAndGet(), sku,
					Purchase.PurchaseState.PURCHASED, "", UUID.randomUUID().toString(), "standin-signature");
			synchronized (UNCONSUMED) {
				UNCONSUMED.put(p.getPurchaseToken(), p);
			}
			update = result(BillingResponseCode.OK);
			purchases = Collections.singletonList(p);
		} else {
			update = result(BillingResponseCode.USER_CANCELED);
			purchases = null;
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchasesUpdated(update, purchases);
			}
		});
		return result(BillingResponseCode.OK);
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
		final Purchase removed;
		synchronized (UNCONSUMED) {
			removed = UNCONSUMED.remove(params.getPurchaseToken());
		}
		post(new Runnable() {
			@Override
			public void run() {
				consumeListener.onConsumeResponse(
						result(removed != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
						params.getPurchaseToken());
			}
		});
	}
}
