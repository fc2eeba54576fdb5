/*
 * Tests the wired network screen. A new IP address typed into its row and confirmed brings up the
 * saved alert; confirming it finishes the screen with result code 1, and once the camera is online
 * again a reopened screen shows the address. An out-of-range octet gives the invalid toast with
 * the row title appended, no alert, and the screen stays open.
 */
package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wired network: the address is kept by the camera and the screen closes; a malformed address is refused. */
@RunWith(RobolectricTestRunner.class)
public class LuWiredActivityTest {
    private String ip;

    @Before
    public void setUp() throws Exception {
        online(IPC);
        ip = ctx().getString(R.string.device_setting_wired_ip_address);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void addressIsKeptByTheCamera() {
        LuWiredActivity a = openLoaded(LuWiredActivity.class, IPC);
        // Toggles between .31 and .32, so the typed address always differs from the current one.
        String value = text(list(a), ip).equals("192.168.1.31") ? "192.168.1.32" : "192.168.1.31";
        type(list(a), ip, value);
        tapButton(list(a), ctx().getString(R.string.global_confirm));
        waitFor("saved", () -> alert() != null);
        confirm();
        assertTrue(a.isFinishing());
        assertEquals(1, org.robolectric.Shadows.shadowOf(a).getResultCode());
        // waitSeconds advances the main looper clock 500 ms per round and sleeps 250 ms for the
        // camera's real-time threads, for up to 60 rounds, until the state center reports the
        // camera online.
        waitSeconds("camera back online", () -> com.zalnelio.mykj.DataCenter.LuDeviceStateCenter.getInstance().isOnlineForDevID(IPC));

        assertEquals(value, text(list(openLoaded(LuWiredActivity.class, IPC)), ip));
    }

    @Test
    public void malformedAddressIsRefused() {
        LuWiredActivity a = openLoaded(LuWiredActivity.class, IPC);
        ListView lv = list(a);
        // 300 is outside 0 to 255 in the last octet.
        type(lv, ip, "192.168.1.300");
        tapButton(lv, ctx().getString(R.string.global_confirm));
        assertEquals(ctx().getString(R.string.device_setting_wired_invalid) + ip, toast());
        // A refusal means neither the saved alert nor finishing; the combined check fails if
        // either one happened.
        assertTrue(alert() == null && !a.isFinishing());
    }
}
