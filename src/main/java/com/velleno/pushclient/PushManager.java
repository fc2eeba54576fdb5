package com.velleno.pushclient;

import android.app.ActivityManager;
import android.content.Context;

import com.velleno.pushcore.PushConstants;
import com.zalnelio.mykj.R;

import java.util.List;

/**
 * Settings of the push client that ZWDPSService reads: which service must be alive when a DPS
 * notification arrives, which DPS agent (server) to use, and the channel, icon and texts of the
 * service's foreground notification.
 */
public class PushManager {

    /**
     * "DPS_GZ" selects the GZ DPS server in ZWDPSService; any other value the default server.
     */
    public static String DPS_AG = PushConstants.AG_DPS;

    /**
     * The companion service that restarts ZWDPSService; started on each DPS notification when it
     * is not running.
     */
    public String serviceClassName = "com.torbemex.ppcs_api.ZWDeamonService";
    public String serviceIntentString = "com.torbemex.ppcs_api.ZWDeamonService.START_SERVICE";

    private static final String NOTI_CHANNEL = "PushService";

    private static PushManager instance;

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * True when a service of this class name is among the running services.
     */
    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public String getNotiChannel() {
        return NOTI_CHANNEL;
    }

    public int getNotiImgRes() {
        return R.mipmap.ic_launcher;
    }

    public int getNotiTitleRes() {
        return R.string.app_name;
    }

    public int getNotiContentRes() {
        return R.string.push_service_content;
    }
}
