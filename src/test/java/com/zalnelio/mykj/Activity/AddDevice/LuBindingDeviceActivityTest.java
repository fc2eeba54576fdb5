/*
 * Binding without an account: AddFlow logs in local mode, the config statics name wifi type 1 and
 * the pairing camera, and the camera is joined to HomeNet through PairingCameras before
 * LuBindingDeviceActivity starts. The test then expects a success result for that devid, the
 * camera in the local list and online within 10 s, and no bind line in the cloud log.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sim.wifisetup.PairingCameras;

/** Without an account: the configured camera is kept in the local list and is online. */
@RunWith(RobolectricTestRunner.class)
public class LuBindingDeviceActivityTest {

    @Before
    public void setUp() throws Exception {
        AddFlow.start(false);
        LuResetDeviceActivity.g_config_wifi_type = 1;
        LuResetDeviceActivity.g_config_devid = AddFlow.PAIRING_DID;
    }

    @After
    public void tearDown() {
        AddFlow.stop();
    }

    @Test
    public void localModeKeepsTheCameraOnThePhone() {
        // Joins the camera to HomeNet over P2P first, so the binding screen starts with the camera
        // already on the network.
        assertTrue(PairingCameras.joinWifiP2P(AddFlow.PAIRING_DID, "HomeNet", "homenet88", 60));
        ActivityController<LuBindingDeviceActivity> b = Robolectric.buildActivity(LuBindingDeviceActivity.class).setup();

        Intent result = AddFlow.nextStarted(b.get(), 20000);
        assertNotNull(result);
        assertTrue(result.getBooleanExtra("isSucceed", false));
        assertEquals(AddFlow.PAIRING_DID, result.getStringExtra("devid"));
        assertNotNull(LuDataCenter.getInstance().camModelForDevID(AddFlow.PAIRING_DID));
        // stored without a password, it logs in with the factory one
        assertTrue(AddFlow.settle(10000, () -> LuDeviceStateCenter.getInstance().stateForDevID(AddFlow.PAIRING_DID) == LuDeviceStateCenter.LuDeviceState_online));
        // Local mode must not reach the cloud: no log line may bind this DID to any account.
        assertFalse(AddFlow.cloudLogged("bound " + AddFlow.PAIRING_DID));
    }
}
