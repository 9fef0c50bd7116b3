/*
 * Checks two MainActivity calls after a fresh start: SubmitExtraData, whose role JSON becomes one
 * roleinfo request, and exit, after which the activity is finishing and Robolectric records its
 * process as killed.
 */
package com.weltator.mmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.await;
import static support.TestSupport.freshStart;
import static support.TestSupport.served;

import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** A7 SubmitExtraData and A8 exit. */
@RunWith(RobolectricTestRunner.class)
public class WeltatorRoleAndExitTest {
	private MainActivity game;

	@Before
	public void setUp() throws Exception {
		freshStart();
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void submitExtraDataSendsTheRoleUnlessTheServerIsMissing() {
		// This role has no serverID, and the count of one below shows that it sent nothing.
		game.SubmitExtraData("{\"serverName\":\"S7\",\"roleID\":\"r0\"}", 1);
		game.SubmitExtraData("{\"serverID\":7,\"serverName\":\"S7\",\"roleID\":\"r1\",\"roleName\":\"Hero\","
				+ "\"roleLevel\":\"12\",\"createRoleTime\":1700000000}", 1);
		await(() -> served("ac=roleinfo ") > 0);
		// roleID, roleName, roleLevel and createRoleTime arrive as roleid, rolename, rolelevel and
		// rolectime.
		assertEquals(1, served("ac=roleinfo sessionid=abc&appid=1001&serverid=7&servername=S7&roleid=r1"
				+ "&rolename=Hero&rolelevel=12&rolectime=1700000000"));
		assertEquals(1, served("ac=roleinfo "));
	}

	@Test
	public void exitFinishesAndEndsTheProcessOnceTheSdkConfirms() {
		// No await follows, so both effects must already hold when exit returns.
		game.exit();
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
