/*
 * Tests QQ and Weibo web login from the login window. redirect opens the window, taps a control,
 * checks that the WebView loaded the provider's authorize page, and hands a redirect URL to the
 * WebViewClient. authorize adds the wait for a successful login and the welcome notice. The tests
 * then check the token-exchange requests, the stored login type and user name, and the final login
 * request to the SDK API.
 */
package com.galdarel.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;
import static support.TestSupport.findText;
import static support.TestSupport.tap;

import android.webkit.WebView;

import com.galdarel.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** G8: QQ and Weibo web login, from the login window to checkLogin's loginSuccessed. */
public class ThirdLoginTest extends SdkTestBase {
	private static final String SDKAPI = "https://api.sdkhost.example/sdkapi.php?sdkversion=5.2";

	/** Opens the login window's control, checks the authorize page, and lets it redirect. */
	private void redirect(String control, String page, String redirect) {
		center.login(activity, center.getLoginListener());
		await(() -> findText(control) != null);
		tap(control);
		WebView web = view(WebView.class, w -> true);
		// The loaded URL is also the assertion message, so a failure shows which page was loaded
		// instead.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(page));
		// Handing the redirect to the client directly is what starts the code exchange.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
	}

	/** A redirect that ends in checkLogin's loginSuccessed and the welcome notice. */
	private void authorize(String control, String page, String redirect) {
		redirect(control, page, redirect);
		await(() -> heard.contains("login:1"));
		// The welcome notice names the user stored under u, which differs for each provider.
		assertNotNull(findText("Welcome Back : " + prefs().getString("u", null)));
		assertEquals(1, center.getIsLogin());
	}

	@Test
	public void qqCodeIsExchangedAndLogsIn() {
		authorize("QQ登录", "https://graph.qq.com/oauth2.0/authorize?client_id=1000000001&response_type=code",
				SDKAPI + "?ac=qqlogin&code=ABC&state=1");
		assertTrue(served("graph.qq.com/oauth2.0/token client_id=1000000001&client_secret=standin-qq-secret"));
		assertTrue(served("graph.qq.com/oauth2.0/me access_token="));
		assertEquals("3", prefs().getString("logintype", null));
		// The QQ user name is qq_ followed by twelve uppercase hex digits.
		assertTrue(prefs().getString("u", "").matches("qq_[0-9A-F]{12}"));
		assertTrue(served("ac=login data={\"action\":\"qqlogin\""));
	}

	@Test
	public void refusedQqCodeIsShown() {
		// An empty code in the redirect ends in a 登录失败 toast instead of a login.
		redirect("QQ登录", "https://graph.qq.com/oauth2.0/authorize?client_id=1000000001&response_type=code",
				SDKAPI + "?ac=qqlogin&code=&state=1");
		await(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void weiboCodeIsExchangedAndLogsIn() {
		authorize("微博登录", "https://api.weibo.com/oauth2/authorize?client_id=2000000001&response_type=code",
				SDKAPI + "&code=XYZ");
		assertTrue(served("api.weibo.com/oauth2/access_token client_id=2000000001&client_secret=standin-sina-secret"));
		assertEquals("2", prefs().getString("logintype", null));
		// The Weibo user name is sina_ plus the code from the redirect.
		assertEquals("sina_XYZ", prefs().getString("u", null));
		assertTrue(served("ac=login data={\"action\":\"sinalogin\",\"appid\":1001,\"coopid\":1,\"username\":\"sina_XYZ\""));
	}
}
