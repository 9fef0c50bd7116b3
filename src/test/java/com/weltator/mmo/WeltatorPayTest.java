/*
 * Drives MainActivity.Pay with JSON orders from order() and judges each one by the game's events,
 * the latest toast and the requests in the StandIn log. setUp registers the callback game object
 * first, so that events are recorded. The first test walks through failures in turn: no login, no
 * cpOrderId, a purchase the billing stub leaves unpaid, an unknown itemId and an empty cpOrderId.
 * The second turns paying on and follows one purchase through to its report.
 */
package com.weltator.mmo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.GAME_OBJECT;
import static support.TestSupport.await;
import static support.TestSupport.findText;
import static support.TestSupport.freshStart;
import static support.TestSupport.loginAsGuest;
import static support.TestSupport.served;
import static support.TestSupport.unityEvents;

import com.android.billingclient.api.BillingClient;
import com.cyviza.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A6: Pay through the union server's order and Play Billing. */
@RunWith(RobolectricTestRunner.class)
public class WeltatorPayTest {
	/**
	 * The trailing space ends the path, so a count that includes it matches pay_order requests
	 * only.
	 */
	private static final String ORDER = "unionapi.php?ac=pay_order ";
	private MainActivity game;

	@Before
	public void setUp() throws Exception {
		freshStart();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		game.initCallBackGameObject(GAME_OBJECT, "OnSdkEvent");
	}

	private static String order(int itemId, String cpOrderId) {
		return "{\"roleId\":\"r1\",\"name\":\"Hero\",\"level\":12,\"price\":6.5,\"serverId\":\"7\",\"serverName\":\"S7\","
				+ "\"itemId\":" + itemId + ",\"itemName\":\"Gems\",\"itemDes\":\"60 gems\",\"cpOrderId\":\"" + cpOrderId + "\"}";
	}

	@Test
	public void paymentsThatDoNotGoThrough() {
		game.Pay(order(3, "cp1"));
		assertEquals(game.getString(R.string.login_info_lost), ShadowToast.getTextOfLatestToast());
		loginAsGuest(game::login);
		game.Pay(order(3, "cp1").replace("\"cpOrderId\"", "\"orderId\""));
		// Neither call reached the server: the three pay_order requests counted at the end are one
		// each for cp2, cp3 and the empty id.
		assertEquals(asList("loginSuccess", "payFail"), unityEvents());

		game.Pay(order(3, "cp2"));
		await(() -> game.getString(R.string.pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
		// The price 6.5 is sent as money and itemName as productname, while callbackInfo goes out
		// empty.
		assertEquals(1, served(ORDER + "uid=10001&charId=r1&callbackInfo=&serverId=7&cporderid=cp2&sdkversion=5.2"
				+ "&ostype=android&productname=Gems&appid=1001&money=6.5&channel=hwsfrz"));

		game.Pay(order(99, "cp3"));
		await(() -> findText(game.getString(R.string.pay_product_not_find)) != null);

		game.Pay(order(3, ""));
		await(() -> unityEvents().size() == 3);
		assertEquals(game.getString(R.string.creating_order_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(asList("loginSuccess", "payFail", "payFail"), unityEvents());
		assertEquals(3, served(ORDER));
		// Nothing was paid, so no purchase was verified.
		assertEquals(0, served("google_notify"));
	}

	@Test
	public void paidPurchaseIsVerifiedConsumedAndReported() {
		loginAsGuest(game::login);
		// This must come before Pay, since the billing stub reads the flag when the flow launches.
		BillingClient.setPaying(true);
		game.Pay(order(5, "cp9"));
		await(() -> unityEvents().contains("paySuccess"));
		assertEquals(1, served("ac=google_notify appid=1001&orderid="));
		assertEquals(1, served("%22productId%22%3A%225%22")); // the SKU bought is the itemId
		assertTrue(game.getSharedPreferences("ordermap", 0).getAll().isEmpty()); // consumed
	}
}
