/*
 * Starts MainActivity and plays Unity's part by registering the callback game object. It then
 * checks that init reaches the game and that the servers are contacted before login offers the
 * guest option. What the game received and what is showing are printed so a run can be watched.
 */
package com.weltator.mmo;

import static org.junit.Assert.assertTrue;
import static support.TestSupport.GAME_OBJECT;
import static support.TestSupport.await;
import static support.TestSupport.describeWindows;
import static support.TestSupport.findText;
import static support.TestSupport.freshStart;
import static support.TestSupport.unityEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandIn;

/** A1, and the README's start command: Unity's part is played here. */
@RunWith(RobolectricTestRunner.class)
public class WeltatorStartTest {

	@Before
	public void setUp() throws Exception {
		// Echoes every Android log line, the Unity stub's included, to standard output during the
		// test.
		ShadowLog.stream = System.out;
		freshStart();
	}

	@Test
	public void startsWithTheSdkInitialisedAndOffersTheLogin() {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		game.initCallBackGameObject(GAME_OBJECT, "OnSdkEvent");
		// This matches a whole Unity-tagged message, so it is not one of the UnitySendMessage
		// lines that unityEvents reads.
		await(() -> ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("onInitSucceed")));
		assertTrue(StandIn.log().stream().anyMatch(l -> l.contains("get_sdk_state")));
		assertTrue(StandIn.log().stream().anyMatch(l -> l.contains("ac=getloginkey")));
		await(() -> StandIn.log().stream().anyMatch(l -> l.contains("ac=update"))); // onCreate reached GMcenter

		game.login();
		await(() -> findText(game.getString(com.cyviza.sdk.R.string.guest)) != null);
		System.out.println("The game received: " + unityEvents());
		System.out.println("Showing: " + describeWindows());
	}
}
