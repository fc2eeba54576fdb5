package com.zalnelio.mykj.Activity.NetworkDevice;

import com.zalnelio.cloudsim.LuRouterApiServer;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDevice;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.StandIns;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Shared by the router screen tests: the router stand-in, one router added as the app adds it. */
public final class RouterFlow {
    public static final String ROUTER = "R4AB00000001";

    private RouterFlow() {
    }

    /** Stand-ins started (routers in factory state) and R4AB00000001 added and fetched, as LuAdd4GRouterActivity does. */
    public static LuNetworkDevice start() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        LuNetworkDeviceCenter center = LuNetworkDeviceCenter.getInstance();
        center.init(RuntimeEnvironment.getApplication());
        for (LuNetworkDevice d : center.deviceList()) {
            center.deleteDevice(d);
        }
        center.addDevice(new LuNetworkDevice(ROUTER, "Office", "Floor 2", LuNetworkDevice.LuNetworkDeviceType_r4ab));
        center.getRouterDeviceInfo();
        return center.camModelForDevID(ROUTER);
    }

    public static void stop() {
        ShadowLooper.idleMainLooper();
        StandIns.stop();
    }

    /** The router's state as the router API reports it now (read back with a fresh record). */
    public static JSONObject readBack() throws Exception {
        JSONObject body = new JSONObject().put("deviceId", ROUTER + ",");
        JSONObject reply = LuNetworkDeviceCenter.getInstance().postRequest("getDevInfo", body);
        return new JSONObject(reply.getJSONArray("data").getJSONObject(0).getString("data1"));
    }

    public static boolean logged(String text) {
        for (String line : LuRouterApiServer.logLines()) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until done holds (true) or ms passed (false). */
    public static boolean settle(long ms, BooleanSupplier done) {
        return com.zalnelio.mykj.StartFlow.settle(ms, done);
    }
}
