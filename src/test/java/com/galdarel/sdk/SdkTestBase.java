package com.galdarel.sdk;

import static support.TestSupport.await;
import static support.TestSupport.freshStart;
import static support.TestSupport.tap;
import static support.TestSupport.windows;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.listener.LoginListener;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.Utils;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** The account SDK started in a plain activity, with what its listeners hear recorded as "init:1", "login:1"... */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected final List<String> heard = new ArrayList<>();
	protected Activity activity;
	protected GMcenter center;

	@Before
	public void setUp() throws Exception {
		freshStart();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		start("1");
	}

	/** GMcenter.getInstance, as the union SDK calls it, up to the init answer expected. */
	protected void start(String init) {
		center = GMcenter.getInstance(activity);
		center.setInitListener(code -> heard.add("init:" + code));
		center.setLoginListener(new LoginListener() {
			public void loginSuccessed(String code) {
				heard.add("login:" + code);
			}

			public void logoutSuccessed(String code) {
				heard.add("logout:" + code);
			}

			public void logcancelSuccessed(String code) {
				heard.add("cancel:" + code);
			}
		});
		await(() -> heard.contains("init:" + init));
	}

	/** An account on the server (ac=reg, new accounts are unchecked). */
	protected void account(String user, String pwd) {
		MarketAPI.registerOne(activity, center, URLEncoder.encode(Utils.toEncode(
				Utils.getJsonInfo("reg", activity, user, pwd, GMcenter.getConfigInfo()))));
		await(() -> served("ac=reg"));
	}

	/** A player whose stored session checkLogin has renewed. */
	protected void loggedIn(String user, String pwd) {
		account(user, pwd);
		session(user, pwd);
		center.checkLogin();
		await(() -> heard.contains("login:1"));
	}

	protected void session(String user, String pwd) {
		prefs().edit().putString("sessionid", "old").putString("u", user).putString("p", pwd)
				.putString("logintype", "1").commit();
	}

	/** Runs with the proxy pointed at a closed port: no server answers. */
	protected static void unreachable(Runnable run) throws IOException {
		String port = System.getProperty("https.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			run.run();
		} finally {
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyPort", port);
		}
	}

	/** Taps the control and waits for the toast it brings. */
	protected static void toastOn(String control, String toast) {
		int shown = ShadowToast.shownToastCount();
		tap(control);
		await(() -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected SharedPreferences prefs() {
		return activity.getSharedPreferences("abc", Context.MODE_PRIVATE);
	}

	protected static boolean served(String part) {
		return StandIn.log().stream().anyMatch(l -> l.contains(part));
	}

	/** The shown view of that type that passes the test, topmost window first, or null. */
	protected static <T extends View> T view(Class<T> type, Predicate<T> test) {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			T found = find(roots.get(i), type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static <T extends View> T find(View v, Class<T> type, Predicate<T> test) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(v) && test.test(type.cast(v))) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
