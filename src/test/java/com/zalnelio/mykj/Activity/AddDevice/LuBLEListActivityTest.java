/*
 * Walks the Bluetooth add flow: LuBLEListActivity finds the pairing camera, its confirm opens
 * LuInputWiFiInfoActivity, then LuBindingDeviceActivity hands over the Wi-Fi and binds the camera
 * to the demo account. setUp logs in via AddFlow, grants the Bluetooth and location permissions
 * and sets wifi type 3 for this flow.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sim.wifisetup.PairingCameras;

/** Bluetooth is switched on from the guide, the camera is found and picked, the Wi-Fi goes over BLE, then binding. */
@RunWith(RobolectricTestRunner.class)
public class LuBLEListActivityTest {

    @Before
    public void setUp() throws Exception {
        AddFlow.start(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LuResetDeviceActivity.g_config_wifi_type = 3;
    }

    @After
    public void tearDown() {
        AddFlow.stop();
    }

    @Test
    public void findsTheCameraAndHandsItTheWifiOverBluetooth() {
        ActivityController<LuBLEListActivity> list = Robolectric.buildActivity(LuBLEListActivity.class).setup();
        // Bluetooth is off: the guide dialog switches it on, then the search runs
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.btn_confirm).performClick();
        // Waits up to 3 s for exactly one found device, the camera AddFlow reset into pairing
        // mode.
        assertTrue(AddFlow.settle(3000, () -> list.get().listview.getCount() == 1));

        // Confirming with a null view picks the found camera, must store its DID in g_config_devid
        // and open the Wi-Fi input screen.
        list.get().confirmBtnAction(null);
        Intent input = AddFlow.nextStarted(list.get(), 1000);
        assertEquals(LuInputWiFiInfoActivity.class.getName(), input.getComponent().getClassName());
        assertEquals(AddFlow.PAIRING_DID, LuResetDeviceActivity.g_config_devid);

        // The Wi-Fi screen is not driven; the SSID and password are written straight to
        // LuResetDeviceActivity's statics before the binding screen is built.
        LuResetDeviceActivity.g_config_wifi_ssid = "HomeNet";
        LuResetDeviceActivity.g_config_wifi_pwd = "homenet88";
        ActivityController<LuBindingDeviceActivity> b = Robolectric.buildActivity(LuBindingDeviceActivity.class).setup();
        // The camera leaving PairingCameras.p2pDids shows it took the Wi-Fi; then up to 20 s are
        // allowed for the result screen, which must report success, with a bind line in the cloud
        // log.
        assertTrue(AddFlow.settle(5000, () -> !PairingCameras.p2pDids().contains(AddFlow.PAIRING_DID)));
        Intent result = AddFlow.nextStarted(b.get(), 20000);
        assertNotNull(result);
        assertTrue(result.getBooleanExtra("isSucceed", false));
        assertTrue(AddFlow.cloudLogged("demo@mail.example bound " + AddFlow.PAIRING_DID));
        // Runs the list activity through pause, stop and destroy, ending it before AddFlow.stop.
        list.pause().stop().destroy();
    }
}
