/*
 * Tests LuUtils helpers under Robolectric with native graphics: the confirm dialogs reach their
 * callbacks and show custom button text, the SSID and broadcast address are read from the
 * application's WifiManager, and seconds and byte counts are turned into text. The Wi-Fi tests
 * feed their values through Robolectric shadows of the WifiManager that wifiManager returns.
 */
package com.zalnelio.mykj.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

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
        // The first dialog is cancelled through its negative button, so "cancel;" must be the
        // first entry in clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LuUtils.showConfirmDialog(activity, "Tip", "Log in?", "Cancel", "Log in", listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log in", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run queued work before the checks, including the dialog's dismissal
        // after the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel;ok;", clicked.toString());
        assertFalse(dialog.isShowing());
    }

    /** AP set-up recognises the camera hotspot by the SSID Android reports in quotes. */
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
        // WifiManager packs IPv4 into an int with the first octet in the low byte: 192 | 168<<8 |
        // 1<<16 | 23<<24.
        dhcp.ipAddress = (23 << 24) | (1 << 16) | (168 << 8) | 192;   // 192.168.1.23
        // The low three bytes are 0xFF, so the network part is 192.168.1 and only the last octet
        // is host bits, all set in the expected 192.168.1.255.
        dhcp.netmask = 0x00FFFFFF;                                      // 255.255.255.0
        shadowOf(wifiManager()).setDhcpInfo(dhcp);
        assertEquals("192.168.1.255", LuUtils.getBroadcastAddress(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void rulerTimeAndFileSizeTexts() {
        // 3725 s is 1 h, 2 min and 5 s; 86399 s is one second short of a day, the largest value
        // shown as 23:59:59.
        assertEquals("01:02:05", LuUtils.timeFormatFromSecond(3725));
        assertEquals("23:59:59", LuUtils.timeFormatFromSecond(86399));
        assertEquals("512B", LuUtils.stringFromBytes(512));
        // 2621440 is 2.5 × 1048576, so megabytes are counted in units of 1024 × 1024 and printed
        // with two decimals; 512 stays in plain bytes.
        assertEquals("2.50MB", LuUtils.stringFromBytes(2621440));
    }
}
