/*
 * Holds the listener and battery state shared by banner implementations, while subclasses supply
 * loading, destruction and the current AdParameters. Battery status is checked against a disable
 * threshold saved in SharedPreferences under a key built from those parameters. It is checked once
 * at construction, and again on each battery broadcast while the receiver is registered. While
 * getParameters returns null, the threshold reads as 0 and batteryLow ends up false.
 */
package com.renrilin.technologies.banners.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renrilin.technologies.core.model.AdParameters;

/**
 * Base class to contain the public access methods used by the {@link BannerView}
 */
public abstract class AbsBannerView extends RelativeLayout {
    private static final String PREFERENCES = "com.renrilin.technologies.banners.widget.BannerView.PREFERENCES";

    /**
     * Volatile so that a value written by checkBatteryStatus is visible to callers of isBatteryLow
     * on other threads.
     */
    private volatile boolean batteryLow;

    protected BannerView.Listener listener;

    public AbsBannerView(final Context context) {
        this(context, null);
    }

    public AbsBannerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        recheckBatteryStatus();
    }

    /**
     * Loads the ad data state
     *
     * @param parameters the {@link AdParameters} object with parameters for ad loading
     */
    public abstract void loadAd(final AdParameters parameters);

    /**
     * Destroys this instance. Call this method when you don't plan to use this object again (for
     * example in Activity's destroy method)
     */
    public abstract void destroy();

    /**
     * @return the {@link AdParameters} used to load this ad
     */
    public abstract AdParameters getParameters();

    public void setListener(final BannerView.Listener listener) {
        this.listener = listener;
    }

    public BannerView.Listener getListener() {
        return listener;
    }

    /**
     * The key is "lastThreshold" plus the parameters' unique key, so each ad configuration keeps
     * its own threshold. Nothing is stored while no parameters are set, and commit writes
     * synchronously.
     */
    protected void saveLastDisableThreshold(final Context context, final int threshold) {
        final AdParameters params = getParameters();
        if (params != null) {
            getContext()
                    .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                    .edit()
                    .putInt("lastThreshold" + params.getUniqueKey("bannerView"), threshold)
                    .commit();
        }
    }

    /**
     * Returns 0 both when no parameters are set and when no threshold was ever saved for this key.
     */
    protected int getLastDisableThreshold(final Context context) {
        final AdParameters params = getParameters();
        return params == null ? 0
                : getContext()
                        .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                        .getInt("lastThreshold" + params.getUniqueKey("bannerView"), 0);
    }

    protected void recheckBatteryStatus() {
        final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery action only returns the latest
        // battery intent, possibly null, without subscribing to updates.
        checkBatteryStatus(getContext().registerReceiver(null, batteryFilter));
    }

    protected void checkBatteryStatus(final Intent intent) {
        if (intent != null) {
            final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level != -1 && scale != -1) {
                // Missing extras (-1) skip the update and leave the previous value. For example,
                // level 15 of scale 100 gives 15.0, which is low against a saved threshold of 20.
                final double batteryPct = ((float) level / scale) * 100.0;
                batteryLow = batteryPct < getLastDisableThreshold(getContext());
            }
        }
    }

    /**
     * Subscribes the receiver below, so that every battery change re-runs checkBatteryStatus. It
     * is paired with unregisterFromBroadcasts.
     */
    protected void registerToBroadcasts() {
        final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getContext().registerReceiver(batteryLevelBroadcastReceiver, batteryFilter);
    }

    protected void unregisterFromBroadcasts() {
        // Unregistering a receiver that is not registered throws, and the exception is swallowed,
        // so this may be called in any state.
        try {
            getContext().unregisterReceiver(batteryLevelBroadcastReceiver);
        } catch (final Throwable tr) {
        }
    }

    /**
     * @return whether the battery level is below the last saved disable threshold
     */
    public boolean isBatteryLow() {
        return batteryLow;
    }

    private final BroadcastReceiver batteryLevelBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            checkBatteryStatus(intent);
        }
    };

}
