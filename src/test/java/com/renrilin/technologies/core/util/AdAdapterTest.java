package com.renrilin.technologies.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.model.AdOptions;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.util.ads.FileCacheUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final AdParameters params = new AdParameters.Builder().setAppKey("app").setPlacementKey("game/1").build();
	private final List<Ad> ads = Arrays.asList(ad("a"), ad("b"), ad("c"));

	private static Ad ad(String name) {
		return new Ad(name, Collections.singletonList(name + "_key"), "<p>" + name + "</p>");
	}

	private AdAdapter<Ad> adapter(AdOptions.ShowLogic logic) {
		return AdAdapter.newInstance(new AdOptions<Ad>(AdOptions.AdType.MMA, logic, 30, 30, ads, 0, true, false, 0, 0),
				params, context, "banner");
	}

	private String next(AdOptions.ShowLogic logic) {
		return adapter(logic).getNext().getName();
	}

	@Test
	public void randomServesOnlyListedAdsAndNothingFromAnEmptyList() {
		for (int i = 0; i < 20; i++) {
			assertTrue(ads.contains(adapter(AdOptions.ShowLogic.RANDOM).getNext()));
		}
		assertEquals(null, AdAdapter.newInstance(new AdOptions<Ad>(AdOptions.AdType.MMA, AdOptions.ShowLogic.RR, 30, 30,
				null, 0, true, false, 0, 0), params, context, "banner").getNext());
	}

	@Test
	public void roundRobinWrapsToTheFirstAd() {
		String served = "";
		for (int i = 0; i < 4; i++) {
			served += next(AdOptions.ShowLogic.RR);
		}
		assertEquals("abca", served);
	}

	@Test
	public void sequenceMovesPastTheLastFailedAd() {
		assertEquals("a", next(AdOptions.ShowLogic.SEQ));
		assertEquals("a", next(AdOptions.ShowLogic.SEQ));
		adapter(AdOptions.ShowLogic.SEQ).onFail(ad("b"));
		assertEquals("c", next(AdOptions.ShowLogic.SEQ));
		adapter(AdOptions.ShowLogic.SEQ).onFail(ad("c"));
		assertEquals("a", next(AdOptions.ShowLogic.SEQ));
	}

	@Test
	public void waterflowServesTheFirstAdThenTheOneAfterAFailureUntilItExpires() {
		assertEquals("a", next(AdOptions.ShowLogic.WATERFLOW));
		adapter(AdOptions.ShowLogic.WATERFLOW).onFail(ad("a"));
		assertEquals("b", next(AdOptions.ShowLogic.WATERFLOW));
		FileCacheUtils.put(System.currentTimeMillis() - 300001, params.getUniqueKey("WaterflowAdapter.KEY_FAILEDtime") + "banner", context);
		assertEquals("a", next(AdOptions.ShowLogic.WATERFLOW));
	}
}
