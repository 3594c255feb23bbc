package com.renrilin.technologies.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.model.AdOptions;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static AdOptions<Ad> options(boolean enabled, List<Ad> ads) {
		return new AdOptions<Ad>(AdOptions.AdType.MMA, AdOptions.ShowLogic.RANDOM, 30, 30, ads, 0, enabled, false, 0, 0);
	}

	@Test
	public void permitterNeedsEnabledOptionsWithAnAdAndRemembersPerId() {
		DebugServicePermitter permitter = new DebugServicePermitterImpl(context);
		List<Ad> one = Collections.singletonList(new Ad("adeco", Collections.<String>emptyList(), "<p/>"));
		assertFalse(permitter.shouldDebug(null, null, "banner"));
		assertFalse(permitter.shouldDebug(null, options(false, one), "banner"));
		assertFalse(permitter.shouldDebug(null, options(true, Collections.<Ad>emptyList()), "banner"));
		assertFalse(permitter.isLastPermitted("banner"));
		assertTrue(permitter.shouldDebug(null, options(true, one), "video"));
		assertTrue(permitter.isLastPermitted("video"));
		assertFalse(permitter.isLastPermitted("interstitial"));
	}

	@Test
	public void checkerNamesTheMissingPermission() {
		PermissionChecker.checkPermissions(context);
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions =
				new String[] { Manifest.permission.INTERNET };
		try {
			PermissionChecker.checkPermissions(context);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains(Manifest.permission.ACCESS_NETWORK_STATE));
		}
	}
}
