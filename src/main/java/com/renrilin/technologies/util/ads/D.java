/*
 * Debug-gated logging front. Each method forwards to this package's Log only while the static flag
 * set by setDebug is true, so nothing is written until a caller turns it on.
 */
package com.renrilin.technologies.util.ads;

public class D
{
    /**
     * Shared process-wide by every caller and starts false.
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean isDebug)
    {
        D.isDebug = isDebug;
    }

    public static void d(String tag, String msg)
    {
        if (isDebug)
        {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg)
    {
        if (isDebug)
        {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg)
    {
        if (isDebug)
        {
            Log.w(tag, msg);
        }
    }
    public static void w(String tag, String msg, Throwable tr)
    {
        if (isDebug)
        {
            // Folds the stack trace into the message text, because this package's Log.w has no
            // overload that takes both a message and a throwable.
            Log.w(tag, msg + "\n" + Log.getStackTraceString(tr));
        }
    }
}
