/*
 * Application subclass whose startup only runs the platform's default onCreate.
 */
package com.altatec.gracyann.rb;

import android.app.Application;

public class SwfAirApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
