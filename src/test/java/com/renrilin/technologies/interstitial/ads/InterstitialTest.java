package com.renrilin.technologies.interstitial.ads;

import static com.altatec.gracyann.rb.TestProcess.hit;
import static com.altatec.gracyann.rb.TestProcess.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.altatec.gracyann.rb.TestProcess;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.interstitial.app.InterstitialActivity;
import com.renrilin.technologies.video.ads.VideoAds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import stubs.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

	private StandInServers servers;
	private Activity activity;
	private final List<String> events = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		servers = TestProcess.fresh();
		activity = TestProcess.startedActivity();
	}

	private static AdParameters params(AdParameters.AdSize size) {
		return new AdParameters.Builder().setAppKey("app").setAffId("aff").setPublisherId("pub")
				.setPlacementKey("level_end").setSize(size).build();
	}

	private Interstitial interstitial() {
		Interstitial interstitial = new Interstitial(activity, params(AdParameters.AdSize.INTERSTITIAL_320x480));
		interstitial.setListener(new Interstitial.InterstitialListener() {
			public void onAdLoaded(Interstitial i) { events.add("loaded"); }
			public void onAdLoadFailed(Interstitial i) { events.add("failed"); }
			public void onAdReady(Interstitial i) { events.add("ready"); }
			public void onAdReadyFailed(Interstitial i) { events.add("readyFailed"); }
		});
		return interstitial;
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showAdOpensTheAdPageAndCountsAnImpression() throws Exception {
		servers.networks.get("interstitial").add("adeco");
		interstitial().showAd();
		waitFor("the ad", () -> events.contains("loaded"));
		Intent intent = started();
		assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra(InterstitialActivity.EXTRA_AD_DATA).contains("adeco ad for level_end 320x480"));
		waitFor("the impression", () -> hit(servers, "event=impression", "request_type=interstitial"));

		InterstitialActivity shown = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
		FrameLayout frame = (FrameLayout) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) frame.getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("adeco ad"));
		frame.getChildAt(1).performClick();
		assertTrue(shown.isFinishing());
	}

	@Test
	public void preloadedAdShowsOnlyWhenAskedIfLoaded() throws Exception {
		servers.networks.get("interstitial").add("admob");
		Interstitial interstitial = interstitial();
		interstitial.preloadAd();
		waitFor("the preload", () -> events.contains("ready"));
		assertNull(started());
		interstitial.showIfLoaded();
		assertEquals(InterstitialActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("[ready, loaded]", events.toString());
	}

	@Test
	public void noAdToServeIsReportedAsFailed() throws Exception {
		interstitial().showAd();
		waitFor("the failure", () -> events.contains("failed"));
		assertNull(started());
	}

	@Test
	public void smartSizeBecomesAnInterstitialSizeForWidthAndRotation() throws Exception {
		Object[][] cases = { { "w800dp", 0, "768x1024" }, { "w800dp", 1, "1024x768" }, { "w360dp", 0, "320x480" },
				{ "w360dp", 1, "480x320" }, { "w360dp", 2, "-1x-2" } };
		for (Object[] c : cases) {
			RuntimeEnvironment.setQualifiers((String) c[0]);
			Display display = ShadowDisplay.getDefaultDisplay();
			shadowOf(display).setRotation((Integer) c[1]);
			Interstitial interstitial = new Interstitial(activity, params(AdParameters.AdSize.SMART_BANNER));
			assertEquals(c[0] + " " + c[1], c[2], interstitial.getParams().getSize().toString());
		}
	}

	@Test
	public void videoAdPlaysTheVastMediaFile() throws Exception {
		servers.networks.get("video").add("adeco");
		VideoAds.get().onStart(params(AdParameters.AdSize.DEFAULT), activity);
		VideoAds.get().show();
		waitFor("the video", () -> shadowOf(activity).peekNextStartedActivity() != null);
		String page = started().getStringExtra(InterstitialActivity.EXTRA_AD_DATA);
		assertTrue(page, page.contains("<video src=\"http://ads01.adhost.example/adeco.mp4\""));
	}

	@Test
	public void videoAdWithoutMediaFileFails() throws Exception {
		servers.optionsBody = "{\"ads\":[{\"name\":\"adeco\",\"keys\":[],\"content\":\"<VAST><Ad/></VAST>\"}]}";
		VideoAds.get().setListener(new VideoAds.VideoListener() {
			public void onAdLoaded(VideoAds va) { events.add("loaded"); }
			public void onAdLoadFailed(VideoAds va) { events.add("failed"); }
			public void onAdReady(VideoAds va) { events.add("ready"); }
			public void onAdReadyFailed(VideoAds va) { events.add("readyFailed"); }
		});
		VideoAds.get().onStart(params(AdParameters.AdSize.DEFAULT), activity);
		VideoAds.get().show();
		waitFor("the failure", () -> events.contains("failed"));
		assertNull(started());
	}
}
