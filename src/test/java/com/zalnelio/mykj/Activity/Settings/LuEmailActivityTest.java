/*
 * Tests the e-mail alert screen on the IPC device with typed rows, saves, taps on the test button
 * and reopened screens. The first test saves, scrolls to the test button, expects the test mail to
 * be sent with no alert, then reopens to check the switch, port and server. Another test keeps a
 * subject containing an ampersand. Another expects testAfterSaving to fail with an empty receiver
 * and succeed with one. The last test types a password after scrolling back and checks the held
 * SenderEmailPassword.
 */
package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** E-mail alerts: the values typed are kept by the camera, also after a scroll down to the test button, whose mail is then sent; a test with unsaved edits saves first, and is refused without a receiver. */
@RunWith(RobolectricTestRunner.class)
public class LuEmailActivityTest {
    private String enable;
    private String server;
    private String receiver;

    @Before
    public void setUp() throws Exception {
        online(IPC);
        enable = ctx().getString(R.string.device_setting_email_enable);
        server = ctx().getString(R.string.device_setting_email_smtp_server);
        receiver = ctx().getString(R.string.device_setting_email_receiver1);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void typedValuesOutlastAScrollToTheTestButton() {
        LuEmailActivity a = openLoaded(LuEmailActivity.class, IPC);
        String port = ctx().getString(R.string.device_setting_email_smtp_port);
        // nanoTime % 1000 gives a suffix from 0 to 999, so a value left by an earlier run is less
        // likely to pass the reopen check.
        String value = "smtp" + System.nanoTime() % 1000 + ".mail.example";
        switchOn(list(a), enable);
        type(list(a), port, "587");
        type(list(a), server, value);
        type(list(a), ctx().getString(R.string.device_setting_email_sender_email), "cam@mail.example");
        type(list(a), receiver, "owner@mail.example");
        assertTrue(save(a));

        scroll(list(a));
        // Clears earlier toasts, such as any from the save, so the wait below sees only the answer
        // to the test mail.
        ShadowToast.reset();
        tapButton(list(a), ctx().getString(R.string.device_setting_email_test));
        // No alert is expected, because the save just above left no unsaved edits.
        assertNull("nothing changed since the save", alert());
        waitFor("test answer", () -> toast() != null);
        assertEquals(ctx().getString(R.string.device_setting_email_test_succeed), toast());
        a.finish();

        ListView again = list(openLoaded(LuEmailActivity.class, IPC));
        assertTrue(isOn(again, enable));
        assertEquals("587", text(again, port));
        assertEquals(value, text(again, server));
    }

    @Test
    public void subjectWithAnAmpersandIsKeptByTheCamera() {
        LuEmailActivity a = openLoaded(LuEmailActivity.class, IPC);
        String subject = ctx().getString(R.string.device_setting_email_subject);
        switchOn(list(a), enable);
        // An ampersand must be escaped in XML, the format of the device documents here, so reading
        // it back intact shows it went through a save and a load unchanged.
        type(list(a), subject, "Porch & gate");
        assertTrue(save(a));
        a.finish();

        assertEquals("Porch & gate", text(list(openLoaded(LuEmailActivity.class, IPC)), subject));
    }

    @Test
    public void testMailIsSavedFirstAndRefusedWithoutAReceiver() {
        LuEmailActivity a = openLoaded(LuEmailActivity.class, IPC);
        String value = "relay" + System.nanoTime() % 1000 + ".mail.example";
        switchOn(list(a), enable);
        type(list(a), server, value);
        type(list(a), ctx().getString(R.string.device_setting_email_sender_email), "cam@mail.example");
        // An empty receiver is the case the first testAfterSaving call must see refused.
        type(list(a), receiver, "");
        assertEquals(ctx().getString(R.string.device_setting_email_test_failed), testAfterSaving(a, ctx().getString(R.string.device_setting_email_test)));

        type(list(a), receiver, "me@mail.example");
        assertEquals(ctx().getString(R.string.device_setting_email_test_succeed), testAfterSaving(a, ctx().getString(R.string.device_setting_email_test)));
        a.finish();

        // The server typed before the two test taps must appear on the reopened screen, which
        // shows the test path saved it.
        assertEquals(value, text(list(openLoaded(LuEmailActivity.class, IPC)), server));
    }

    @Test
    public void passwordTypedAfterAScrollBackIsStoredAlone() throws Exception {
        LuEmailActivity a = openLoaded(LuEmailActivity.class, IPC);
        switchOn(list(a), enable);
        type(list(a), ctx().getString(R.string.device_setting_email_receiver2), "r2@mail.example");
        scroll(list(a));
        // Scrolls back up by 640 pixels and idles the main looper, so the list is laid out again
        // before the password row is looked up.
        list(a).scrollListBy(-640);
        ShadowLooper.idleMainLooper();
        ((TextView) row(list(a), ctx().getString(R.string.device_setting_email_sender_pwd)).findViewById(R.id.edittext_view)).append("pw");
        assertTrue(save(a));

        assertEquals("pw", held(IPC, "/Network/Email", "SenderEmailPassword"));
        // Writes an empty password back into /Network/Email, leaving the device without the value
        // this test saved.
        put(IPC, "/Network/Email", "<EMail><SenderEmailPassword></SenderEmailPassword></EMail>");
    }
}
