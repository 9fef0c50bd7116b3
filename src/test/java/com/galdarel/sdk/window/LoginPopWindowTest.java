/*
 * Drives the login window that login() opens. An empty form and a wrong password are refused with
 * toasts and no session is stored. The right password stores the session, user name and password,
 * and closes the window. A second login() offers the register control, which replaces the login
 * window with the registration window.
 */
package com.galdarel.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static support.TestSupport.await;
import static support.TestSupport.findText;
import static support.TestSupport.tap;

import android.widget.EditText;

import com.galdarel.sdk.SdkTestBase;

import org.junit.Test;

/** G2: login() and its window. */
public class LoginPopWindowTest extends SdkTestBase {

	@Test
	public void logsInWithNameAndPasswordRefusesAWrongOneAndOffersRegistration() {
		account("g2user", "secret2");
		center.login(activity, center.getLoginListener());
		await(() -> findText("登录") != null);
		// Nothing has been typed yet, so the empty-field check refuses the tap.
		toastOn("登录", "账号或密码不能为空");
		view(EditText.class, e -> "请输入账号".equals(e.getHint())).setText("g2user");
		// The password field is kept so it can be changed for the second attempt without searching
		// again.
		EditText pwd = view(EditText.class, e -> "请输入密码".equals(e.getHint()));
		pwd.setText("wrong22");
		toastOn("登录", "账号或密码有误");
		assertNull(prefs().getString("sessionid", null));

		pwd.setText("secret2");
		tap("登录");
		await(() -> heard.contains("login:1"));
		assertNotNull(prefs().getString("sessionid", null));
		// On success, the password is stored under p next to the name under u.
		assertEquals("g2user", prefs().getString("u", null));
		assertEquals("secret2", prefs().getString("p", null));
		assertEquals("g2user", center.getUsername());
		assertEquals(1, center.getIsLogin());
		assertNull(findText("登录"));

		center.login(activity, center.getLoginListener());
		await(() -> findText("注册") != null);
		tap("注册");
		assertNotNull(findText("立即注册"));
		assertNull(findText("登录"));
	}
}
