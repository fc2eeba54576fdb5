package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I25 e-mail alerts: mail on and the SMTP server are kept by the camera; a test with unsaved edits saves first. */
@RunWith(RobolectricTestRunner.class)
public class LuEmailActivityTest {
    private String enable;
    private String server;

    @Before
    public void setUp() throws Exception {
        online(IPC);
        enable = ctx().getString(R.string.device_setting_email_enable);
        server = ctx().getString(R.string.device_setting_email_smtp_server);
    }

    @After
    public void tearDown() {
        stop();
    }

    private ListView enabled(LuEmailActivity a) {
        if (!isOn(list(a), enable)) {
            tapSwitch(list(a), enable);
        }
        return list(a);
    }

    @Test
    public void smtpServerIsKeptByTheCamera() {
        LuEmailActivity a = openLoaded(LuEmailActivity.class, IPC);
        String value = "smtp" + System.nanoTime() % 1000 + ".mail.example";
        type(enabled(a), server, value);
        save(a);
        assertEquals(ctx().getString(R.string.global_save_succeed), toast());
        a.finish();

        ListView again = list(openLoaded(LuEmailActivity.class, IPC));
        assertTrue(isOn(again, enable));
        assertEquals(value, text(again, server));
    }

    @Test
    public void testMailWithUnsavedEditsIsSavedFirst() {
        LuEmailActivity a = openLoaded(LuEmailActivity.class, IPC);
        String value = "relay" + System.nanoTime() % 1000 + ".mail.example";
        type(enabled(a), server, value);
        tapButton(list(a), ctx().getString(R.string.device_setting_email_test));
        assertEquals(ctx().getString(R.string.device_setting_ftp_test_needsave), shadowOf(alert()).getMessage().toString());
        confirm();
        waitFor("test answer", () -> ctx().getString(R.string.device_setting_email_test_succeed).equals(toast()));
        a.finish();

        assertEquals(value, text(list(openLoaded(LuEmailActivity.class, IPC)), server));
    }
}
