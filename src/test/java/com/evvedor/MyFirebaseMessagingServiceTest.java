/*
 * Checks how MyFirebaseMessagingService and Notifications handle an FCM alert for a camera on the
 * local list. setUp starts StandIns, switches the data centre to local mode and adds a camera with
 * DID, so incoming alerts match a known device; tearDown clears the main-screen flag and stops
 * StandIns. The doorbell test builds the FCM data bundle from the note that
 * LuPushServer.raiseAlarm returns, then checks the message store and the started screen. The other
 * test posts two notifications and checks the first one's intent.
 */
package com.evvedor;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.velleno.pushsim.LuPushServer;
import com.zalnelio.mykj.Activity.Liteos.LuLiteosLiveviewActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuDevMessageSQLite;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** By FCM: a doorbell call (208) opens the calling screen once the main screen is up. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private static final String DID = "LWYZ-000007-GGGGG";

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // a live view opened by an earlier test leaves notifications off
        LuBasicApplication.g_enableNotification = true;
        StandIns.start(mApp);
        LuDataCenter.getInstance().loginAsLocalMode();
        LuCameraModel camera = new LuCameraModel();
        camera.devId = DID;
        LuDataCenter.getInstance().addCamera2Local(camera);
    }

    @After
    public void tearDown() {
        TabbarMainActivity.g_didInitMainActivity = false;
        StandIns.stop();
    }

    @Test
    public void doorbellCallOpensCallingScreen() throws Exception {
        // Marks the main screen as initialised, since the calling screen is expected only once it
        // is up; tearDown resets this static flag for later tests.
        TabbarMainActivity.g_didInitMainActivity = true;
        JSONObject note = new JSONObject(LuPushServer.raiseAlarm(DID, 208, 0));
        JSONObject custom = note.getJSONObject("custom_content");
        // The RemoteMessage data copies three fields from the note: payload and SPS from its
        // custom_content object, and body from content; SPS is turned back into a JSON string.
        Bundle data = new Bundle();
        data.putString("payload", custom.getString("payload"));
        data.putString("body", note.getString("content"));
        data.putString("SPS", custom.getJSONObject("SPS").toString());

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));

        // Exactly one stored message for DID shows the alert was saved once before the screen
        // check.
        assertEquals(1, LuDevMessageSQLite.getInstance(mApp).msgCountForDevid(DID));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LuLiteosLiveviewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isCallingMode", false));
        assertEquals(DID, started.getStringExtra("devid"));
    }

    @Test
    public void eachAlertNotificationOpensItsOwnDevice() {
        // Two alerts for different devices are posted; the one shown as number 1 must still open
        // DID, so the second post did not replace the first one's devid extra.
        Notifications n = new Notifications(mApp);
        n.doShowFCMNotification("1", DID, "", "first", "motion");
        n.doShowFCMNotification("2", "LWYZ-000008-HHHHH", "", "second", "motion");
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Application.NOTIFICATION_SERVICE);
        assertEquals(DID, shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent().getStringExtra("devid"));
    }
}
