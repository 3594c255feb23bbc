/*
 * Runs one shared video interstitial. onStart stores the activity and the parameters sized to the
 * real screen, then starts a background fetch of ad options. When the options arrive, doShow takes
 * the next ad, reuses or creates and configures an adapter cached under the ad's name, and asks it
 * to either request or preload the ad, depending on showRequested. The adapter callbacks send
 * impression and click tracking and pass load and ready events to the optional VideoListener.
 * onStart must come before load, show and preloadAd, and onStop returns everything to the
 * unstarted state.
 */
package com.renrilin.technologies.video.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.renrilin.technologies.core.mediation.AdsProvider;
import com.renrilin.technologies.core.mediation.MediationAdRequest;
import com.renrilin.technologies.core.mediation.MediationAdapter;
import com.renrilin.technologies.core.mediation.MediationListener;
import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.model.AdOptions;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.core.model.InterstitialAd;
import com.renrilin.technologies.core.net.ServerCommunicationException;
import com.renrilin.technologies.core.util.AdAdapter;
import com.renrilin.technologies.core.util.DebugServicePermitter;
import com.renrilin.technologies.core.util.ThreadTask;
import com.renrilin.technologies.core.util.Tracking;
import com.renrilin.technologies.interstitial.mediation.MediationInterstitialAdapter;
import com.renrilin.technologies.util.ads.D;
import com.renrilin.technologies.video.mediation.VastVideoAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VideoAds {

	private static final String TAG = "VideoAds";
	private static VideoAds instance = null;

	/**
	 * Fetches the video options off the calling thread and hands the result back through
	 * onCompleted or onFailed.
	 */
	private class LoadOptionsTask extends ThreadTask<AdOptions<InterstitialAd>> {
		private final Context context;
		private final AdParameters params;

		public LoadOptionsTask(Context context, AdParameters params) {
			this.context = context.getApplicationContext();
			this.params = params;
		}

		@Override
		protected AdOptions<InterstitialAd> doInBackground() throws ServerCommunicationException {
			// The options are taken from the extras of the synchronous provider call; if
			// DebugServicePermitter refuses them, an unknown-error exception is thrown instead of
			// returning them.
			AdOptions<InterstitialAd> videoOptions = (AdOptions<InterstitialAd>) AdsProvider.get(context).retreiveVideoOptionsSync(params)
					.getExtras().get(AdsProvider.EXTRA_AD_OPTIONS);

			DebugServicePermitter permitter = DebugServicePermitter.get(context);
			if (!permitter.shouldDebug(params, videoOptions, "video")) {
				throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_UNKNOWN);
			}

			return videoOptions;
		}

		@Override
		protected void onCompleted(AdOptions<InterstitialAd> result) {
			D.d("TAG_SERGEI options_result", result.toString());
			// Clears task, stores the options and goes straight on to doShow.
			onOptionsLoaded(result);

		}

		@Override
		protected void onFailed(Exception e) {
			// Clearing task lets a later show or preloadAd start a new fetch; options stay null
			// and the listener hears nothing.
			task = null;
			D.d(TAG, "Failed load options " + com.renrilin.technologies.util.ads.Log.getStackTraceString(e));
		}
	}

	/**
	 * Copy of the options that were current when an ad was last received; onAdReceiveFailed
	 * reports failures against it, and onStop leaves it set.
	 */
	private AdOptions<InterstitialAd> lastOptions = null;

	/**
	 * Set by show and cleared by preloadAd; doShow reads it to choose between requesting and only
	 * preloading.
	 */
	private boolean showRequested = false;

	public interface VideoListener {

		public void onAdLoaded(VideoAds va);

		public void onAdLoadFailed(VideoAds va);

		public void onAdReady(VideoAds va);

		public void onAdReadyFailed(VideoAds va);
	}

	private static final Map<String, Class<? extends MediationInterstitialAdapter>> VIDEO_ADAPTER_MAPPING = retreiveAdapterMapping();

	/**
	 * Adapter classes are loaded by name in order, so a failed lookup leaves the read-only map
	 * empty or holding only the first entry.
	 */
	private static Map<String, Class<? extends MediationInterstitialAdapter>> retreiveAdapterMapping() {
		HashMap<String, Class<? extends MediationInterstitialAdapter>> temp = new HashMap<String, Class<? extends MediationInterstitialAdapter>>();
		try {
			temp.put("mobfox", (Class<? extends MediationInterstitialAdapter>) Class.forName("MobfoxVideoAdapter"));
			temp.put("mmedia", (Class<? extends MediationInterstitialAdapter>) Class.forName("MMediaInterstitialAdapter"));
		} catch (Throwable ex) {
			// adapter classes are optional
		}

		return Collections.unmodifiableMap(temp);
	}

	/**
	 * networkType is ignored; a new VastVideoAdapter is returned every time, so doShow never gets
	 * null here.
	 */
	public static MediationInterstitialAdapter createVideoAdapter(String networkType) {
		D.d("Video", "createVideoAdapter()");
		return new VastVideoAdapter();

	}

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized VideoAds get() {
		if (instance == null) {
			instance = new VideoAds();
		}
		return instance;
	}

	/**
	 * Adds the network name, a fixed "vast" request type and each ad key numbered from 1 in
	 * iteration order, so keys a and b become reg1=a and reg2=b; if either argument is null,
	 * nothing is added.
	 */
	protected void addNetworkParams(Map<String, String> params, Ad from) {
		if (from != null && params != null) {
			params.put("network", from.getName());
			params.put("request_type", "vast");
			int i = 1;
			for (String key : from.getKeys()) {
				params.put("reg" + i, key);
				i++;
			}
		}
	}

	private Activity activity;
	private AdParameters params;

	private AdOptions<InterstitialAd> options;

	private LoadOptionsTask task;

	private VideoListener listener;

	private MediationInterstitialAdapter preloadAdapter;

	private void sendClick(Map<String, String> params) {
		Log.d("Adeco", "onClick");
		Tracking.get(activity).sendEvent(Tracking.EventType.CLICK, params);
	}

	private void sendImpression(Map<String, String> params) {

		Tracking.get(activity).sendEvent(Tracking.EventType.IMPRESSION, params);

	}

	/**
	 * One listener is shared by every adapter and is also the one passed to destroy in onStop.
	 */
	private final MediationListener<InterstitialAd> mediationListener = new MediationListener<InterstitialAd>() {

		@Override
		public void onDismiss(MediationAdapter<InterstitialAd> adapter) {
			// do nothing
		}

		@Override
		public void onClick(MediationAdapter<InterstitialAd> adapter) {
			Log.d("Adeco", "onClick");
			Map<String, String> params = AdsProvider.getAnalyticsParams(VideoAds.this.params);
			Ad ad = adapter.getAd();
			addNetworkParams(params, ad);
			sendClick(params);
		}

		@Override
		public void onAdReceived(MediationAdapter<InterstitialAd> adapter) {
			Map<String, String> params = AdsProvider.getAnalyticsParams(VideoAds.this.params);
			Ad ad = adapter.getAd();
			// Records the options behind this ad so that a later failure can be reported against
			// them.
			VideoAds.this.lastOptions = VideoAds.this.options;
			addNetworkParams(params, ad);
			sendImpression(params);
			if (listener != null) {
				listener.onAdLoaded(VideoAds.this);
			}
		}

		@Override
		public void onAdReceiveFailed(MediationAdapter<InterstitialAd> adapter) {
			// Failures are reported to AdAdapter only after an ad has been received at least once;
			// before that, only the listener is told.
			if (lastOptions != null) {
				AdAdapter adAdapter = AdAdapter.newInstance(lastOptions, params, activity, "video");
				adAdapter.onFail(adapter.getAd());

			}
			if (listener != null) {
				listener.onAdLoadFailed(VideoAds.this);
			}
		}

		@Override
		public void onAdReady(MediationAdapter<InterstitialAd> adapter) {
			if (listener != null) {
				listener.onAdReady(VideoAds.this);
			}
		}

		@Override
		public void onAdReadyFailed(MediationAdapter<InterstitialAd> adapter) {
			if (listener != null) {
				listener.onAdReadyFailed(VideoAds.this);
			}
		}

	};

	/**
	 * Configured adapters keyed by ad network name; doShow reuses them and onStop destroys and
	 * removes them.
	 */
	private final Map<String, MediationInterstitialAdapter> adapters = new HashMap<String, MediationInterstitialAdapter>();

	private VideoAds() {

	}

	private boolean checkStarted() {
		// Both fields are set together by onStart and cleared together by onStop, so either being
		// null means not started.
		if (activity == null || params == null) {
			throw new IllegalStateException("VideoAds not started, have you call onStart?");
		}
		return true;
	}

	@SuppressLint("NewApi")
	public void onStart(AdParameters parameters, Activity activity) {
		// A repeated onStart first tears down the previous session, including its running task and
		// cached adapters.
		if (this.activity != null || this.params != null || task != null) {
			onStop();
		}
		if (parameters == null || activity == null) {
			throw new NullPointerException("parameters & activity cannot be null");
		}
		this.activity = activity;
		this.params = parameters;

		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		int height;
		int width;
		// getRealSize is missing on older platforms
		try {
			display.getRealSize(size);
			height = size.y;
			width = size.x;
		} catch (NoSuchMethodError e) {
			display.getSize(size);
			height = size.y;
			width = size.x;
		}

		AdParameters.AdSize screenSize = new AdParameters.AdSize(width, height);
		// The stored params gain the screen size, but the first fetch below receives the original
		// parameters; fetches started by show or preloadAd use the sized params.
		this.params = new AdParameters.Builder(parameters).setSize(screenSize).build();

		task = new LoadOptionsTask(activity, parameters);
		task.start();
	}

	/**
	 * Cancels any pending fetch, forgets the options and showRequested, and destroys every cached
	 * adapter; the listener, lastOptions and preloadAdapter are kept.
	 */
	public void onStop() {
		params = null;
		activity = null;
		if (task != null) {
			task.cancel();
			task = null;
		}
		options = null;
		showRequested = false;
		for (Map.Entry<String, MediationInterstitialAdapter> entry : adapters.entrySet()) {
			entry.getValue().destroy(mediationListener);
		}
		adapters.clear();
	}

	public void load() {
		// Only checks that onStart ran; it starts no fetch.
		checkStarted();

	}

	public void show() {
		D.d("Video", "show()");
		checkStarted();

		// Without options, the show is queued: showRequested is set and a fetch starts unless one
		// is already running, and onOptionsLoaded runs doShow later.
		if (options == null) {
			showRequested = true;
			if (task == null) {
				task = new LoadOptionsTask(activity, params);
				task.start();
			}
		} else {
			doShow();
		}

	}

	public void preloadAd() {

		checkStarted();

		if (options == null) {
			// Follows the same flow as show, but with showRequested cleared so that the adapter
			// only preloads.
			showRequested = false;
			if (task == null) {
				task = new LoadOptionsTask(activity, params);
				task.start();
			}
		} else {
			doShow();
		}

	}

	public void showIfLoaded() {
		// Before options exist or any adapter has been chosen, this does nothing.
		if (options != null && preloadAdapter != null) {
			preloadAdapter.requestIfPreloaded();
		}
	}

	private void onOptionsLoaded(AdOptions<InterstitialAd> result) {
		task = null;
		options = result;
		doShow();
	}

	private void doShow() {
		D.d("Video", "doShow()");
		// Each call builds a new AdAdapter over the current options and takes its next ad, so
		// successive calls can move through the ad list.
		AdAdapter adAdapter = AdAdapter.newInstance(options, params, activity, "video");
		InterstitialAd ad = (InterstitialAd) adAdapter.getNext();

		D.d(TAG, "Showing ad " + ad);
		final MediationAdRequest<InterstitialAd> request = new MediationAdRequest<InterstitialAd>(ad, params);

		try {

			// configureInterstitial runs only when an adapter is created. A cached adapter keeps
			// the request from its first configuration. Only a configured adapter is cached.
			preloadAdapter = adapters.get(ad.getName());
			if (preloadAdapter == null) {
				preloadAdapter = createVideoAdapter(ad.getName());

				if (preloadAdapter != null) {
					D.d("Video", "adapter != null configure()");
					preloadAdapter.configureInterstitial(activity, request, mediationListener);
					adapters.put(ad.getName(), preloadAdapter);
				}
			}

		} catch (Throwable e) {
			// Errors from creating or configuring are logged and swallowed, and no adapter is
			// requested.
			D.d("Video", "error ()" + Log.getStackTraceString(e));
			preloadAdapter = null;
		}

		// Reached with null when creation or configuration failed, and then nothing is requested.
		if (preloadAdapter != null) {

			// true after show, false after preloadAd.
			if (showRequested) {
				preloadAdapter.requestInterstitialAd();
			} else {
				preloadAdapter.preloadInterstitialAd();
			}

		}

	}

	public void setListener(VideoListener listener) {
		this.listener = listener;
	}

	public VideoListener getListener() {
		return listener;
	}
}
