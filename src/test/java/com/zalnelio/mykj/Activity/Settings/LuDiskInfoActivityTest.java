/*
 * Tests the SD card screen of CAM_4G. The total shown must be "30436 MB", and a confirmed format
 * must end with free space equal to total space. A format the device refuses must end with the
 * format-failed toast. Both tests tap the format button and then confirm.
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

/** SD card: capacity shown; after a confirmed format the card is empty; a failed format is reported. */
@RunWith(RobolectricTestRunner.class)
public class LuDiskInfoActivityTest {
    private String total;
    private String free;

    @Before
    public void setUp() throws Exception {
        online(CAM_4G);
        total = ctx().getString(R.string.device_setting_disk_total_space);
        free = ctx().getString(R.string.device_setting_disk_free_space);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void formatEmptiesTheCard() {
        LuDiskInfoActivity a = openLoaded(LuDiskInfoActivity.class, CAM_4G);
        ListView lv = list(a);
        assertEquals("30436 MB", detail(lv, total));
        tapButton(lv, ctx().getString(R.string.device_setting_disk_format));
        confirm();
        // Free space equal to total space is the sign of an empty card; the check polls because
        // the format result arrives later than the tap.
        waitFor("card formatted", () -> detail(lv, free).equals(detail(lv, total)));
    }

    @Test
    public void failedFormatIsReported() {
        LuDiskInfoActivity a = openLoaded(LuDiskInfoActivity.class, CAM_4G);
        // the link drops, so the only answer is the camera's refusal handed on below
        com.zalnelio.mykj.DataCenter.LuDataCenter.getInstance().disConnectDevice(CAM_4G);
        tapButton(list(a), ctx().getString(R.string.device_setting_disk_format));
        confirm();
        // The refusal for the format call path is injected only after the confirm, once the format
        // has been requested.
        failureAnswer(CAM_4G, "/Record/Format/Call");
        waitFor("failure", () -> ctx().getString(R.string.device_setting_disk_format_failed).equals(toast()));
    }
}
