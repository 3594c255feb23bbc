package com.renrilin.technologies.searchbox.widget;

import static com.altatec.gracyann.rb.TestProcess.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.altatec.gracyann.rb.TestProcess;
import com.renrilin.technologies.analytics.EventTracker;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.core.receivers.AppInstallReceiver;
import com.renrilin.technologies.core.widget.AsyncImageView;
import com.renrilin.technologies.overlay.app.OverlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AppWallTest {

	private StandInServers servers;
	private Application app;

	@Before
	public void setUp() throws Exception {
		servers = TestProcess.fresh();
		servers.appWall.add("com.example.puzzle");
		servers.appWall.add("com.example.racer");
		app = RuntimeEnvironment.getApplication();
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void overlayParachuteOpensTheLinkOfAnAppWallItem() throws Exception {
		OverlayActivity overlay = Robolectric.buildActivity(OverlayActivity.class).setup().get();
		View icon = find(overlay.findViewById(android.R.id.content), AsyncImageView.class);
		waitFor("the item's link", () -> {
			icon.performClick();
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		Uri link = shadowOf(app).getNextStartedActivity().getData();
		assertTrue(link.toString(), link.toString().matches("http://ads01.adhost.example/app/com.example.(puzzle|racer)"));
		assertTrue(servers.requests.toString(), servers.requests.toString().matches(".*/appwall\\?[^,]*placement=overlay.*"));
	}

	@Test
	public void drawerFillsItsGridAndItsClickPreparesTheInstallEvent() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DrawerContentView drawer = new DrawerContentView(app);
		drawer.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		drawer.layout(0, 0, 900, 1200);
		AdParameters params = new AdParameters.Builder().setAppKey("app").setAffId("aff").setPublisherId("pub")
				.setPlacementKey("drawer").build();
		drawer.load(params);
		GridView grid = (GridView) find(drawer, GridView.class);
		waitFor("the app wall", () -> grid.getAdapter().getCount() == 2 && grid.getVisibility() == View.VISIBLE);

		grid.performItemClick(null, 1, 1);
		waitFor("the store link", () -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("http://ads01.adhost.example/app/com.example.racer",
				shadowOf(app).getNextStartedActivity().getData().toString());
		assertEquals("com.example.racer", app.getSharedPreferences("com.renrilin.technologies.mediation.Ads.GlobalSettings",
				Context.MODE_PRIVATE).getString("packageNameDrawerContentView", null));

		EventTracker.getInstance(app).activityStart(host);
		new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.racer")));
		waitFor("the install hit", () -> servers.hits.toString().contains("event=install"));
		for (String hit : servers.hits) {
			assertTrue(hit, !hit.contains("event=install") || (hit.contains("info=com.example.racer") && hit.contains("placement=drawer")));
		}
		assertEquals(1, servers.hits.toString().split("event=install").length - 1);
	}
}
