/*
 * Connects a rich media web view's script calls to a StateMachine that starts in LOADING. Calls
 * such as ready, expand, resize, close and show move the machine. The listener registered in the
 * constructor sends each state change back to the page as a javascript: URL. Most calls that move
 * the machine also report the view's current size. Every script call goes through loadUrl, which
 * logs failures instead of throwing.
 */
package com.renrilin.technologies.core.richmedia;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.renrilin.technologies.core.mediation.MediationAdRequest;
import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.widget.RichMediaWebView;
import com.renrilin.technologies.util.ads.Log;

public class OrmmaInterface {
	
	public static final String FEATURE_SMS = "sms";
	public static final String FEATURE_TEL = "tel";
	public static final String FEATURE_CALENDAR = "calendar";
	public static final String FEATURE_STORE_PICTURE = "storePicture";
	public static final String FEATURE_INLINE_VIDEO = "inlineVideo";
	public static final String PLACEMENT_INTERSTITIAL = "interstitial";
	public static final String PLACEMENT_INLINE = "inline";
	/**
	 * Fixed to inline, so getPlacementType never reports interstitial.
	 */
	private final String placement = PLACEMENT_INLINE;
	private final RichMediaWebView view;
	private static final String TAG = "MRAID";
	private final MediationAdRequest<? extends Ad> request;
	
	/**
	 * The machine's constructor sets LOADING before any listener exists, so the page gets no event
	 * for the starting state.
	 */
	private final StateMachine stateMachine = new StateMachine();

	public OrmmaInterface(RichMediaWebView view, MediationAdRequest<? extends Ad> request) {
		this.view = view;
		// Runs on every transition. It sends the new state's name to the page, and when an
		// expanded ad returns to DEFAULT it also restores the view's default size.
		stateMachine.setStateChangeListener(new StateMachine.StateChangeListener() {
			
			@Override
			public void onStateChanged(StateMachine.State oldState, StateMachine.State newState) {
				fireStateChangeEvent(newState);
				if (oldState.isExpanded() && newState.isDefault()) {
					OrmmaInterface.this.view.showDefaultSize();
				}
			}
			
		});
		this.request = request;
	}

	@JavascriptInterface
	public void close() {
		// From DEFAULT this goes to HIDDEN, and from EXPANDED or RESIZED it goes to DEFAULT. The
		// size event is sent even when the state does not change.
		stateMachine.close();
		fireSizeChangeEvent();
	}
	
	public String getState() {
		return stateMachine.getState().getJavascriptName();
	}

	public StateMachine.State getStateVal() {
		return stateMachine.getState();
	}

	public boolean supports(String feature) {
		// Reports no feature as supported, whatever the argument.
		return false;
	}

	public String getVersion() {
		return "1.1.0";
	}
	
	public boolean isViewable() {
		return view.getVisibility() == View.VISIBLE;
	}
	
	public void hide() {
		// Shares close's transitions, so hiding an expanded ad returns it to DEFAULT rather than
		// HIDDEN.
		close();
	}

	/**
	 * Any Throwable from parsing or starting the view activity is dropped silently, so a URL that
	 * nothing can open does nothing.
	 */
	public void open(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			view.getContext().startActivity(intent);
		} catch (Throwable ex) {

		}
	}

	public String getPlacementType() {
		return placement;
	}

	public String getSize() {
		// A 320 by 50 view gives "{320,50}".
		return "{" + view.getWidth() + "," + view.getHeight() + "}";
	}

	public String getDefaultPosition() {
		return "{" + view.getDefaultX() + "," + view.getDefaultY() + "," + view.getDefaultWidth() + ","
				+ view.getDefaultHeight() + "}";
	}

	public String getMaxSize() {
		return "{" + view.getMaxWidth() + "," + view.getMaxHeight() + "}";
	}

	/**
	 * Reads the view's properties, changes the flag and writes them back so the view holds the
	 * updated object.
	 */
	public void useCustomClose(boolean b) {
		ExpandProperties props = view.getExpandProperties();
		props.setUseCustomClose(b);
		view.setExpandProperties(props);
	}

	public void ready() {
		// Moves LOADING to DEFAULT first, so the page gets the 'default' state event before the
		// ready event.
		stateMachine.ready();
		loadUrl("javascript:if (window.ormma) {window.ormma.fireReadyEvent();}");
	}
	
	/**
	 * The width and height arguments are ignored. The state becomes RESIZED only from DEFAULT or
	 * EXPANDED, and the size event carries the view's actual dimensions.
	 */
	public void resize(int width, int height) {
		stateMachine.resize();
		fireSizeChangeEvent();
	}

	public void expand(final String url) {
		// The view expands before the state changes. From HIDDEN or LOADING the view still
		// expands, but the machine keeps its state.
		if (stateMachine.getState() != StateMachine.State.EXPANDED) {
		    view.expand(url);
		    stateMachine.expand();
		    fireSizeChangeEvent();
		}
	}

	public void show() {
		// Only leaves HIDDEN, going to DEFAULT, but the size event is sent in every case.
		stateMachine.show();
		fireSizeChangeEvent();
	}
	
	@JavascriptInterface
	public String getExpandProperties() {
		return view.getExpandProperties().toJson();
	}

	@JavascriptInterface
	public void setExpandProperties(final String json) {
		view.setExpandProperties(new ExpandProperties(json));
	}
	
	private void fireStateChangeEvent(StateMachine.State newState) {
		// The name is the lower-cased enum constant, so EXPANDED is sent as 'expanded'.
		loadUrl("javascript:if (window.ormma) {window.ormma.fireStateChangeEvent('" + newState.getJavascriptName() + "');}");
	}

	private void fireSizeChangeEvent() {
		fireSizeChangeEvent(view.getWidth(), view.getHeight());
	}

	private void fireSizeChangeEvent(int width, int height) {
		// Both numbers are passed to the page as quoted strings.
		loadUrl("javascript:if (window.ormma) {window.ormma.fireSizeChangeEvent('" + width + "','" + height + "');}");
	}

	public void onKeyboardChange(boolean keyboardVisible) {
		// The flag reaches the page as the string 'true' or 'false'.
		loadUrl("javascript:if (window.ormma) {window.ormma.fireKeyboardChangeEvent('" +
												keyboardVisible + "');}");
	}

	private void loadUrl(String url) {
		try {
			view.loadUrl(url);
		}
		catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
	}

	public void reset() {
		// Calls close only from RESIZED, EXPANDED or HIDDEN. From HIDDEN, close leaves the state
		// as it is but still sends a size event.
		if (!stateMachine.getState().isDefault() && !stateMachine.getState().isLoading()) close();
	}

	public void onSizeChange(int width, int height) {
		// Ignores its arguments and reports the view's own width and height.
		fireSizeChangeEvent();
	}

	public MediationAdRequest<? extends Ad> getRequest() {
		return request;
	}
	
}
