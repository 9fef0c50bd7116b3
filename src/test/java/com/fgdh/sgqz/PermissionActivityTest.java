/*
 * Robolectric tests of the start-up permission check. With both permissions denied, MainActivity
 * must launch PermissionActivity, finish, and keep the screen-on flag. PermissionActivity must
 * then request exactly those permissions and relaunch MainActivity once they are granted. The
 * second test checks that, with no permission denied, MainActivity starts no other activity and
 * keeps running.
 */
package com.fgdh.sgqz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.freshStart;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.weltator.mmo.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A2: a missing permission sends the game through PermissionActivity and back. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
	/**
	 * Order matters, because assertArrayEquals compares the requested array element by element.
	 */
	private static final String[] PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE" };

	@Before
	public void setUp() throws Exception {
		freshStart();
	}

	@Test
	public void missingPermissionsAreAskedForThenTheGameStartsAgain() {
		Application app = RuntimeEnvironment.getApplication();
		// Denying before the activity is built makes MainActivity's start-up check see both
		// permissions missing.
		shadowOf(app).denyPermissions(PERMISSIONS);
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(game.isFinishing());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// Building PermissionActivity from the captured Intent hands it whatever extras
		// MainActivity put there.
		PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
		// Robolectric records a permission request as a started activity with this action.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(asking).getNextStartedActivity().getAction());

		// Granting first keeps the shadow's permission state in line with the GRANTED results
		// delivered next.
		shadowOf(app).grantPermissions(PERMISSIONS);
		asking.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		assertEquals(MainActivity.class.getName(), shadowOf(asking).getNextStartedActivity().getComponent().getClassName());
		assertTrue(asking.isFinishing());
	}

	@Test
	public void withThePermissionsGrantedTheGameStartsDirectly() {
		MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(!game.isFinishing());
	}
}
