/*
 * Feeds push messages into the app through StandIns.fcm for the LiveSteps camera and follows the
 * activities they start. Type "1" must add one stored message and post a notification whose saved
 * intent targets LuPushActivity. Opening that activity leads on to live view when
 * TabbarMainActivity.g_didInitMainActivity is set. When it is not set, it leads to
 * TabbarMainActivity with devid and spsFilePath, and the next notification then targets
 * LuPush2Activity. Type "702" starts live view in calling mode, with no video until the accept
 * button is pressed. The static flags set in setUp and tearDown give each test the same starting
 * state.
 */
package com.zalnelio.mykj.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuDevMessageSQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An alarm push becomes a stored message and a notification whose tap opens the camera; a call opens live view. */
@RunWith(RobolectricTestRunner.class)
public class LuPushActivityTest {

    @Before
    public void setUp() throws Exception {
        LiveSteps.start(LiveSteps.IPC);
        // Notifications are enabled so pushes post them.
        LuBasicApplication.g_enableNotification = true;
        // Both trampoline flags start true; the second test shows that a tap before the main
        // screen exists leaves LuPushActivity's flag false, and later notifications then target
        // LuPush2Activity.
        LuPushActivity.isFinished = true;
        LuPush2Activity.isFinished = true;
    }

    @After
    public void tearDown() {
        // The main-screen flag is static, so it is cleared to keep it from reaching the next test.
        TabbarMainActivity.g_didInitMainActivity = false;
        LuPushActivity.isFinished = true;
        LuPush2Activity.isFinished = true;
        LiveSteps.stop();
    }

    private static Intent tappedNotification() {
        NotificationManager nm = (NotificationManager) LiveSteps.ctx().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted after the push, so this polls for it.
        LiveSteps.waitFor("notification", () -> shadowOf(nm).getAllNotifications().size() > 0);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The intent saved in the notification's PendingIntent is what a tap would start.
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        // Cancelling makes the next call wait for a fresh notification instead of returning this
        // one again.
        nm.cancelAll();
        return i;
    }

    private static Intent next() {
        // Takes the next activity started on the application itself; each call consumes one.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void alarmIsStoredAndItsNotificationOpensLiveView() throws Exception {
        TabbarMainActivity.g_didInitMainActivity = true;
        // Count before the push, so exactly one more message can be asserted.
        int before = LuDevMessageSQLite.getInstance(LiveSteps.ctx()).msgCountForDevid(LiveSteps.IPC);
        StandIns.fcm(LiveSteps.IPC, "1");
        Intent tap = tappedNotification();
        assertEquals(before + 1, LuDevMessageSQLite.getInstance(LiveSteps.ctx()).msgCountForDevid(LiveSteps.IPC));
        assertEquals(LuPushActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(LiveSteps.IPC, tap.getStringExtra("devid"));

        LuPushActivity p = LiveSteps.open(LuPushActivity.class, tap);
        Intent live = shadowOf(p).getNextStartedActivity();
        // The start may be recorded on the activity or on the application, so both are checked.
        if (live == null) live = next();
        assertEquals(LuLiveviewActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(LiveSteps.IPC, live.getStringExtra("devid"));
        // The trampoline finishes after passing the tap on.
        assertTrue(p.isFinishing());
    }

    @Test
    public void beforeTheAppStartedTheTapGoesThroughTheMainScreenAndTheNextAlarmUsesTheOtherTrampoline() throws Exception {
        StandIns.fcm(LiveSteps.IPC, "1");
        LuPushActivity p = LiveSteps.open(LuPushActivity.class, tappedNotification());
        Intent main = shadowOf(p).getNextStartedActivity();
        if (main == null) main = next();
        assertEquals(TabbarMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(LiveSteps.IPC, main.getStringExtra("devid"));
        // spsFilePath must be present; its value is not checked.
        assertNotNull(main.getStringExtra("spsFilePath"));
        // This path leaves the flag false, so the next alarm goes to the other trampoline.
        assertFalse(LuPushActivity.isFinished);

        StandIns.fcm(LiveSteps.IPC, "1");
        assertEquals(LuPush2Activity.class.getName(), tappedNotification().getComponent().getClassName());
    }

    @Test
    public void callEventRingsAndAnsweringStartsTheVideo() throws Exception {
        TabbarMainActivity.g_didInitMainActivity = true;
        // Drains any start already recorded, so the next call returns the one made by the call
        // push.
        next();
        StandIns.fcm(LiveSteps.IPC, "702");
        // Idles so the push's posted work can start the activity.
        LiveSteps.idle(300);
        Intent call = next();
        assertNotNull(call);
        assertEquals(LuLiveviewActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getBooleanExtra("isCallingMode", false));

        LuLiveviewActivity a = LiveSteps.open(LuLiveviewActivity.class, call);
        String id = com.zalnelio.mykj.DataCenter.LuCameraModel.identifyForDevid(LiveSteps.IPC, 0);
        LiveSteps.idle(1000);
        // After a second of idling there is still no picture: video waits until the call is
        // answered.
        assertTrue(a.mDispLayout.getBitmap(id) == null);
        a.findViewById(R.id.btn_accept).performClick();
        LiveSteps.waitFor("video after answering", () -> a.mDispLayout.getBitmap(id) != null);
    }
}
