package com.weltator.mmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.freshStart;

import android.app.Application;
import android.content.res.Resources;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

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
		assertEquals(5, game.GetChannelId());
		assertEquals("5.4", game.GetSDKVersionCode());
		assertEquals(0, game.IsSupportSwitchLogin());
		assertEquals("wifi", game.GetNetworkState());
		assertEquals(0f, game.GetSignalStrength(), 0f);
		assertEquals(100f, game.GetBatteryLevel(), 0f);
		assertEquals("--", game.GetCpuInfo());
		assertEquals("", game.GetDevicesInfo());

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("MMO_CHANNELID");
		assertEquals(2, game.GetChannelId());
	}

	@Test
	public void hidesTheNavigationBarWhenTheDeviceHasOne() {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		Resources res = game.getResources();
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		boolean hasBar = id != 0 ? res.getBoolean(id) : true;
		assertEquals(hasBar, MainActivity.hasNavBar(game));
		int flags = game.getWindow().getDecorView().getSystemUiVisibility();
		assertEquals(hasBar, (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
	}

	@Test
	public void pauseAndResumeReachTheAnalytics() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.pause().resume();
		String events = ShadowLog.getLogsForTag("MobclickAgent").toString();
		assertTrue(events, events.matches("(?s).*onResume.*onPause.*onResume.*"));
	}
}
