package com.zalnelio.mykj.Activity.AddDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sim.wifisetup.PairingCameras;

/** The phone joins the camera's hotspot, hands it the Wi-Fi over P2P, goes home; then it is bound. */
@RunWith(RobolectricTestRunner.class)
public class LuGuideConnectAPActivityTest {

    @Before
    public void setUp() throws Exception {
        AddFlow.start(true);
        LuResetDeviceActivity.g_config_wifi_type = 2;
        LuResetDeviceActivity.g_config_wifi_ssid = "HomeNet";
        LuResetDeviceActivity.g_config_wifi_pwd = "homenet88";
    }

    @After
    public void tearDown() {
        AddFlow.stop();
    }

    @Test
    public void hotspotSetupHandsOverTheWifiAndBinds() {
        ActivityController<LuGuideConnectAPActivity> guide = Robolectric.buildActivity(LuGuideConnectAPActivity.class).setup();
        // not on the camera's hotspot yet: the button sends the person to the Wi-Fi settings
        guide.get().confirmBtnAction(null);
        assertNull(AddFlow.nextStarted(guide.get(), 100).getComponent());

        AddFlow.phoneOnWifi("ZWAP_" + AddFlow.PAIRING_DID);
        guide.get().confirmBtnAction(null);
        Intent binding = AddFlow.nextStarted(guide.get(), 1000);
        assertEquals(LuBindingDeviceActivity.class.getName(), binding.getComponent().getClassName());
        assertEquals(AddFlow.PAIRING_DID, LuResetDeviceActivity.g_config_devid);

        ActivityController<LuBindingDeviceActivity> b = Robolectric.buildActivity(LuBindingDeviceActivity.class, binding).setup();
        assertTrue(AddFlow.settle(15000, () -> !PairingCameras.p2pDids().contains(AddFlow.PAIRING_DID)));
        // the camera left its hotspot for HomeNet; the phone goes back to it too
        AddFlow.phoneOnWifi("HomeNet");
        Intent result = AddFlow.nextStarted(b.get(), 20000);
        assertNotNull(result);
        assertEquals(LuBindResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isSucceed", false));
        assertTrue(AddFlow.cloudLogged("demo@mail.example bound " + AddFlow.PAIRING_DID));
    }
}
