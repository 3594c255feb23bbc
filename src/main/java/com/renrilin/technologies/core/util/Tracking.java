/*
 * Reports ad events and stages install attribution through one process-wide instance. sendEvent
 * passes each event to EventTracker under the enum's lowercase name. prepareInstallEvent stores
 * the ad as JSON, with the package it promotes, in shared preferences for a later install report.
 */
package com.renrilin.technologies.core.util;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.renrilin.technologies.analytics.EventTracker;
import com.renrilin.technologies.core.model.AdParameters;

import java.util.Locale;
import java.util.Map;

/**
 * Ad events (impression, click, install) sent through the {@link EventTracker}.
 */
public class Tracking {

	public enum EventType {
		IMPRESSION, CLICK, INSTALL
	}

	/**
	 * Created by the first get call and never replaced, so the context passed to any later call is
	 * ignored.
	 */
	private static Tracking instance;

	private final Context context;

	private Tracking(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized Tracking get(Context context) {
		if (instance == null) {
			instance = new Tracking(context);
		}
		return instance;
	}

	public void sendEvent(EventType type, Map<String, String> params) {
		EventTracker.getInstance(context).sendEvent(type.name().toLowerCase(Locale.US), params);
	}

	/**
	 * Remembers the ad and the package it promotes, so that AppInstallReceiver reports the install
	 * when that package arrives.
	 */
	public void prepareInstallEvent(AdParameters params, String packageName) {
		// Both keys are overwritten on each call, so only the most recent ad stays pending; commit
		// writes synchronously on the caller's thread.
		context.getSharedPreferences("com.renrilin.technologies.mediation.Ads.GlobalSettings", Context.MODE_PRIVATE)
				.edit()
				.putString("adParametersDrawerContentView", new GsonBuilder().create().toJson(params))
				.putString("packageNameDrawerContentView", packageName)
				.commit();
	}
}
