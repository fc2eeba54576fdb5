/*
 * Checks the hub's QR screen, drawn with native graphics on a fixed 360 by 640 dp screen so the
 * bitmap holds real pixels. The test expects the tip text to equal the camera id and decodes the
 * QR image with ZXing, expecting text that contains the id. The share button must write a picture
 * file and start a chooser whose stream is a content Uri. Reading that Uri must give as many bytes
 * as the file holds. tearDown removes the camera from local data if it is still there.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuFileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;

/** The hub's QR screen shows a code that reads as the camera's id, and its share sends a picture of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LuShareQRCodeActivityTest {

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(SettingsScreens.IPC);
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
        // The camera is removed from local data only when present, so the next test starts without
        // it.
        if (com.zalnelio.mykj.DataCenter.LuDataCenter.getInstance().camModelForDevID(SettingsScreens.IPC) != null) {
            com.zalnelio.mykj.DataCenter.LuDataCenter.getInstance().deleteDeviceFromLocal(SettingsScreens.IPC);
        }
    }

    @Test
    public void showsTheCameraIdAsQrAndSharesItsPicture() throws Exception {
        String did = SettingsScreens.IPC;
        // The hub is opened before the QR screen with the same id.
        SettingsScreens.open(LuRootSettingActivity.class, did);
        LuShareQRCodeActivity a = SettingsScreens.open(LuShareQRCodeActivity.class, did);
        assertEquals(did, ((TextView) a.findViewById(R.id.share_tip)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrcode_imageview)).getDrawable()).getBitmap();
        // The QR bitmap is copied into an ARGB int array, the input RGBLuminanceSource takes.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // decode throws if no code is found, so a blank or unreadable image fails the test here.
        String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        // Checks only that the decoded text contains the id, not that it equals it; the text is
        // the failure message.
        assertTrue(read, read.contains(did));

        File shot = new File(LuFileManager.THUMB_FILE_PATH + did + ".jpg");
        // Deleting the file first means a non-zero length afterwards proves the share button wrote
        // it.
        shot.delete();
        a.findViewById(R.id.edit_button).performClick();
        assertTrue(shot.length() > 0);
        // The chooser is read from the application's started activities, and the real share intent
        // is inside it under EXTRA_INTENT.
        Intent share = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // the picture goes out as a content Uri that the receiving app can read
        Uri stream = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading the Uri through the content resolver must give as many bytes as the file on
        // disk, so the Uri points at the same picture.
        try (InputStream in = a.getContentResolver().openInputStream(stream)) {
            assertEquals(shot.length(), in.readAllBytes().length);
        }
    }
}
