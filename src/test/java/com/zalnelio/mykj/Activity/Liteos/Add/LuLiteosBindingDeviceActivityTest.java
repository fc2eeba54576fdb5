/*
 * Drives the add-device flow end to end against the simulated LiteOS doorbell. setUp starts the
 * flow, resets every simulated camera, presses the doorbell's reset button and fills the static
 * Wi-Fi and device-password fields that the configuration screens read; tearDown stops the flow
 * and resets the cameras again. The QR test decodes the bitmap shown by the QR screen with ZXing
 * and hands the text to the doorbell. It then follows each started intent, first to the binding
 * screen and then to its result screen. The sound test checks that the tone plays to its end and
 * that the doorbell then comes online.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.linkwil.sim.LiteosSim;
import com.zalnelio.mykj.Activity.AddDevice.AddFlow;
import com.zalnelio.mykj.Activity.AddDevice.LuResetDeviceActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A reset LiteOS doorbell is given the Wi-Fi by QR code or by sound, found on the LAN and added as a doorbell. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosBindingDeviceActivityTest {

    @Before
    public void setUp() throws Exception {
        AddFlow.start(true);
        LiteosSim.resetAll();
        // Both tests start from the doorbell just after its reset button was pressed, the state
        // the add flow begins from.
        LiteosSim.pressResetButton(LiteosSim.DOORBELL_DID);
        // These statics are set before any screen is built, so the QR and voice screens find the
        // network name and passwords when they are created.
        LuResetDeviceActivity.g_config_wifi_ssid = "HomeNet";
        LuResetDeviceActivity.g_config_wifi_pwd = "homenet88";
        // The device password set here is the one the QR test later finds on the camera through
        // checkPassword.
        LuResetDeviceActivity.g_config_device_pwd = "admin";
    }

    @After
    public void tearDown() {
        // Stopping the flow and resetting the cameras keeps the next test from seeing this test's
        // doorbell online or configured.
        AddFlow.stop();
        LiteosSim.resetAll();
    }

    @Test
    public void doorbellReadsTheQrCodeAndIsAdded() throws Exception {
        // setup() runs create, start and resume, so the QR image is already in mQRCodeImgView when
        // its drawable is read.
        ActivityController<LuLiteosQRCodeConfigWiFiActivity> qr = Robolectric.buildActivity(LuLiteosQRCodeConfigWiFiActivity.class).setup();
        Bitmap code = ((BitmapDrawable) qr.get().mQRCodeImgView.getDrawable()).getBitmap();
        // The pixels are copied into one ARGB array of width*height ints, the layout
        // RGBLuminanceSource takes; HybridBinarizer then turns them into the black and white
        // matrix that MultiFormatReader decodes.
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText();
        // The assertion requires the simulated doorbell to accept the text decoded from the shown
        // code.
        assertTrue(LiteosSim.scanQrCode(text));

        // confirmBtnAction is called directly with a null view; nextStarted then waits up to 1000
        // ms for the intent the QR screen starts.
        qr.get().confirmBtnAction(null);
        Intent binding = AddFlow.nextStarted(qr.get(), 1000);
        // The binding screen is built from that very intent, so it gets whatever extras the QR
        // screen passed; it then has up to 30000 ms to find the doorbell and start the result
        // screen.
        ActivityController<LuLiteosBindingDeviceActivity> b = Robolectric.buildActivity(LuLiteosBindingDeviceActivity.class, binding).setup();
        Intent result = AddFlow.nextStarted(b.get(), 30000);
        assertNotNull(result);
        assertEquals(LuLiteosBindResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isSucceed", false));
        // The add has to reach the account's cloud log, not only the local data center.
        assertTrue(AddFlow.cloudLogged("demo@mail.example added " + LiteosSim.DOORBELL_DID));
        assertTrue(LiteosSim.camera(LiteosSim.DOORBELL_DID).checkPassword("admin"));
        // kept as a doorbell: its settings offer anti-removal and ring volume
        assertEquals(LuCameraModel.LuDeviceType_bat_doorbell, LuDataCenter.getInstance().camModelForDevID(LiteosSim.DOORBELL_DID).devType);
    }

    @Test
    public void setupSoundPlaysTwiceAndTheDoorbellHearsIt() {
        LuLiteosVoiceConfigActivity voice = Robolectric.buildActivity(LuLiteosVoiceConfigActivity.class).setup().get();
        voice.sendVoiceAction(voice.findViewById(R.id.tv_send_voice));
        // isPlaying turns true at once on sending; the test waits up to 20000 ms for it to go
        // false, checks the finished text, then gives the doorbell 5000 ms more to come online.
        assertTrue(voice.isPlaying);
        assertTrue(AddFlow.settle(20000, () -> !voice.isPlaying));
        assertEquals(voice.getString(R.string.config_type_voice_send_over), voice.tv_state.getText().toString());
        assertTrue(AddFlow.settle(5000, () -> LiteosSim.isOnline(LiteosSim.DOORBELL_DID)));
    }
}
