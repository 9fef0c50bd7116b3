/*
 * Drives the sf.plugins shell through its game-facing calls after a fresh start with the Unity
 * callback object set. One test logs in as a guest, checks the user id, name and token, submits
 * role data, switches account and exits. Another pays for an item and checks the order and notify
 * requests. The last shares with a payload missing a key and with a full one. Unity events are
 * compared as whole lists, so each call must add exactly the events shown.
 */
package com.sf.plugins;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.GAME_OBJECT;
import static support.TestSupport.await;
import static support.TestSupport.freshStart;
import static support.TestSupport.loginAsGuest;
import static support.TestSupport.served;
import static support.TestSupport.unityEvents;

import android.os.Process;

import com.android.billingclient.api.BillingClient;
import com.galdarel.sdk.center.GMcenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** B2 login, switchLogin, SubmitExtraData and exit, B3 Pay and B4 Share through this shell. */
@RunWith(RobolectricTestRunner.class)
public class SfPluginsUnionTest {
	private MainActivity game;

	@Before
	public void setUp() throws Exception {
		freshStart();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		game.initCallBackGameObject(GAME_OBJECT, "OnSdkEvent");
	}

	@Test
	public void loginSwitchLoginSubmitAndExit() {
		String account = loginAsGuest(game::login);
		assertEquals(asList("loginSuccess"), unityEvents());
		assertEquals("10001", game.GetUserId());
		assertEquals(account, game.GetUserName());
		// The token handed to the game is the SDK's sid.
		assertEquals(GMcenter.getInstance(game).getSid(), game.GetSDKToken());

		// The role JSON's fields map onto the roleinfo request, with serverID 3 becoming
		// serverid=3.
		game.SubmitExtraData("{\"serverID\":3,\"serverName\":\"S3\",\"roleID\":\"r2\",\"roleName\":\"Mage\","
				+ "\"roleLevel\":\"4\",\"createRoleTime\":1600000000}", 2);
		// served returns a count here, so == 1 requires that the role info was sent exactly once.
		await(() -> served("ac=roleinfo sessionid=abc&appid=1001&serverid=3&servername=S3&roleid=r2&rolename=Mage"
				+ "&rolelevel=4&rolectime=1600000000") == 1);

		game.switchLogin();
		game.logout();
		// switchLogin followed by logout yields a single onSwitchAccount event.
		assertEquals(asList("loginSuccess", "onSwitchAccount"), unityEvents());
		// The trailing space in the pattern confines the match to the logout action.
		await(() -> served("ac=logout ") == 1);

		game.exit();
		assertTrue(game.isFinishing());
		// exit finishes the activity and kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void payUsesTheItemIdAsSkuAndExt() {
		loginAsGuest(game::login);
		BillingClient.setPaying(true);
		game.Pay("{\"roleId\":\"r1\",\"name\":\"Hero\",\"level\":12,\"price\":6.5,\"serverId\":\"7\",\"serverName\":\"S7\","
				+ "\"itemId\":4,\"itemName\":\"Gems\",\"itemDes\":\"300 gems\",\"cpOrderId\":\"cp5\"}");
		// The test waits for the google_notify request before checking the order it followed.
		await(() -> served("ac=google_notify ") == 1);
		assertEquals(1, served("ac=pay_order uid=10001&charId=r1&callbackInfo=4&serverId=7&cporderid=cp5"));
		assertEquals(1, served("&money=6.5&channel="));
		// Item id 4 is sent as callbackInfo and, URL-encoded, as productId, so it serves as both
		// SKU and ext.
		assertEquals(1, served("%22productId%22%3A%224%22"));
	}

	@Test
	public void shareFailsWithoutFacebookAndNeedsEveryKey() {
		String share = "{\"title\":\"t\",\"link\":\"https://example.org\",\"des\":\"d\",\"img_link\":\"i\",\"tag\":\"g\","
				+ "\"quote\":\"q\",\"player_id\":\"p\",\"type\":\"1\"}";
		// Renaming quote to quotes leaves a key missing, and the share fails.
		game.Share(share.replace("\"quote\"", "\"quotes\""));
		assertEquals(asList("shareFail"), unityEvents());
		// The full payload fails as well, which the test name ties to Facebook being absent.
		game.Share(share);
		assertEquals(asList("shareFail", "shareFail"), unityEvents());
	}
}
