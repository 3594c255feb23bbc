/*
 * The lifecycle an interstitial network adapter offers the mediation layer: configure it with the
 * activity, request and listener, then either request at once or preload and show later, and
 * destroy it at the end.
 */
package com.renrilin.technologies.interstitial.mediation;

import android.app.Activity;

import com.renrilin.technologies.core.mediation.MediationAdRequest;
import com.renrilin.technologies.core.mediation.MediationAdapter;
import com.renrilin.technologies.core.mediation.MediationListener;
import com.renrilin.technologies.core.model.InterstitialAd;

public interface MediationInterstitialAdapter extends MediationAdapter<InterstitialAd> {

	void configureInterstitial(Activity activity, MediationAdRequest<InterstitialAd> request,
			MediationListener<InterstitialAd> listener);

	void requestInterstitialAd();

	void preloadInterstitialAd();

	void requestIfPreloaded();

	void requestSystemAlertIfPreloaded();

	void destroy(MediationListener<InterstitialAd> listener);
}
