/*
 * Static readers of device, network and app facts: carrier name, app version code, SDK level,
 * device id, Wi-Fi MAC, model, manufacturer, tablet or phone, and the mobile country and network
 * codes split out of the operator string. The methods share no state and can be called in any
 * order. The carrier, IMEI and MAC readers catch any Throwable and return null. The MCC and MNC
 * readers log through D and return an empty string instead.
 */
package com.renrilin.technologies.util.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceStat {

    public static String retreiveCarrier(Context context) {
        String name = null;
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // If the service lookup or this call throws, name stays null and null is returned.
            name = manager.getNetworkOperatorName();
        } catch (Throwable e) {
        }
        return name;
    }

    public static String retreiveAppVersion(Context context) {
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Reports the integer versionCode as a decimal string, not the version name; for
            // example 42 becomes "42". It stays null if the package lookup fails.
            version = Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static String retreiveOsVersion() {
        // API level as text, for example "21".
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static String retreiveImei(Context context) {
        String imei = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = manager.getDeviceId();
        } catch (Throwable e) {
        }
        return imei;
    }

    public static String retreiveMac(Context context) {

        String mac = null;

        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = manager.getConnectionInfo();
            mac = wifiInfo.getMacAddress();
        } catch (Throwable e) {
        }
        return mac;
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout and counts large and xlarge screens as tablets.
        // A normal or small screen counts as a phone.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String retreiveDeviceType(Context context) {
        return isTablet(context) ? "tablet" : "phone";
    }

    public static String retreiveDeviceModel() {
        return Build.MODEL;
    }

    public static String retreiveDeviceManufacturer() {
        return Build.MANUFACTURER;
    }
    public static String retreiveMNC(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = manager.getNetworkOperator();
            // The operator string is the MCC followed by the MNC, so "310260" gives "260".
            // Requiring more than four characters ensures at least two digits follow the
            // three-digit MCC.
            if (networkOperator != null && networkOperator.length() > 4) {
                return networkOperator.substring(3);
            }
        } catch (Exception e) {
            D.e("DeviceStat", Log.getStackTraceString(e));
        }
        return "";
    }


    public static String retreiveMCC(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = manager.getNetworkOperator();
            // For example, "310260" gives "310". If the string is non-empty but shorter than three
            // characters, substring throws, and the catch logs it and falls through to "".
            if (networkOperator != null && networkOperator.length() > 0) {
                return networkOperator.substring(0, 3);
            }
        } catch (Exception e) {
            D.e("DeviceStat", Log.getStackTraceString(e));
        }
        return "";
    }

    public static String retriveSdkVersion() {
        // Hard-coded values; reporting a different SDK version or name means editing these
        // literals.
        return "0.58.3";
    }

    public static String retriveSdkName() {
        return "com.renrilin.technologies";
    }
}
