/*
 * Tells whether a launcher is in front by matching the names of foreground processes against the
 * packages of home-screen activities.
 */
package com.renrilin.technologies.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ActivityUtil {

	/**
	 * True when the app in the foreground is a home screen (launcher).
	 */
	public static boolean isHome(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// Every activity that can act as the home screen, such as the device launcher.
		List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(home,
				PackageManager.MATCH_DEFAULT_ONLY);
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		// getRunningAppProcesses can return null; home is then not assumed.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				continue;
			}
			for (ResolveInfo launcher : launchers) {
				// Compares a package name with a process name, which matches only when the
				// launcher's process uses its package's default name.
				if (launcher.activityInfo.packageName.equals(process.processName)) {
					return true;
				}
			}
		}
		return false;
	}
}
