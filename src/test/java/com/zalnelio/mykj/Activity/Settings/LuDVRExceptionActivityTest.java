package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NVR exception alarms: the hard-disk-error e-mail switch is kept by the recorder. */
@RunWith(RobolectricTestRunner.class)
public class LuDVRExceptionActivityTest {

    @Before
    public void setUp() throws Exception {
        online(NVR);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void hddErrorMailIsKeptByTheRecorder() {
        // the first "send e-mail" row is the one under "hard disk error"
        String mail = ctx().getString(R.string.device_setting_alarm_send_email);
        LuDVRExceptionActivity a = openLoaded(LuDVRExceptionActivity.class, NVR);
        boolean value = !isOn(list(a), mail);
        tapSwitch(list(a), mail);
        save(a);
        assertEquals(ctx().getString(R.string.global_save_succeed), toast());
        a.finish();

        assertEquals(value, isOn(list(openLoaded(LuDVRExceptionActivity.class, NVR)), mail));
    }
}
