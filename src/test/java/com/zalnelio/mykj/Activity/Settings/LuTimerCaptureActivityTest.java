/*
 * Tests the SD save interval of the timed snapshot screen: a value entered in the text dialog and
 * saved shows up again on a reopened screen, while a value below the range gives the invalid toast
 * and leaves the row unchanged.
 */
package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timed snapshot: the SD interval is kept by the camera; an interval outside 10-86400 s is refused. */
@RunWith(RobolectricTestRunner.class)
public class LuTimerCaptureActivityTest {
    /**
     * Title of the SD interval row, read from the app's resources in setUp; rows are found by
     * matching this title.
     */
    private String sdSpace;

    @Before
    public void setUp() throws Exception {
        online(IPC);
        sdSpace = ctx().getString(R.string.device_setting_timersnap_save_sd_space);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void sdIntervalIsKeptByTheCamera() {
        LuTimerCaptureActivity a = openLoaded(LuTimerCaptureActivity.class, IPC);
        // Toggles between 600 and 1200, so the entered value differs from the current one whatever
        // the camera held before.
        String value = detail(list(a), sdSpace).equals("600") ? "1200" : "600";
        tapRow(list(a), sdSpace);
        enter(value);
        save(a);
        assertEquals(ctx().getString(R.string.global_save_succeed), toast());
        // The first screen is closed, so the screen opened next must fetch its values from the
        // camera again.
        a.finish();

        LuTimerCaptureActivity again = openLoaded(LuTimerCaptureActivity.class, IPC);
        assertEquals(value, detail(list(again), sdSpace));
    }

    @Test
    public void intervalOutOfRangeIsRefused() {
        LuTimerCaptureActivity a = openLoaded(LuTimerCaptureActivity.class, IPC);
        ListView lv = list(a);
        String before = detail(lv, sdSpace);
        tapRow(lv, sdSpace);
        // 5 lies below the 10 s lower bound, so enter should get the invalid toast instead of a
        // change.
        enter("5");
        assertEquals(ctx().getString(R.string.device_setting_timersnap_save_sd_space_invalid), toast());
        // The same ListView is read again: the refused entry must not have reached the row.
        assertEquals(before, detail(lv, sdSpace));
    }
}
