/*
 * Builds a drawer panel: a blue gradient backdrop, then a column with "rate us" and "feedback"
 * buttons, a heading, and a three-column grid of app-wall items with a spinner over it.
 * load(params) stores the ad parameters and calls reload(), which cancels any earlier fetch.
 * reload() then runs an AsyncTask that fills the grid adapter. Tapping a grid cell resolves the
 * item's link on a background thread, prepares an install tracking event with the stored params,
 * and opens the resolved URL.
 */
package com.renrilin.technologies.searchbox.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrilin.technologies.core.mediation.AdsProvider;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.core.model.AppWall;
import com.renrilin.technologies.core.model.AppWallItem;
import com.renrilin.technologies.core.net.ServerCommunicationException;
import com.renrilin.technologies.core.net.ServerGateway;
import com.renrilin.technologies.core.util.Tracking;
import com.renrilin.technologies.core.widget.AsyncImageView;
import com.renrilin.technologies.util.ads.MeasurmentUtils;
import com.renrilin.technologies.util.res.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

class DrawerContentView extends FrameLayout {
	private final GridView gridView;
	private final GridViewAdapter adapter;
	private final ProgressBar progressBar;
	private final Button feedbackButton;
	private final Button rateusButton;
	/**
	 * Holds the fetch in progress so reload() can cancel it; it is null when no fetch is running.
	 */
	private AsyncTask<AdParameters, Void, Object> appWallTask;
	/**
	 * Set by load(). The grid click handler reads it later for install tracking.
	 */
	private AdParameters params;
	
