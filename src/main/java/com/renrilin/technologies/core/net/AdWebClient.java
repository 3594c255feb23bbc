/*
 * Turns link navigations inside an ad's WebView into one delayed launch of InAppBrowserActivity
 * for that ad. Each caught URL is stored with the view's context, and one runnable is rescheduled
 * on a main-thread handler, so a burst of navigations within 500 ms opens only the last URL. After
 * each launch attempt the stored URL and context are cleared, and the optional onClick callback
 * runs only if the start call returned.
 */
package com.renrilin.technologies.core.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrilin.technologies.core.app.InAppBrowserActivity;
import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.util.ads.D;

public class AdWebClient extends WebViewClient {

    private final Handler handler;
    private Context context;
    private String clickUrl = null;
    private final Runnable clickRunnable;

    public AdWebClient(final Ad ad) {
        clickRunnable = new Runnable() {
            @Override
            public void run() {
                // Both fields are null until a navigation is caught and again after each run, so a
                // stale run does nothing.
                if (context != null && clickUrl != null) {

                    try {
                        Intent intent = new Intent(context, InAppBrowserActivity.class);
                        intent.putExtra("url", clickUrl);
                        intent.putExtra("ad", ad);
                        // NEW_TASK lets the start work when the view's context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        if (onClick != null) {
                            onClick.run();
                        }
                    } catch (Exception e) {
                        D.e("AdWebClient", Log.getStackTraceString(e));
                    }

                    // Cleared even when the start threw, so the next launch needs a fresh
                    // navigation.
                    context = null;
                    clickUrl = null;
                }

            }
        };
        handler = new Handler(Looper.getMainLooper());
    }

    private Runnable onClick;

    public void setOnClick(Runnable onClick) {
        this.onClick = onClick;
    }

    public Runnable getOnClick() {
        return onClick;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        clickUrl = url;
        context = view.getContext();
        // Example: navigations at 0 ms and 300 ms cancel the first pending run, so only the second
        // URL opens, at 800 ms.
        handler.removeCallbacks(clickRunnable);
        handler.postDelayed(clickRunnable, 500);

        // Returning true keeps the WebView itself from loading the URL.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        D.d("AdWebClient", "onPageFinished() " + url);
    }
}
