/*
 * Tests phone registration, reached from the login window's register control, which the @Before
 * step opens for each test. One test walks the whole path: pick a region, request a code, be
 * refused for a wrong code, register with the right one, and land back in the filled login window.
 * It then finds the same phone refused at both the code step and the register step. The other test
 * covers local checks of the phone, password and code, and the server's refusal of a phone that is
 * already a user name. type finds an EditText by its hint.
 */
package com.galdarel.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.await;
import static support.TestSupport.findText;
import static support.TestSupport.tap;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarel.sdk.SdkTestBase;

import org.junit.Before;
import org.junit.Test;

import standin.StandIn;

/** G3: phone registration, from the login window's register control. */
public class PhoneRegisterPopWindowTest extends SdkTestBase {
	private static final String PHONE = "13800000001";

	@Before
	public void openRegister() {
		center.login(activity, center.getLoginListener());
		await(() -> findText("注册") != null);
		tap("注册");
	}

	private static void type(String hint, String text) {
		view(EditText.class, e -> hint.equals(e.getHint())).setText(text);
	}

	@Test
	public void registersAPhoneWithItsCodeThenTheBoundPhoneIsRefused() {
		// The region button has no text, which is how it is told apart from the other buttons.
		view(Button.class, b -> b.getText().length() == 0).performClick(); // the region list
		await(() -> findText("香港") != null);
		TextView row = findText("香港");
		ListView list = (ListView) row.getParent();
		// performItemClick needs the row's position in the list, which is taken from the row
		// itself.
		list.performItemClick(row, list.getPositionForView(row), 0);
		await(() -> findText("香港") instanceof EditText); // the list closed on the chosen region

		type("请输入手机号", PHONE);
		toastOn("获取验证码", "验证码已发送到" + PHONE);
		// Choosing 香港 makes the code request carry country code 852.
		assertTrue(served("\"countrycode\":\"852\""));
		String code = StandIn.smsCode(PHONE);
		// A second request right away is held back by the 60-second wait.
		toastOn("获取验证码", "请在60秒后重新发送");

		type("请输入密码", "secret3");
		// This picks a six-digit code that differs from the one sent, whichever it was, so the
		// server refuses it.
		type("请输入验证码", code.equals("111111") ? "222222" : "111111");
		toastOn("注册", "验证码有误");
		type("请输入密码", "secret3 "); // trailing spaces are not sent or stored
		type("请输入验证码", code + " ");
		toastOn("注册", "注册成功");
		assertEquals(PHONE, prefs().getString("u", null));
		assertEquals("secret3", prefs().getString("p", null));
		assertNull(findText("立即注册"));
		assertTrue(findText(PHONE) instanceof EditText); // the login window, filled in
		assertNotNull(findText("登录"));

		// Registering the same phone again is now refused both when getting a code and when
		// registering.
		tap("注册");
		type("请输入手机号", PHONE);
		toastOn("获取验证码", "该手机号码已经绑定其他账号");
		type("请输入密码", "secret3");
		type("请输入验证码", code);
		toastOn("注册", "该手机号码已经绑定其他账号"); // -1112

		// The back arrow is found by its content description.
		view(ImageView.class, v -> "返回".equals(v.getContentDescription())).performClick();
		await(() -> findText("登录") != null); // checkLogin, with no session
		assertNull(findText("立即注册"));
		assertTrue(findText(PHONE) instanceof EditText);
	}

	@Test
	public void refusesABadPhonePasswordOrCodeAndAnExistingUser() {
		// The phone is already a user name, so the server refuses the registration even after a
		// valid code.
		account(PHONE, "other1");
		type("请输入手机号", "12");
		// A two-digit number is refused by both the code control and the register control.
		toastOn("获取验证码", "手机号码有误");
		toastOn("注册", "手机号码有误");
		type("请输入手机号", PHONE);
		type("请输入密码", "abc");
		toastOn("注册", "密码长度为6-20位,不含非法字符");
		type("请输入密码", "secret3");
		type("请输入验证码", "123");
		// A code shorter than six digits is refused before any request.
		toastOn("注册", "验证码不能为空或少于6位数");
		toastOn("获取验证码", "验证码已发送到" + PHONE);
		type("请输入验证码", StandIn.smsCode(PHONE));
		toastOn("注册", "手机号码已经绑定账号,请直接使用手机号码登录"); // -3
		assertNotNull(findText("立即注册"));
	}
}