	public DrawerContentView(Context context) {
		super(context);
		LinearLayout ll = new LinearLayout(context);
		
		feedbackButton = new Button(context);
		feedbackButton.setText("FEEDBACK");
		feedbackButton.setBackgroundDrawable(ResourceHelper.getInstance().getPanelButton(context));
		feedbackButton.setTypeface(Typeface.DEFAULT_BOLD);
		feedbackButton.setTextColor(Color.WHITE);
		feedbackButton.setPadding(0, 0, 0, 0);
		feedbackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens an email chooser. The subject is the host app's label, read from the
				// PackageManager.
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("text/html");
				email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
				
				ApplicationInfo appInfo = getContext().getApplicationInfo();
				email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				email.putExtra(Intent.EXTRA_SUBJECT, getContext().getPackageManager().getApplicationLabel(appInfo));
				getContext().startActivity(Intent.createChooser(email, "Send Email"));
			}
		});
		
		rateusButton = new Button(context);
		rateusButton.setText("RATE US");
		rateusButton.setBackgroundDrawable(ResourceHelper.getInstance().getPanelButton(context));
		rateusButton.setTypeface(Typeface.DEFAULT_BOLD);
		rateusButton.setTextColor(Color.WHITE);
		rateusButton.setPadding(0, 0, 0, 0);
		rateusButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent rate = new Intent(Intent.ACTION_VIEW);
				rate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				rate.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
				getContext().startActivity(rate);
			}
		});
		
		LinearLayout.LayoutParams rateusLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MeasurmentUtils.dip2pixel(40, context));
		rateusLayoutParams.bottomMargin = MeasurmentUtils.dip2pixel(8, context);
		ll.addView(rateusButton, rateusLayoutParams);
		
		// 12dp padding around the column; the heading uses half of it (6dp) above and below.
		int padding = MeasurmentUtils.dip2pixel(12, context);
		ll.setPadding(padding, padding, padding, padding);
		ll.addView(feedbackButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MeasurmentUtils.dip2pixel(40, context)));
		
		TextView suggestView = new TextView(getContext());
		suggestView.setPadding(0, padding/2, 0, padding/2);
		suggestView.setText("YOU MIGHT ALSO LIKE");
		suggestView.setGravity(Gravity.CENTER_HORIZONTAL);
		suggestView.setTypeface(Typeface.DEFAULT_BOLD);
		suggestView.setTextColor(Color.WHITE);
		suggestView.setTextSize(16);
		ll.addView(suggestView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		progressBar = new ProgressBar(context);
		FrameLayout glFrame = new FrameLayout(context);
		adapter = new GridViewAdapter(context);
		gridView = new GridView(context);
		gridView.setNumColumns(3);
		gridView.setColumnWidth(-1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final AppWallItem item = (AppWallItem) parent.getItemAtPosition(position);
				// The redirect lookup uses the network, so it runs on a new thread. The activity
				// is started from that thread once the lookup is done.
				new Thread(){
					@Override
					public void run() {
						
						String url = item.getLink();
						try {
							// If the lookup throws ServerCommunicationException, url keeps
							// item.getLink().
							url = ServerGateway.getInstance().getLastRedirect(item.getLink(), ServerGateway.getSystemUserAgent(getContext()));
						} catch (ServerCommunicationException e) {
							// keep the original link
						}
						// Uses the params from the most recent load(), so a tap before any load()
						// passes null.
						Tracking.get(getContext()).prepareInstallEvent(params, item.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				}.start();
			}
		});
		glFrame.addView(gridView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lpp.gravity = Gravity.CENTER;
		glFrame.addView(progressBar, lpp);
		
		// A height of 0 with weight 1 gives the grid frame all the vertical space left after the
		// buttons and heading.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		llp.weight = 1;
		ll.addView(glFrame, llp);
		
		// The resource lookup or the BitmapDrawable cast can fail; any exception is swallowed, and
		// the view is then left without this background.
		try {
			BitmapDrawable bgDrawable = (BitmapDrawable) getResources().getDrawable(ResourceHelper.getInstance().getResource("sandpaper", "drawable", context));
			bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		    setBackgroundDrawable(bgDrawable);
		} catch (Exception e) {
		}
		ll.setOrientation(LinearLayout.VERTICAL);
		
		FrameLayout gradientFrame = new FrameLayout(context);
		// BOTTOM_TOP puts the first color (#1e7b89) at the bottom and the second at the top. The
		// overridden draw only delegates to the superclass.
		gradientFrame.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.parseColor("#1e7b89"), Color.parseColor("#589fb4")}){

			@Override
			public void draw(Canvas canvas) {
				
				super.draw(canvas);
			}
			
		});
		// gradientFrame is added before ll, so the gradient draws beneath the content.
		addView(gradientFrame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		addView(ll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Nothing appears in the grid until this is called.
	 */
	public void load(AdParameters params){
		this.params = params;
		reload();
	}
	
	private void reload(){
		// The spinner shows and the grid is hidden. INVISIBLE keeps the grid's layout space, so
		// the spinner stays centred over it.
		progressBar.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.INVISIBLE);
		if(appWallTask != null){
			// cancel(true) may interrupt the old task's thread. A cancelled AsyncTask gets
			// onCancelled instead of onPostExecute, so its result cannot overwrite the new one.
			appWallTask.cancel(true);
		}
		// The background load uses the application context rather than the view's context.
		final Context fContext = getContext().getApplicationContext();
		appWallTask = new AsyncTask<AdParameters, Void, Object>() {
			
			@Override
			protected Object doInBackground(AdParameters... params) {
				try {
					// ServerCommunicationException is returned as the result, not thrown, so
					// onPostExecute still runs and can restore the grid. Other exceptions are not
					// caught here.
					return AdsProvider.get(fContext).loadAppWallSync(params[0], false).getExtras().get(AdsProvider.EXTRA_AD);
				} catch (ServerCommunicationException e) {
					return e;
				}
			}
			
			@Override
			protected void onPostExecute(Object result) {
				appWallTask = null;
				
				// Only an AppWall replaces the adapter's data. On an error result the previous
				// wall, or none, stays shown, but the spinner is still swapped back for the grid.
				if(result instanceof AppWall){
					adapter.setAppWall((AppWall) result);
				}
				gridView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}
		};
		// The params field becomes the single varargs element that doInBackground reads as
		// params[0].
		appWallTask.execute(params);
	}
	
	/**
	 * Shows the items of one AppWall. getCount() returns 0 while appWall is null, so getItem and
	 * getView are not reached before setAppWall.
	 */
	private static class GridViewAdapter extends BaseAdapter{
		private AppWall appWall;
		private final Context context;
		
		private GridViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			if(appWall == null){
				return 0;
			}
			// Once a wall is set, its getItems() is expected to be non-null.
			return appWall.getItems().size();
		}

		@Override
		public Object getItem(int ind) {
			return appWall.getItems().get(ind);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View item, ViewGroup parent) {
			AppWallItem appWallItem = appWall.getItems().get(position);
			LinearLayout ll = new LinearLayout(context);
			ll.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth() / 3, parent.getWidth() / 3));
			int dp = MeasurmentUtils.dip2pixel(10, context);
			ll.setPadding(dp, dp, dp, dp);
			ll.setOrientation(LinearLayout.VERTICAL);
			AsyncImageView iv = new AsyncImageView(context);
			
			iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			// Tracking pixel URIs are listed first and the icon URI last. All of them are handed
			// to AsyncImageView as one array.
			List<Uri> urisList = new ArrayList<Uri>();
			if(appWallItem.getTrackingPixels() != null){
				for(String str : appWallItem.getTrackingPixels()){
					urisList.add(Uri.parse(str));
				}
			}
			
			urisList.add(Uri.parse(appWallItem.getIcon()));
			
			iv.setImageUris(urisList.toArray(new Uri[urisList.size()]));
			
			ll.addView(iv);

			TextView tv = new TextView(context);
			tv.setText(appWallItem.getTitle());
			tv.setTextColor(Color.WHITE);
			tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setTextSize(10);
			// Always reserves two lines, so cells with one-line and two-line titles stay the same
			// height.
			tv.setLines(2);
			ll.addView(tv);
			
			return ll;
		}
		
		/**
		 * notifyDataSetChanged makes the grid call getCount and getView again with the new wall.
		 */
		public void setAppWall(AppWall appWall){
			this.appWall = appWall;
			
			notifyDataSetChanged();
		}
		
		public AppWall getAppWall() {
			return appWall;
		}
	}
	
}
