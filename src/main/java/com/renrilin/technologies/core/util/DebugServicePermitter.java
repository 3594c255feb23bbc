/*
 * Gives every caller one lazily created permitter instance. The first call's context builds it and
 * later contexts are ignored. Because get is synchronized, concurrent first calls still create a
 * single instance. Callers pass one of the identifier constants as the id to shouldDebug and
 * isLastPermitted.
 */
package com.renrilin.technologies.core.util;

import android.content.Context;

import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.model.AdOptions;
import com.renrilin.technologies.core.model.AdParameters;

public abstract class DebugServicePermitter {
	
	public static final String IDENTIFIER_BANNER_DEBUG = "banner_debug";
	public static final String IDENTIFIER_BANNER = "banner";
	public static final String IDENTIFIER_VIDEO = "video";
	public static final String IDENTIFIER_INTERSTITIAL = "interstitial";
	
	private static DebugServicePermitter permitter;
	
	public static synchronized DebugServicePermitter get(Context context) {
		if (permitter == null) {
			permitter = new DebugServicePermitterImpl(context);
		}
		return permitter;
	}

	public abstract boolean shouldDebug(AdParameters adParameters, AdOptions<? extends Ad> adOptions, String id);
	
	public abstract boolean isLastPermitted(String id);
	
}
