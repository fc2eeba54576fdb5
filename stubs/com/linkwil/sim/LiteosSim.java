// Part of the stand-in for the native EasyCam SDK: the simulated LiteOS cameras "on the LAN".
//
// Cameras: LWYZ-000006-FFFFF battery camera (capability.devType 0, PTZ, dual LED)
// and LWYZ-000007-GGGGG doorbell (capability.devType 1, as the app maps it). Both start paired with the device
// password "123456" (also the factory password), on Wi-Fi, with a few days of recordings on their
// SD cards in the current month.
//
// Static API for other stand-ins and for harnesses/tests (all methods are thread-safe):
//   LiteosSim.pressResetButton(did)     the camera's reset button: factory defaults, password
//                                       "123456", drops its sessions and waits in pairing mode.
//                                       cmdId 519 (reset from the app) does the same.
//   LiteosSim.scanQrCode(text)          a camera in pairing mode reads the QR the app shows,
//                                       JSON {"s":ssid,"p":wifiPwd,"t":devicePwd}.
//   LiteosSim.hearSoundConfig(ssid, wifiPwd, devicePwd)
//                                       a camera in pairing mode hears the sound-wave set-up
//                                       (for the LinkWiFiConfigApi stand-in).
//     Both return true when some camera took the set-up; it then joins the Wi-Fi and answers
//     EasyCamApi.startSearchDev (token = upper-case hex CRC32 of that device password) and logIn
//     about two seconds later.
//   LiteosSim.isOnline(did)             true when the camera exists and is on the LAN (not in
//                                       pairing mode, done joining): for presence checks.
//   LiteosSim.resetAll()                back to the start state above (for test isolation).
package com.linkwil.sim;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LiteosSim {

    public static final String BATTERY_CAMERA_DID = "LWYZ-000006-FFFFF";
    public static final String DOORBELL_DID = "LWYZ-000007-GGGGG";
    public static final String FACTORY_PASSWORD = "123456";
    static final String HOME_WIFI = "ZW-Home";

    private static final Map<String, LiteosCamera> sCameras = new LinkedHashMap<>();

    private LiteosSim() {
    }

    private static Map<String, LiteosCamera> all() {
        if (sCameras.isEmpty()) {
            sCameras.put(BATTERY_CAMERA_DID, new LiteosCamera(BATTERY_CAMERA_DID, false, FACTORY_PASSWORD, HOME_WIFI));
            sCameras.put(DOORBELL_DID, new LiteosCamera(DOORBELL_DID, true, FACTORY_PASSWORD, HOME_WIFI));
        }
        return sCameras;
    }

    /** The camera with this DID, or null. */
    public static synchronized LiteosCamera camera(String did) {
        if (did == null) {
            return null;
        }
        return all().get(did.trim().toUpperCase(Locale.ENGLISH));
    }

    public static synchronized List<LiteosCamera> cameras() {
        return new ArrayList<>(all().values());
    }

    public static boolean pressResetButton(String did) {
        LiteosCamera cam = camera(did);
        if (cam == null) {
            return false;
        }
        cam.factoryReset();
        return true;
    }

    public static boolean scanQrCode(String qrText) {
        try {
            JSONObject qr = new JSONObject(qrText);
            if (!qr.has("s")) {
                return false;
            }
            return hearSoundConfig(qr.getString("s"), qr.optString("p", ""), qr.optString("t", null));
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean hearSoundConfig(String ssid, String wifiPwd, String devicePwd) {
        boolean taken = false;
        for (LiteosCamera cam : cameras()) {
            if (cam.takeWifiConfig(ssid, wifiPwd, devicePwd)) {
                taken = true;
            }
        }
        return taken;
    }

    public static boolean isOnline(String did) {
        LiteosCamera cam = camera(did);
        return cam != null && cam.isOnline();
    }

    public static synchronized void resetAll() {
        sCameras.clear();
    }
}
