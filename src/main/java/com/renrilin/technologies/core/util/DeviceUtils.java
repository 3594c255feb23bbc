/*
 * Display helpers for the current screen width in density-independent pixels and for the display
 * rotation.
 */
package com.renrilin.technologies.core.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtils {

	public static double getWidthInDP(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 1080 px at density 3.0 gives 360 dp; widthPixels follows the current orientation.
		return metrics.widthPixels / metrics.density;
	}

	/**
	 * The display's rotation, 0 to 3 (Surface.ROTATION_0 to ROTATION_270).
	 */
	public static int getRotation(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}
}
