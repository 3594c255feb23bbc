/*
 * Shows mediated banners that refresh on a timer. loadAd starts a LoadAdTask, which fetches ad
 * options and picks an Ad; onAdReceived then applies the refresh delays, takes a cached adapter
 * for the ad's network, adds its view invisibly and requests a banner. The mediation listener
 * shows only the view that delivered, tracks the impression and schedules the next refresh, while
 * a failure schedules a retry with the failure delay. The reload runnable skips loading while the
 * window is hidden or the battery is low, and destroy cancels the task, pending refreshes and
 * adapters.
 */
package com.renrilin.technologies.banners.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrilin.technologies.banners.mediation.AdecoBannerAdapter;
import com.renrilin.technologies.banners.mediation.AdiquityBannerAdapter;
import com.renrilin.technologies.banners.mediation.AdmobBannerAdapter;
import com.renrilin.technologies.banners.mediation.MobFoxBannerAdapter;
import com.renrilin.technologies.core.mediation.AdsProvider;
import com.renrilin.technologies.core.mediation.MediationAdRequest;
import com.renrilin.technologies.core.mediation.MediationAdapter;
import com.renrilin.technologies.core.mediation.MediationBannerAdapter;
import com.renrilin.technologies.core.mediation.MediationListener;
import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.model.AdOptions;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.core.net.ServerCommunicationException;
import com.renrilin.technologies.core.util.AdAdapter;
import com.renrilin.technologies.core.util.DebugServicePermitter;
import com.renrilin.technologies.core.util.ThreadTask;
import com.renrilin.technologies.core.util.Tracking;
import com.renrilin.technologies.util.ads.D;
import com.renrilin.technologies.util.ads.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ModernBannerView extends AbsBannerView {
    private static final String LOGTAG = "ModernBannerView";

    /**
     * Both refresh delays taken from ad options are clamped to this range in onAdReceived.
     */
    public static final long MIN_REFRESH_TIME = 1000; // the minimum refresh time is 1 second
    public static final long MAX_REFRESH_TIME = 300000; // the maximum refresh time is 5 minutes

    /**
     * Maps a network name to its adapter class. getAdapter uses AdecoBannerAdapter for names not
     * listed here or for classes that fail to instantiate.
     */
    public static final Map<String, Class<? extends MediationBannerAdapter>> BANNER_ADAPTER_MAPPING;
    static {
        final HashMap<String, Class<? extends MediationBannerAdapter>> mapping = new HashMap<String, Class<? extends MediationBannerAdapter>>();
        mapping.put("mobfox", MobFoxBannerAdapter.class);
        mapping.put("adiquity", AdiquityBannerAdapter.class);
        mapping.put("admob", AdmobBannerAdapter.class);

        BANNER_ADAPTER_MAPPING = Collections.unmodifiableMap(mapping);
    }

    private final Context appContext;

    private AdParameters parameters;
    private LoadAdTask adTask;

    private final MediationListener<Ad> mediationListener = new MediationListener<Ad>() {

        @Override
        public void onAdReceived(final MediationAdapter<Ad> adapter) {
            D.d(LOGTAG, "onAdReceived() " + adapter.getAd());
            final MediationBannerAdapter bannerAdapter = (MediationBannerAdapter) adapter;
            // Earlier adapters' views stay as children, so each success makes the delivering view
            // visible and hides all the others.
            for (int i = 0; i < getChildCount(); i++) {
                final View v = getChildAt(i);
                if (v == bannerAdapter.getBannerView()) {
                    v.setVisibility(View.VISIBLE);

                    // Event tracking: impression
                    final Map<String, String> params = AdsProvider.getAnalyticsParams(parameters);

                    final Ad ad = bannerAdapter.getAd();
                    addNetworkParams(params, ad);

                    if (listener != null) {
                        listener.onAdLoaded();
                    }

                    sendImpression(params);

                } else {
                    v.setVisibility(View.INVISIBLE);
                }
            }
            requestLayout();
            // Clearing the flag makes later postponed refreshes in reloadRunnable use the normal
            // refreshTime.
            isFailed = false;

            scheduleRefresh(refreshTime);
        }

        @Override
        public void onAdReadyFailed(final MediationAdapter<Ad> adapter) {
        }

        @Override
        public void onAdReady(final MediationAdapter<Ad> adapter) {
        }

        @Override
        public void onAdReceiveFailed(final MediationAdapter<Ad> adapter) {
            D.d(LOGTAG, "onAdReceiveFailed() " + adapter.getAd());
            // Sets the flag, schedules the retry with the failure delay, informs the listener, and
            // sends fail tracking only once options exist.
            isFailed = true;
            scheduleRefresh(refreshTimeOnFailed);

            if (listener != null) {
                listener.onAdLoadFailed();
            }

            // onFail Event Tracking
            if (lastOptions != null) {
                // lastOptions is set only in onAdReceived, so no fail event is sent before the
                // first options load.
                final AdAdapter<Ad> adAdapter = AdAdapter.newInstance(lastOptions, parameters,
                        getContext(), "banner");
                adAdapter.onFail(adapter.getAd());
            }
        }

        @Override
        public void onDismiss(final MediationAdapter<Ad> adapter) {
        }

        @Override
        public void onClick(final MediationAdapter<Ad> adapter) {
            // Tracking: click
            final Map<String, String> params = AdsProvider.getAnalyticsParams(parameters);

            final Ad ad = adapter.getAd();
            addNetworkParams(params, ad);

            sendClick(params);
        }

    };

    private Ad testAd = null;

    /**
     * Hides the inherited listener field. The overridden setListener and getListener, and the
     * mediation callbacks, all use this one.
     */
    private BannerView.Listener listener;

    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * the view.
     */
    private final Handler handler = new Handler();

    private long refreshTime = 30000; // by default 30 seconds per ad
    private long refreshTimeOnFailed = 30000; // by default 30 seconds per ad
    private boolean isFailed = false;

    private boolean resumed = true;

    private AdOptions<Ad> lastOptions = null;

    private final Runnable reloadRunnable = new Runnable() {

        @Override
        public void run() {
            // When hidden or on low battery, no load starts. The runnable re-posts itself with the
            // delay matching the last outcome, polling until loading is allowed.
            if (resumed && !isBatteryLow()) {
                reload();
            } else {
                scheduleRefresh(isFailed ? refreshTimeOnFailed : refreshTime);
            }
        }
    };

    /**
     * Adapters are cached per network name so their views are reused across refreshes. destroy
     * releases every one of them.
     */
    private final Map<String, MediationBannerAdapter> bannerAdapters = new HashMap<String, MediationBannerAdapter>();

    public ModernBannerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // An Activity is required because getActivity casts getContext, and adapters are
        // configured with it.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be an activity instance");
        }
        // The application context is what the load task and tracking receive.
        this.appContext = context.getApplicationContext();
        final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        checkBatteryStatus(context.registerReceiver(null, batteryFilter)); // piggy back battery info
    }

    public Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Returns null for a null ad. Otherwise it reuses the cached adapter or instantiates the
     * mapped class, and falls back to AdecoBannerAdapter. Any adapter it creates is cached under
     * the ad's name, so later calls reuse it.
     */
    private MediationBannerAdapter getAdapter(final Ad ad) {
        MediationBannerAdapter adapter = null;
        if (ad != null) {
            adapter = bannerAdapters.get(ad.getName());
            if (adapter == null) {
                final Class<? extends MediationBannerAdapter> cls = BANNER_ADAPTER_MAPPING.get(ad.getName());
                if (cls != null) {
                    try {
                        adapter = cls.newInstance();
                        bannerAdapters.put(ad.getName(), adapter);
                    } catch (final Throwable tr) {
                        Log.d(LOGTAG, tr.getMessage());
                    }
                }
            }

            if (adapter == null) {
                adapter = new AdecoBannerAdapter();
                bannerAdapters.put(ad.getName(), adapter);
            }
        }
        return adapter;
    }

    /**
     * Each provider lookup may throw, for example without location permission; the error is logged
     * and that provider is skipped. GPS is preferred, and null is returned if neither provider has
     * a fix.
     */
    private Location getLastKnownLocation() {
        Location location = null;
        final LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            Location networkLocation = null;
            try {
                networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (final Throwable tr) {
                Log.d(LOGTAG, tr.getMessage());
            }
            Location gpsLocation = null;
            try {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (final Throwable tr) {
                Log.d(LOGTAG, tr.getMessage());
            }

            // choose gps location, which is more exact
            location = gpsLocation != null ? gpsLocation : networkLocation;
        }
        return location;
    }

    @Override
    @Deprecated
    public void loadAd(final AdParameters parameters) {
        // destroy resets parameters to null, which allows another load.
        if (this.parameters != null) {
            throw new IllegalStateException("In current implementation you can only call loadAd method once.");
        }
        this.parameters = parameters;
        // Only when the parameters carry no location is the last known device location added.
        if (!this.parameters.hasLocation()) {
            final Location location = getLastKnownLocation();
            if (location != null) {
                this.parameters = new AdParameters.Builder(this.parameters).setLatitude(location.getLatitude())
                        .setLongitude(location.getLongitude()).build();
            }
        }
        // Starts the first load immediately; later loads come from scheduleRefresh.
        reload();
    }

    @Override
    public void destroy() {
        if (adTask != null) {
            // Cancelling the running task and removing the pending refresh stop further reloads
            // before the adapters are released.
            adTask.cancel();
            adTask = null;
        }
        parameters = null;
        handler.removeCallbacks(reloadRunnable);

        for (final MediationBannerAdapter adapter : bannerAdapters.values()) {
            adapter.destroy(mediationListener);
        }
        bannerAdapters.clear();

        removeAllViews();
    }

    /**
     * Runs when LoadAdTask completes. The threshold is saved first, so later battery checks
     * compare against these options. The delays are clamped: 500 becomes 1000, 600000 becomes
     * 300000, and 45000 stays.
     */
    private void onAdReceived(final Ad newAd, final AdOptions<Ad> newAdOptions) {
        final MediationBannerAdapter newAdapter = getAdapter(newAd);

        saveLastDisableThreshold(getContext(), newAdOptions.getDisableThreshold());

        this.lastOptions = newAdOptions;
        this.refreshTime = Math.max(MIN_REFRESH_TIME, newAdOptions.getRefreshRateMs());
        this.refreshTime = Math.min(MAX_REFRESH_TIME, refreshTime);

        this.refreshTimeOnFailed = Math.max(MIN_REFRESH_TIME, newAdOptions.getRefreshRateFailedMs());
        this.refreshTimeOnFailed = Math.min(MAX_REFRESH_TIME, refreshTimeOnFailed);

        if (newAdapter != null) {
            // An adapter's view is configured only on its first use. Later refreshes reuse the
            // same view.
            if (newAdapter.getBannerView() == null) {
                newAdapter.configureView(getActivity(), new MediationAdRequest<Ad>(newAd,
                        parameters), mediationListener);
            }

            final View newAdView = newAdapter.getBannerView();

            // The view is attached once and starts invisible; the mediation listener shows it when
            // its banner arrives.
            if (newAdView.getParent() != this) {
                RelativeLayout.LayoutParams rlParams;
                // Scale-to-fit fills this view. Otherwise the adapter's own layout params are
                // copied, or wrap_content is used when the view has none.
                if (parameters.isScaleToFit()) {
                    rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                } else {
                    if (newAdView.getLayoutParams() == null) {
                        rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                    } else {
                        rlParams = new RelativeLayout.LayoutParams(newAdView.getLayoutParams());
                    }
                }
                rlParams.addRule(CENTER_HORIZONTAL);
                addView(newAdView, rlParams);
                newAdView.setVisibility(View.INVISIBLE);
            }

            // The outcome comes back through mediationListener as onAdReceived or
            // onAdReceiveFailed.
            newAdapter.requestBannerAd();

        } else {
            // No ad to show: try again as after a failed load.
            scheduleRefresh(refreshTimeOnFailed);
        }
    }

    private void reload() {
        // At most one load task runs at a time. Calls made while one is running do nothing, and
        // the task clears adTask when it finishes.
        if (adTask == null) {
            D.d(LOGTAG, "reload()");
            adTask = new LoadAdTask(appContext, parameters);
            adTask.start();
        }
    }

    private void scheduleRefresh(final long delay) {
        D.d("AdsProviderImpl", "scheduleRefresh -> delay " + delay);
        // Removing the pending callback first keeps at most one refresh queued, so each call
        // replaces the previous delay.
        handler.removeCallbacks(reloadRunnable);
        handler.postDelayed(reloadRunnable, delay);
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Visibility drives both reloadRunnable and battery monitoring: the receiver is registered
        // while visible and unregistered otherwise.
        this.resumed = visibility == VISIBLE;
        if (resumed) {
            registerToBroadcasts();
        } else {
            unregisterFromBroadcasts();
        }

    }

    @Override
    public void setListener(final BannerView.Listener listener) {
        this.listener = listener;
    }

    @Override
    public BannerView.Listener getListener() {
        return listener;
    }

    private void sendImpression(final Map<String, String> params) {
        D.d(LOGTAG, "sendImpression()");
        Tracking.get(appContext).sendEvent(Tracking.EventType.IMPRESSION, params);
    }

    private void sendClick(final Map<String, String> params) {
        D.d(LOGTAG, "sendClick()");
        Tracking.get(appContext).sendEvent(Tracking.EventType.CLICK, params);
    }

    @Override
    public AdParameters getParameters() {
        return parameters;
    }

    public void setTestAd(final Ad ad) {
        testAd = ad;
    }

    /**
     * The task fetches ad options synchronously and chooses an Ad. Both completion paths clear
     * adTask so that the next reload can start.
     */
    private class LoadAdTask extends ThreadTask<Pair<Ad, AdOptions<Ad>>> {
        private final AdParameters params;
        private final Context context;

        public LoadAdTask(final Context context, final AdParameters params) {
            this.params = params;
            this.context = context;
        }

        @Override
        protected Pair<Ad, AdOptions<Ad>> doInBackground() throws Exception {

            final AdOptions<Ad> newAdOptions = (AdOptions<Ad>) AdsProvider.get(context)
                    .retreiveAdOptionsSync(params).getExtras().get(AdsProvider.EXTRA_AD_OPTIONS);
            final AdAdapter<Ad> adapter = AdAdapter.newInstance(newAdOptions, params, this.context, "banner");

            // A test ad still triggers the options fetch, but it then bypasses selection and is
            // wrapped alone in fixed options.
            if (testAd != null) {
                final AdOptions<Ad> debugAd = new AdOptions<Ad>(AdOptions.AdType.MMA,
                        AdOptions.ShowLogic.RANDOM, 15, 15, Collections.singletonList(testAd), 0,
                        true, true, 0, 0.0);
                return new Pair<Ad, AdOptions<Ad>>(testAd, debugAd);
            } else {
                // Only when DebugServicePermitter allows does the adapter pick the next ad.
                // Otherwise the exception below is handled in onFailed as a retryable failure.
                if (DebugServicePermitter.get(this.context).shouldDebug(params, newAdOptions, "banner")) {
                    final Ad newAd = adapter.getNext();
                    return new Pair<Ad, AdOptions<Ad>>(newAd, newAdOptions);
                }
            }

            throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_UNKNOWN);

        }

        @Override
        protected void onCompleted(final Pair<Ad, AdOptions<Ad>> result) {
            adTask = null;

            D.d(LOGTAG, "onCompleted() " + result.first);
            onAdReceived(result.first, result.second);
        }

        @Override
        protected void onFailed(final Exception e) {
            adTask = null;
            D.d(LOGTAG, "onFailed() " + e.toString());
            // Server errors schedule a retry with the failure delay. Any other exception is
            // rethrown as a RuntimeException.
            if (e instanceof ServerCommunicationException) {
                scheduleRefresh(refreshTimeOnFailed);
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Adds the network name, a fixed request type and the ad's keys in iteration order. For
     * example, name "x" with keys [a, b] adds network=x, request_type=mma, reg1=a and reg2=b. Null
     * inputs add nothing.
     */
    protected void addNetworkParams(final Map<String, String> params, final Ad ad) {
        if (ad != null && params != null) {
            params.put("network", ad.getName());
            params.put("request_type", "mma");
            int counter = 1;
            for (final String key : ad.getKeys()) {
                params.put("reg" + counter, key);
                counter++;
            }
        }
    }
}
