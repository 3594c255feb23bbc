package com.altatec.gracyann.rb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AirMainActivityTest {

	@Test
	public void launchShowsRuntimeSurfaceBannerAndKeyButtons() throws Exception {
		StandInServers servers = StandInServers.start();
		servers.networks.get("banner").add("adeco");
		AirMainActivity activity = Robolectric.buildActivity(AirMainActivity.class).setup().get();
		for (int i = 0; i < 50 && servers.hits.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		Button up = activity.findViewById(R.id.btn1);
		assertEquals("Up", up.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.btn5).getVisibility());
		System.out.println("HITS " + servers.hits + " REQ " + servers.requests);
		assertTrue(servers.hits.toString(), servers.hits.get(0).contains("event=open_1"));
	}
}
