/*
 * Keeps the last answer for each id, so isLastPermitted can be asked later without the options.
 */
package com.renrilin.technologies.core.util;

import android.content.Context;

import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.model.AdOptions;
import com.renrilin.technologies.core.model.AdParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Permits a service when the server's options for it are enabled and hold an ad, and remembers
 * the last answer for each id.
 */
class DebugServicePermitterImpl extends DebugServicePermitter {

	private final Map<String, Boolean> lastPermitted = new HashMap<String, Boolean>();

	DebugServicePermitterImpl(Context context) {
	}

	/**
	 * Both methods lock the instance, so map reads and writes from different threads do not
	 * overlap.
	 */
	@Override
	public synchronized boolean shouldDebug(AdParameters adParameters, AdOptions<? extends Ad> adOptions, String id) {
		// Null options, disabled options, or a null or empty ad list all give false.
		boolean permitted = adOptions != null && adOptions.isEnabled() && adOptions.getAds() != null
				&& !adOptions.getAds().isEmpty();
		lastPermitted.put(id, permitted);
		return permitted;
	}

	@Override
	public synchronized boolean isLastPermitted(String id) {
		// An id that was never checked gives null here, which counts as not permitted.
		return Boolean.TRUE.equals(lastPermitted.get(id));
	}
}
