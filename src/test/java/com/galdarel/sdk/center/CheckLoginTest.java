/*
 * Exercises GMcenter.checkLogin with a valid stored session, a refused one and none at all. A
 * valid session logs in again and shows the welcome notice. A refused session is cleared. With no
 * session, a login window opens only when an activity is there. Each test drives checkLogin and
 * then waits on the listener events collected in heard, the toasts and the visible texts, with
 * events written as strings such as "login:1" and "login:-1".
 */
package com.galdarel.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.await;
import static support.TestSupport.findText;
import static support.TestSupport.freshStart;
import static support.TestSupport.tap;

import android.content.Context;
import android.widget.EditText;

import com.galdarel.sdk.SdkTestBase;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** G1: checkLogin() with and without a stored session. */
public class CheckLoginTest extends SdkTestBase {

	@Test
	public void storedSessionLogsInAgainWithWelcomeAndTipUntilSwitchedOff() {
		loggedIn("g1user", "secret1");
		assertTrue(served("ac=login data={\"action\":\"login\",\"appid\":1001,\"coopid\":1,\"username\":\"g1user\""));
		assertNotNull(findText("Welcome Back : g1user"));
		assertEquals(1, center.getIsLogin());
		// The relogin replaces the stored sessionid, so it no longer holds "old", the value the
		// session setup leaves behind as the second test shows.
		assertFalse(prefs().getString("sessionid", null).equals("old"));

		tap("不再提示"); // the unchecked account's tip
		assertEquals("1", activity.getSharedPreferences("notips", Context.MODE_PRIVATE).getString("notips", null));
		// Clearing heard makes the next await wait for this second login's event instead of
		// matching the first one.
		heard.clear();
		center.checkLogin();
		await(() -> heard.contains("login:1"));
		// With notips stored as "1", the tip is not shown again on this relogin.
		assertNull(findText("不再提示"));

		tap("切换账号"); // in the welcome notice
		assertTrue(findText("g1user") instanceof EditText);
		assertNotNull(findText("登录"));
	}

	@Test
	public void refusedSessionIsClearedAndNoSessionOpensTheLoginWindow() throws Exception {
		account("g1user", "secret1");
		session("g1user", "wrong1");
		// While the server cannot be reached, the check only toasts a network failure and keeps
		// the stored session, as the next assertion shows.
		unreachable(() -> {
			center.checkLogin();
			await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals("old", prefs().getString("sessionid", null));

		// Reachable again, the server refuses the wrong password: the listener hears -1, the
		// session is removed and no login window opens on this call.
		center.checkLogin();
		await(() -> heard.contains("login:-1"));
		assertEquals("账号或密码有误", ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getString("sessionid", null));
		assertNull(findText("登录"));

		// The third call finds no session and opens the login window, with the stored user name
		// filled into an EditText.
		center.checkLogin();
		await(() -> findText("登录") != null);
		assertTrue(findText("g1user") instanceof EditText);
		// Only two events were heard across all three calls, so the unreachable attempt reported
		// nothing to the listener.
		assertEquals(Arrays.asList("init:1", "login:-1"), heard);
	}

	@Test
	public void replyAfterOnDestroyStillLogsIn() {
		account("g1user", "secret1");
		session("g1user", "secret1");
		center.onCreate(activity);
		center.checkLogin();
		// onDestroy runs before the reply arrives and must not stop the login from completing.
		center.onDestroy();
		await(() -> heard.contains("login:1"));
		assertEquals(1, center.getIsLogin());
	}

	@Test
	public void noSessionAndNoActivityOpensNothing() throws Exception {
		freshStart();
		// After freshStart, a new instance is made from the Application, with no activity
		// attached.
		GMcenter app = GMcenter.getInstance(activity.getApplication());
		app.setInitListener(code -> heard.add("app init:" + code));
		await(() -> heard.contains("app init:1"));
		// With no session and no activity, checkLogin shows no login window.
		app.checkLogin();
		assertNull(findText("登录"));
	}

	@Test
	public void phoneCheckedAccountGetsNoTip() {
		String phone = "13800000002";
		// A code is requested first, and the test waits until StandIn has one for the phone,
		// because registerPhone needs that code.
		MarketAPI.verifyCodeGet2(activity, center, URLEncoder.encode(Utils.toEncode(
				Utils.getCheckCodeJsonInfo("checkcode", activity, phone, phone, "3", "86"))));
		await(() -> StandIn.smsCode(phone) != null);
		MarketAPI.registerPhone(activity, center, URLEncoder.encode(Utils.toEncode(Utils.getPhoneJsonInfo("reg_phone",
				activity, phone, "secret1", StandIn.smsCode(phone), "86", GMcenter.getConfigInfo()))));
		await(() -> served("ac=reg_phone"));
		session(phone, "secret1");
		center.checkLogin();
		await(() -> heard.contains("login:1"));
		assertNotNull(findText("Welcome Back : " + phone));
		// An account registered with a phone gets no 不再提示 tip, unlike the name-and-password
		// account in the first test.
		assertNull(findText("不再提示"));
	}
}
