/*
 * Shows an interstitial from the request's own ad content by launching InterstitialActivity.
 * configureInterstitial must run first, since every other method reads the stored activity,
 * request or listener. preloadInterstitialAd sets the ready flag that both IfPreloaded methods
 * check, and show clears it, so one preload serves at most one display.
 */
package com.renrilin.technologies.interstitial.mediation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renrilin.technologies.core.mediation.MediationAdRequest;
import com.renrilin.technologies.core.mediation.MediationListener;
import com.renrilin.technologies.core.model.InterstitialAd;
import com.renrilin.technologies.interstitial.app.InterstitialActivity;

/**
 * The SDK's own network: the ad's markup is shown full screen by {@link InterstitialActivity}.
 */
public class AdecoInterstitialAdapter implements MediationInterstitialAdapter {

	private Activity activity;
	private MediationAdRequest<InterstitialAd> request;
	private MediationListener<InterstitialAd> listener;
	/**
	 * True only between a preload that found content and the next show or destroy.
	 */
	private boolean ready = false;

	@Override
	public void configureInterstitial(Activity activity, MediationAdRequest<InterstitialAd> request,
			MediationListener<InterstitialAd> listener) {
		this.activity = activity;
		this.request = request;
		this.listener = listener;
	}

	/**
	 * The page InterstitialActivity shows, or null when the ad has none.
	 */
	protected String getAdData() {
		// Subclasses override this to turn the content into a different page, and every readiness
		// check and display goes through it.
		return getAd().getContent();
	}

	@Override
	public void requestInterstitialAd() {
		show(false);
	}

	@Override
	public void preloadInterstitialAd() {
		// Null content and empty content both count as not ready.
		ready = !TextUtils.isEmpty(getAdData());
		if (ready) {
			listener.onAdReady(this);
		} else {
			listener.onAdReadyFailed(this);
		}
	}

	@Override
	public void requestIfPreloaded() {
		if (ready) {
			show(false);
		}
	}

	@Override
	public void requestSystemAlertIfPreloaded() {
		if (ready) {
			show(true);
		}
	}

	private void show(boolean systemAlert) {
		String data = getAdData();
		// requestInterstitialAd reaches this without a preload, so missing content is reported
		// here as a receive failure.
		if (TextUtils.isEmpty(data)) {
			listener.onAdReceiveFailed(this);
			return;
		}
		ready = false;
		Intent intent = new Intent(activity, InterstitialActivity.class)
				.putExtra(InterstitialActivity.EXTRA_AD_DATA, data)
				.putExtra(InterstitialActivity.EXTRA_AD, getAd())
				.putExtra(InterstitialActivity.EXTRA_PARAMS, request.getParams());
		if (systemAlert) {
			// The system-alert path starts the activity in a new task and tells
			// InterstitialActivity through an extra.
			intent.putExtra(InterstitialActivity.EXTRA_SYSTEM_ALERT, true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
		// onAdReceived fires once the launch has been requested, not when the ad is actually on
		// screen.
		listener.onAdReceived(this);
	}

	@Override
	public void destroy(MediationListener<InterstitialAd> listener) {
		this.listener = null;
		this.activity = null;
		ready = false;
	}

	@Override
	public InterstitialAd getAd() {
		return request.getAd();
	}
}
