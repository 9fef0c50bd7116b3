/*
 * Checks that the sf.plugins MainActivity answers the game's device queries from the Robolectric
 * device state. The device info JSON matches Build and the display width. The CPU info starts with
 * the processor count. The battery level comes from the sticky battery broadcast, and the network
 * state follows the active network. Each test gets a fresh activity after freshStart.
 */
package com.sf.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.freshStart;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** B5: this shell answers the game from the real device state. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAnswersTest {
	private MainActivity game;

	@Before
	public void setUp() throws Exception {
		freshStart();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void describesTheDeviceAndItsCpu() throws Exception {
		JSONObject info = new JSONObject(game.GetDevicesInfo());
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals(Build.MANUFACTURER, info.getString("maker"));
		assertEquals(Build.VERSION.RELEASE, info.getString("android"));
		int width = game.getResources().getDisplayMetrics().widthPixels;
		// The screen value begins with the width followed by x.
		assertTrue(info.getString("screen").startsWith(width + "x"));
		// The CPU answer begins with the processor count and a comma.
		assertTrue(game.GetCpuInfo().startsWith(Runtime.getRuntime().availableProcessors() + ","));
	}

	@Test
	public void readsTheBatteryFromItsBroadcast() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 21);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 50);
		// The broadcast is sticky, so the activity can read it after it was sent.
		game.sendStickyBroadcast(battery);
		// Level 21 of scale 50 gives 42, so the answer is level divided by scale times 100.
		assertEquals(42f, game.GetBatteryLevel(), 0.01f);
	}

	@Test
	public void followsTheConnectivityState() {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Mobile and wifi network types map to their names, and no active network gives none.
		assertEquals("mobile", game.GetNetworkState());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("wifi", game.GetNetworkState());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("none", game.GetNetworkState());
	}
}
