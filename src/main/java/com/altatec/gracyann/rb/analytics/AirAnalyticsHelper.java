/*
 * Assembles string maps of analytics parameters from the app's affiliate, publisher and app-key
 * resources, and can look up the device's last known location. The placement-aware overload first
 * builds the base map and then adds one entry, so both overloads share the same three keys.
 */
package com.altatec.gracyann.rb.analytics;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renrilin.technologies.core.model.AdParameters;
import com.altatec.gracyann.rb.R;

import java.util.HashMap;
import java.util.Map;

public class AirAnalyticsHelper {

    /**
     * Returns null instead of throwing when no provider is enabled, the location permission is
     * refused, or any other error occurs.
     */
    private static Location getLastKnownLocation(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String locationProvider = null;
            try {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                }
                // GPS takes precedence over network when both are enabled
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationProvider = LocationManager.GPS_PROVIDER;
                }
            }
            catch (SecurityException e) {
            }
            // A SecurityException while checking providers leaves this null, so the method returns
            // null.
            if (locationProvider != null) {
                return locationManager.getLastKnownLocation(locationProvider);
            }
            return null;
        }
        catch (Throwable e) {
            return null;
        }
    }

    public static Map<String, String> constructParams(Context context, AdParameters adParams) {
        Map<String, String> paramsMap = constructParams(context);
        // Adds a fourth key; HashMap stores a null placement key as a null value.
        paramsMap.put("placement", adParams.getPlacementKey());
        return paramsMap;
    }

    public static Map<String, String> constructParams(Context context) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("aff", context.getString(R.string.aff_id));
        paramsMap.put("pub", context.getString(R.string.user_id));
        paramsMap.put("app", context.getString(R.string.app_key));
        return paramsMap;
    }

}
