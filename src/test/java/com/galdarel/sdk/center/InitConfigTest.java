/*
 * Checks that starting the SDK fetches both the cashier state and the login-key config, stores
 * them in ConfigInfo, and that the login window's third-party controls follow that config. When
 * the server cannot be reached, no request is logged and ConfigInfo keeps its defaults, so the
 * window shows the register control but no QQ login.
 */
package com.galdarel.sdk.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.await;
import static support.TestSupport.findText;
import static support.TestSupport.freshStart;

import com.galdarel.sdk.SdkTestBase;
import com.galdarel.sdk.data.ConfigInfo;

import org.junit.Test;

import standin.StandIn;

/** G10: getInstance takes the cashier state and the login-key config from the server. */
public class InitConfigTest extends SdkTestBase {

	@Test
	public void loginKeyConfigFillsConfigInfo() {
		assertTrue(served("cash.sdkvendor.example/api/System/get_sdk_state {\"device\""));
		assertTrue(served("ac=getloginkey data={\"action\":\"getloginkey\",\"appid\":1001,\"coopid\":1"));
		ConfigInfo c = GMcenter.getConfigInfo();
		assertEquals(0, c.getCashier());
		// The five switches are joined into one string so that a single assertion checks that all
		// of them are 1.
		assertEquals("11111", "" + c.getBBS() + c.getPACK() + c.getMOREAPP() + c.getMANAGE() + c.getPLAYLOG());
		assertEquals(1, c.getTHIRDSTATUS());
		assertEquals("1000000001", c.getQQ_APPID());
		assertEquals("standin-sina-secret", c.getSINA_APPSECRET());
		center.login(activity, center.getLoginListener());
		await(() -> findText("QQ登录") != null);
		assertNotNull(findText("微博登录"));
	}

	@Test
	public void unreachableServerGivesTheDefaults() throws Exception {
		freshStart();
		heard.clear();
		// start runs inside unreachable, so the StandIn log stays empty.
		unreachable(() -> start("4"));
		assertEquals(0, StandIn.log().size());
		ConfigInfo c = GMcenter.getConfigInfo();
		assertEquals("111", "" + c.getISUSEPHONEREGISTER() + c.getMANAGE() + c.getPLAYLOG());
		assertEquals("000", "" + c.getBBS() + c.getPACK() + c.getTHIRDSTATUS());
		center.login(activity, center.getLoginListener());
		await(() -> findText("注册") != null);
		// THIRDSTATUS defaults to 0 here, and the window then has no QQ control.
		assertNull(findText("QQ登录"));
	}
}
