/*
 * Checks the weltator shell's MainActivity: its fixed answers to the game, the channel id from
 * manifest meta-data, navigation-bar hiding that depends on qemu.hw.mainkeys, and the order in
 * which pause and resume reach the MobclickAgent log.
 */
package com.weltator.mmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.freshStart;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/** A9: the plain answers of this shell, the navigation bar, and the lifecycle reaching the SDK. */
@RunWith(RobolectricTestRunner.class)
public class PlainAnswersTest {

	@Before
	public void setUp() throws Exception {
		freshStart();
	}

	@Test
	public void answersTheGameFromTheManifestAndItsFixedValues() {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MMO_CHANNELID in the manifest gives 5 here; removing it below gives 2.
		assertEquals(5, game.GetChannelId());
		assertEquals("5.4", game.GetSDKVersionCode());
		assertEquals(0, game.IsSupportSwitchLogin());
		// These answers do not follow the device: wifi, zero signal, full battery, "--" and an
		// empty string.
		assertEquals("wifi", game.GetNetworkState());
		assertEquals(0f, game.GetSignalStrength(), 0f);
		assertEquals(100f, game.GetBatteryLevel(), 0f);
		assertEquals("--", game.GetCpuInfo());
		assertEquals("", game.GetDevicesInfo());

		Application app = RuntimeEnvironment.getApplication();
		// The meta-data is edited in the live package info, so the next GetChannelId sees the
		// removal.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("MMO_CHANNELID");
		assertEquals(2, game.GetChannelId());
	}

	@Test
	public void hidesTheNavigationBarOnlyWhenTheDeviceHasOne() {
		ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
		MainActivity keys = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With qemu.hw.mainkeys at 1, the activity leaves the system UI visibility at 0.
		assertEquals(0, keys.getWindow().getDecorView().getSystemUiVisibility());

		ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
		MainActivity bar = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With qemu.hw.mainkeys at 0, the activity sets these system UI flags and also a window
		// flag.
		assertEquals(5894, bar.getWindow().getDecorView().getSystemUiVisibility());
		assertTrue((bar.getWindow().getAttributes().flags & 134217728) != 0);
	}

	@Test
	public void pauseAndResumeReachTheAnalytics() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause().resume();
		String events = ShadowLog.getLogsForTag("MobclickAgent").toString();
		// The regex requires onResume, onPause and onResume in that order anywhere in the log.
		assertTrue(events, events.matches("(?s).*onResume.*onPause.*onResume.*"));
	}
}
