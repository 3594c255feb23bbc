/*
 * Banner adapter lifecycle: configureView builds the view, getBannerView places it,
 * requestBannerAd fills it, and destroy releases it.
 */
package com.renrilin.technologies.core.mediation;

import android.app.Activity;
import android.view.View;

import com.renrilin.technologies.core.model.Ad;

public interface MediationBannerAdapter extends MediationAdapter<Ad> {

	void configureView(Activity activity, MediationAdRequest<Ad> request, MediationListener<Ad> listener);

	View getBannerView();

	void requestBannerAd();

	void destroy(MediationListener<Ad> listener);
}
