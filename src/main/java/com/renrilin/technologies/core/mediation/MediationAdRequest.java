/*
 * Pairs the ad an adapter should show with the parameters of the request it came from;
 * AdecoBannerAdapter reads the ad back through getAd.
 */
package com.renrilin.technologies.core.mediation;

import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.model.AdParameters;

public class MediationAdRequest<T extends Ad> {

	private final T ad;
	private final AdParameters params;

	public MediationAdRequest(T ad, AdParameters params) {
		this.ad = ad;
		this.params = params;
	}

	public T getAd() {
		return ad;
	}

	public AdParameters getParams() {
		return params;
	}
}
