/*
 * Passes device-layer log messages to Android's Log at debug or info level, under the caller's
 * tag.
 */
package com.welteren.gcd10000.core.logging;

import android.util.Log;

/**
 * 设备层日志
 */
public class CoreLog
{
    public static void debug(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg)
    {
        Log.i(tag, msg);
    }
}
