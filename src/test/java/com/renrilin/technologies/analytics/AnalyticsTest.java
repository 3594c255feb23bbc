package com.renrilin.technologies.analytics;

import static com.altatec.gracyann.rb.TestProcess.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.altatec.gracyann.rb.TestProcess;
import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.util.AdServerChooser;
import com.renrilin.technologies.util.ads.FileCacheUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private StandInServers servers;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		servers = TestProcess.fresh();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void eventIsStoredUntilSentToTheBeaconThenDeleted() throws Exception {
		// With the beacon down, a sent event must stay in the persistent store as a hit string,
		// and it is the last hit stored.
		servers.beaconDown = true;
		EventTracker.getInstance(activity).sendEvent("level_up", Collections.singletonMap("level", "7"));
		List<Hit> stored = PersistentAnalyticsStore.get(activity).getHits();
		assertEquals("event=level_up&level=7", stored.get(stored.size() - 1).hitString);
		assertTrue(servers.hits.isEmpty());

		// activityStart triggers a send. The beacon records the request even while down, and
		// either parameter order is accepted.
		EventTracker.getInstance(activity).activityStart(activity);
		waitFor("the hit at the beacon", () -> servers.hits.contains("level=7&event=level_up")
				|| servers.hits.contains("event=level_up&level=7"));
		// A direct send while the beacon is down must leave every stored hit in place.
		new SendAnalyticsDataTask(activity).run();
		assertEquals(stored.size(), PersistentAnalyticsStore.get(activity).getHits().size());

		servers.beaconDown = false;
		// Once the beacon is up, the send from activityStop must delete the delivered hits.
		EventTracker.getInstance(activity).activityStop(activity);
		waitFor("the store emptied", () -> PersistentAnalyticsStore.get(activity).getHits().isEmpty());
	}

	@Test
	public void commonFilesAreFetchedIntoTheCacheAndValuesRoundTrip() throws Exception {
		// The server cuts this file's download short, so the loader must report failure along with
		// the file name.
		servers.cutShort = "sandpaper.png";
		String[] result = new String[1];
		FileCacheUtils.loadCommonFile("sandpaper.png", activity, new FileCacheUtils.FileLoaderCallback() {
			public void onSuccess(String filename) {
				result[0] = "loaded " + filename;
			}

			public void onFailed(String filename) {
				result[0] = "failed " + filename;
			}
		});
		waitFor("the cut download", () -> result[0] != null);
		assertEquals("failed sandpaper.png", result[0]);
		servers.cutShort = null;

		FileCacheUtils.loadCommonFiles(activity);
		waitFor("keystore.bks", () -> FileCacheUtils.exists("keystore.bks", activity));
		// The file's existence and a non-empty length are awaited separately. After that the
		// content must match the served resource byte for byte.
		waitFor("all of it", () -> FileCacheUtils.getFile("keystore.bks", activity).length() > 0);
		assertArrayEquals(Files.readAllBytes(Paths.get(StandInServers.RES + "keystore.bks")),
				Files.readAllBytes(FileCacheUtils.getFile("keystore.bks", activity).toPath()));
		waitFor("sandpaper.png", () -> FileCacheUtils.exists("sandpaper.png", activity));

		Ad ad = new Ad("adeco", Collections.singletonList("k"), "<p/>");
		FileCacheUtils.put(ad, "last", activity);
		// An Ad round-trips through the cache and is compared by name and key; storing null under
		// a key makes get return null.
		assertTrue(ad.equalsByNameAndKey((Ad) FileCacheUtils.get("last", activity)));
		FileCacheUtils.put(null, "last", activity);
		assertNull(FileCacheUtils.get("last", activity));
	}

	@Test
	public void adServerIsTheDevHostTheCachedOneOrTheBestPinged() throws Exception {
		AdServerChooser chooser = new AdServerChooser(activity);
		// A new chooser answers with the default host at once and pings in the background. The
		// best pinged host is then cached in the chooser's preferences.
		assertEquals(AdServerChooser.DEFAULT_HOST, chooser.getHost());
		waitFor("the pinged host", () -> "ads01.adhost.example".equals(activity
				.getSharedPreferences("com.renrilin.technologies.AdServerChooser", Context.MODE_PRIVATE).getString("cached_host", null)));
		assertTrue(servers.requests.contains("/check.txt?null"));

		activity.getSharedPreferences("com.renrilin.technologies.AdServerChooser", Context.MODE_PRIVATE).edit()
				.putString("cached_host", "dev4.adhost.example").commit();
		// A cached host is used directly by later choosers.
		assertEquals("dev4.adhost.example", new AdServerChooser(activity).getHost());
		activity.getSharedPreferences("com.renrilin.technologies.AdServerChooser", Context.MODE_PRIVATE).edit()
				.putString("cached_host", "ads01.adhost.example").commit();
		// The use_dev4 flag in the SDK's global settings takes precedence over the cached host.
		activity.getSharedPreferences("com.renrilin.technologies.mediation.Ads.GlobalSettings", Context.MODE_PRIVATE).edit()
				.putBoolean("use_dev4", true).commit();
		assertEquals(AdServerChooser.DEV_HOST, new AdServerChooser(activity).getHost());
	}
}
