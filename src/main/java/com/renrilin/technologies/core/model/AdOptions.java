/*
 * Serializable holder that AdsProvider.parseOptions builds and puts in an Intent extra. The
 * getters convert the server's refresh rates from seconds to milliseconds.
 */
package com.renrilin.technologies.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * The ad server's answer for one placement: which ads to serve, in which order, how often to
 * refresh (in seconds) and below which battery percentage to stop.
 */
public class AdOptions<T extends Ad> implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum AdType {
		MMA
	}

	public enum ShowLogic {
		SEQ, RR, WATERFLOW, RANDOM
	}

	private final AdType adType;
	private final ShowLogic showLogic;
	private final int refreshRate;
	private final int refreshRateFailed;
	/**
	 * Holds Ad or InterstitialAd depending on how it was parsed; the type parameter is not checked
	 * at runtime.
	 */
	private final List<T> ads;
	private final int disableThreshold;
	private final boolean enabled;

	/**
	 * The last three values belong to the server's option set; nothing in the SDK reads them.
	 */
	public AdOptions(AdType adType, ShowLogic showLogic, int refreshRate, int refreshRateFailed, List<T> ads,
			int disableThreshold, boolean enabled, boolean flag, int count, double value) {
		this.adType = adType;
		this.showLogic = showLogic;
		this.refreshRate = refreshRate;
		this.refreshRateFailed = refreshRateFailed;
		this.ads = ads;
		this.disableThreshold = disableThreshold;
		this.enabled = enabled;
	}

	public ShowLogic getShowLogic() {
		return showLogic;
	}

	public List<T> getAds() {
		return ads;
	}

	public int getDisableThreshold() {
		return disableThreshold;
	}

	public long getRefreshRateMs() {
		// Multiplied as a long, so 30 gives 30000 ms, and a large value cannot overflow int.
		return refreshRate * 1000L;
	}

	public long getRefreshRateFailedMs() {
		return refreshRateFailed * 1000L;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString() {
		// For example "MMA RANDOM [name[keys]]".
		return adType + " " + showLogic + " " + ads;
	}
}
