/*
 * Startup check that the host app's manifest requests INTERNET and ACCESS_NETWORK_STATE; it fails
 * fast with a RuntimeException naming the first permission that is missing.
 */
package com.renrilin.technologies.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PermissionChecker {

	private static final String[] REQUIRED = { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE };

	/**
	 * Throws when the app's manifest does not request a permission the SDK needs.
	 */
	public static void checkPermissions(Context context) throws RuntimeException {
		// Empty by default, so missing package info, or a manifest that requests nothing, fails on
		// the first required permission.
		List<String> requested = Collections.emptyList();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				requested = Arrays.asList(info.requestedPermissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// nothing requested
		}
		// Stops at the first missing permission in array order, so INTERNET is reported before
		// ACCESS_NETWORK_STATE.
		for (String permission : REQUIRED) {
			if (!requested.contains(permission)) {
				throw new RuntimeException("Ensure you have added " + permission + " permission to your manifest");
			}
		}
	}
}
