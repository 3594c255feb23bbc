package com.renrilin.technologies.banners.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.core.util.DeviceUtils;
import com.renrilin.technologies.core.util.PermissionChecker;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Provides an ad banner view. Depending on the parameters it hosts either a debug banner view or
 * a {@link ModernBannerView}.
 */
public class BannerView extends RelativeLayout {

    /**
     * Listener for banner events. This listener should be invoked with the following
     * states: <br>
     * <ul>
     * <li>{@link Listener#onAdLoaded()} when the ad is correctly loaded or,</li>
     * <li>{@link Listener#onAdLoadFailed()} when the ad is NOT loaded correctly or,</li>
     * </ul>
     */
    public interface Listener {

        /**
         * This method is invoked when the ad has been successfully loaded and displayed.
         */
        void onAdLoaded();

        /**
         * This method is invoked when the ad was not loaded (because of any error)
         */
        void onAdLoadFailed();

    }

    private AdParameters params;

    private AbsBannerView currentView;

    /**
     * Constructor that allows using the class only from code
     *
     * @param context the context
     */
    public BannerView(final Context context) {
        this(context, null);
    }

    /**
     * Constructor that allows using the class from XML
     *
     * @param context the context
     * @param attrs   the attribute set
     */
    public BannerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        PermissionChecker.checkPermissions(context);
    }

    /**
     * The test ad is handed over only after loadAd has created the hosted view. It only takes
     * effect when that view is a ModernBannerView.
     */
    public void loadAd(final AdParameters params, final Ad ad) {
        loadAd(params);
        if (this.currentView instanceof ModernBannerView) {
            final ModernBannerView b = (ModernBannerView)this.currentView;
            b.setTestAd(ad);
        }
    }

    /**
     * Loads the ad data state
     *
     * @param params the {@link AdParameters} object configuring the ad loading
     */
    public void loadAd(final AdParameters params) {
        // Only one load per instance. destroy() clears params, which allows loadAd again.
        if (this.params != null) {
            throw new IllegalStateException("Current implementation supports call of loadAd method only once after destroy() or create()");
        }
        this.params = params;
        // DEFAULT becomes SMART_BANNER, which is then resolved like one passed in directly.
        if (AdParameters.AdSize.DEFAULT.equals(params.getSize())) {
            this.params =
                    new AdParameters.Builder(params).setSize(AdParameters.AdSize.SMART_BANNER).build();
        }
        if (AdParameters.AdSize.SMART_BANNER.equals(this.params.getSize())) {
            final double widthInDP = DeviceUtils.getWidthInDP(getContext());
            // The comparisons are strict. For example, 480dp gives 468x60, 400dp gives 320x50, and
            // exactly 320dp gives 300x50.
            if (widthInDP > 468) {
                this.params =
                        new AdParameters.Builder(params).setSize(AdParameters.AdSize.BANNER_468x60).build();
            } else if (widthInDP > 320) {
                this.params =
                        new AdParameters.Builder(params).setSize(AdParameters.AdSize.BANNER_320x50).build();
            } else {
                this.params =
                        new AdParameters.Builder(params).setSize(AdParameters.AdSize.BANNER_300x50).build();
            }
        }
        RelativeLayout.LayoutParams lp;
        if (this.params.isDebug()) {
            // The debug view is added with zero height.
            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            try {
                // Loaded by reflection, so the debug class may be absent at runtime. If lookup or
                // construction fails, currentView stays null and nothing is shown.
                final Class<?> cls = Class.forName("com.renrilin.technologies.widget.DebugBannerView");
                final Constructor<?> constructor = cls.getConstructor(Context.class);
                currentView = (AbsBannerView) constructor.newInstance(getContext());
            } catch (final ClassNotFoundException e) {
                // the debug view is optional
            } catch (final NoSuchMethodException e) {
                e.printStackTrace();
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            } catch (final InstantiationException e) {
                e.printStackTrace();
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            } catch (final InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // ModernBannerView rejects any non-Activity context, so this BannerView must be
            // created with an Activity.
            currentView = new ModernBannerView(getContext(), null);
        }
        if (currentView != null) {
            addView(currentView, lp);
            currentView.loadAd(this.params);
        }
    }

    /**
     * Destroys this instance. Call this method when you don't plan to use this object again (for
     * example in Activity's destroy method)
     */
    public void destroy() {
        // Clearing params is what lets loadAd be called again, into a new hosted view.
        params = null;
        if (this.currentView != null) {
            this.currentView.destroy();
            removeView(this.currentView);
            this.currentView = null;
        }
    }

    /**
     * Sets the listener for this view
     *
     * @param listener the listener object
     */
    public void setListener(final Listener listener) {
        // A listener set before loadAd is dropped, because the hosted view only exists once loadAd
        // has run.
        if (this.currentView != null) {
            this.currentView.setListener(listener);
        }
    }

    public Listener getListener() {
        // Null until loadAd has created the hosted view.
        return this.currentView != null ? currentView.getListener() : null;
    }

    public AdParameters getParams() {
        return this.params;
    }

}
