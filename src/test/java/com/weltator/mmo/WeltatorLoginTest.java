/*
 * Drives guest login, account switching, logout and the union server's token check through the
 * weltator MainActivity, as Unity would call it. start builds the activity after freshStart and
 * sets the Unity callback object, and prefs reads the app's SharedPreferences by name. The tests
 * check the order and count of requests in the StandIn log and the exact list of Unity events, so
 * each step must add exactly the requests and events shown.
 */
package com.weltator.mmo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.GAME_OBJECT;
import static support.TestSupport.await;
import static support.TestSupport.findText;
import static support.TestSupport.freshStart;
import static support.TestSupport.loginAsGuest;
import static support.TestSupport.served;
import static support.TestSupport.tap;
import static support.TestSupport.unityEvents;

import android.app.Application;
import android.content.SharedPreferences;

import com.galdarel.sdk.center.GMcenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** A3 guest login, A4 the union server's token check and A5 logout, as Unity drives this shell. */
@RunWith(RobolectricTestRunner.class)
public class WeltatorLoginTest {
	private static final String SDK = "sdkapi.php?sdkversion=5.2&ac=";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		freshStart();
	}

	private MainActivity start() {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		game.initCallBackGameObject(GAME_OBJECT, "OnSdkEvent");
		return game;
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	@Test
	public void guestRegistersOnceLogsInAndLogsOut() {
		MainActivity game = start();
		String account = loginAsGuest(game::login);
		String log = String.join("\n", StandIn.log());
		// The trailing space keeps "reg " from matching other actions that start with reg, and the
		// index check puts registration before login.
		assertTrue(log.indexOf(SDK + "reg ") >= 0 && log.indexOf(SDK + "reg ") < log.indexOf(SDK + "login "));
		assertEquals(asList("loginSuccess"), unityEvents());
		assertEquals("10001", game.GetUserId()); // the stand-in's first account
		assertEquals(account, game.GetUserName());
		assertEquals(GMcenter.getInstance(game).getSid(), game.GetSDKToken());

		// SwitchAccount reports onSwitchAccount and sends one logout by itself.
		game.SwitchAccount();
		assertEquals(asList("loginSuccess", "onSwitchAccount"), unityEvents());
		await(() -> served(SDK + "logout ") == 1);
		game.logout();
		// The later logout adds no further Unity event.
		assertEquals(2, unityEvents().size());

		// AutoLogin reuses the stored guest account, so the totals below show a single reg and two
		// logins.
		assertEquals(account, loginAsGuest(game::AutoLogin));
		assertEquals(asList("loginSuccess", "onSwitchAccount", "loginSuccess"), unityEvents());
		assertEquals(1, served(SDK + "reg "));
		assertEquals(2, served(SDK + "login "));
		assertEquals(1, served(SDK + "logout "));
		// The account name appears three times: one reg and two logins.
		assertEquals(3, served("\"username\":\"" + account + "\"")); // reg, login, login
	}

	@Test
	public void refusedGuestPasswordGivesLoginFail() {
		// A stored guest account that the server does not accept makes guest login fail without
		// any registration.
		prefs("").edit().putString("guest_account", "stranger").putString("guest_password", "secret1").commit();
		MainActivity game = start();
		game.ShowLoginView();
		await(() -> findText("游客登录") != null);
		tap("游客登录");
		await(() -> unityEvents().contains("loginFail"));
		assertEquals("账号或密码有误", ShadowToast.getTextOfLatestToast());
		assertEquals(asList("loginFail"), unityEvents());
		assertEquals(0, served(SDK + "reg "));
	}

	@Test
	public void switchAccountInTheWelcomeNoticeBringsBackTheLoginWindow() {
		MainActivity game = start();
		game.login();
		await(() -> findText("游客登录") != null);
		tap("游客登录");
		await(() -> findText("切换账号") != null);
		tap("切换账号");
		assertNull(findText("切换账号"));
		// Switching from the welcome notice closes it without telling Unity anything.
		assertEquals(0, unityEvents().size());
		// An empty action is passed because the login window is already showing.
		loginAsGuest(() -> { }); // the login window that came back works
		assertEquals(asList("loginSuccess"), unityEvents());
	}

	@Test
	public void otherChannelLoginIsConfirmedByTheUnionServer() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("SFChannel", "googleplay");
		MainActivity game = start();
		loginAsGuest(game::login);
		await(() -> unityEvents().contains("loginSuccess"));
		// The union login carries the SDK's uid and token.
		assertEquals(1, served("unionapi.php?ac=login uid=10001&token=abc&appid=1001"));
		assertEquals("10001", game.GetUserId());
		assertNotEquals("abc", game.GetSDKToken()); // the union server's token

		game.logout();
		prefs("abc").edit().putString("sessionid", "").commit(); // a session the union server refuses
		loginAsGuest(game::login);
		await(() -> unityEvents().contains("loginFail"));
		// logout added onSwitchAccount, and the refused session then ends in loginFail.
		assertEquals(asList("loginSuccess", "onSwitchAccount", "loginFail"), unityEvents());
	}
}
