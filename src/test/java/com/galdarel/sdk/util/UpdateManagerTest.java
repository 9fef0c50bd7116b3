/*
 * Checks the update flow that GMcenter.onCreate starts. When StandIn offers a newer version, a
 * dialog appears, and tapping 立即更新 queues a DownloadManager request for the apk named in the
 * offer.
 */
package com.galdarel.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;
import static support.TestSupport.tap;

import android.app.DownloadManager;

import com.galdarel.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

/** G9: the update check that GMcenter.onCreate starts. */
public class UpdateManagerTest extends SdkTestBase {

	@Test
	public void newerVersionIsOfferedAndDownloaded() {
		StandIn.offerUpdate(99, "game-99");
		center.onCreate(activity);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		tap("立即更新");
		DownloadManager dm = activity.getSystemService(DownloadManager.class);
		// The download URL is the server host plus the offered name with .apk added, so game-99
		// becomes game-99.apk.
		assertEquals("https://api.sdkhost.example/game-99.apk",
				shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
	}

}
