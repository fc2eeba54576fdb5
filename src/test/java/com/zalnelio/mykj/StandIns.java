package com.zalnelio.mykj;

import android.content.Context;

/** Starts the stand-ins of stubs/ for the start and the tests, and points the app's settings at them. */
public class StandIns {
    public static void start(Context ctx) {
    }

    public static void stop() {
    }

    /** An alarm from a simulated camera, through the push stand-in. */
    public static void alarm(String did, String event) {
        System.out.println("[host] no push stand-in yet for " + did + " " + event);
    }
}
