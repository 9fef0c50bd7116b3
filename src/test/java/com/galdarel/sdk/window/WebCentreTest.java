/*
 * Tests the float button shown after a login and the web pages its menu opens. The @Before step
 * logs in, runs onCreate, checks that no float button exists yet, and then shows it. open clicks
 * the float button, taps a menu title and returns the WebView. One test opens each of the five
 * pages and checks that its URL carries the session, that closing removes the WebView and that the
 * window count stays the same. The other test feeds links to a page's WebViewClient to check apk
 * downloads, SSL errors, in-page navigation, the back arrow and the logout link.
 */
package com.galdarel.sdk.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;
import static support.TestSupport.findText;
import static support.TestSupport.tap;

import android.app.DownloadManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdarel.sdk.SdkTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** G7: the float button after a login, its menu of web pages, and what the pages' links do. */
public class WebCentreTest extends SdkTestBase {
	private static final String SDKAPI = "https://api.sdkhost.example/sdkapi.php?sdkversion=5.2";

	@Before
	public void showFloat() {
		loggedIn("g7user", "secret7");
		center.onCreate(activity);
		// onCreate alone does not show the float button; showFloatingView does.
		assertNull(floatButton());
		center.showFloatingView();
	}

	private static ImageView floatButton() {
		return view(ImageView.class, v -> "悬浮按钮".equals(v.getContentDescription()));
	}

	private WebView open(String title) {
		floatButton().performClick();
		tap(title);
		return view(WebView.class, w -> true);
	}

	@Test
	public void menuOpensEachEnabledPageWithTheSession() {
		String sid = prefs().getString("sessionid", null);
		String[][] pages = { { "账户中心", "manage" }, { "游戏专区", "bbs" }, { "游戏礼包", "pack" },
				{ "充值查询", "paylog" }, { "更多游戏", "moreapp" } };
		// -1 marks that no window count has been recorded yet.
		int windows = -1;
		for (String[] page : pages) {
			WebView web = open(page[0]);
			// Each page URL appends ac, sessionid, appid, coopid and sdkversion to SDKAPI.
			assertEquals(SDKAPI + "&ac=" + page[1] + "&sessionid=" + sid + "&appid=1001&coopid=1&sdkversion=5.2",
					shadowOf(web).getLastLoadedUrl());
			assertNotNull(findText(page[0])); // the window's title
			view(Button.class, b -> b.getText().length() == 0).performClick(); // back to the game
			// Idling the main looper lets the close finish before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(view(WebView.class, w -> true));
			int now = WindowManagerGlobal.getInstance().getViewRootNames().length; // no hidden page stays behind
			// The first pass records the count, and later passes must match it, so closing a page
			// removed every window that page added.
			assertTrue(windows == -1 || windows == now);
			windows = now;
		}
	}

	@Test
	public void pageLinksDownloadNavigateGoBackAndLogOut() {
		WebView web = open("账户中心");
		WebViewClient client = shadowOf(web).getWebViewClient();
		String apk = "https://api.sdkhost.example/files/game.apk";
		// A link ending in .apk is downloaded instead of loaded: a toast names the file and
		// DownloadManager receives one request for the URL.
		client.shouldOverrideUrlLoading(web, apk);
		assertEquals("开始下载 game.apk", ShadowToast.getTextOfLatestToast());
		DownloadManager dm = activity.getSystemService(DownloadManager.class);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(apk, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
		// With a query after the apk name, the toast still says game.apk, so the slash inside the
		// query does not change the file name.
		client.shouldOverrideUrlLoading(web, apk + "?from=news/1");
		assertEquals("开始下载 game.apk", ShadowToast.getTextOfLatestToast());

		boolean[] cancelled = { false };
		client.onReceivedSslError(web, new SslErrorHandler() {
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		// Idling lets the SSL dialog show before its buttons are looked for.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(findText("continue")); // a bad certificate can only be cancelled
		tap("cancel");
		assertTrue(cancelled[0]);

		// Other SDK API links load inside the same WebView.
		client.shouldOverrideUrlLoading(web, SDKAPI + "&ac=manage&page=2");
		assertEquals(SDKAPI + "&ac=manage&page=2", shadowOf(web).getLastLoadedUrl());
		View back = view(LinearLayout.class, View::hasOnClickListeners); // the title bar's back arrow
		// With history, the back arrow goes back in the WebView; without history, as below, the
		// arrow closes the page.
		shadowOf(web).setCanGoBack(true);
		back.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertNotNull(view(WebView.class, w -> true));
		shadowOf(web).setCanGoBack(false);
		back.performClick();
		assertNull(view(WebView.class, w -> true));

		// The logout link logs out through the SDK: the listener hears it, the session is removed
		// and the server is told.
		client.shouldOverrideUrlLoading(web, SDKAPI + "&ac=manage&op=logout");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.contains("logout:1"));
		assertNull(prefs().getString("sessionid", null));
		await(() -> served("ac=logout username=g7user"));
	}
}
