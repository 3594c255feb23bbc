/*
 * Reaches the Google Play services advertising-id API only through reflection, so this code builds
 * and runs without that library linked. isLinked checks whether the client class loads, and
 * ensureLinked turns a missing class into a RuntimeException. getInfo calls getAdvertisingIdInfo
 * with the stored application context and copies the id and the limit-tracking flag into an
 * AdInfo. It returns null on any failure.
 */
package com.renrilin.technologies.util.ads;

import android.content.Context;

public class GooglePlayServices
{

    private final Context context;

    public GooglePlayServices(Context context)
    {

        // Keeps the application context instead of the one passed in, so a passed activity is not
        // held by this object.
        this.context = context.getApplicationContext();
    }

    public Context getContext()
    {
        return context;
    }

    /**
     * Returns null instead of throwing when the class is absent or fails to link.
     */
    protected Class getClazz(String cls)
    {
        try
        {
            return Class.forName(cls);
        }
        catch (ClassNotFoundException | LinkageError e)
        {
            return null;
        }
    }

    public boolean isLinked()
    {
        Class cls = getClazz("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        return cls != null;
    }

    public void ensureLinked() throws RuntimeException
    {
        if (!isLinked())
        {
            throw new RuntimeException("Ensure you have linked google play services lib to your project");
        }
    }

    private void logWarning()
    {
        D.w("GooglePlayServices", "Please add google play services library to your project");
    }

    /**
     * Returns the advertising id info via reflection, or null if it is not available.
     */
    public AdInfo getInfo()
    {
        try
        {
            Class infoCls = getClazz("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            Class adClient = getClazz("com.google.android.gms.ads.identifier.AdvertisingIdClient");

            // A static call, so the receiver is null. If the client class is missing, adClient is
            // null and this line throws; the catch below turns that into a null result plus a
            // warning.
            Object info = adClient.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);

            String id = (String) infoCls.getMethod("getId").invoke(info);
            Boolean isEnabled = (Boolean) infoCls.getMethod("isLimitAdTrackingEnabled").invoke(info);

            // If either value is null, the method returns null without logging a warning.
            if (id != null && isEnabled != null)
            {
                return new AdInfo(id, isEnabled);
            }
        }
        catch (Throwable e)
        {
            D.d("GooglePlayServices", Log.getStackTraceString(e));
            logWarning();
        }
        return null;
    }
}
