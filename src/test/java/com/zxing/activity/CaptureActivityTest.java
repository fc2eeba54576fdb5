package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.zalnelio.mykj.Activity.AddDevice.LuManuleAddActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import sim.phonecamera.PhoneCamera;

/** The phone camera sees a QR code; the scanner hands the text on. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        PhoneCamera.setPicture(null);
    }

    /** The phone camera sees a QR code of text (drawn into a picture file). */
    private static void cameraSees(String text) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File f = File.createTempFile("qrcode", ".png");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhoneCamera.setPicture(f.getPath());
    }

    @Test
    public void scannedCameraIdOpensTheManualAdd() throws Exception {
        cameraSees("ZWYZ-000003-CCCCC");
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(LuManuleAddActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ZWYZ-000003-CCCCC", next.getStringExtra("devid"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void routerScanReturnsTheUidWithResult110() throws Exception {
        cameraSees("R4GB00000002");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("isNetworkDevice", true);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        assertTrue(scanner.isFinishing());
        assertEquals(110, shadowOf(scanner).getResultCode());
        assertEquals("R4GB00000002", shadowOf(scanner).getResultIntent().getStringExtra("devid"));
    }
}
