/*
 * Covers the 4G camera's V2 recording plan. The first test checks that the hub's record row
 * launches this screen. It then switches the record type between event and sequence, saves, and
 * reads the type back from a fresh screen. The second test sets a daytime window on the model and
 * expects choosing sequence to replace it with the whole day. setUp brings the camera online and
 * looks up the two row titles both tests use.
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

/** Recording plan V2 (4G camera, from its settings hub): record type and time are kept; sequence recording means all day. */
@RunWith(RobolectricTestRunner.class)
public class LuRecordInfoV2ActivityTest {
    /**
     * Title of the record type row, looked up in setUp.
     */
    private String type;
    /**
     * Title of the schedule row, looked up in setUp.
     */
    private String time;

    @Before
    public void setUp() throws Exception {
        online(CAM_4G);
        type = ctx().getString(R.string.device_setting_record_v2_type);
        time = ctx().getString(R.string.device_setting_record_v2_schedule);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void recordTypeIsKeptByTheCamera() {
        String event = ctx().getString(R.string.device_setting_record_v2_type_event);
        String sequence = ctx().getString(R.string.device_setting_record_v2_type_sequence);
        LuRootSettingActivity hub = open(LuRootSettingActivity.class, CAM_4G);
        tapRow(list(hub), ctx().getString(R.string.device_setting_record));
        // The hub only records the intent; the screen is then opened directly and loaded.
        assertEquals(LuRecordInfoV2Activity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        LuRecordInfoV2Activity a = openLoaded(LuRecordInfoV2Activity.class, CAM_4G);
        // Chooses the type not shown now: sequence when the row reads event, otherwise event.
        String value = detail(list(a), type).equals(event) ? sequence : event;
        tapRow(list(a), type);
        pick(value);
        save(a);
        assertEquals(ctx().getString(R.string.global_save_succeed), toast());
        a.finish();

        assertEquals(value, detail(list(openLoaded(LuRecordInfoV2Activity.class, CAM_4G)), type));
    }

    @Test
    public void sequenceRecordingCoversTheWholeDay() {
        LuRecordInfoV2Activity a = openLoaded(LuRecordInfoV2Activity.class, CAM_4G);
        // A narrow 08:00 to 18:00 window is set straight on the model, so the full-day text can
        // only come from choosing sequence.
        a.recordInfoModel.setRecordTime("08:00", "18:00");
        tapRow(list(a), type);
        pick(ctx().getString(R.string.device_setting_record_v2_type_sequence));
        // The schedule row changes on the pick alone, before any save.
        assertEquals("00:00-24:00", detail(list(a), time));
    }
}
