/*
 * Started service that reads the AdParameters passed as a serializable extra on each start command
 * and records a "pause" event with that object's analytics map through EventTracker. It is not
 * sticky, so the system does not restart it with a null intent after the process is killed.
 */
package com.renrilin.technologies.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.renrilin.technologies.analytics.EventTracker;
import com.renrilin.technologies.core.mediation.AdsProvider;
import com.renrilin.technologies.core.model.AdParameters;

/**
 * Runs while the game is paused. Each start sends one "pause" analytics event for the given
 * parameters.
 */
public class AnalyticService extends Service {

	private static final String EXTRA_PARAMS = "params";

	public static void start(Context context, AdParameters params) {
		context.startService(new Intent(context, AnalyticService.class).putExtra(EXTRA_PARAMS, params));
	}

	public static void stop(Context context) {
		context.stopService(new Intent(context, AnalyticService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The extra is the Serializable object that start put in; getAnalyticsParams needs it to
		// be non-null.
		AdParameters params = (AdParameters) intent.getSerializableExtra(EXTRA_PARAMS);
		EventTracker.getInstance(this).sendEvent("pause", AdsProvider.getAnalyticsParams(params));
		// Not sticky, so a kill between events is not followed by a restart that would send an
		// extra event.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
