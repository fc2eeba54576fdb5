package com.velleno.utils;

import android.util.Log;

/**
 * Log output of the push core (WiPNSDK, ZWDPSService and their helpers), one method per level.
 */
public class PushLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
