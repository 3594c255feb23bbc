/*
 * Gives the ad host to use. When the global settings flag "use_dev4" is set, it returns the dev
 * host. Otherwise it returns a host cached in its own preferences, or, when none is cached, the
 * default host. In that last case it also starts a background task that fetches a server list,
 * times a request to each server and caches the fastest. The first calls therefore get the default
 * host until that task completes. The attempting flag stops one instance from starting a second
 * fetch while one is running.
 */
package com.renrilin.technologies.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrilin.technologies.core.net.ServerGateway;
import com.renrilin.technologies.util.ads.Close;
import com.renrilin.technologies.util.ads.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * class for choosing ad server, more important -- choosing best one
 *
 */
public class AdServerChooser {

	public static final String DEFAULT_HOST = "ads01.adhost.example";
	public static final String DEV_HOST = "dev4.adhost.example";
	private final Context context;
	private boolean attempting = false;
	
	public AdServerChooser(Context context) {
		this.context = context.getApplicationContext();
	}

	public String getHost() {
		// Reads the same global settings file that the install receiver reads.
		if (context
				.getSharedPreferences(
						"com.renrilin.technologies.mediation.Ads.GlobalSettings",
						Context.MODE_PRIVATE).getBoolean(
						"use_dev4", false)) {
			return DEV_HOST;
		} else {
			if (getCachedHost() != null) {
				return getCachedHost();
			}
			// Returns the default host at once instead of waiting for the ping result.
			if (!attempting) attemptPing();
			return DEFAULT_HOST;
		}
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager cm =
	        (ConnectivityManager) context
	        	.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A missing active network counts as unavailable.
	    return (netInfo != null && netInfo.isConnected());
	}

	/**
	 * Get time needed to download bytes needed to ping server
	 * @param urlString - server to ping
	 * @return time needed to download bytes needed to ping server
	 * @throws IOException
	 */
	private long ping(String urlString) throws IOException {
		// The time covers opening the connection as well as reading, so slow connects count
		// against a host.
		long startTime = System.currentTimeMillis();
		URL url = new URL("http://" + urlString + "/check.txt");
		InputStream in = null;
		try {
			in = url.openConnection().getInputStream();
			byte[] buf = new byte[in.available()];
			int res = in.read(buf);
			Log.d("AdServerChooser -> ping(bytes received): ", Integer.toString(res));
		} finally {
			Close.safeClose(in);
		}
		long finishTime = System.currentTimeMillis();
		return finishTime - startTime;
	}

	private String chooseBestHost(List<String> hosts) {
		// Falls back to the default host when there is no list or no network. If every ping
		// throws, bestHost stays null and null is returned.
		if (hosts == null || hosts.size() == 0
				|| !isNetworkAvailable())
			return DEFAULT_HOST;
		long bestTime = Long.MAX_VALUE;
		String bestHost = null;
		for (String host : hosts) {
			try {
				long currTime = ping(host);
				// The comparison is strict, so on a tie the host listed first wins.
				if (currTime < bestTime) {
					bestTime = currTime;
					bestHost = host;
				}
			} catch (IOException e) {
				Log.d("AdServerChooser -> chooseBestHost: ", e.getMessage());
			}
		}
		return bestHost;
	}

	private String getBestServerFromJSON(JSONObject json) {
		if (json == null)
			return DEFAULT_HOST;
		String host = null;
		try {
			// A missing or malformed "servers" array raises JSONException, which is handled by
			// choosing the default host.
			JSONArray servers = json.getJSONArray("servers");
			List<String> serversList = new ArrayList<String>();
			for (int i = 0; i < servers.length(); ++i) {
				serversList.add(servers.getString(i));
			}
			host = chooseBestHost(serversList);
		} catch (JSONException e) {
			Log.d("AdServerChooser -> getBestServerFromJSON: ", e.getMessage());
			host = DEFAULT_HOST;
		}
		return host;
	}
	
	private void saveCachedHost(String host) {
		context.getSharedPreferences("com.renrilin.technologies.AdServerChooser",
				Context.MODE_PRIVATE).edit().putString(
				"cached_host", host).commit();
	}

	private String getCachedHost() {
		return context.getSharedPreferences(
				"com.renrilin.technologies.AdServerChooser", Context.MODE_PRIVATE)
				.getString("cached_host", null);
	}
	
	private void attemptPing() {
		// Set before the task starts so that calls to getHost made meanwhile do not start a second
		// fetch.
		attempting = true;
		ThreadTask<String> downloadTask = new ThreadTask<String>() {

			@Override
			protected String doInBackground() throws Exception {
				// Fetches the server list, and getBestServerFromJSON then pings each server before
				// a result is returned.
				JSONObject jObj = ServerGateway.getInstance()
						.sendGetRequestJSON("http://serverlist.example/servers.json");
				return getBestServerFromJSON(jObj);
			}

			@Override
			protected void onCompleted(String result) {
				// Cleared in both outcomes so that a later getHost can try again while no host is
				// cached.
				attempting = false;
				saveCachedHost(result);
			}

			@Override
			protected void onFailed(Exception e) {
				attempting = false;
			}
		};

		downloadTask.start();
	}
	
}
