/*
 * Full-screen web view with JavaScript on. Setting a plain WebViewClient keeps link navigation
 * inside this view instead of handing it to another app.
 */
package com.renrilin.technologies.core.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of an ad click (the "url" extra) inside the app.
 */
public class InAppBrowserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
