/*
 * Builds GET requests to the ad server from AdParameters, parses the JSON replies into AdOptions
 * or an AppWall, and returns each result wrapped in an Intent extra. One instance per process
 * holds the application context and the last app wall. Every request carries the analytics map,
 * the size, the location when both coordinates are set, and a device value. Runtime errors from
 * the network call and JSON errors get separate error codes.
 */
package com.renrilin.technologies.core.mediation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renrilin.technologies.core.model.Ad;
import com.renrilin.technologies.core.model.AdOptions;
import com.renrilin.technologies.core.model.AdParameters;
import com.renrilin.technologies.core.model.AppWall;
import com.renrilin.technologies.core.model.AppWallItem;
import com.renrilin.technologies.core.model.InterstitialAd;
import com.renrilin.technologies.core.net.ServerCommunicationException;
import com.renrilin.technologies.core.net.ServerGateway;
import com.renrilin.technologies.core.util.AdServerChooser;
import com.renrilin.technologies.util.ads.FakeDeviceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad server for the options of a placement and for the app wall. The calls block, so
 * they are made off the main thread; every failure is a {@link ServerCommunicationException}.
 */
public class AdsProvider {

	public static final String EXTRA_AD_OPTIONS = "AdsProvider.EXTRA_AD_OTPIONS";
	public static final String EXTRA_AD = "AdsProvider.EXTRA_AD";

	private static AdsProvider instance;

	private final Context context;
	/**
	 * The last wall parsed; loadAppWallSync returns it again when useCache is set.
	 */
	private AppWall lastAppWall;

	private AdsProvider(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AdsProvider get(Context context) {
		if (instance == null) {
			instance = new AdsProvider(context);
		}
		return instance;
	}

	/**
	 * A new mutable map each call: app, aff, pub, placement, and market and created_date when set.
	 */
	public static Map<String, String> getAnalyticsParams(AdParameters params) {
		// Values can be null here; request leaves out entries whose value is null.
		Map<String, String> map = new HashMap<String, String>();
		map.put("app", params.getAppKey());
		map.put("aff", params.getAffId());
		map.put("pub", params.getPublisherId());
		map.put("placement", params.getPlacementKey());
		if (params.getMarket() != null) {
			map.put("market", params.getMarket());
		}
		if (params.getCreatedDate() != null) {
			map.put("created_date", params.getCreatedDate());
		}
		return map;
	}

	public Intent retreiveAdOptionsSync(AdParameters params) throws ServerCommunicationException {
		// Banner options are parsed into plain Ad objects, while interstitial and video options
		// use InterstitialAd.
		return new Intent().putExtra(EXTRA_AD_OPTIONS, parseOptions(request("options", "banner", params), false));
	}

	public Intent retreiveInterstitialOptionsSync(AdParameters params) throws ServerCommunicationException {
		return new Intent().putExtra(EXTRA_AD_OPTIONS, parseOptions(request("options", "interstitial", params), true));
	}

	public Intent retreiveVideoOptionsSync(AdParameters params) throws ServerCommunicationException {
		return new Intent().putExtra(EXTRA_AD_OPTIONS, parseOptions(request("options", "video", params), true));
	}

	/**
	 * With useCache, the wall loaded last is given again without asking the server.
	 */
	public Intent loadAppWallSync(AdParameters params, boolean useCache) throws ServerCommunicationException {
		// Read into a local once, so the cache check and the returned value see the same wall.
		AppWall wall = lastAppWall;
		if (!useCache || wall == null) {
			// The wall request sends no type parameter.
			JSONObject json = request("appwall", null, params);
			try {
				List<AppWallItem> items = new ArrayList<AppWallItem>();
				JSONArray array = json.getJSONArray("items");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					// title, icon and link are required, and one missing fails the whole wall.
					// package and tracking_pixels are optional and give "" and an empty list.
					items.add(new AppWallItem(item.getString("title"), item.getString("icon"), item.getString("link"),
							item.optString("package"), strings(item.optJSONArray("tracking_pixels"))));
				}
				wall = new AppWall(items);
			} catch (JSONException e) {
				throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_JSON_PARSE, e);
			}
			// Cached only after every item has parsed, so a parse error leaves the previous wall
			// in place.
			lastAppWall = wall;
		}
		return new Intent().putExtra(EXTRA_AD, wall);
	}

	private JSONObject request(String path, String type, AdParameters params) throws ServerCommunicationException {
		Uri.Builder uri = Uri.parse("http://" + new AdServerChooser(context).getHost() + "/" + path).buildUpon();
		if (type != null) {
			uri.appendQueryParameter("type", type);
		}
		for (Map.Entry<String, String> entry : getAnalyticsParams(params).entrySet()) {
			// Null values are left out rather than sent as empty.
			if (entry.getValue() != null) {
				uri.appendQueryParameter(entry.getKey(), entry.getValue());
			}
		}
		// AdSize prints as width x height, for example "320x50"; the default size sends "0x0".
		uri.appendQueryParameter("size", params.getSize().toString());
		// Both coordinates are needed; if only one is set, neither is sent.
		if (params.hasLocation()) {
			uri.appendQueryParameter("lat", String.valueOf(params.getLatitude()));
			uri.appendQueryParameter("lon", String.valueOf(params.getLongitude()));
		}
		uri.appendQueryParameter("device", FakeDeviceId.get(context));
		try {
			return ServerGateway.getInstance().sendGetRequestJSON(uri.build().toString());
		} catch (RuntimeException e) {
			throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_INTERNET, e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static AdOptions parseOptions(JSONObject json, boolean interstitial) throws ServerCommunicationException {
		try {
			// A raw list, because it holds either Ad or InterstitialAd depending on the flag.
			List ads = new ArrayList();
			JSONArray array = json.getJSONArray("ads");
			for (int i = 0; i < array.length(); i++) {
				JSONObject ad = array.getJSONObject(i);
				List<String> keys = strings(ad.optJSONArray("keys"));
				// Missing content stays null, which AdecoBannerAdapter reports as a failed ad.
				String content = ad.optString("content", null);
				ads.add(interstitial ? new InterstitialAd(ad.getString("name"), keys, content)
						: new Ad(ad.getString("name"), keys, content));
			}
			// Missing keys default to random order, a 30 s refresh both ways, threshold 0 and
			// enabled. show_logic is upper-cased to match the enum, so "rr" gives RR; an unknown
			// name makes valueOf throw IllegalArgumentException, which is caught below.
			return new AdOptions(AdOptions.AdType.MMA,
					AdOptions.ShowLogic.valueOf(json.optString("show_logic", "random").toUpperCase(Locale.US)),
					json.optInt("refresh_rate", 30), json.optInt("refresh_rate_failed", 30), ads,
					json.optInt("disable_threshold", 0), json.optBoolean("enabled", true), false, 0, 0.0);
		} catch (JSONException e) {
			throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_JSON_PARSE, e);
		} catch (IllegalArgumentException e) {
			// This catches an unknown show_logic name and reports it with the same parse error
			// code as bad JSON.
			throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_JSON_PARSE, e);
		}
	}

	private static List<String> strings(JSONArray array) throws JSONException {
		List<String> list = new ArrayList<String>();
		// A null array, which optJSONArray returns when the key is absent, gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}
}
