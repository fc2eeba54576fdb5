package com.torbemex.ppcs_api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velleno.pushclient.PushManager;
import com.velleno.utils.PushLog;

/**
 * Receives the repeating keep-alive alarm that ZWDPSService arms while it waits for a DPS
 * notification (first after 60 s, then every 5 min). The wake-up alarm keeps the receiving going;
 * when the service is no longer running, it is started again.
 */
public class Alarm_Receiver extends BroadcastReceiver {
    private static final String TAG = "Alarm_Receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.d(TAG, "keep-alive alarm: " + intent.getStringExtra("msg"));
        if (!PushManager.isServiceExisted(context, ZWDeamonService.pushServiceName)) {
            Intent serviceIntent = new Intent(context, ZWDPSService.class);
            serviceIntent.putExtra("startId", System.currentTimeMillis() + "");
            context.startService(serviceIntent);
        }
    }
}
