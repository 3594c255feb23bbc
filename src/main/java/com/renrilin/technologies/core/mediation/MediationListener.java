/*
 * Callbacks by which an adapter reports loading, readiness, clicks and dismissal; each passes the
 * adapter itself, so one listener can serve several adapters.
 */
package com.renrilin.technologies.core.mediation;

import com.renrilin.technologies.core.model.Ad;

public interface MediationListener<T extends Ad> {

	void onAdReceived(MediationAdapter<T> adapter);

	void onAdReceiveFailed(MediationAdapter<T> adapter);

	void onAdReady(MediationAdapter<T> adapter);

	void onAdReadyFailed(MediationAdapter<T> adapter);

	void onClick(MediationAdapter<T> adapter);

	void onDismiss(MediationAdapter<T> adapter);
}
