/*
 * Tests the AI analyze settings for camera DID, reached from its settings hub through the
 * SettingsScreens helpers, which bring the camera online before the test. The test checks the hub
 * row starts this screen, enables PIR detection, picks a distance value different from the shown
 * one, saves, and after closing the screen expects a newly opened one to show the picked value.
 */
package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AI analyze (two-channel LiteOS-V2 camera, from its settings hub): the PIR sensitivity is kept by the camera. */
@RunWith(RobolectricTestRunner.class)
public class LuAIAnalyzeConfigActivityTest {
    private static final String DID = "ZWVT-000008-IIIII";

    @Before
    public void setUp() throws Exception {
        online(DID);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void sensitivityIsKeptByTheCamera() {
        String enable = ctx().getString(R.string.device_setting_pir_detect);
        String distance = ctx().getString(R.string.device_setting_pir_detect_distance);
        LuRootSettingActivity hub = open(LuRootSettingActivity.class, DID);
        tapRow(list(hub), ctx().getString(R.string.device_setting_ai_analyze));
        assertEquals(LuAIAnalyzeConfigActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        LuAIAnalyzeConfigActivity a = openLoaded(LuAIAnalyzeConfigActivity.class, DID);
        switchOn(list(a), enable);
        String before = detail(list(a), distance);
        // Picks element 1 when the shown value equals element 0, else element 0, so the saved
        // value always differs from the one before; this needs sensitiveArr to hold at least two
        // entries.
        String value = a.pirDetectModel.sensitiveArr.get(a.pirDetectModel.sensitiveArr.get(0).equals(before) ? 1 : 0);
        tapRow(list(a), distance);
        pick(value);
        save(a);
        assertEquals(ctx().getString(R.string.global_save_succeed), toast());
        // The screen is finished before reopening so the check reads a new screen, not the one
        // that made the change.
        a.finish();

        // The newly opened screen shows the picked value, so the camera kept it across the save.
        assertEquals(value, detail(list(openLoaded(LuAIAnalyzeConfigActivity.class, DID)), distance));
    }
}
