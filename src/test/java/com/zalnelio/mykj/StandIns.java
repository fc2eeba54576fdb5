package com.zalnelio.mykj;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.evvedor.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torbemex.ppcs_api.ZWDPSService;
import com.velleno.pushsim.LuPushLink;
import com.velleno.pushsim.LuPushServer;
import com.zalnelio.cloudsim.LuCloudServer;
import com.zalnelio.cloudsim.LuRouterApiServer;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-ins of stubs/ for the start and the tests, and points the app's settings at them. */
public class StandIns {
    private static Context sContext;
    private static ServiceController<ZWDPSService> sDps;
    private static boolean sDpsReceiving;

    public static void start(Context ctx) throws Exception {
        sContext = ctx;
        // every test has a new app: stores that an earlier test left open point at its deleted files
        for (Class<?> store : new Class<?>[]{com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper.class, com.zalnelio.mykj.Tools.LuDevMessageSQLite.class}) {
            java.lang.reflect.Field f = store.getDeclaredField("g_localFileDB");
            f.setAccessible(true);
            f.set(null, null);
        }
        forgetFileProviderRoots();
        LuCloudServer.start(0);
        LuDefaultSetting.setStringForKey(ctx, LuCloudServer.baseUrl(), "cloud.api.base");
        LuRouterApiServer.start(0);
        LuDefaultSetting.setStringForKey(ctx, LuRouterApiServer.baseUrl(), "netdev.api.base");
        int port = LuPushServer.start(0);
        LuDefaultSetting.setStringForKey(ctx, "127.0.0.1:" + port, LuPushLink.SETTING_KEY);
        LuDefaultSetting.setStringForKey(ctx, "127.0.0.1", "lansearch.host");
        // likewise the push library: an earlier test's DPS set-up and token belong to its stopped server
        com.torbemex.ppcs_api.DPS_API.DPS_DeInitialize();
        com.velleno.pushcore.WiPNSDK.sub_token = "";
    }

    /** Every test has a new app in a new folder, but FileProvider keeps the first one's folders statically. */
    public static void forgetFileProviderRoots() {
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    /**
     * The person puts the phone on Wi-Fi ssid (empty: off Wi-Fi). False, and nothing changes, for a
     * camera hotspot ZWAP_<DID> that no camera in pairing mode opens.
     */
    public static boolean phoneJoinsWifi(String ssid) {
        String s = ssid == null || ssid.isEmpty() ? null : ssid;
        if (!sim.wifisetup.PairingCameras.phoneJoinsWifi(s)) return false;
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (s != null) shadowOf(info).setSSID(s);
        shadowOf((WifiManager) sContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return true;
    }

    /** The reset button of a simulated camera (P2P or LiteOS): back in pairing mode. */
    public static boolean pressReset(String did) {
        return com.welteren.gcd10000.sim.SimNetwork.pressReset(did) || com.linkwil.sim.LiteosSim.pressResetButton(did);
    }

    /**
     * The camera in front of the phone screen reads the QR code in the picture: a LiteOS camera the
     * JSON one, a P2P camera the "S=..&P=.." one. Returns what it read, or null.
     */
    public static String cameraSeesQR(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] px = new int[w * h];
        picture.getPixels(px, 0, w, 0, 0, w, h);
        String text = sim.wifisetup.QRConfigCamera.decode(w, h, px);
        if (text == null) return null;
        if (text.startsWith("{")) com.linkwil.sim.LiteosSim.scanQrCode(text);
        else sim.wifisetup.QRConfigCamera.showQRText(text);
        return text;
    }

    /** A picture file (target/qr-N.png) holding a QR code of text, for the phone camera to see. */
    public static String qrPicture(String text) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        java.io.File f = new java.io.File("target/qr-" + (sQrFiles++) + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private static int sQrFiles = 0;

    public static void stop() {
        if (sDps != null) sDps.destroy();
        sDps = null;
        sDpsReceiving = false;
        sim.wifisetup.PairingCameras.phoneJoinsWifi(null);
        sim.phonecamera.PhoneCamera.setPicture(null);
        LuCloudServer.stop();
        LuRouterApiServer.stop();
        LuPushServer.stop();
    }

    /**
     * Lets the app know a simulated camera as a person adding it on the phone only (local mode, the
     * factory login admin/admin, mode 1 or 9 as the manual add picks; a LiteOS camera with its
     * factory password 123456, device type 6, the doorbell 8) unless the signed-in list holds it,
     * connects it (a LiteOS camera: the reachability login of reconnectDevice) and returns once it is
     * online (at most 15 s).
     */
    public static boolean knowCamera(Context ctx, String did) throws Exception {
        LuDataCenter dc = LuDataCenter.getInstance();
        boolean liteos = dc.isLiteosDevice(did);
        if (dc.camModelForDevID(did) == null) {
            dc.loginAsLocalMode();
            if (dc.camModelForDevID(did) == null) {
                LuCameraModel model = new LuCameraModel();
                if (liteos) {
                    model.init(ctx, did, did, "123456", "123456", did.equals(com.linkwil.sim.LiteosSim.DOORBELL_DID)
                            ? LuCameraModel.LuDeviceType_bat_doorbell : LuCameraModel.LuDeviceType_liteos);
                } else {
                    model.init(ctx, did, did, "admin", "admin", LuDataCenter.isLiteosV2Device(did) ? 9 : 1);
                }
                dc.addCamera2Local(model);
            }
        }
        LuDeviceStateCenter states = LuDeviceStateCenter.getInstance();
        if (liteos) dc.reconnectDevice(did); else dc.connectDevice(did);
        long end = System.currentTimeMillis() + 15000;
        while (!(liteos ? states.liteosStateForDevid(did) : states.isOnlineForDevID(did)) && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return liteos ? states.liteosStateForDevid(did) : states.isOnlineForDevID(did);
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
