/*
 * Handles a broadcast whose data names a package and, when that package equals the one stored in
 * the shared global settings, sends an INSTALL tracking event built from the stored ad parameters
 * plus the package name under "info".
 */
package com.renrilin.technologies.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renrilin.technologies.core.mediation.AdsProvider;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.core.util.Tracking;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class AppInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = context.getSharedPreferences("com.renrilin.technologies.mediation.Ads.GlobalSettings", Context.MODE_PRIVATE);
		// Gson returns null when no JSON was stored, and a null result makes the check below skip
		// the event.
		AdParameters adParameters = new GsonBuilder().create().fromJson(preferences.getString("adParametersDrawerContentView", null), AdParameters.class);
		String packageName = preferences.getString("packageNameDrawerContentView", null);
		String dataStr = intent.getDataString();
		if (dataStr != null) {
			// Takes the text after "package:", so "package:com.a.b" yields "com.a.b"; without the
			// prefix, indexOf gives -1 and the substring starts at index 7.
			String installedPackage = dataStr.substring(dataStr.indexOf("package:") + "package:".length());
			// Needs a non-empty installed package, a non-empty stored name and parsed parameters
			// before it compares the names.
			if (installedPackage.length() > 0 && packageName != null && packageName.length() > 0 && adParameters != null) {
				if (installedPackage.equals(packageName)) {
					Map<String, String> params = AdsProvider.getAnalyticsParams(adParameters);
					params.put("info", packageName);
					Tracking.get(context).sendEvent(Tracking.EventType.INSTALL, params);
				}
			}
		}
	}

}
