package com.altatec.gracyann.rb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renrilin.technologies.analytics.EventTracker;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.StandInServers;

/**
 * Each test runs as a new app process: the SDK's process-wide singletons and the activity's
 * static runtime state are dropped. Background work is waited for while the main looper runs.
 */
public final class TestProcess {

	/**
	 * Each row names a class and one of its static fields, which fresh sets to null; a row whose
	 * class or field no longer exists throws and fails every test.
	 */
	private static final String[][] STATICS = {
			{ "com.renrilin.technologies.analytics.EventTracker", "instance" },
			{ "com.renrilin.technologies.analytics.PersistentAnalyticsStore", "instance" },
			{ "com.renrilin.technologies.core.mediation.AdsProvider", "instance" },
			{ "com.renrilin.technologies.core.util.Tracking", "instance" },
			{ "com.renrilin.technologies.core.util.DebugServicePermitter", "permitter" },
			{ "com.renrilin.technologies.video.ads.VideoAds", "instance" },
			{ "com.altatec.gracyann.rb.AirMainActivity", "sAndroidActivityWrapper" } };

	/** Drops the process-wide state and gives the stand-in servers, reset. */
	public static StandInServers fresh() throws Exception {
		for (String[] s : STATICS) {
			Field field = Class.forName(s[0]).getDeclaredField(s[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		return StandInServers.start();
	}

	/** A started host activity; as the app's onStart does, the analytics sender gets its files. */
	public static Activity startedActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EventTracker.getInstance(activity).activityStart(activity);
		return activity;
	}

	/** Whether the beacon received a hit holding each of the given key=value parts. */
	public static boolean hit(StandInServers servers, String... parts) {
		for (String hit : servers.hits) {
			boolean all = true;
			for (String part : parts) {
				// Wrapping both sides in '&' matches whole parameters only: hit "event=open_10"
				// becomes "&event=open_10&", which does not contain "&event=open_1&".
				all &= ("&" + hit + "&").contains("&" + part + "&");
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls for at most 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling the main looper on each round runs the callbacks that background threads
			// posted; without it, results delivered on the main thread would never arrive.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, and that is what ends the loop on timeout.
				fail("timed out waiting for " + what);
			}
			// The short sleep lets background threads make progress between polls.
			Thread.sleep(20);
		}
	}
}
