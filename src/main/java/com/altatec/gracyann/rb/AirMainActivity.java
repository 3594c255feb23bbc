/*
 * Hosts an AIR runtime application inside an Android activity, with ads, analytics and an optional
 * on-screen button pad around it. onCreate first looks for the runtime wrapper class packaged with
 * the app, then in an installed runtime package through a DexClassLoader, and otherwise shows an
 * install dialog whose every outcome exits the process. Once loaded, the class and the wrapper
 * built from it live in static fields shared by every instance in the process. Loading must come
 * before createActivityWrapper, which must come before InvokeWrapperOnCreate. After that, nearly
 * every lifecycle and input callback runs the superclass method and then forwards to the wrapper,
 * logging any exception.
 */
package com.altatec.gracyann.rb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.adobe.air.AndroidActivityWrapper;
import com.renrilin.technologies.analytics.EventTracker;
import com.renrilin.technologies.app.AnalyticService;
import com.renrilin.technologies.banners.widget.BannerView;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.interstitial.ads.Interstitial;
import com.renrilin.technologies.overlay.app.OverlayActivity;
import com.renrilin.technologies.video.ads.VideoAds;
import com.altatec.gracyann.rb.analytics.AirAnalyticsHelper;

import dalvik.system.DexClassLoader;

import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;

public class AirMainActivity extends Activity {

