/*
 * Reads ad configuration strings from app resources, looked up by name through ResourceHelper.
 * getAdType returns the "ad_type" value in lowercase when it names one of the three known types,
 * and "custom" otherwise. The other getters return the raw "campaign" and "created_date" strings.
 */
package com.renrilin.technologies.util.ads;

import android.content.Context;
import android.text.TextUtils;

import com.renrilin.technologies.util.res.ResourceHelper;

public class StringUtils {

	private enum AdType {
		LITE, AGGRESSIVE, MEDIUM
	}

	public static String getAdType(Context context) {
		AdType adType = null;
		String baseType = getStringFromResources("ad_type", context);
		try {
			// toUpperCase makes the match case-insensitive, so "Lite" becomes LITE. An unknown or
			// empty name throws, and the catch leaves adType null.
			adType = AdType.valueOf(baseType.toUpperCase());
		} catch (Exception e) {
			D.d("AdTypeException", Log.getStackTraceString(e));
		}
		String result;
		// For example, "Aggressive" gives "aggressive", while "banner" or "" gives "custom".
		if (TextUtils.isEmpty(baseType) || adType == null) {
			result = "custom";
		} else {
			result = baseType.toLowerCase();
		}
		return result;
	}

	public static String getCampaignField(Context context) {
		return getStringFromResources("campaign", context);
	}

	public static String getCreatedDateField(Context context) {
		return getStringFromResources("created_date", context);
	}

	private static String getStringFromResources(String key, Context context) {
		// Returns "" when ResourceHelper or getString throws; the failure is logged through D.
		String string = "";
		try {
			string = context.getString(ResourceHelper.getInstance().getResource(key, "string", context));
		} catch (Exception e) {
			D.e("StringAdTypeException", Log.getStackTraceString(e));
		}
		return string;
	}

}
