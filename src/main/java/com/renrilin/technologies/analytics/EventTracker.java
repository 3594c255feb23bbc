/*
 * Turns analytics events into query-style hit strings, stores each hit in the persistent store,
 * and starts a background send after every event and on activity stop. One process-wide instance
 * holds the application context, so a caller's Activity is never retained. The tracker only calls
 * putHit; it never reads or deletes stored hits itself.
 */
package com.renrilin.technologies.analytics;

import android.app.Activity;
import android.content.Context;

import com.renrilin.technologies.util.ads.FileCacheUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Stores each event as a hit and starts a {@link SendAnalyticsDataTask} that posts the stored hits
 * to the analytics server.
 */
public class EventTracker {

	public enum Event {
		CONVERSION
	}

	private static EventTracker instance;

	private final Context context;
	private final AnalyticsStore store;

	private EventTracker(Context context) {
		// Application context, so the singleton does not keep the first caller's Activity alive.
		this.context = context.getApplicationContext();
		this.store = PersistentAnalyticsStore.get(this.context);
	}

	/**
	 * Synchronized so that two concurrent first calls still build only one tracker.
	 */
	public static synchronized EventTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EventTracker(context);
		}
		return instance;
	}

	public void sendEvent(Event event, Map<String, String> params) {
		sendEvent(event.name().toLowerCase(Locale.US), params);
	}

	/**
	 * The hit is "event=name" followed by "&key=value" for each parameter.
	 */
	public void sendEvent(String event, Map<String, String> params) {
		StringBuilder hit = new StringBuilder("event=").append(event);
		// Null params give just "event=name". Keys and values are appended as they are, without
		// URL encoding, and in the map's iteration order: params {a=1} give "event=pause&a=1".
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				hit.append('&').append(param.getKey()).append('=').append(param.getValue());
			}
		}
		store.putHit(hit.toString());
		// Started only after putHit returns, so the new hit is already stored when the task runs.
		new SendAnalyticsDataTask(context).start();
	}

	/**
	 * Fetches the SDK's common files; the sender waits for the key store among them.
	 */
	public void activityStart(Activity activity) {
		FileCacheUtils.loadCommonFiles(activity);
	}

	/**
	 * Sends what is still stored; the task reads the store itself.
	 */
	public void activityStop(Activity activity) {
		new SendAnalyticsDataTask(context).start();
	}
}