	/**
	 * View id given to the banner so that addBanner can find and destroy a banner left from an
	 * earlier call in the same container.
	 */
	private static final int BANNER_ID = 485147594;
	/**
	 * Preference file name and key for the launch counter used by checkRate, kept apart from the
	 * COUNT_START counter that trackEvents stores in this activity's own preferences.
	 */
	private static String NAME = "AirMainActivity";
	private static String LAUNCH_COUNT = "LAUNCH_COUNT";
	private BannerView bannerView;
	/**
	 * Compared with the integer parsed from the layer_type string resource to choose which button
	 * layout onCreate inflates.
	 */
	private static final int LAYOUT_TYPE_DEFAULT = 1;
	private static final int LAYOUT_TYPE_JOYSTICK = 2;
	/**
	 * Overwritten from AudioManager at the start of every key dispatch before it is used, so the
	 * initial value is only a default.
	 */
	private static int musicVolume =9;
	/**
	 * Package name of the shared runtime, used for the install checks, for the package context
	 * that supplies its class loader, for the service bind and for the fallback store link.
	 */
	private static String RUNTIME_PACKAGE_ID = "com.adobe.air";
	/**
	 * Becomes true once the wrapper class is found, either packaged with the app or in the runtime
	 * package. Being static, it survives recreation of the activity in the same process, and
	 * loadSharedRuntimeDex does nothing while it is true.
	 */
	private static boolean sRuntimeClassesLoaded = false;
	private static final String LOG_TAG = "AppEntry";
	/**
	 * One wrapper per process. Every forwarding callback dereferences it inside a try block, so
	 * while it is still null each forward ends as a logged NullPointerException instead of a
	 * crash.
	 */
	private static AndroidActivityWrapper sAndroidActivityWrapper = null;
	private static Class<?> sAndroidActivityWrapperClass = null;
	private static DexClassLoader sDloader = null;
	/**
	 * Index i here lines up with index i of the button_labels and buttons resource arrays read in
	 * initButtons, so both arrays need at least eight entries.
	 */
	private static final int[] BUTTON_IDS = { R.id.btn1, R.id.btn2, R.id.btn3,
			R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8 };
	/**
	 * Id for the banner container, so getLayout can find one already in the view tree by this id.
	 */
	private static final int LAYOUT_ID = 838572345;
	private Button[] buttons;
	private int layerType;
	/**
	 * Key for trackEvents' launch counter, which starts at 1 when absent.
	 */
	private String COUNT_START = "countStart";
	private SharedPreferences sPref;
	/**
	 * Inflated button pad. It stays null when layer_type is neither 1 nor 2.
	 */
	private LinearLayout layerTypeLayout = null;
	/**
	 * Turns a touch on a pad button into a key press: ACTION_DOWN becomes a key down and ACTION_UP
	 * a key up with the key code stored in the button's tag. Each event goes through this
	 * activity's dispatchKeyEvent, which forwards it to the wrapper with false, and is then also
	 * sent directly with true. Returning false leaves the touch unconsumed, so the button still
	 * gets it.
	 */
	private final View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The tag is set in initButtons, and only on buttons whose code is not -1, which are
			// also the only ones given this listener.
			int keyCode = (Integer) v
					.getTag(R.string.tag_button_keycode);
			if (keyCode != -1) {

				// Other actions, including ACTION_MOVE and ACTION_CANCEL, send nothing.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					KeyEvent kevent = new KeyEvent(KeyEvent.ACTION_DOWN,
							keyCode);
					dispatchKeyEvent(kevent);
					sAndroidActivityWrapper.dispatchKeyEvent(kevent, true);
					break;
				case MotionEvent.ACTION_UP:
					kevent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
					dispatchKeyEvent(kevent);
					sAndroidActivityWrapper.dispatchKeyEvent(kevent, true);
					break;
				}
			}
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		// Runs before any runtime check, so a launch is counted and reported even when the runtime
		// is missing and onCreate stops early.
		trackEvents();
		long time= new Date().getTime();
		Log.i("StartupTime1",":"+time );
		// The packaged wrapper class is tried first. The shared runtime is loaded only if that
		// fails and the classes are already loaded or the runtime package is installed.
		boolean createdCaptive = loadCaptiveRuntimeClasses();
		if (!createdCaptive) {
			if (sRuntimeClassesLoaded || isRuntimeInstalled()) {
				loadSharedRuntimeDex();
			} else {
				if (isRuntimeOnExternalStorage()) {
					showRuntimeOnExternalStorageDialog();
				} else {
					showRuntimeNotInstalledDialog();
				}
				// Nothing else is set up on this path. Every button of the dialog, and cancelling
				// it, ends with System.exit.
				return;
			}
		}
		// True after a successful packaged load or a successful shared load. If the shared load
		// failed, control goes to the else branch, which retries asynchronously through the
		// runtime's service.
		if (sRuntimeClassesLoaded) {
			createActivityWrapper(createdCaptive);
			InvokeWrapperOnCreate();
			showInterstitial();
			addBanner();
			if (getResources().getBoolean(R.bool.btn_visibility)) {
				// The resource must hold a plain integer string. Integer.valueOf throws
				// NumberFormatException on anything else.
				layerType = Integer.valueOf(getString(R.string.layer_type));
				if (layerType == LAYOUT_TYPE_DEFAULT) {
					layerTypeLayout = (LinearLayout) LayoutInflater
							.from(getApplicationContext()).inflate(
									R.layout.l_buttons, null);
				} else if (layerType == LAYOUT_TYPE_JOYSTICK) {
					layerTypeLayout = (LinearLayout) LayoutInflater
							.from(getApplicationContext()).inflate(
									R.layout.l_buttons_joystick, null);
				}
				// addButtons places the inflated pad on screen. initButtons then looks up the
				// pad's buttons and containers inside it and hides the unused ones.
				addButtons();
				initButtons();
			}
		} else {
			if (createdCaptive) {
				killSelf();
				return;
			}
			// On this path the interstitial, banner and button pad are not set up. The service
			// callback later only loads the runtime, creates the wrapper and runs its onCreate.
			launchAIRService();
			AdParameters adParams = new AdParameters.Builder()
					.setAffId(getResources().getString(R.string.aff_id))
					.setAppKey(getResources().getString(R.string.app_key))
					.setSize(AdParameters.AdSize.SMART_BANNER)
					.setPlacementKey("vr_game")
					.setPublisherId(getResources().getString(R.string.user_id))
					.build();
			
			// Paired with the VideoAds onStop call in onDestroy.
			VideoAds.get().onStart(adParams, this);
			VideoAds.get().show();
			checkRate();
		}
	}

	/**
	 * Shows the rate dialog on every third launch when the show_rate_us resource is exactly "on".
	 * The counter starts at 0, so the stored values 0, 3 and 6 show the dialog and each launch
	 * writes the count plus one. This counter is separate from trackEvents' counter, so both can
	 * open a rate dialog in the same launch.
	 */
	private void checkRate() {
		String v = getResources().getString(R.string.show_rate_us);
		if(v.equals("on")){
		SharedPreferences shared = this.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		int counting = shared.getInt(LAUNCH_COUNT, 0);
		if (counting % 3 == 0) {
			showRateUsDialog();
		}
		SharedPreferences.Editor edit = shared.edit();
		edit.putInt(LAUNCH_COUNT, counting + 1);
		// commit writes synchronously, so the new count is on disk before onCreate continues.
		edit.commit();
	}

}

	/**
	 * For each of the eight ids, a key code of -1 hides the button. Any other code gets the touch
	 * listener, a label run through escapeXml and the code as its tag. The pass after the loop
	 * hides each container whose buttons are all hidden. For example, codes of -1 at indexes 0 and
	 * 1 hide the top-left container.
	 */
	private void initButtons() {
		buttons = new Button[BUTTON_IDS.length];
		String[] buttonLabels = getResources().getStringArray(
				R.array.button_labels);
		int[] buttonKeyCodes = getResources().getIntArray(R.array.buttons);

		final int n = BUTTON_IDS.length;
		for (int index = 0; index < n; index++) {
			this.buttons[index] = this.layerTypeLayout
					.findViewById(BUTTON_IDS[index]);
			if (buttonKeyCodes[index] == -1) {
				this.buttons[index].setVisibility(View.GONE);
			} else {
				this.buttons[index]
						.setOnTouchListener(this.buttonOnTouchListener);
				this.buttons[index].setText(escapeXml(buttonLabels[index]));
				this.buttons[index].setTag(R.string.tag_button_keycode,
						Integer.valueOf(buttonKeyCodes[index]));
			}
		}

		// In both layouts, buttons 0-1 sit in the top-left container and 2-3 in the bottom-left
		// one.
		if ((this.buttons[0].getVisibility() == View.GONE)
				&& (this.buttons[1].getVisibility() == View.GONE)) {
			this.layerTypeLayout.findViewById(R.id.container_btns_top_left)
					.setVisibility(View.GONE);
		}

		if ((this.buttons[2].getVisibility() == View.GONE)
				&& (this.buttons[3].getVisibility() == View.GONE)) {
			this.layerTypeLayout.findViewById(R.id.container_btns_bottom_left)
					.setVisibility(View.GONE);
		}

		if (this.layerType == LAYOUT_TYPE_DEFAULT) {
			// Default layout: buttons 6-7 share the bottom-right container and 4-5 the top-right
			// one.
			if ((this.buttons[6].getVisibility() == View.GONE)
					&& (this.buttons[7].getVisibility() == View.GONE)) {
				this.layerTypeLayout
						.findViewById(R.id.container_btns_bottom_right)
						.setVisibility(View.GONE);
			}

			if ((this.buttons[4].getVisibility() == View.GONE)
					&& (this.buttons[5].getVisibility() == View.GONE)) {
				this.layerTypeLayout.findViewById(R.id.container_btns_top_right)
						.setVisibility(View.GONE);
			}
		} else {
			if (layerType != LAYOUT_TYPE_JOYSTICK) {
				return;
			}
			// Joystick layout: button 4 is alone in the top-right container, and buttons 5, 6 and
			// 7 share the bottom-right one.
			if (buttons[4].getVisibility() == View.GONE) {
				this.layerTypeLayout.findViewById(R.id.container_btns_top_right)
						.setVisibility(View.GONE);
			}

			if ((this.buttons[5].getVisibility() == View.GONE)
					&& (this.buttons[6].getVisibility() == View.GONE)
					&& (this.buttons[7].getVisibility() == View.GONE)) {
				this.layerTypeLayout
						.findViewById(R.id.container_btns_bottom_right)
						.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Turns bracketed placeholder words in a resource label into the characters they name, for
	 * example "Go[question]" into "Go?". None of the inserted characters can form another
	 * placeholder, so the order of the four replacements does not change the result.
	 */
	private String escapeXml(String aInputText) {
		return aInputText.replace("[amp]", "&").replace("[quote]", "'")
				.replace("[lq]", "<").replace("[question]", "?");
	}

	/**
	 * Wraps the pad in a full-screen LinearLayout that addContentView stacks above the existing
	 * content, with the pad aligned to the bottom. Each call adds another layer.
	 */
	private void addButtons() {
		LinearLayout linearLayout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lParams.gravity = Gravity.BOTTOM;
		LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.addView(layerTypeLayout, lParams);

		this.addContentView(linearLayout, fParams);
	}

	/**
	 * Reuses or creates the banner container, destroys any banner already in it, clears it and
	 * loads a fresh banner. The banner is sized by getViewSize and the container is then added
	 * above the content, centred at the top.
	 */
	private void addBanner() {
		LinearLayout bannersLayout = getLayout(this);
		bannerView = bannersLayout.findViewById(BANNER_ID);
		if (bannerView != null) {
			bannerView.destroy();
		}
		bannersLayout.removeAllViews();
		bannerView = new BannerView(this);
		bannerView.setId(BANNER_ID);
		AdParameters adParams = new AdParameters.Builder()
				.setAppKey(getString(R.string.app_key))
				.setAffId(getString(R.string.aff_id))
				.setPlacementKey(getString(R.string.placement))
				.setPublisherId(getString(R.string.user_id))
				.setCreatedDate(getString(R.string.created_date))
				.setMarket(getString(R.string.market)).setScaleToFit(true)
		.setSize(AdParameters.AdSize.SMART_BANNER).build();
		bannerView.loadAd(adParams);
		LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, getViewSize());
		bannerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		bannersLayout.addView(bannerView, bannerParams);

		LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, getViewSize());
		fParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		this.addContentView(bannersLayout, fParams);
	}

	/**
	 * Synchronized on this activity. It returns the container found by LAYOUT_ID, or a new
	 * unattached one carrying that id.
	 */
	private synchronized LinearLayout getLayout(Activity activity) {
		LinearLayout layout = activity
				.findViewById(LAYOUT_ID);
		if (layout == null) {
			layout = new LinearLayout(activity);
			layout.setId(LAYOUT_ID);
		}
		return layout;
	}

	/**
	 * Called from onCreate right after the wrapper's onCreate, so the interstitial is requested at
	 * startup.
	 */
	private void showInterstitial() {
		Interstitial interstitial = new Interstitial(this, getInterstitialParams());
		interstitial.showAd();
	}

	/**
	 * Same keys as the banner's parameters except for a separate placement resource, and no ad
	 * size is set.
	 */
	private AdParameters getInterstitialParams() {
		return new AdParameters.Builder()
				.setAppKey(getString(R.string.app_key))
				.setPlacementKey(getString(R.string.placement_i))
				.setPublisherId(getString(R.string.user_id))
				.setAffId(getString(R.string.aff_id))
				.setCreatedDate(getString(R.string.created_date))
				.setMarket(getString(R.string.market))

				.build();

	}

	/**
	 * Opens the overlay activity and finishes this one. Its only caller is onBackPressed.
	 */
	private void showOverlay() {
		Intent i = new Intent(this, OverlayActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Counts launches in this activity's private preferences starting from 1, so the first launch
	 * sends "open_1". On counts 3, 6, 9 and so on it also sends a conversion event and shows the
	 * rate dialog. It assigns sPref, which setStartCount needs, so it must run before that call.
	 */
	private void trackEvents() {
		sPref = getPreferences(MODE_PRIVATE);
		int count = sPref.getInt(COUNT_START, 1);
		Map<String, String> params = AirAnalyticsHelper.constructParams(this);
		if (count % 3 ==0) {
			EventTracker.getInstance(getApplicationContext()).sendEvent(
					EventTracker.Event.CONVERSION, params);
			showRateUsDialog();
		}
		EventTracker.getInstance(getApplicationContext()).sendEvent(
				"open_" + count, params);

		count++;
		setStartCount(count);
	}

	/**
	 * The button labelled with the ok string is set as the negative button and opens the store
	 * page. The one labelled cancel is set as the positive button and only dismisses the dialog.
	 */
	private void showRateUsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.rate_us))
				.setMessage(
						getResources().getString(R.string.rate_us_message))
				.setNegativeButton(
						getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String mAppPackage = getPackageName();
								// Tries the market: scheme first. If no app handles it,
								// ActivityNotFoundException falls back to the web store address
								// for the same package.
								try {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("market://details?id=" + mAppPackage)));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ mAppPackage)));
								}

							}
						})
				.setPositiveButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

		builder.show();

	}

	/**
	 * Stores the next launch count with a synchronous commit. It relies on sPref having been set
	 * by trackEvents.
	 */
	private void setStartCount(int count) {
		SharedPreferences.Editor ed = sPref.edit();
		ed.putInt(COUNT_START, count);
		ed.commit();

	}

	/**
	 * Binds to the runtime's service by explicit class name. The binding is only used to wait for
	 * the runtime to start: on connection it unbinds right away, loads the shared classes, creates
	 * the wrapper and runs its onCreate if loading worked. The callback comes later on the main
	 * thread, after this activity's onCreate has returned. Exceptions thrown by bindService itself
	 * are logged.
	 */
	private void launchAIRService() {
		Log.d(LOG_TAG, "launchAIRService");
		try {
			Intent serviceIntent = new Intent("com.adobe.air.AIRServiceAction");
			serviceIntent.setClassName(RUNTIME_PACKAGE_ID,
					"com.adobe.air.AIRService");
			this.bindService(serviceIntent, new ServiceConnection() {
				@Override
				public void onServiceConnected(
						ComponentName name, IBinder service) {
					unbindService(this);
					loadSharedRuntimeDex();
					// With false, createActivityWrapper creates the wrapper from the shared runtime.
					createActivityWrapper(false);
					if (sRuntimeClassesLoaded) {
						InvokeWrapperOnCreate();
					}
				}

				@Override
				public void onServiceDisconnected(
						ComponentName name) {
				}
			}, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Class.forName succeeds only when the wrapper class is on the app's own class path. Otherwise
	 * ClassNotFoundException is logged and false returned. The returned flag is true exactly when
	 * forName returned.
	 */
	private boolean loadCaptiveRuntimeClasses() {
		Log.d(LOG_TAG, "loadCaptiveRuntimeClasses");
		boolean createdCaptive = false;
		try {
			sAndroidActivityWrapperClass = Class
					.forName("com.adobe.air.AndroidActivityWrapper");
			createdCaptive = true;

			if (null != sAndroidActivityWrapperClass) {
				sRuntimeClassesLoaded = true;
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}

		return createdCaptive;
	}

	/**
	 * Only tests that the runtime package exists: getPackageInfo throws NameNotFoundException when
	 * it does not. The GIDs requested are not used.
	 */
	private boolean isRuntimeInstalled() {
		Log.d(LOG_TAG, "isRuntimeInstalled");
		PackageManager pm = getPackageManager();
		boolean runtimeInstalled = true;
		try {
			pm.getPackageInfo(RUNTIME_PACKAGE_ID,
					PackageManager.GET_GIDS);
		} catch (PackageManager.NameNotFoundException e) {
			runtimeInstalled = false;
			Log.d(LOG_TAG, "isRuntimeInstalled - false");
		}

		return runtimeInstalled;
	}

	/**
	 * GET_UNINSTALLED_PACKAGES lets the lookup also find a runtime whose files are unavailable,
	 * such as one on unmounted external storage. The method is true only when the runtime's flags
	 * include FLAG_EXTERNAL_STORAGE.
	 */
	private boolean isRuntimeOnExternalStorage() {
		Log.d(LOG_TAG, "isRuntimeOnExternalStorage");
		int mask = ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(RUNTIME_PACKAGE_ID,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			if ((info.flags & mask) == mask)
				return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(LOG_TAG, "isRuntimeOnExternalStorage - false");
		}

		return false;
	}

	/**
	 * The title and button text are looked up by resource name at run time, and getIdentifier
	 * gives 0 when a name is missing. The same install label is used for both buttons, but the
	 * second one only exits.
	 */
	private void showRuntimeNotInstalledDialog() {
		String text = getResources().getString(R.string.text_runtime_required)
				+ getResources().getString(R.string.text_install_runtime);

		int title = getResources().getIdentifier("title_adobe_air", "string",
				getPackageName());

		int button_install = getResources().getIdentifier("button_install", "string",
				getPackageName());
		showDialog(title, text, button_install, button_install);
	}

	/**
	 * Same dialog as the not-installed case, but with the external-storage message and a separate
	 * exit label for the second button.
	 */
	private void showRuntimeOnExternalStorageDialog() {
		Log.d(LOG_TAG, "isRuntimeOnExternalStorage");
		String text = getResources().getString(R.string.text_runtime_required)
				+ getResources().getString(
						R.string.text_runtime_on_external_storage);

		int title = getResources().getIdentifier("title_adobe_air", "string",
				getPackageName());

		int button_install = getResources().getIdentifier("button_install", "string",
				getPackageName());

		int button_exit = getResources().getIdentifier("button_exit", "string",
				getPackageName());

		showDialog(title, text, button_install, button_exit);
	}

	/**
	 * Every outcome ends the process with System.exit(0): the first button opens the runtime's
	 * store page first, while the second button and cancelling exit directly.
	 */
	private void showDialog(int title, String text, int button1,
			int button2) {
		AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
		aDialog.setTitle(title);
		aDialog.setMessage(text);
		aDialog.setPositiveButton(button1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg) {
				launchMarketPlaceForAIR();
				System.exit(0);
			}
		});
		aDialog.setNegativeButton(button2, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg) {
				System.exit(0);
			}
		});
		aDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				System.exit(0);
			}
		});
		aDialog.show();
	}

	/**
	 * Does nothing once the classes are loaded. The runtime's package context, created with its
	 * code included, supplies the parent class loader. DexClassLoader delegates to its parent
	 * first, so the wrapper class is resolved from the runtime package. A failure is logged and
	 * leaves the flag false.
	 */
	@SuppressLint("NewApi")
	private void loadSharedRuntimeDex() {
		Log.d(LOG_TAG, "loadSharedRuntimeDex");
		try {
			if (!sRuntimeClassesLoaded) {
				Context airContext = createPackageContext(RUNTIME_PACKAGE_ID,
						CONTEXT_INCLUDE_CODE);

				sDloader = new DexClassLoader(RUNTIME_PACKAGE_ID,
						getFilesDir().getAbsolutePath(), null,
						airContext.getClassLoader());

				sAndroidActivityWrapperClass = sDloader
						.loadClass("com.adobe.air.AndroidActivityWrapper");
				if (null != sAndroidActivityWrapperClass) {
					sRuntimeClassesLoaded = true;
				}
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	private void createActivityWrapper(boolean captiveRuntime) {
		Log.d(LOG_TAG, "createActivityWrapper");
		// A captive runtime's wrapper is created directly. If creation with this activity throws,
		// a second attempt with a new bare Activity is made, and that attempt is not guarded. A
		// shared runtime's wrapper is created through the class loaded from its package.
		if (captiveRuntime) {
			try {
				sAndroidActivityWrapper = AndroidActivityWrapper
						.CreateAndroidActivityWrapper(this,
								Boolean.valueOf(captiveRuntime));
			} catch (Exception e) {
				// Retry with a bare activity if creating the wrapper for this one fails
				sAndroidActivityWrapper = AndroidActivityWrapper
						.CreateAndroidActivityWrapper(new Activity(),
								Boolean.valueOf(captiveRuntime));
				Log.e(LOG_TAG, Log.getStackTraceString(e));

			}
		} else if (sRuntimeClassesLoaded) {
			try {
				// Reflection calls the static factory that takes an Activity and a Boolean, so a
				// null receiver is passed to invoke. On failure, the wrapper field keeps whatever
				// value it had before.
				sAndroidActivityWrapper = (AndroidActivityWrapper) sAndroidActivityWrapperClass
						.getMethod("CreateAndroidActivityWrapper", Activity.class, Boolean.class)
						.invoke(null, this, Boolean.valueOf(captiveRuntime));
			} catch (Exception e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Passes five fixed string arguments to the wrapper's onCreate. This must follow
	 * createActivityWrapper, since it dereferences the static wrapper.
	 */
	private void InvokeWrapperOnCreate() {
		Log.d(LOG_TAG, "InvokeWrapperOnCreate");
		try {
			String[] appArgs = { "", "", "-nodebug", String.valueOf(false),
					String.valueOf(false) };
			// Failures are logged. After that, a bare button is added to this activity.
			sAndroidActivityWrapper.onCreate(this, appArgs);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
			addContentView(new Button(getApplicationContext()), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Ends the whole process by its own pid. Being static, it needs no instance.
	 */
	private static void killSelf() {
		Log.d(LOG_TAG, "BURN MAZAFAKA BURN!!!!!!!");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Reads an airDownloadURL value from this activity's manifest meta-data and falls back to the
	 * runtime's market: link. Any exception from starting the intent is ignored.
	 */
	private void launchMarketPlaceForAIR() {
		try {
			ActivityInfo activityInfo = getPackageManager().getActivityInfo(
					getComponentName(), PackageManager.GET_META_DATA);
			Bundle aBundle = activityInfo.metaData;
			String url = null;
			if (aBundle != null) {
				url = (String) aBundle.get("airDownloadURL");
			}

			if (url == null) {
				url = "market://details?id=" + RUNTIME_PACKAGE_ID;
			}

			try {
				broadcastIntent(Intent.ACTION_VIEW, url);
			} catch (Exception anfe) {
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	/**
	 * Starts an activity; no broadcast is sent. The URI is parsed with flags 0, its action is
	 * replaced by tag and FLAG_ACTIVITY_NEW_TASK is added. A missing handler or a malformed URI is
	 * only logged.
	 */
	private void broadcastIntent(String tag, String data) {
		try {
			Intent aIntent = Intent.parseUri(data, 0).setAction(tag)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(aIntent);
		} catch (ActivityNotFoundException anfe) {
			Log.d(LOG_TAG, Log.getStackTraceString(anfe));
		} catch (URISyntaxException mue) {
			Log.d(LOG_TAG, Log.getStackTraceString(mue));
		}
	}

	// ///////////////////
	// ACTIVITY METHODS
	// ///////////////////
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// super runs first, so the normal handling, including onKeyDown and onKeyUp, which forward
		// to the wrapper themselves, happens before the checks below.
		super.dispatchKeyEvent(event);

		try {
			// The action is not checked, so onBackPressed runs on the first back-key event seen.
			// It ends by killing the process.
			if(event.getKeyCode() ==KeyEvent.KEYCODE_BACK){
				onBackPressed();
			}
			
			AudioManager mgr = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			// One press (its ACTION_DOWN) moves the current music volume by one step, clamped to
			// 0..15. For example, 9 becomes 10 after one volume-up press.
			musicVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				if (musicVolume < 15) {
					musicVolume += 1;
				}
				// Flags of 0 set the volume without showing the system volume panel.
				mgr.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
			}
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (musicVolume > 0) {
					musicVolume = musicVolume - 1;
				}
				mgr.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
			}
			
			// Forwarded with false, while pad presses are also sent directly with true. This
			// method returns true whether or not an exception occurs.
			sAndroidActivityWrapper.dispatchKeyEvent(event, false);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
			return true;

		}

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Like most overrides below, it runs super, passes super's result to the wrapper as an
		// extra argument and returns super's result unchanged. Anything the wrapper returns is
		// ignored.
		boolean retValue = super.onTouchEvent(event);
		try {
			sAndroidActivityWrapper.onTouchEvent(event, retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		boolean retValue = super.onTrackballEvent(event);
		try {
			// Call the overridden method in the captive runtime
			sAndroidActivityWrapper.onTrackballEvent(event, retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		try {
			sAndroidActivityWrapper.onUserInteraction();
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		try {
			sAndroidActivityWrapper.onUserLeaveHint();
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		try {
			// Call the overridden method in the captive runtime
			sAndroidActivityWrapper.onWindowAttributesChanged(params);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			sAndroidActivityWrapper.onWindowFocusChanged(hasFocus);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		boolean retValue = super.onCreatePanelMenu(featureId, menu);
		try {
			sAndroidActivityWrapper.onCreatePanelMenu(featureId,
					menu, retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public View onCreatePanelView(int featureId) {
		View retValue = super.onCreatePanelView(featureId);
		try {
			sAndroidActivityWrapper.onCreatePanelView(featureId,
					retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
		// Unlike its neighbours, this is not forwarded to the wrapper.
		return super.onCreateThumbnail(outBitmap, canvas);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View retValue = super.onCreateView(name, context, attrs);
		try {
			sAndroidActivityWrapper.onCreateView(name, context,
					attrs, retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public void onDestroy() {
		// Releases the banner and the video ads before the wrapper is told. bannerView is null
		// when addBanner never ran, as on the service path.
		super.onDestroy();
		if (bannerView != null) {

			bannerView.destroy();
		}
		VideoAds.get().onStop();
		try {
			sAndroidActivityWrapper.onDestroy();
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			sAndroidActivityWrapper.onDetachedFromWindow();
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = super.onKeyDown(keyCode, event);
		try {
			sAndroidActivityWrapper.onKeyDown(keyCode, event,
					retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean retValue = super.onKeyLongPress(keyCode, event);
		try {
			sAndroidActivityWrapper.onKeyLongPress(keyCode, event,
					retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		boolean retValue = super.onKeyMultiple(keyCode, repeatCount, event);
		try {
			sAndroidActivityWrapper.onKeyMultiple(keyCode,
					repeatCount, event, retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean retValue = super.onKeyUp(keyCode, event);
		try {
			sAndroidActivityWrapper.onKeyUp(keyCode, event, retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public void onLowMemory() {
		// super is not called here, only the wrapper.
		try {
			sAndroidActivityWrapper.onLowMemory();
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean retValue = super.onMenuItemSelected(featureId, item);
		try {
			sAndroidActivityWrapper.onMenuItemSelected(featureId,
					item, retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		boolean retValue = super.onMenuOpened(featureId, menu);
		try {
			sAndroidActivityWrapper.onMenuOpened(featureId, menu,
					retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			sAndroidActivityWrapper.onNewIntent(intent);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = super.onOptionsItemSelected(item);
		try {
			sAndroidActivityWrapper.onOptionsItemSelected(item,
					retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		try {
			sAndroidActivityWrapper.onOptionsMenuClosed(menu);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
		try {
			sAndroidActivityWrapper.onPanelClosed(featureId, menu);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		AdParameters adParams = new AdParameters.Builder()
		.setAffId(getResources().getString(R.string.aff_id))
		.setAppKey(getResources().getString(R.string.app_key))
		.setSize(AdParameters.AdSize.BANNER_320x50)
		.setPlacementKey("f_game")
		.setMarket(getString(R.string.market))
		.setPublisherId(getResources().getString(R.string.user_id))
				.build();
		// Started on pause and stopped in onResume, so the analytics service runs only while the
		// activity is in the background.
		AnalyticService.start(this, adParams);
		try {
			// The wrapper is told only when the classes are loaded. That gate also applies in
			// onResume and onActivityResult.
			if (sRuntimeClassesLoaded) {
				sAndroidActivityWrapper.onPause();
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			sAndroidActivityWrapper.onPostCreate(savedInstanceState);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		try {
			sAndroidActivityWrapper.onPostResume();
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		try {
			sAndroidActivityWrapper.onPrepareDialog(id, dialog);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		try {
			sAndroidActivityWrapper.onPrepareDialog(id, dialog, args);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean retValue = super.onPrepareOptionsMenu(menu);
		try {
			sAndroidActivityWrapper.onPrepareOptionsMenu(menu,
					retValue);

		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		boolean retValue = super.onPreparePanel(featureId, view, menu);
		try {
			sAndroidActivityWrapper.onPreparePanel(featureId, view,
					menu, retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}

		return retValue;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		try {
			sAndroidActivityWrapper.onRestart();
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			sAndroidActivityWrapper.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticService.stop(this);
		try {
			if (sRuntimeClassesLoaded) {
				sAndroidActivityWrapper.onResume();
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Object retValue = super.onRetainNonConfigurationInstance();
		try {
			// Only informs the wrapper. super's value is what gets retained.
			sAndroidActivityWrapper
					.onRetainNonConfigurationInstance(retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}

		return retValue;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			sAndroidActivityWrapper.onSaveInstanceState(outState);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public boolean onSearchRequested() {
		boolean retValue = super.onSearchRequested();
		try {
			sAndroidActivityWrapper.onSearchRequested(retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}

		return retValue;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with activityStop in onStop. onStart does not forward to the wrapper, though
		// onStop does.
		EventTracker.getInstance(getApplicationContext()).activityStart(this);

	}

	@Override
	public void onStop() {
		super.onStop();

		EventTracker.getInstance(getApplicationContext()).activityStop(this);
		try {
			sAndroidActivityWrapper.onStop();
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		try {
			sAndroidActivityWrapper.onTitleChanged(title, color);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			sAndroidActivityWrapper.onCreateContextMenu(menu, v, menuInfo);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public CharSequence onCreateDescription() {
		CharSequence retValue = super.onCreateDescription();
		try {
			sAndroidActivityWrapper.onCreateDescription(retValue);

		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	protected android.app.Dialog onCreateDialog(int id) {
		Dialog retValue = super.onCreateDialog(id);
		try {
			sAndroidActivityWrapper.onCreateDialog(id, retValue);

		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	protected android.app.Dialog onCreateDialog(int id, Bundle args) {
		Dialog retValue = super.onCreateDialog(id, args);
		try {
			// Only the id and super's dialog are forwarded; args is dropped.
			sAndroidActivityWrapper.onCreateDialog(id, retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public void finishActivityFromChild(Activity child, int requestCode) {
		super.finishActivityFromChild(child, requestCode);
		try {
			sAndroidActivityWrapper.finishActivityFromChild(child, requestCode);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		super.finishFromChild(child);
		try {
			sAndroidActivityWrapper.finishFromChild(child);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is not called, so the result goes only to the wrapper.
		try {
			if (sRuntimeClassesLoaded) {
				sAndroidActivityWrapper.onActivityResult(requestCode,
						resultCode, data);
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		try {
			sAndroidActivityWrapper.onApplyThemeResource(theme, resid, first);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			sAndroidActivityWrapper.onAttachedToWindow();
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity. The overlay is then started, the wrapper told, and the
		// process killed, so no code after killSelf runs in this process.
		super.onBackPressed();
		showOverlay();
		try {
			sAndroidActivityWrapper.onBackPressed();
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		killSelf();
	}

	@Override
	protected void onChildTitleChanged(Activity childActivity,
			CharSequence title) {
		super.onChildTitleChanged(childActivity, title);
		try {
			sAndroidActivityWrapper.onChildTitleChanged(childActivity, title);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			sAndroidActivityWrapper.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		try {
			sAndroidActivityWrapper.onContentChanged();
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retValue = super.onContextItemSelected(item);
		try {
			sAndroidActivityWrapper.onContextItemSelected(item,
					retValue);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
		return retValue;
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
		try {
			sAndroidActivityWrapper.onContextMenuClosed(menu);
		} catch (Exception e) {
			Log.d(LOG_TAG, Log.getStackTraceString(e));
		}
	}

	@Override
	@SuppressLint("NewApi")
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		boolean retValue = super.dispatchGenericMotionEvent(ev);
		try {
			// The second argument is the loaded flag rather than super's result, and exceptions
			// here are dropped without logging.
			sAndroidActivityWrapper.dispatchGenericMotionEvent(
					ev, sRuntimeClassesLoaded);
		} catch (Exception e) {
		}
		return retValue;
	}

	// Banner height in pixels: 60dp on screens wider than 468dp, otherwise 50dp
	private int getViewSize(){
		WindowManager windowManager =  (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// getWidth gives raw pixels, and dividing by density turns them into dp. For example, 1080
		// px at density 3.0 is 360 dp, giving 50 × 3.0 = 150 px, while 1536 px at density 2.0 is
		// 768 dp, giving 60 × 2.0 = 120 px.
		float screenWidthInDP = display.getWidth();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidthInDP = screenWidthInDP / dm.density;
		int height;
		if(screenWidthInDP > 468.0F){

			height = (int) (60.0F * dm.density);
		}else if (screenWidthInDP > 320.0F) {
			height = (int) (dm.density * 50.0F);
		} else {
			height =  (int) (dm.density * 50.0F);
		}	
		return height;
	}

}
