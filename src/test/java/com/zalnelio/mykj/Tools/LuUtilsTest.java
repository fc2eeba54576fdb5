package com.zalnelio.mykj.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuUtilsTest {

    private WifiManager wifiManager() {
        Context ctx = RuntimeEnvironment.getApplication();
        return (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
    }

    /** This flavor shows the Products tab (TabbarMainActivity, job C13). */
    @Test
    public void currentOemIsZalnelio() {
        assertEquals(LuUtils.g_oem_zalnelio, LuUtils.g_current_oem);
    }

    /** Confirm dialogs: the confirm button calls didClickedOK, the cancel button didClickedCancel. */
    @Test
    public void confirmDialogButtonsReachTheirCallbacks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder clicked = new StringBuilder();
        LuUtils.LuConfirmDialogInterface listener = new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                clicked.append("ok;");
            }

            @Override
            public void didClickedCancel() {
                clicked.append("cancel;");
            }
        };
        LuUtils.showConfirmDialog(activity, "Tip", "Delete?", listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LuUtils.showConfirmDialog(activity, "Tip", "Log in?", "Cancel", "Log in", listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log in", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel;ok;", clicked.toString());
        assertFalse(dialog.isShowing());
    }

    /** AP set-up (D4) recognises the camera hotspot by the SSID Android reports in quotes. */
    @Test
    public void connectedSsidComesWithoutQuotes() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("ZWAP_ZWYZ-000009-HHHHH");
        shadowOf(wifiManager()).setConnectionInfo(info);
        assertEquals("ZWAP_ZWYZ-000009-HHHHH", LuUtils.getConnectedSSID(RuntimeEnvironment.getApplication()));
    }

    /** LiteOS LAN login/search is sent to the Wi-Fi's broadcast address. */
    @Test
    public void broadcastAddressOfTheWifiNetwork() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = (23 << 24) | (1 << 16) | (168 << 8) | 192;   // 192.168.1.23
        dhcp.netmask = 0x00FFFFFF;                                      // 255.255.255.0
        shadowOf(wifiManager()).setDhcpInfo(dhcp);
        assertEquals("192.168.1.255", LuUtils.getBroadcastAddress(RuntimeEnvironment.getApplication()));
    }

    /** The Wi-Fi QR code (D3) reads back as the text it was made from. */
    @Test
    public void qrcodeDecodesToItsText() throws Exception {
        String text = "S=bXl3aWZp&P=MTIzNDU2Nzg=&T=480&K=ABCDE&A=0100007F+401F";
        Bitmap bm = LuUtils.createQrcode(RuntimeEnvironment.getApplication(), text);
        int w = bm.getWidth();
        int h = bm.getHeight();
        int[] pixels = new int[w * h];
        bm.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals(text, new QRCodeReader().decode(binary).getText());
    }

    /** Wired/Wi-Fi settings refuse to save an address that is not a dotted IPv4. */
    @Test
    public void validIpAddresses() {
        assertTrue(LuUtils.isValidIP("192.168.1.1"));
        assertTrue(LuUtils.isValidIP("0.0.0.0"));
        assertFalse(LuUtils.isValidIP("256.1.1.1"));
        assertFalse(LuUtils.isValidIP("192.168.1"));
        assertFalse(LuUtils.isValidIP("192.168.1.1.5"));
        assertFalse(LuUtils.isValidIP(""));
    }

    /** Router speed limits are parsed as int only after this check. */
    @Test
    public void onlyNumberNeedsDigits() {
        assertTrue(LuUtils.isOnlyNumber("13800138000"));
        assertFalse(LuUtils.isOnlyNumber(""));
        assertFalse(LuUtils.isOnlyNumber("12a"));
        assertFalse(LuUtils.isOnlyNumber("-5"));
    }

    @Test
    public void rulerTimeAndFileSizeTexts() {
        assertEquals("01:02:05", LuUtils.timeFormatFromSecond(3725));
        assertEquals("23:59:59", LuUtils.timeFormatFromSecond(86399));
        assertEquals("512B", LuUtils.stringFromBytes(512));
        assertEquals("2.50MB", LuUtils.stringFromBytes(2621440));
    }

    /** SSID/password in the QR and BLE set-up: one line, even for long values. */
    @Test
    public void base64HasNoLineBreaks() {
        String pwd = "0123456789012345678901234567890123456789012345678901234567890123";
        String enc = LuBase64.getEncoder().encodeToString(pwd.getBytes());
        assertFalse(enc.contains("\n"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(pwd.getBytes()), enc);
    }
}
