/*
 * Stores doubles as strings in SharedPreferences, and stores strings together with the time they
 * were written so that a read can reject a value older than a given age. putString and getString
 * work as a pair, because getString reads the timestamp that only putString writes.
 */
package com.renrilin.technologies.analytics;

import android.content.SharedPreferences;

import com.renrilin.technologies.util.ads.Log;

public class SharedPreferencesUtils {

	/**
	 * A missing key passes null to Double.valueOf, which throws NullPointerException; that case
	 * and an unparsable string both yield defaultValue.
	 */
	public static double getDouble(SharedPreferences preferences,
			String key, double defaultValue)
	{
		double value;
		try
		{
			value = Double.valueOf(preferences.getString(key, null));
		}
		catch (NumberFormatException e)
		{
			Log.d("SharedPreferencesUtils: NumberFormatException ",
					e.getMessage());
			value = defaultValue;
		}
		catch (NullPointerException e)
		{
			Log.d("SharedPreferencesUtils: NullPointerException ",
					e.getMessage());
			value = defaultValue;
		}
		return value;
	}

	public static void putDouble(SharedPreferences preferences, String key,
			double value)
	{
		preferences.edit().putString(key, Double.toString(value)).commit();
	}

    public static void putString(SharedPreferences preferences, String key, String value)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        String expireTimeKey = "com.renrilin.technologies.ads.util.SharedPreferencesUtils.EXPIRE_TIME." + key;
        preferencesEditor.putString(key, value);
        preferencesEditor.putLong(expireTimeKey, System.currentTimeMillis());
        preferencesEditor.commit();
    }

    /**
     * A key never written by putString has saved time 0, so it passes only if the limit is at
     * least the current epoch milliseconds. Math.abs also accepts a saved time in the future.
     * Example: saved 1000, now 5000, limit 3000 gives 4000 > 3000, so defaultValue is returned.
     */
    public static String getString(SharedPreferences preferences, String key, String defaultValue, long expireTimeInMilis)
    {
        String expireTimeKey = "com.renrilin.technologies.ads.util.SharedPreferencesUtils.EXPIRE_TIME." + key;
        // time at which the value was stored by putString
        long savedTime = preferences.getLong(expireTimeKey, 0);
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - savedTime) <= expireTimeInMilis)
        {
            return preferences.getString(key, defaultValue);
        }
        else
        {
            return defaultValue;
        }
    }

}
