/*
 * Builds the three analytics parameters (aff, pub and app), each read from a host-app string
 * resource that ResourceHelper finds by name.
 */
package com.renrilin.technologies.util.res;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

	public static Map<String, String> constructParams(Context context){
		
		Map<String, String> params=new HashMap<String, String>();
		
		// getResource yields 0 when no string of that name exists, and getString(0) then throws.
		params.put("aff", context.getString(ResourceHelper.getInstance().getResource("aff_id", "string", context)));
		params.put("pub", context.getString(ResourceHelper.getInstance().getResource("user_id", "string", context)));
		params.put("app", context.getString(ResourceHelper.getInstance().getResource("app_key", "string", context)));
		
		return params;
		
	}
	
}
