/*
 * Tests the camera Wi-Fi screen with the simulated camera's scanned networks. Joining a network
 * other than the connected one with a password makes the camera rejoin, and the screen finishes
 * once its alert is confirmed; after the camera is online again, a reopened screen shows that
 * network as connected. The IP text still reads the same after the list is scrolled, and a
 * three-character password gives the invalid-password toast.
 */
package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Camera Wi-Fi: the camera joins the network picked from its scan; its address outlasts a scroll; a short password is refused. */
@RunWith(RobolectricTestRunner.class)
public class LuWirelessActivityTest {

    @Before
    public void setUp() throws Exception {
        online(IPC);
    }

    @After
    public void tearDown() {
        stop();
    }

    /**
     * Fills the password field of the dialog shown last and confirms it, so it must follow the
     * tapRow that opened that dialog.
     */
    private static void joinWith(String password) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.password_textview)).setText(password);
        d.findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void cameraJoinsThePickedNetwork() {
        String connected = ctx().getString(R.string.device_setting_wireless_connected);
        LuWirelessActivity a = openLoaded(LuWirelessActivity.class, IPC);
        // Picks whichever of Office-5G and HomeNet the connected row does not name, so the join
        // always changes network.
        String ssid = detail(list(a), connected).equals("Office-5G") ? "HomeNet" : "Office-5G";
        tapRow(list(a), ssid);
        joinWith("wifi-pass-1");
        // Rejoining runs on the camera's real-time threads, so waitSeconds advances the looper
        // clock and sleeps until the result alert shows.
        waitSeconds("camera rejoined", () -> alert() != null);
        confirm();
        assertTrue(a.isFinishing());
        waitSeconds("camera online", () -> LuDeviceStateCenter.getInstance().isOnlineForDevID(IPC));

        assertEquals(ssid, detail(list(openLoaded(LuWirelessActivity.class, IPC)), connected));
    }

    @Test
    public void addressOutlastsAScroll() {
        LuWirelessActivity a = openLoaded(LuWirelessActivity.class, IPC);
        String ip = ctx().getString(R.string.device_setting_wired_ip_address);
        String before = text(list(a), ip);
        // scroll lays the list out 480 px high and scrolls it 320 px twice, so rows leaving the
        // screen give their views to rows coming in; the address box must still show the same text
        // afterwards.
        scroll(list(a));
        assertEquals(before, text(list(a), ip));
    }

    @Test
    public void shortPasswordIsRefused() {
        LuWirelessActivity a = openLoaded(LuWirelessActivity.class, IPC);
        tapRow(list(a), "Guest");
        // abc is three characters long and must be refused for the scanned Guest network.
        joinWith("abc");
        assertEquals(ctx().getString(R.string.device_setting_wireless_invalid_pwd), toast());
    }
}
