package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.galdarel.sdk.util.ProgressDialogUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/** What every test needs: the stand-in servers, fresh singletons, and a player's view of the screen. */
public final class TestSupport {
	public static final String GAME_OBJECT = "SDKCallback";

	private TestSupport() {
	}

	/**
	 * Starts the stand-in (once per sandbox) and forgets its state and every SDK singleton. The app
	 * is installed as on a device: signed, with its permissions granted.
	 */
	public static void freshStart() throws Exception {
		StandIn.start();
		StandIn.reset();
		BillingClient.setPaying(false);
		ProgressDialogUtil.isTouchDismiss(true);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_PHONE_STATE");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		for (String name : new String[] { "com.cyviza.sdk.UnionSDKManager", "com.galdarel.sdk.center.GMcenter",
				"com.galdarel.sdk.window.FloatView", "com.galdarel.sdk.window.ToolBarWebPopWindowFloat",
				"com.galdarel.sdk.util.ProgressDialogUtil", "com.galdarel.sdk.util.DownloadFile",
				"com.sf.plugins.AndroidDevicesInfo" }) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Runs the main looper, with short sleeps for background requests, until the condition holds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The events the game received through UnitySendMessage, in order. */
	public static List<String> unityEvents() {
		List<String> events = new ArrayList<>();
		String prefix = GAME_OBJECT + ".";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) {
				events.add(item.msg.substring(item.msg.indexOf('(') + 1, item.msg.length() - 1));
			}
		}
		return events;
	}

	/** The root views of the windows that are showing: activities, popups and dialogs. */
	public static List<View> windows() {
		List<View> shown = new ArrayList<>();
		WindowManagerGlobal global = WindowManagerGlobal.getInstance();
		for (String name : global.getViewRootNames()) {
			View root = global.getRootView(name);
			if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
				shown.add(root);
			}
		}
		return shown;
	}

	/** The texts of each shown window, one window a line, for the start commands to print. */
	public static String describeWindows() {
		StringBuilder out = new StringBuilder();
		for (View root : windows()) {
			out.append("\n  ").append(root.getClass().getSimpleName()).append(": ");
			texts(root, out);
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The shown view whose text is the given one, or null. */
	public static TextView findText(String text) {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			TextView found = find(roots.get(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown control with that text, as a player would. */
	public static void tap(String text) {
		TextView view = findText(text);
		if (view == null) {
			throw new AssertionError("nothing showing says " + text);
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Plays a guest's login: calls the shell's login, taps the guest control, waits for the welcome
	 * notice and lets it close itself. Returns the guest account.
	 */
	public static String loginAsGuest(Runnable login) {
		login.run();
		await(() -> findText("游客登录") != null);
		tap("游客登录");
		await(() -> findText("切换账号") != null);
		String account = RuntimeEnvironment.getApplication().getSharedPreferences("", 0).getString("guest_account", "");
		if (findText("Welcome Back : " + account) == null) {
			throw new AssertionError("no welcome notice for " + account);
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		return account;
	}

	/** How many requests the stand-in servers got whose log line contains the given text. */
	public static long served(String part) {
		return StandIn.log().stream().filter(l -> l.contains(part)).count();
	}
}
