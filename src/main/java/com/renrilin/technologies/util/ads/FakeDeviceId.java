/*
 * Returns a per-install random identifier. The first call generates a UUID and stores it in
 * private shared preferences, and later calls read the stored value back, so the id stays the same
 * until the app's data is cleared.
 */
package com.renrilin.technologies.util.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Random device id, generated once and kept in shared preferences.
 */

public class FakeDeviceId
{

    private static final String PREFERENCE_DEVICE_ID = "device_id";

    private FakeDeviceId()
    {

    }

    public static String get(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("com.renrilin.technologies.ads.util.shfhasdhfhf", Context.MODE_PRIVATE);
        String deviceId;
        if (preferences.contains(PREFERENCE_DEVICE_ID))
        {
            deviceId = preferences.getString(PREFERENCE_DEVICE_ID, null);
        }
        else
        {
            deviceId = UUID.randomUUID().toString();
            // commit writes synchronously, so the value is persisted before get returns it.
            preferences.edit().putString(PREFERENCE_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }
}
