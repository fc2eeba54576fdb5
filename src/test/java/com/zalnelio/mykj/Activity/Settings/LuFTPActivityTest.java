/*
 * Tests the FTP screen on the IPC device. Saving with FTP on must keep the switch and the server
 * across a reopen. A test upload must fail with an empty server and succeed with one, after which
 * a reopened screen shows the connected status. Picking video as the upload type must give the
 * not-supported toast and leave the shown type unchanged. A server typed before the list is
 * scrolled on a small screen must still be the held IPAddress after the save.
 */
package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** FTP upload: FTP on and the server are kept by the camera; a test upload is refused without a server; the upload types it refuses stay unchosen. */
@RunWith(RobolectricTestRunner.class)
public class LuFTPActivityTest {
    private String enable;
    private String server;

    @Before
    public void setUp() throws Exception {
        online(IPC);
        enable = ctx().getString(R.string.device_setting_ftp_enable);
        server = ctx().getString(R.string.device_setting_ftp_server);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void serverIsKeptByTheCamera() {
        LuFTPActivity a = openLoaded(LuFTPActivity.class, IPC);
        // nanoTime % 1000 gives a suffix from 0 to 999, so the reopen check is less likely to be
        // passed by a value left from an earlier run.
        String value = "ftp" + System.nanoTime() % 1000 + ".example";
        switchOn(list(a), enable);
        type(list(a), server, value);
        save(a);
        assertEquals(ctx().getString(R.string.global_save_succeed), toast());
        a.finish();

        ListView again = list(openLoaded(LuFTPActivity.class, IPC));
        assertTrue(isOn(again, enable));
        assertEquals(value, text(again, server));
    }

    @Test
    public void testUploadIsRefusedWithoutAServer() {
        LuFTPActivity a = openLoaded(LuFTPActivity.class, IPC);
        switchOn(list(a), enable);
        type(list(a), server, "");
        // FTP is on but the server is empty, so testAfterSaving must return the test-failed text.
        assertEquals(ctx().getString(R.string.device_setting_ftp_test_failed), testAfterSaving(a, ctx().getString(R.string.device_setting_ftp_test)));

        type(list(a), server, "ftp.example");
        assertEquals(ctx().getString(R.string.device_setting_ftp_test_succeed), testAfterSaving(a, ctx().getString(R.string.device_setting_ftp_test)));
        a.finish();

        String status = ctx().getString(R.string.device_setting_ftp_status);
        // The status is read on a new screen, so the connected text comes from the device after
        // the successful test upload.
        assertEquals(ctx().getString(R.string.device_setting_ftp_status_connected), detail(list(openLoaded(LuFTPActivity.class, IPC)), status));
    }

    @Test
    public void videoUploadIsRefused() {
        LuFTPActivity a = openLoaded(LuFTPActivity.class, IPC);
        String type = ctx().getString(R.string.device_setting_ftp_upload_type);
        switchOn(list(a), enable);
        // Records the type shown before the pick, so the refusal is checked as "no change" and not
        // against a fixed value.
        String before = detail(list(a), type);
        tapRow(list(a), type);
        pick(ctx().getString(R.string.device_setting_ftp_upload_type_video));
        assertEquals(ctx().getString(R.string.global_notsupport), toast());
        assertEquals(before, detail(list(a), type));
    }

    @Test
    public void serverOutlastsAScrollOnASmallScreen() throws Exception {
        LuFTPActivity a = openLoaded(LuFTPActivity.class, IPC);
        switchOn(list(a), enable);
        type(list(a), server, "ftp.example");
        ListView lv = list(a);
        // Measures and lays out the list at 720 by 240 pixels so only a few rows fit; the scroll
        // that follows is one whole list height, 240 pixels.
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 240);
        lv.scrollListBy(240);
        // Lets the work the scroll left pending on the main looper run before the save.
        ShadowLooper.idleMainLooper();
        assertTrue(save(a));

        // The server is held in the IPAddress element of /Network/FTP.
        assertEquals("ftp.example", held(IPC, "/Network/FTP", "IPAddress"));
    }
}
