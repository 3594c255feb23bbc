/*
 * Hosts ORMMA-style rich media ad HTML and moves it between its inline spot in the layout and an
 * expanded container on the root view. setOrmmaInterface must run before the view is measured,
 * sized or laid out, because onMeasure, onSizeChanged and onGlobalLayout call ormmaInterface
 * without a null check. That call also installs the JavaScript bridge and the web client. The
 * first global layout records display size, inline size, position, layout params and parent.
 * expand then moves the view into a new FrameLayout with a close button, and
 * resetContentAreaToDefault puts it back. An orientation change restores the inline layout, resets
 * the interface and records defaults again.
 */
package com.renrilin.technologies.core.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renrilin.technologies.core.net.AdWebClient;
import com.renrilin.technologies.core.richmedia.ExpandProperties;
import com.renrilin.technologies.core.richmedia.OrmmaInterface;
import com.renrilin.technologies.core.richmedia.StateMachine;
import com.renrilin.technologies.util.ads.Log;
import com.renrilin.technologies.util.res.ResourceHelper;

/**
 * Extension of {@link WebView} designed to deal with Ormma content.
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class RichMediaWebView extends WebView implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Interface that listens some View actions
	 *
	 */
	public interface Listener {

		/**
		 * For listening OnClick events on views.
		 * 
		 * @param webView
		 */
		void onClick(RichMediaWebView webView);
	}

	private ExpandProperties expandProperties;
	private ViewGroup.LayoutParams defaultLayoutParams;
	private ViewGroup defaultParent;
	/**
	 * Both factors are fixed at 1, so the scaling in onDraw leaves the drawing unchanged.
	 */
	private final float wscale = 1.f, hscale = 1.f;
	private OrmmaInterface ormmaInterface;
	private String expandUrl;
	private Listener listener;
	/**
	 * Set by the first expand and never cleared; until then changeContentArea and
	 * resetContentAreaToDefault return without touching the hierarchy.
	 */
	private boolean manageExpandState = false;
	/**
	 * -1 means defaults have not been saved yet; onGlobalLayout uses this to trigger the first
	 * saveDefaultParams.
	 */
	private int currentOrientation = -1;
	private int defaultWidth = -1;
	private int defaultHeight = -1;
	private int defaultX;
	private int defaultY;
	private int maxWidth;
	private int maxHeight;

	/**
	 * Creates RichMediaWebView.
	 * 
	 * @param context
	 */
	public RichMediaWebView(Context context) {
		super(context);
		init();
		setPadding(0, 0, 0, 0);
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setBackgroundColor(Color.TRANSPARENT);
		// The last call wins, so the view stays white until loadAdContent turns it transparent.
		setBackgroundColor(Color.WHITE);
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes move events so the content cannot be scrolled or
				// dragged, while taps still reach the WebView.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
	}

	private void init() {
		setViewCustomProperties();
		enableJavascript();
		addGlobalListener();
		createButton();
		showCloseButton();
	}

	/**
	 * Method is used to tune {@link AdWebClient} if needed.
	 * 
	 * @return instance of {@link AdWebClient}.
	 */
	protected WebViewClient createClient() {
		// Reads getOrmmaInterface().getRequest(), so ormmaInterface must already be assigned;
		// setOrmmaInterface assigns it before calling this.
		AdWebClient adWebClient = new AdWebClient(getOrmmaInterface().getRequest().getAd()) {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The expand URL is loaded inside this view instead of going through AdWebClient's
				// own URL handling.
				if (url == null || url.equals(expandUrl))
					return false;
				return super.shouldOverrideUrlLoading(view, url);
			}
		};
		adWebClient.setOnClick(new Runnable() {
			
			@Override
			public void run() {
				if (listener != null) {
					listener.onClick(RichMediaWebView.this);
				}
			}
		});
		return adWebClient;
	}

	private void showCloseButton() {
		// NOTE: to show close button on demand process expand or resise steps.
	}

	private void hideCloseButton() {
		// NOTE: to hide close button on demand process expand or resise steps.
	}

	/**
	 * Method used to load HTML form string with basic HTML tags eg: &lt html
	 * &gt &lt /html &gt
	 * 
	 * @param data
	 */
	public void loadAdContent(String data) {
		// While expanded or resized, new content is ignored so the creative on screen is not
		// replaced.
		if (ormmaInterface.getStateVal() == StateMachine.State.EXPANDED || ormmaInterface.getStateVal() == StateMachine.State.RESIZED) {
			return;
		}
		loadDataWithBaseURL("/", data, "text/html", "utf-8", null);
		ormmaInterface.ready();
		// Restores full-display expand size, so the next expand without new properties fills the
		// screen.
		resetExpandProperties();
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setOrmmaInterface(OrmmaInterface ormmaInterface) {
		if (this.ormmaInterface != null) {
			// The interface can be set only once; a second call throws.
			throw new RuntimeException("OrmmaInterface already set");
		}
		this.ormmaInterface = ormmaInterface;
		// Exposes the interface to page scripts under this name.
		addJavascriptInterface(ormmaInterface, "AdecoOrmmaBridge");
		setWebViewClient(createClient());
		this.ormmaInterface.ready();
	}

	public OrmmaInterface getOrmmaInterface() {
		return ormmaInterface;
	}

	private void createButton() {
		// NOTE: use this method to implement close button for expand or resize steps.
	}

	private void addGlobalListener() {
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void enableJavascript() {
		getSettings().setJavaScriptEnabled(true);
	}

	private void setViewCustomProperties() {
		setScrollContainer(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		ormmaInterface.onSizeChange(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int saveCount = canvas.save();
		canvas.scale(wscale, hscale, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * Used to set current size of content to be default.
	 */
	public void showDefaultSize() {
		setVisibility(VISIBLE);
		resetContentAreaToDefault();
	}

	private void resetContentAreaToDefault() {
		if (!manageExpandState) {
			return;
		}
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				resetContentAreaToDefaultOnUiThread();
			}
		});
	}

	private void resetContentAreaToDefaultOnUiThread() {
		final ViewGroup parent = (ViewGroup) getParent();
		// Takes the view out of the expanded FrameLayout, then removes that container from the
		// root view.
		parent.removeView(this);
		((ViewGroup) defaultParent.getRootView()).removeView(parent);

		((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Index 0 puts the view back as the first child of its old parent, with its saved inline
		// layout params.
		defaultParent.addView(this, 0, defaultLayoutParams);
	}

	private void changeContentArea(final int width, final int height) {
		if (!manageExpandState) {
			return;
		}
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				changeContentAreaOnUiThread(width, height);
			}
		});
	}

	private void changeContentAreaOnUiThread(int width, int height) {
		// Detaches from the inline parent first, since a view can have only one parent before
		// createBackground adds it again.
		defaultParent.removeView(this);
		final LinearLayout.LayoutParams expandedLayoutParams = createLinearLayoutParams(width, height);
		final ViewGroup expandedView = createBackground(expandedLayoutParams);
		final ViewGroup rootParent = (ViewGroup) defaultParent.getRootView();

		// Full-height expansion hides the status bar
		if (height == maxHeight) {
			((Activity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Left and top padding center the expanded area: with a 1080x1920 display and a 720x1280
		// expansion the padding is 180 and 320.
		expandedView.setPadding((maxWidth - width) / 2, (maxHeight - height) / 2, 0, 0);
		rootParent.addView(expandedView, expandedLayoutParams);
	}

	private LinearLayout.LayoutParams createLinearLayoutParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	private ViewGroup createBackground(LinearLayout.LayoutParams expandedLayoutParams) {
		final ViewGroup expandedView = new FrameLayout(getContext());
		expandedView.addView(this, expandedLayoutParams);
		final Button button = new Button(getContext());
		// Separate normal and pressed images give the close button its pressed state.
		button.setBackgroundDrawable(ResourceHelper.getInstance().getButtonDrawable(getContext(), "btn_clozed_normal.png", "btn_clozed_presed.png"));
		FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(ResourceHelper.getInstance().px(getContext(), 24.0F), ResourceHelper.getInstance()
				.px(getContext(), 24.0F));
		buttonLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		buttonLayoutParams.rightMargin = ResourceHelper.getInstance().px(getContext(), 12.0F);
		buttonLayoutParams.topMargin = ResourceHelper.getInstance().px(getContext(), 12.0F);
		button.setLayoutParams(buttonLayoutParams);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The native close button hands closing to the ORMMA interface, which decides how
				// to collapse.
				ormmaInterface.close();
			}
		});
		// When the ad draws its own close control, the native button stays in the layout but is
		// invisible.
		button.setVisibility(getExpandProperties().isUseCustomClose() ? INVISIBLE : VISIBLE);
		expandedView.addView(button);
		return expandedView;
	}

	public void setExpandProperties(ExpandProperties properties) {
		if (properties.isUseCustomClose()) {
			showCloseButton();
		} else {
			hideCloseButton();
		}
		expandProperties = properties;
	}

	public ExpandProperties getExpandProperties() {
		if (expandProperties == null) {
			// Created lazily, so callers never receive null.
			expandProperties = new ExpandProperties();
		}
		return expandProperties;
	}

	public void expand(String url) {
		expandUrl = url;
		// Empty or "undefined" means no URL; the current content is expanded instead.
		if (!TextUtils.isEmpty(expandUrl) && !"undefined".equals(expandUrl)) {
			loadUrl(url);
		}
		expand();
	}

	/**
	 * Method used to expand/reize view to proper pixels. Please define sizes in
	 * {@link ExpandProperties} class.
	 * 
	 * @see ExpandProperties
	 * @see ExpandProperties#getHeight()
	 * @see ExpandProperties#getWidth()
	 */
	public void expand() {
		manageExpandState = true;
		final ExpandProperties properties = getExpandProperties();
		int height =  properties.getHeight();
		// Requests larger than the display are clamped: 2000 with maxHeight 1920 becomes 1920,
		// which also turns on fullscreen.
		height = height > maxHeight ? maxHeight : height;
		int width = properties.getWidth();
		width = width > maxWidth ? maxWidth : width;

		changeContentArea(width, height);
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getDefaultX() {
		return defaultX;
	}

	public int getDefaultY() {
		return defaultY;
	}

	public int getDefaultWidth() {
		return defaultWidth;
	}

	public int getDefaultHeight() {
		return defaultHeight;
	}

	private void saveDefaultParams() {
		Display display = getDisplay(getContext());
		// Recorded so onGlobalLayout can detect a later orientation change.
		currentOrientation = display.getOrientation();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		maxWidth = displayMetrics.widthPixels;
		maxHeight = displayMetrics.heightPixels;
		defaultWidth = getWidth();
		defaultHeight = getHeight();
		// Saved so resetContentAreaToDefaultOnUiThread can restore the inline layout exactly.
		defaultLayoutParams = getLayoutParams();
		final int location[] = new int[2];
		getLocationOnScreen(location);
		defaultX = location[0];
		defaultY = location[1];
		resetExpandProperties();
		// The parent is saved last; changeContentAreaOnUiThread and
		// resetContentAreaToDefaultOnUiThread both rely on it.
		defaultParent = (ViewGroup) getParent();
	}

	private void resetExpandProperties() {
		final ExpandProperties properties = getExpandProperties();
		properties.setHeight(getMaxHeight());
		properties.setWidth(getMaxWidth());
		setExpandProperties(properties);
	}

	private Display getDisplay(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return manager.getDefaultDisplay();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout
	 * ()
	 */
	@Override
	public void onGlobalLayout() {
		// Other keyboardHidden values are ignored, so the interface hears only definite shown or
		// hidden states.
		switch (getResources().getConfiguration().keyboardHidden) {
		case Configuration.KEYBOARDHIDDEN_NO:
			ormmaInterface.onKeyboardChange(true);
			break;
		case Configuration.KEYBOARDHIDDEN_YES:
			ormmaInterface.onKeyboardChange(false);
			break;
		}

		// The first layout pass has a real size, position and parent, so defaults are saved here.
		if (currentOrientation < 0) {
			saveDefaultParams();
		}
		Display display = getDisplay(getContext());
		int current = display.getOrientation();

		// On rotation, the view returns to its inline place before new display bounds and defaults
		// are taken.
		if (currentOrientation >= 0 && current != currentOrientation) {
			resetContentAreaToDefault();
			ormmaInterface.reset();
			saveDefaultParams();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// checkKeyboardVisibility casts the context to Activity, so it runs only when that cast
		// holds.
		if (getContext() instanceof Activity) {
			checkKeyboardVisibility(heightMeasureSpec);
		}

		int width = 0;
		int height = 0;
		// Without a request, both stay 0 and getMeasureSpec keeps the parent's specs.
		if (null != ormmaInterface.getRequest()) {
			width = ormmaInterface.getRequest().getParams().getSize().getWidth();
			height = ormmaInterface.getRequest().getParams().getSize().getHeight();
		}
		widthMeasureSpec = getMeasureSpec(widthMeasureSpec, getLayoutParams().width, width);
		heightMeasureSpec = getMeasureSpec(heightMeasureSpec, getLayoutParams().height, height);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void checkKeyboardVisibility(int heightMeasureSpec) {
		int currentHeight = MeasureSpec.getSize(heightMeasureSpec);
		Rect rect = new Rect();
		((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		int screenHeight = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getHeight();
		// Height taken away from the usable screen: 1920 screen, 50 status bar and a 900 spec give
		// 970, above 640, so the keyboard counts as shown.
		int diff = (screenHeight - statusBarHeight) - currentHeight;
		onSoftKeyboardShown(diff > (screenHeight / 3));
	}
	
	/**
	 * Empty hook, called on every measure pass; subclasses may override it.
	 */
	public void onSoftKeyboardShown(boolean isKeyboardVisible) {
	}

	/**
	 * Replaces the spec only for UNSPECIFIED, or AT_MOST with WRAP_CONTENT; FILL_PARENT, fixed
	 * sizes and EXACTLY keep the parent's spec.
	 */
	private int getMeasureSpec(int measureSpec, int dimension, int defaultDimension) {
		int result = measureSpec;
		int mode = MeasureSpec.getMode(measureSpec);
		switch (mode) {
		case MeasureSpec.UNSPECIFIED:
			result = getSizeToBeUsed(measureSpec, defaultDimension);
			break;
		case MeasureSpec.AT_MOST:
			if (dimension == ViewGroup.LayoutParams.FILL_PARENT) {
				// match parent
				break;
			}
			if (dimension == ViewGroup.LayoutParams.WRAP_CONTENT) {
				result = getSizeToBeUsed(measureSpec, defaultDimension);
				break;
			}
			break;
		case MeasureSpec.EXACTLY:
			break;
		default:
			Log.d("RichMediaWebView -> getMeasureSpec: ","mode != 1073741824");
			break;
		}
		return result;
	}

	private float getResolutionFactor(Activity activity) {
		final DisplayMetrics displayMetric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetric);
		// Scale against 160 dpi: a 240 dpi screen gives 1.5.
		return displayMetric.densityDpi / 160f;
	}

	private int getSizeToBeUsed(int measureSpec, int defaultDimension) {
		int result = measureSpec;
		// A positive ad size becomes an EXACTLY spec in pixels: 320 at factor 1.5 gives 480. Zero
		// leaves the spec unchanged.
		if (defaultDimension > 0) {
			float resolutionFactor = getResolutionFactor((Activity) getContext());
			result = MeasureSpec.makeMeasureSpec((int) (defaultDimension * resolutionFactor), MeasureSpec.EXACTLY);
		}
		return result;
	}
	
	/**
	 * Used to set listener for receiving click events when user has clicked on the ad region
	 * 
	 * @param listener for listening <code>OnClick</code> ad events.
	 * @see Listener
	 * @see Listener#onClick(RichMediaWebView)
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public Listener getListener() {
		return listener;
	}

}
