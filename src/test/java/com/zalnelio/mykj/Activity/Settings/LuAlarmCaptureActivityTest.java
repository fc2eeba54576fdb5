/*
 * Tests the alarm snapshot count screen on the IPC device. One test picks a count other than the
 * one shown, saves, and opens a new screen to read the value back. The other answers the snapshot
 * config path with a failure and expects the save-failed toast.
 */
package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alarm snapshot count: the chosen count is kept by the camera; a refused save is reported. */
@RunWith(RobolectricTestRunner.class)
public class LuAlarmCaptureActivityTest {
    private String count;

    @Before
    public void setUp() throws Exception {
        online(IPC);
        // Label text of the count row, used to find that row by its text in detail and tapRow.
        count = ctx().getString(R.string.device_setting_alarm_snap_count);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void countIsKeptByTheCamera() {
        LuAlarmCaptureActivity a = openLoaded(LuAlarmCaptureActivity.class, IPC);
        // Picks a value different from the one shown, so the final assert proves a change: a shown
        // "1" gives "2", and any other value gives "1".
        String value = detail(list(a), count).equals("1") ? "2" : "1";
        tapRow(list(a), count);
        pick(value);
        save(a);
        assertEquals(ctx().getString(R.string.global_save_succeed), toast());
        a.finish();

        // Opens a new screen, so the count is loaded from the device again and not read from the
        // finished activity.
        assertEquals(value, detail(list(openLoaded(LuAlarmCaptureActivity.class, IPC)), count));
    }

    @Test
    public void refusedSaveIsReported() {
        openLoaded(LuAlarmCaptureActivity.class, IPC);
        failureAnswer(IPC, "/Snapshot/Config");
        assertEquals(ctx().getString(R.string.global_save_failed), toast());
    }
}
