package com.renrilin.technologies.banners.widget;

import static com.altatec.gracyann.rb.TestProcess.hit;
import static com.altatec.gracyann.rb.TestProcess.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.altatec.gracyann.rb.TestProcess;
import com.google.gson.Gson;
import com.renrilin.technologies.banners.mediation.AdmobBannerAdapter;
import com.renrilin.technologies.core.app.InAppBrowserActivity;
import com.renrilin.technologies.core.model.AdParameters;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubs.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

	private StandInServers servers;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		servers = TestProcess.fresh();
		// The started activity gives the analytics sender its files, so impression and click hits
		// can reach the beacon.
		activity = TestProcess.startedActivity();
	}

	private static AdParameters params(AdParameters.AdSize size) {
		return new AdParameters.Builder().setAppKey("app").setAffId("aff").setPublisherId("pub")
				.setPlacementKey("game").setSize(size).build();
	}

	/**
	 * The banner becomes the content view before loadAd, so it is already attached when the ad
	 * arrives.
	 */
	private BannerView load() throws Exception {
		BannerView banner = new BannerView(activity);
		activity.setContentView(banner);
		banner.loadAd(params(AdParameters.AdSize.SMART_BANNER));
		return banner;
	}

	/**
	 * The banner's first child is the view that does the loading; the tests reach its web view and
	 * its adapters through it.
	 */
	private static ModernBannerView modern(BannerView banner) {
		return (ModernBannerView) banner.getChildAt(0);
	}

	/**
	 * Each ad load asks the server for /options once, so this count is the number of loads made so
	 * far.
	 */
	private int optionsRequests() {
		int count = 0;
		for (String request : servers.requests) {
			count += request.startsWith("/options") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void bannerShowsTheAdAndSendsImpressionAndClick() throws Exception {
		servers.networks.get("banner").add("adeco");
		BannerView banner = load();
		// The impression hit must carry the network, the request type and the placement given in
		// params.
		waitFor("the impression", () -> hit(servers, "event=impression", "network=adeco", "request_type=mma", "placement=game"));
		WebView web = (WebView) modern(banner).getChildAt(0);
		assertEquals(View.VISIBLE, web.getVisibility());
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		assertTrue(page.data, page.data.contains("adeco ad for game 300x50"));

		// Passing the click URL to the page's WebViewClient acts as a tap on the ad, and 600 ms of
		// looper time lets the delayed handling run.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads01.adhost.example/click/adeco");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://ads01.adhost.example/click/adeco", browser.getStringExtra("url"));
		// Building the in-app browser from the recorded intent checks that it loads the clicked
		// URL.
		InAppBrowserActivity inApp = Robolectric.buildActivity(InAppBrowserActivity.class, browser).setup().get();
		WebView shown = (WebView) ((ViewGroup) inApp.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://ads01.adhost.example/click/adeco", shadowOf(shown).getLastLoadedUrl());
		waitFor("the click", () -> hit(servers, "event=click", "network=adeco"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aListedNetworkGetsItsOwnAdapter() throws Exception {
		servers.networks.get("banner").add("admob");
		BannerView banner = load();
		waitFor("an impression for admob", () -> hit(servers, "event=impression", "network=admob"));
		// Reads the private adapter map, keyed by network name, to confirm that admob got its own
		// adapter class.
		Field field = ModernBannerView.class.getDeclaredField("bannerAdapters");
		field.setAccessible(true);
		Object adapter = ((Map<String, Object>) field.get(modern(banner))).get("admob");
		assertEquals(AdmobBannerAdapter.class, adapter.getClass());
	}

	@Test
	public void failedLoadIsRetriedAfterTheFailedRefreshRate() throws Exception {
		servers.networks.get("banner").add("adeco");
		// A 500 status makes the first load fail.
		servers.status = 500;
		load();
		waitFor("the failed request", () -> optionsRequests() == 1);
		servers.status = 200;
		// No retry after 29 seconds but a retry after 30, so the failed-load retry delay is 30
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(1, optionsRequests());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("the retried impression", () -> hit(servers, "event=impression"));
	}

	@Test
	public void refreshRateIsClampedToOneSecondAndFiveMinutes() throws Exception {
		servers.networks.get("banner").add("adeco");
		// A refresh rate of 0 is raised to one second, so the second load follows after 1000 ms.
		servers.refreshRate = 0;
		load();
		waitFor("the first impression", () -> hit(servers, "event=impression"));
		// The next response's 3600 seconds is lowered to five minutes: there is no load 299
		// seconds later, and a third load comes at 300.
		servers.refreshRate = 3600;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		waitFor("the reload after one second", () -> optionsRequests() == 2 && servers.hits.size() >= 2);
		// Real time for the second load's background work to finish before the clock is moved
		// forward.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
		assertEquals(2, optionsRequests());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor("the reload after five minutes", () -> optionsRequests() == 3);
	}

	@Test
	public void smartBannerTakesTheWidestSizeTheScreenFits() throws Exception {
		// Each row pairs a screen width qualifier with the size expected: 480dp fits 468x60, 400dp
		// falls back to 320x50 and 320dp to 300x50.
		String[][] cases = { { "w480dp", "468x60" }, { "w400dp", "320x50" }, { "w320dp", "300x50" } };
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			BannerView banner = new BannerView(activity);
			banner.loadAd(params(AdParameters.AdSize.SMART_BANNER));
			assertEquals(c[1], banner.getParams().getSize().toString());
			banner.destroy();
		}
		BannerView banner = new BannerView(activity);
		// setQualifiers stays in force for the rest of the test, so DEFAULT is checked at 320dp
		// and gives 300x50.
		banner.loadAd(params(AdParameters.AdSize.DEFAULT));
		assertEquals("300x50", banner.getParams().getSize().toString());
	}

	@Test
	public void debugParametersWithoutTheDebugViewShowNothing() throws Exception {
		BannerView banner = new BannerView(activity);
		// Parameters parsed from JSON with only debug set; with no debug view present, nothing is
		// added.
		banner.loadAd(new Gson().fromJson("{\"debug\":true}", AdParameters.class));
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void batteryBelowTheServersThresholdCountsAsLow() throws Exception {
		servers.networks.get("banner").add("adeco");
		// The options body sets a battery threshold of 20 percent.
		servers.optionsBody = "{\"show_logic\":\"random\",\"disable_threshold\":20,\"ads\":[{\"name\":\"adeco\",\"keys\":[],\"content\":\"<p>ad</p>\"}]}";
		ModernBannerView banner = modern(load());
		waitFor("the impression", () -> hit(servers, "event=impression"));
		banner.checkBatteryStatus(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
		assertTrue(banner.isBatteryLow());
		// Without EXTRA_SCALE, a level of 15 still counts as low.
		banner.checkBatteryStatus(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, 15));
		assertTrue(banner.isBatteryLow());
		// 20 of 100 equals the threshold and is not low, so only levels strictly below it count.
		banner.checkBatteryStatus(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));
		assertFalse(banner.isBatteryLow());
	}

	@Test
	public void bannerWallHoldsOneBannerPer50dp() throws Exception {
		servers.networks.get("banner").add("adeco");
		BannerWallView wall = new BannerWallView(activity, null);
		FrameLayout root = new FrameLayout(activity);
		// 170dp converted to pixels at the current screen density.
		int px = Math.round(170 * activity.getResources().getDisplayMetrics().density);
		root.addView(wall, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px));
		activity.setContentView(root);
		wall.loadAd(params(AdParameters.AdSize.BANNER_320x50));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// 170dp holds three whole 50dp banners, since 170 / 50 = 3.4, so the wall has three
		// children.
		assertEquals(3, wall.getChildCount());
		assertTrue(wall.getChildAt(2) instanceof BannerView);
	}
}
