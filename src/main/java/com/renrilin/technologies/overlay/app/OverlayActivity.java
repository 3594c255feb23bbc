/*
 * Builds ad parameters for the fixed "overlay" placement from string resources looked up by name,
 * then hands them with this activity to ParachuteView for display.
 */
package com.renrilin.technologies.overlay.app;

import android.app.Activity;
import android.os.Bundle;

import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.overlay.widget.ParachuteView;
import com.renrilin.technologies.util.res.ResourceHelper;

/**
 * Drops a parachute with one app of the app wall over the screen. The app's ad configuration is
 * read from its string resources by name, as AnalyticsHelper does.
 */
public class OverlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdParameters params = new AdParameters.Builder()
				.setAppKey(string("app_key"))
				.setAffId(string("aff_id"))
				.setPublisherId(string("user_id"))
				.setMarket(string("market"))
				.setCreatedDate(string("created_date"))
				.setPlacementKey("overlay")
				.build();
		ParachuteView.show(this, params);
	}

	private String string(String name) {
		// Turns the resource name into an id at run time through ResourceHelper, so the values
		// come from whatever string resources the host app ships.
		return getString(ResourceHelper.getInstance().getResource(name, "string", this));
	}
}
