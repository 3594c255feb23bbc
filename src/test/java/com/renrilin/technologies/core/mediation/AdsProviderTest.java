package com.renrilin.technologies.core.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.altatec.gracyann.rb.TestProcess;
import com.renrilin.technologies.core.model.AdOptions;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.core.net.ServerCommunicationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AdsProviderTest {

	@Test
	public void badAnswersBecomeServerCommunicationErrors() throws Exception {
		StandInServers servers = TestProcess.fresh();
		Context context = RuntimeEnvironment.getApplication();
		AdParameters params = new AdParameters.Builder().setAppKey("app").setPlacementKey("game").build();
		servers.networks.get("banner").add("adeco");
		servers.showLogic = "waterflow";
		AdOptions<?> options = (AdOptions<?>) AdsProvider.get(context).retreiveAdOptionsSync(params).getExtras()
				.get("AdsProvider.EXTRA_AD_OTPIONS");
		assertEquals(AdOptions.ShowLogic.WATERFLOW, options.getShowLogic());
		assertEquals(30000, options.getRefreshRateMs());

		Object[][] cases = { { 404, null, ServerCommunicationException.ERROR_CODE_HTTP_PROTOCOL_ERROR, 404 },
				{ 204, null, ServerCommunicationException.ERROR_NO_CONTENT, 0 },
				{ 200, "not json", ServerCommunicationException.ERROR_CODE_JSON_PARSE, 0 },
				{ 200, "{\"show_logic\":\"sometimes\",\"ads\":[]}", ServerCommunicationException.ERROR_CODE_JSON_PARSE, 0 } };
		for (Object[] c : cases) {
			servers.status = (Integer) c[0];
			servers.optionsBody = (String) c[1];
			try {
				AdsProvider.get(context).retreiveInterstitialOptionsSync(params);
				fail("no error for " + c[0] + " " + c[1]);
			} catch (ServerCommunicationException e) {
				assertEquals(c[0] + " " + c[1], c[2], e.getErrorCode());
				assertEquals(c[3], e.getSubCode());
			}
		}
	}
}
