/*
 * Runs the QR Wi-Fi setup end to end. The config fields hold HomeNet and its password, the screen
 * draws a QR code, and the simulated camera reads that bitmap. The screen is then expected to open
 * the binding screen with the camera's ID. The binding screen in turn opens the result screen with
 * success, while the cloud log records the bind.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sim.wifisetup.PairingCameras;
import sim.wifisetup.QRConfigCamera;

/** The camera reads the Wi-Fi QR code off the phone screen, answers over UDP and is bound. */
@RunWith(RobolectricTestRunner.class)
public class LuQRCodeConfigWiFiActivityTest {

    @Before
    public void setUp() throws Exception {
        AddFlow.start(true);
        LuResetDeviceActivity.g_config_wifi_type = 1;
        LuResetDeviceActivity.g_config_wifi_ssid = "HomeNet";
        LuResetDeviceActivity.g_config_wifi_pwd = "homenet88";
    }

    @After
    public void tearDown() {
        AddFlow.stop();
    }

    @Test
    public void cameraReadsTheCodeAnswersAndIsBound() {
        ActivityController<LuQRCodeConfigWiFiActivity> qr = Robolectric.buildActivity(LuQRCodeConfigWiFiActivity.class).setup();
        // The bitmap is taken straight from the image view's drawable, so the code must already be
        // drawn when setup() returns.
        Bitmap code = ((BitmapDrawable) qr.get().mQRCodeImgView.getDrawable()).getBitmap();

        // showQRCode returns the ID of the camera that read the code, and it must be the pairing
        // camera.
        assertEquals(AddFlow.PAIRING_DID, QRConfigCamera.showQRCode(code));
        Intent binding = AddFlow.nextStarted(qr.get(), 3000);
        assertNotNull(binding);
        assertEquals(LuBindingDeviceActivity.class.getName(), binding.getComponent().getClassName());
        assertEquals(AddFlow.PAIRING_DID, LuResetDeviceActivity.g_config_devid);
        // Once it has answered over UDP, the camera is expected to have left the P2P pairing list.
        assertFalse(PairingCameras.p2pDids().contains(AddFlow.PAIRING_DID));

        ActivityController<LuBindingDeviceActivity> b = Robolectric.buildActivity(LuBindingDeviceActivity.class, binding).setup();
        // nextStarted waits up to 20 seconds for the binding screen to start its next activity.
        Intent result = AddFlow.nextStarted(b.get(), 20000);
        assertNotNull(result);
        assertEquals(LuBindResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isSucceed", false));
        assertTrue(AddFlow.cloudLogged("demo@mail.example bound " + AddFlow.PAIRING_DID));
        // The QR screen is taken through pause, stop and destroy so that its lifecycle ends before
        // tearDown stops AddFlow.
        qr.pause().stop().destroy();
    }
}
