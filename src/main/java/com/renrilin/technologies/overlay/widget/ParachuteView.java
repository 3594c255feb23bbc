/*
 * Builds a small vertical ad view: a parachute image, a framed icon of one app-wall item, and a
 * swinging animation. A random variant index picks a matching set of drawables. The constructor
 * starts a background load that picks one random item from the app wall. When the load completes,
 * setItem shows that item's icon, and from then on clicking the icon opens the item's link. show()
 * places the view in a full-screen holder added to the activity and animates that holder falling,
 * while the view itself keeps swinging.
 */
package com.renrilin.technologies.overlay.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrilin.technologies.core.mediation.AdsProvider;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.core.model.AppWall;
import com.renrilin.technologies.core.model.AppWallItem;
import com.renrilin.technologies.core.net.ServerCommunicationException;
import com.renrilin.technologies.core.util.ThreadTask;
import com.renrilin.technologies.core.widget.AsyncImageView;
import com.renrilin.technologies.util.ads.MeasurmentUtils;
import com.renrilin.technologies.util.res.ResourceHelper;

import java.util.Random;

public class ParachuteView extends LinearLayout{
	private AppWallItem item;
	private AdParameters params;
	private AsyncImageView targetImageView;
	private Random rand = new Random();
	
	public ParachuteView(Context context, AdParameters params) {
		super(context);
		this.params = params;
		
		setOrientation(VERTICAL);
		// nextInt(3) + 1 yields 1, 2 or 3, and the same index is appended to every drawable name
		// below. This keeps the parachute, icon frame and button from one matching set; for
		// example, 2 selects "bg_parashut2.png", "bg_target_prill2.png" and "btn_download2.png".
		int bgInd = rand.nextInt(3) + 1;
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(ResourceHelper.getInstance().getDrawableFromResources("bg_parashut" + bgInd + ".png", context));
		LayoutParams lp = new LayoutParams(MeasurmentUtils.dip2pixel(200, context), 
				MeasurmentUtils.dip2pixel(220, context));
		addView(iv, lp);
			
		FrameLayout fl = new FrameLayout(context);
		Drawable bg = ResourceHelper.getInstance().getDrawableFromResources("bg_target_prill" + bgInd + ".png", context);
		fl.setBackgroundDrawable(bg);
		
		LayoutParams lpp = new LayoutParams(MeasurmentUtils.dip2pixel(64, context), 
				MeasurmentUtils.dip2pixel(64, context));
		lpp.gravity = Gravity.CENTER_HORIZONTAL;
		
		targetImageView = new AsyncImageView(context);
		// The icon is clickable right away, but clickListener does nothing until LoadTask has
		// delivered an item.
		targetImageView.setOnClickListener(clickListener);
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		fl.addView(targetImageView, lp2);
			
		addView(fl, lpp);
		setClipChildren(false);

		Button mainActionButton = new Button(context);
		mainActionButton.setOnClickListener(clickListener);
		
		// A StateListDrawable uses the first entry whose state set matches. The pressed entry must
		// therefore come before the empty set, which matches every state.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, 
				ResourceHelper.getInstance().getDrawableFromResources("btn_download_push" + bgInd + ".png", context));
		
		states.addState(new int[] { }, 
				ResourceHelper.getInstance().getDrawableFromResources("btn_download" + bgInd + ".png", context));
		mainActionButton.setBackgroundDrawable(states);

		mainActionButton.setText("Download");
		mainActionButton.setGravity(Gravity.CENTER);
		mainActionButton.setPadding(0, 0, 0, MeasurmentUtils.dip2pixel(8, context));
		

		RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonLp.topMargin = MeasurmentUtils.dip2pixel(16, context);
		buttonLp.addRule(RelativeLayout.BELOW, 88888);
		buttonLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// Loading starts during construction, so item stays null until onCompleted runs.
		task = new LoadTask();
		task.start();
		
		// The rotation swings from -10 to +10 degrees around a pivot 100dp from the left and 30dp
		// down. That is the horizontal centre of the 200dp-wide image, near its top. With REVERSE
		// and INFINITE it sways back and forth, taking 2 seconds for each direction.
		RotateAnimation animation = new RotateAnimation(-10, 10, MeasurmentUtils.dip2pixel(100, context), MeasurmentUtils.dip2pixel(30, context));
		animation.setDuration(2 * 1000);
		animation.setRepeatMode(RotateAnimation.REVERSE);
		animation.setRepeatCount(RotateAnimation.INFINITE);
		this.setAnimation(animation);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(MeasurmentUtils.dip2pixel(200, context), LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
	}
	


	private LoadTask task;
	
	/**
	 * Called from onCompleted with the randomly chosen item. The icon URL is parsed into the
	 * single URI that AsyncImageView loads.
	 */
	private void setItem(AppWallItem item){
		this.item = item;
		targetImageView.setImageUris(new Uri[] {Uri.parse(item.getIcon())});
	}
	
	/**
	 * Shared by the icon and the button. show() builds the view with the application context,
	 * which is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed for startActivity to succeed.
	 */
	private final OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(item != null){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(item.getLink()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		}
	};
	
	public static void show(Activity activity, AdParameters params){
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(MeasurmentUtils.dip2pixel(200, activity), LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The application context is passed here, which is why clickListener adds
		// FLAG_ACTIVITY_NEW_TASK.
		ParachuteView pv = new ParachuteView(activity.getApplicationContext(), params);
		
		RelativeLayout rel = new RelativeLayout(activity);
		rel.addView(pv, rl);
		// The holder fills the activity's content area, and the 200dp-wide view sits at its
		// horizontal centre.
		activity.addContentView(rel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		float endY = getScreenHeight(activity) - pv.getHeight() * 2;
		// Pixel offsets from the laid-out, horizontally centred position. On a 1080x1920 screen it
		// falls from 200 above it to 1920 below it in one second. The fall moves the holder, so
		// the view keeps its swing.
		TranslateAnimation fallAnimation = new TranslateAnimation(0, 0, -200, endY);
		fallAnimation.setDuration(1000);
		rel.startAnimation(fallAnimation);
		
	}
	
	/**
	 * Returns the display height in pixels for the current orientation, for example 1920 on a
	 * portrait 1080x1920 screen.
	 */
	private static float getScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
    }

	/**
	 * doInBackground runs off the UI thread. onCompleted and onFailed both clear the task
	 * reference.
	 */
	private class LoadTask extends ThreadTask<AppWallItem>{

		@Override
		protected AppWallItem doInBackground() throws Exception {
			AppWall wall = (AppWall) AdsProvider.get(getContext()).loadAppWallSync(params, false).getExtras().get(AdsProvider.EXTRA_AD);
			// A wall with no item list is reported as ERROR_NO_CONTENT, so the load ends in
			// onFailed.
			if(wall.getItems() == null){
				throw new ServerCommunicationException(ServerCommunicationException.ERROR_NO_CONTENT);
			}
			// The index is uniform over [0, size). With an empty list, nextInt(0) throws
			// IllegalArgumentException, so no item is returned.
			return wall.getItems().get(rand.nextInt(wall.getItems().size()));
		}

		@Override
		protected void onCompleted(AppWallItem result) {
			task = null;
			setItem(result);
		}

		@Override
		protected void onFailed(Exception e) {
			// On failure the icon stays blank and clicks keep doing nothing, because item remains
			// null.
			task = null;
		}
		
	}
	
}
