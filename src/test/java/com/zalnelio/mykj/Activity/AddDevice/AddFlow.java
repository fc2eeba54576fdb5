package com.zalnelio.mykj.Activity.AddDevice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.welteren.gcd10000.sim.SimNetwork;
import com.zalnelio.cloudsim.LuCloudServer;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.StandIns;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.BooleanSupplier;

import sim.wifisetup.PairingCameras;

/** Shared by the add-device tests: stand-ins, the phone's Wi-Fi, the camera in pairing mode, waiting. */
public final class AddFlow {
    public static final String PAIRING_DID = "ZWYZ-000009-HHHHH";

    private AddFlow() {
    }

    /** Stand-ins running, the app logged in as demo (or in local mode), the pairing camera reset. */
    public static void start(boolean loggedIn) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StandIns.start(ctx);
        LuDataCenter dc = LuDataCenter.getInstance();
        for (String did : new String[]{PAIRING_DID, "ZWYZ-000002-BBBBB", "LWYZ-000007-GGGGG"}) {
            dc.deleteDeviceFromLocal(did);
        }
        if (loggedIn) {
            if (dc.loginWithAccount("demo@mail.example", "demo123") != 200 || dc.loadDeviceList() != 200) {
                throw new IllegalStateException("demo login failed");
            }
            dc.loginAsServerMode("demo@mail.example&&&&demo123");
        } else {
            dc.loginAsLocalMode();
        }
        SimNetwork.pressReset(PAIRING_DID);
        phoneOnWifi("HomeNet");
        LuResetDeviceActivity.g_config_devid = null;
    }

    public static void stop() {
        LuDataCenter.getInstance().setInterface(null);
        LuDataCenter.getInstance().logout();
        ShadowLooper.idleMainLooper();
        PairingCameras.phoneJoinsWifi(null);
        StandIns.stop();
    }

    /** The person puts the phone on Wi-Fi ssid. */
    public static void phoneOnWifi(String ssid) {
        PairingCameras.phoneJoinsWifi(ssid);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Whether the cloud logged this, e.g. "demo@mail.example bound <did>" or "... added <did>". */
    public static boolean cloudLogged(String text) {
        for (String line : LuCloudServer.logLines()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The next screen the activity started, or null (running the looper up to ms for it). */
    public static Intent nextStarted(Activity a, long ms) {
        final Intent[] next = new Intent[1];
        settle(ms, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until done holds (true) or ms passed (false). */
    public static boolean settle(long ms, BooleanSupplier done) {
        return com.zalnelio.mykj.StartFlow.settle(ms, done);
    }
}
