/*
 * Chooses which ad from a configured list to try next, using the strategy named by the options'
 * show logic. Callers ask getNext for an ad and report a failed ad to onFail. The persistent
 * strategies keep their position in FileCacheUtils under a key made from the parameters' unique
 * key plus the identifier, so each identifier keeps its own position. Both public entry points
 * lock on AdAdapter.class, so all adapters of every kind run one at a time.
 */
package com.renrilin.technologies.core.util;

import android.content.Context;

import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.model.AdOptions;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.util.ads.FileCacheUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public abstract class AdAdapter<T extends Ad> {
	
	protected final List<T> ads;
	protected final String identifier;
	
	protected AdAdapter(List<T> ads, String identifier) {
		// A null list becomes empty. The read-only wrapper means a subclass cannot change the
		// list.
		this.ads = Collections.unmodifiableList((ads == null ? new ArrayList<T>() : ads));
		this.identifier = identifier;
	}
	
	public final T getNext() {
		// The lock belongs to the class, not the instance, so separate adapters cannot interleave
		// their reads and writes of cached positions.
		synchronized (AdAdapter.class) {
			return getNextInternal();
		}
	}
	
	public final void onFail(T lastFailed) {
		synchronized (AdAdapter.class) {
			onFailInternal(lastFailed);
		}
	}
	
	protected abstract T getNextInternal();
	protected abstract void onFailInternal(T lastFailed);
	
	public static <T extends Ad> AdAdapter<T> newInstance(AdOptions<T> adOptions, AdParameters adParameters, Context context, String identifier) {
		AdAdapter<T> adapter = null;
		switch (adOptions.getShowLogic()) {
			case SEQ:
				adapter = new SeqAdapter<T>(adOptions.getAds(), adParameters, context, identifier);
				break;
			case RR:
				adapter = new RRAdapter<T>(adOptions.getAds(), adParameters, context, identifier);
				break;
			case WATERFLOW:
				adapter = new WaterflowAdapter<T>(adOptions.getAds(), adParameters, context, identifier);
				break;
			default:
				// Any show logic not named above falls back to random choice, which needs neither
				// parameters nor context and stores nothing.
				adapter = new RandomAdapter<T>(adOptions.getAds(), identifier);
		}
		return adapter;
	}
	
	static class RandomAdapter<E extends Ad> extends AdAdapter<E> {
		
		private final Random random = new Random();
		
		protected RandomAdapter(List<E> ads, String identifier) {
			super(ads, identifier);
		}

		@Override
		public E getNextInternal() {
			// Picks uniformly at random and returns null for an empty list.
			return (ads.size() == 0 ? null : ads.get(random.nextInt(ads.size())));
		}

		@Override
		public void onFailInternal(E lastFailed) {
			//do nothing
		}
		
	}
	
	static class RRAdapter<E extends Ad> extends AdAdapter<E> {
		
		private static final String KEY = "RRAdapter.KEY";
		private final String key;
		private final Context context;
		
		public RRAdapter(List<E> ads, AdParameters adParameters, Context context, String identifier) {
			super(ads, identifier);
			// Appending the identifier keeps separate positions for the same parameters, for
			// example banner and interstitial.
			key = adParameters.getUniqueKey(KEY) + identifier;
			this.context = context;
		}

		@Override
		public E getNextInternal() {
			E next = null;
			if (ads.size() == 0) {
				next = null;
			} else {
				E curr = getLastAd();
				if (curr != null) {
					Iterator<E> itt = ads.iterator();
					while (itt.hasNext()) {
						E ad = itt.next();
						if (ad.equalsByNameAndKey(curr)) {
							if (itt.hasNext()) {
								next = itt.next();
							}
							break;
						}
					}
				} else {
					next = ads.get(0);
				}
				if (next == null) {
					next = ads.get(0);
				}
				saveLastAd(next);
			}
			return next;
		}
		
		private E getLastAd() {
			return (E)FileCacheUtils.get(key, context);
		}
		
		private void saveLastAd(E ad) {
			FileCacheUtils.put(ad, key, context);
		}

		@Override
		public void onFailInternal(E lastFailed) {
			//do nothing
		}

	}
	
	static class SeqAdapter<E extends Ad> extends AdAdapter<E> {
		
		private static final String KEY_FAILED = "AdAdapter.KEY_FAILED";
		private final String keyFailed;
		private final Context context;
		
		protected SeqAdapter(List<E> ads, AdParameters adParameters, Context context, String identifier) {
			super(ads, identifier);
			keyFailed = adParameters.getUniqueKey(KEY_FAILED) + identifier;
			// Keeps the application context rather than the caller's context for cache access.
			this.context = context.getApplicationContext();
		}

		@Override
		public E getNextInternal() {
			E next = null;
			if (ads.size() == 0) {
				next = null;
			} else {
				E curr = getLastFailedAd();
				if (curr != null) {
					Iterator<E> itt = ads.iterator();
					while (itt.hasNext()) {
						E ad = itt.next();
						if (ad.equalsByNameAndKey(curr)) {
							if (itt.hasNext()) {
								next = itt.next();
							}
							break;
						}
					}
				} else {
					next = ads.get(0);
				}
				if (next == null) {
					next = ads.get(0);
				}
			}
			return next;
		}
		
		private E getLastFailedAd() {
			return (E)FileCacheUtils.get(keyFailed, context);
		}
		
		@Override
		public void onFailInternal(E lastFailed) {
			FileCacheUtils.put(lastFailed, keyFailed, context);
		}

	}
	
	static class WaterflowAdapter<E extends Ad> extends AdAdapter<E>  {
		
		private static final String KEY_FAILED = "WaterflowAdapter.KEY_FAILED";
		private final String keyFailed;
		private final String keyFailedTime;
		private final Context context;
		/**
		 * 5 * 60 * 1000 = 300000 ms.
		 */
		private static final long EXPIRE_TIME = 5 * 60 * 1000; //5 min
		
		protected WaterflowAdapter(List<E> ads, AdParameters adParameters, Context context, String identifier) {
			super(ads, identifier);
			keyFailed = adParameters.getUniqueKey(KEY_FAILED) + identifier;
			keyFailedTime = adParameters.getUniqueKey(KEY_FAILED + "time") + identifier;
			this.context = context;
		}

		@Override
		protected E getNextInternal() {
			E next = null;
			if (ads.size() == 0) {
				next = null;
			} else {
				E curr = getLastFailedAd();
				if (curr != null) {
					Iterator<E> itt = ads.iterator();
					while (itt.hasNext()) {
						E ad = itt.next();
						if (ad.equalsByNameAndKey(curr)) {
							if (itt.hasNext()) {
								next = itt.next();
							}
							break;
						}
					}
				} else {
					next = ads.get(0);
				}
				if (next == null) {
					next = ads.get(0);
				}
			}
			return next;
		}
		
		private E getLastFailedAd() {
			// The comparison is strictly greater, so a failure exactly 300000 ms old still counts.
			// No recorded failure time means no failed ad.
			Long failedTime = (Long)FileCacheUtils.get(keyFailedTime, context);
			if (failedTime == null) return null;
			long t = System.currentTimeMillis() - failedTime;
			return (t > EXPIRE_TIME ? null : (E)FileCacheUtils.get(keyFailed, context));
		}

		@Override
		protected void onFailInternal(E lastFailed) {
			// Stores the failed ad and the time of failure, which starts its expiry window.
			FileCacheUtils.put(lastFailed, keyFailed, context);
			FileCacheUtils.put(System.currentTimeMillis(), keyFailedTime, context);			
		}

	}
	
}
