// Stand-in for Adobe AIR's runtime (the captive-runtime wrapper), which can't be had here. It
// shows a plain full-screen surface in place of the game and writes the last key it was given on
// it; every other callback the host activity forwards is accepted and ignored.
package com.adobe.air;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class AndroidActivityWrapper {

	private final Activity activity;
	private TextView surface;

	private AndroidActivityWrapper(Activity activity) {
		this.activity = activity;
	}

	public static AndroidActivityWrapper CreateAndroidActivityWrapper(Activity activity, Boolean isCaptive) {
		return new AndroidActivityWrapper(activity);
	}

	public Activity getActivity() {
		return activity;
	}

	public void onCreate(Activity activity, String[] args) {
		surface = new TextView(activity);
		surface.setText("AIR runtime");
		surface.setGravity(Gravity.CENTER);
		surface.setTextColor(Color.WHITE);
		surface.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
		activity.addContentView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void dispatchKeyEvent(KeyEvent event, boolean isOverlay) {
		if (surface != null) {
			surface.setText("key " + event.getKeyCode() + (event.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
		}
	}

	public void onCreatePanelMenu(int featureId, Menu menu, boolean retValue) {}
	public void onCreatePanelView(int featureId, View retValue) {}
	public void onCreateView(String name, Context context, AttributeSet attrs, View retValue) {}
	public void onDestroy() {}
	public void onDetachedFromWindow() {}
	public void onKeyDown(int keyCode, KeyEvent event, boolean retValue) {}
	public void onKeyLongPress(int keyCode, KeyEvent event, boolean retValue) {}
	public void onKeyMultiple(int keyCode, int repeatCount, KeyEvent event, boolean retValue) {}
	public void onKeyUp(int keyCode, KeyEvent event, boolean retValue) {}
	public void onLowMemory() {}
	public void onMenuItemSelected(int featureId, MenuItem item, boolean retValue) {}
	public void onMenuOpened(int featureId, Menu menu, boolean retValue) {}
	public void onNewIntent(Intent intent) {}
	public void onOptionsItemSelected(MenuItem item, boolean retValue) {}
	public void onOptionsMenuClosed(Menu menu) {}
	public void onPanelClosed(int featureId, Menu menu) {}
	public void onPause() {}
	public void onPostCreate(Bundle savedInstanceState) {}
	public void onPostResume() {}
	public void onPrepareDialog(int id, Dialog dialog) {}
	public void onPrepareDialog(int id, Dialog dialog, Bundle args) {}
	public void onPrepareOptionsMenu(Menu menu, boolean retValue) {}
	public void onPreparePanel(int featureId, View view, Menu menu, boolean retValue) {}
	public void onRestart() {}
	public void onRestoreInstanceState(Bundle savedInstanceState) {}
	public void onResume() {}
	public void onRetainNonConfigurationInstance(Object retValue) {}
	public void onSaveInstanceState(Bundle outState) {}
	public void onSearchRequested(boolean retValue) {}
	public void onStop() {}
	public void onTitleChanged(CharSequence title, int color) {}
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {}
	public void onCreateDescription(CharSequence retValue) {}
	public void onCreateDialog(int id, Dialog retValue) {}
	public void finishActivityFromChild(Activity child, int requestCode) {}
	public void finishFromChild(Activity child) {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {}
	public void onAttachedToWindow() {}
	public void onBackPressed() {}
	public void onChildTitleChanged(Activity childActivity, CharSequence title) {}
	public void onConfigurationChanged(Configuration newConfig) {}
	public void onContentChanged() {}
	public void onContextItemSelected(MenuItem item, boolean retValue) {}
	public void onContextMenuClosed(Menu menu) {}
	public void dispatchGenericMotionEvent(MotionEvent event, boolean retValue) {}
	public void onTouchEvent(MotionEvent event, boolean retValue) {}
	public void onTrackballEvent(MotionEvent event, boolean retValue) {}
	public void onUserInteraction() {}
	public void onUserLeaveHint() {}
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {}
	public void onWindowFocusChanged(boolean hasFocus) {}
}
