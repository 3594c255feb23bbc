/*
 * Banner adapter that shows an ad's markup in a rich media web view. configureView must run first:
 * it keeps the request and the listener and builds the view that getBannerView, requestBannerAd
 * and getAd then use. requestBannerAd loads the markup and reports success or failure to the
 * listener, and clicks in the view are forwarded as onClick until destroy clears the listener.
 */
package com.renrilin.technologies.banners.mediation;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.renrilin.technologies.core.mediation.MediationAdRequest;
import com.renrilin.technologies.core.mediation.MediationBannerAdapter;
import com.renrilin.technologies.core.mediation.MediationListener;
import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.richmedia.OrmmaInterface;
import com.renrilin.technologies.core.widget.RichMediaWebView;

/**
 * The SDK's own network: the ad's markup is shown in a {@link RichMediaWebView}.
 */
public class AdecoBannerAdapter implements MediationBannerAdapter {

    private MediationAdRequest<Ad> request;
    private MediationListener<Ad> listener;
    private RichMediaWebView view;

    @Override
    public void configureView(Activity activity, MediationAdRequest<Ad> request, MediationListener<Ad> listener) {
        this.request = request;
        this.listener = listener;
        view = new RichMediaWebView(activity);
        // The ORMMA bridge gets the same request, so the page script sees the same ad and
        // parameters as the adapter.
        view.setOrmmaInterface(new OrmmaInterface(view, request));
        view.setListener(new RichMediaWebView.Listener() {
            @Override
            public void onClick(RichMediaWebView webView) {
                // Null check because destroy clears the listener while the view can still report a
                // click.
                if (AdecoBannerAdapter.this.listener != null) {
                    AdecoBannerAdapter.this.listener.onClick(AdecoBannerAdapter.this);
                }
            }
        });
    }

    @Override
    public View getBannerView() {
        return view;
    }

    /**
     * An ad without markup is reported as failed.
     */
    @Override
    public void requestBannerAd() {
        String content = getAd().getContent();
        if (TextUtils.isEmpty(content)) {
            // Needs configureView to have run and destroy not yet, since the listener is used here
            // without a null check.
            listener.onAdReceiveFailed(this);
        } else {
            view.loadAdContent(content);
            // Reported right after loadAdContent is called, without waiting for the page to
            // finish.
            listener.onAdReceived(this);
        }
    }

    @Override
    public void destroy(MediationListener<Ad> listener) {
        if (view != null) {
            view.destroy();
        }
        // The listener argument is not used; the stored listener is cleared so that later clicks
        // reach no one.
        this.listener = null;
    }

    @Override
    public Ad getAd() {
        return request.getAd();
    }
}
