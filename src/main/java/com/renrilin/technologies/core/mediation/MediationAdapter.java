/*
 * Base adapter type; its one shared member returns the ad the adapter serves.
 */
package com.renrilin.technologies.core.mediation;

import com.renrilin.technologies.core.model.Ad;

/**
 * A network's adapter: shows the ads of one network and reports to a {@link MediationListener}.
 */
public interface MediationAdapter<T extends Ad> {

	T getAd();
}
