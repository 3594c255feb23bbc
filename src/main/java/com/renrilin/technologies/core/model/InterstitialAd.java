/*
 * Subtype that marks interstitial and video ads apart from banner ads by their type; it adds no
 * state.
 */
package com.renrilin.technologies.core.model;

import java.util.List;

public class InterstitialAd extends Ad {

	private static final long serialVersionUID = 1L;

	public InterstitialAd(String name, List<String> keys, String content) {
		super(name, keys, content);
	}
}
