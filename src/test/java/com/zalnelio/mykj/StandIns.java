package com.zalnelio.mykj;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.evvedor.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torbemex.ppcs_api.ZWDPSService;
import com.velleno.pushsim.LuPushLink;
import com.velleno.pushsim.LuPushServer;
import com.zalnelio.cloudsim.LuCloudServer;
import com.zalnelio.cloudsim.LuRouterApiServer;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Starts the stand-ins of stubs/ for the start and the tests, and points the app's settings at them. */
public class StandIns {
    private static Context sContext;
    private static ServiceController<ZWDPSService> sDps;
    private static boolean sDpsReceiving;

    public static void start(Context ctx) throws Exception {
        sContext = ctx;
        LuCloudServer.start(0);
        LuDefaultSetting.setStringForKey(ctx, LuCloudServer.baseUrl(), "cloud.api.base");
        LuRouterApiServer.start(0);
        LuDefaultSetting.setStringForKey(ctx, LuRouterApiServer.baseUrl(), "netdev.api.base");
        int port = LuPushServer.start(0);
        LuDefaultSetting.setStringForKey(ctx, "127.0.0.1:" + port, LuPushLink.SETTING_KEY);
        LuDefaultSetting.setStringForKey(ctx, "127.0.0.1", "lansearch.host");
    }

    public static void stop() {
        if (sDps != null) sDps.destroy();
        sDps = null;
        sDpsReceiving = false;
        LuCloudServer.stop();
        LuRouterApiServer.stop();
        LuPushServer.stop();
    }

    /** An alarm from a simulated camera: the push stand-in delivers it through DPS to subscribed apps. */
    public static String alarm(String did, String event) {
        if (sDps == null) sDps = Robolectric.buildService(ZWDPSService.class).create();
        // the service receives once a subscription has stored the DPS token
        if (!sDpsReceiving && PreferenceManager.getDefaultSharedPreferences(sContext).getString("sub_token", "").length() > 0) {
            sDps.startCommand(0, 1);
            sDpsReceiving = true;
        }
        return LuPushServer.raiseAlarm(did, Integer.parseInt(event), 0);
    }

    /** The same alarm handed to the app by Firebase, as a data message. */
    public static void fcm(String did, String event) throws Exception {
        JSONObject n = new JSONObject(LuPushServer.raiseAlarm(did, Integer.parseInt(event), 0));
        JSONObject custom = n.getJSONObject("custom_content");
        Bundle data = new Bundle();
        data.putString("payload", custom.getString("payload"));
        data.putString("body", n.getString("content"));
        data.putString("SPS", custom.getJSONObject("SPS").toString());
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }
}
