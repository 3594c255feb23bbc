/*
 * Static logging wrapper that sends every message to android.util.Log under the fixed LOGTAG, with
 * the caller's tag prefixed to the text. Output is gated by the compile-time DEBUG constant, which
 * is true, so unlike D these calls always log.
 */
package com.renrilin.technologies.util.ads;

@SuppressWarnings(
{
"unused",
"static-access"
})
public class Log
{

    private Log()
    {

    }

    public static final String LOGTAG = "ExampleAdSDK";

    // Because this is a final true constant, every branch below is taken. Setting it to false
    // would silence every method and make getStackTraceString return "".
    private static final boolean DEBUG = true;

    public static void d(String tag, String message)
    {

        if (DEBUG)
        {
            android.util.Log.d(LOGTAG, tag + " " + message);
        }
    }

    public static void w(String tag, String message)
    {
        if (DEBUG)
        {
            android.util.Log.w(LOGTAG, tag + " " + message);
        }
    }

    public static void w(String tag, Throwable throwable)
    {
        if (DEBUG)
        {
            android.util.Log.w(LOGTAG, tag + " " + Log.getStackTraceString(throwable));
        }
    }

    public static void e(String tag, String message)
    {
        if (DEBUG)
        {
            android.util.Log.e(LOGTAG, tag + " " + message);
        }
    }

    // Returns "" when DEBUG is false, so callers such as D and DeviceStat would then log an empty
    // trace.
    public static String getStackTraceString(Throwable tr)
    {
        {
            if (DEBUG)
            {
                return android.util.Log.getStackTraceString(tr);
            }
        }
        return "";
    }
}
