/*
 * Covers three session calls. logout clears local state at once and then tells the server.
 * submitRoleInfo sends the role together with the current sessionid. getbarUrl fills the bbs,
 * moreapp and paylog URLs from the server's reply. Local effects are asserted directly, while
 * server requests and URLs are awaited because they arrive later.
 */
package com.galdarel.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.await;

import com.galdarel.sdk.SdkTestBase;

import org.junit.Test;

/** G4 logout(), G5 submitRoleInfo, G6 getbarUrl(). */
public class SessionCallsTest extends SdkTestBase {

	@Test
	public void logoutClearsTheSessionAndTellsTheServer() {
		loggedIn("g4user", "secret4");
		center.logout();
		assertTrue(heard.contains("logout:1"));
		assertNull(prefs().getString("sessionid", null));
		assertEquals(0, center.getIsLogin());
		assertNull(center.getUsername());
		await(() -> served("ac=logout username=g4user"));
		// A second logout with a null listener must complete without throwing.
		center.setLoginListener(null);
		center.logout(); // with no login listener set
	}

	@Test
	public void roleReachesTheServerWithTheSession() {
		loggedIn("g5user", "secret5");
		center.submitRoleInfo("s1", "Server One", "r9", "Hero", "12", "1700000000");
		// The role fields are form-encoded, so the space in "Server One" arrives as a plus sign.
		await(() -> served("ac=roleinfo sessionid=" + prefs().getString("sessionid", null)
				+ "&appid=1001&serverid=s1&servername=Server+One&roleid=r9&rolename=Hero&rolelevel=12&rolectime=1700000000"));
	}

	@Test
	public void barUrlsComeFromTheServer() {
		center.getbarUrl();
		// The test waits until the paylog URL is set before reading all three.
		await(() -> center.getPaylogUrl() != null);
		assertEquals("https://api.sdkhost.example/sdkapi.php?ac=bbs&appid=1001", center.getBbsUrl());
		assertEquals("https://api.sdkhost.example/sdkapi.php?ac=moreapp&appid=1001", center.getMoreappUrl());
		assertEquals("https://api.sdkhost.example/sdkapi.php?ac=paylog&appid=1001", center.getPaylogUrl());
	}
}
