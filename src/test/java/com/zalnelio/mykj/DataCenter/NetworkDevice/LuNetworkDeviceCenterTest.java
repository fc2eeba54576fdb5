/*
 * Checks, on the Robolectric application context, that a router added to the singleton
 * LuNetworkDeviceCenter gets its Wi-Fi name from getRouterDeviceInfo, that setRouerInfoForDevice
 * writes a new name and password taken from the router's settingInfo, and that a second read
 * returns them.
 */
package com.zalnelio.mykj.DataCenter.NetworkDevice;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zalnelio.mykj.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Router Wi-Fi name and password through the router API. */
@RunWith(RobolectricTestRunner.class)
public class LuNetworkDeviceCenterTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        StandIns.start(ctx);
        // The center is a singleton, so it is initialised again with this context before every
        // test, after StandIns.start.
        LuNetworkDeviceCenter.getInstance().init(ctx);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void routerWifiNameIsChanged() throws Exception {
        LuNetworkDeviceCenter center = LuNetworkDeviceCenter.getInstance();
        LuNetworkDevice router = new LuNetworkDevice("R4AB00000001", "Cabin router", "Cabin", LuNetworkDevice.LuNetworkDeviceType_r4ab);
        center.addDevice(router);
        // Fills the router's info from the read, so the first assertion checks the name held
        // before any write.
        center.getRouterDeviceInfo();
        assertEquals("R4AB-5G1", router.wifiName());

        router.settingInfo.put("ssidName", "Cabin");
        router.settingInfo.put("ssidPwd", "cabin-pass");
        // 0 is the result expected when the write succeeds.
        assertEquals(0, center.setRouerInfoForDevice(router));

        // Clearing settingInfo and giving deviceInfo an empty object means the assertions below
        // can only pass with values from the second read, not from the put calls above.
        router.settingInfo = null;
        router.deviceInfo = new JSONObject();
        center.getRouterDeviceInfo();
        assertEquals("Cabin", router.deviceInfo.getString("ssidName"));
        assertEquals("Cabin", router.wifiName());
        assertEquals("cabin-pass", router.wifiPwd());
    }
}
