/*
 * Runs the DPS push path end to end: subscribe DID through LuDataCenter, start ZWDPSService, raise
 * an alarm on LuPushServer, then check the message store and the posted notification. setUp starts
 * StandIns in local mode with one camera. tearDown destroys the service if it was built,
 * deinitialises the DPS and NDT libraries, stops StandIns and clears WiPNSDK.sub_token, since
 * these are process-wide and would carry into the next test.
 */
package com.torbemex.ppcs_api;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ndt.ppcs_api.NDT_API;
import com.velleno.pushcore.PushConstants;
import com.velleno.pushcore.WiPNSDK;
import com.velleno.pushsim.LuPushServer;
import com.zalnelio.mykj.Activity.LuPush2Activity;
import com.zalnelio.mykj.Activity.LuPushActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.Tools.LuDevMessageSQLite;
import com.zalnelio.mykj.Tools.LuUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alarm of a subscribed camera, delivered by DPS, lands in the message centre. */
@RunWith(RobolectricTestRunner.class)
public class ZWDPSServiceTest {
    private static final String DID = "ZWYZ-000001-AAAAA";

    private Application mApp;
    private ServiceController<ZWDPSService> mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        StandIns.start(mApp);
        LuDataCenter.getInstance().loginAsLocalMode();
        LuCameraModel camera = new LuCameraModel();
        camera.devId = DID;
        LuDataCenter.getInstance().addCamera2Local(camera);
    }

    @After
    public void tearDown() {
        if (mService != null) {
            mService.destroy();
        }
        DPS_API.DPS_DeInitialize();
        NDT_API.NDT_PPCS_DeInitialize();
        StandIns.stop();
        WiPNSDK.sub_token = "";
    }

    @Test
    public void alarmOfSubscribedCameraIsStoredAndNotified() throws Exception {
        assertTrue(LuDataCenter.getInstance().subscribForDID(DID, null));
        // Runs posted main-thread work so the token saved by the subscription is in the default
        // preferences before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String token = PreferenceManager.getDefaultSharedPreferences(mApp).getString(PushConstants.TOKEN_SAVE_NAME, "");
        // A 32-character token shows subscribing stored one; the empty default would fail here
        // rather than later.
        assertEquals(32, token.length());

        // create then startCommand with flags 0 and start id 1 drives the service through its
        // normal start before the alarm is raised.
        mService = Robolectric.buildService(ZWDPSService.class).create().startCommand(0, 1);
        LuPushServer.raiseAlarm(DID, 100, 1);

        LuDevMessageSQLite db = LuDevMessageSQLite.getInstance(mApp);
        // Delivery runs on other threads, so the loop idles the main looper and sleeps 100 ms
        // between checks, for at most 20 seconds, until a message for DID is stored.
        long end = System.currentTimeMillis() + 20000;
        while (db.msgCountForDevid(DID) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(1, db.msgCountForDevid(DID));

        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alarm = null;
        // Keeps the last notification on the app's alarm channel; notifications on other channels
        // are skipped.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (LuUtils.notifyChannelID().equals(n.getChannelId())) {
                alarm = n;
            }
        }
        assertNotNull(alarm);
        Intent open = shadowOf(alarm.contentIntent).getSavedIntent();
        String screen = open.getComponent().getClassName();
        // Accepts either push screen; the class name is passed as the failure message so a
        // mismatch shows which screen was opened.
        assertTrue(screen, screen.equals(LuPushActivity.class.getName()) || screen.equals(LuPush2Activity.class.getName()));
        assertEquals(DID, open.getStringExtra("devid"));

        // The intent names the saved alarm picture; its first two bytes must be FF D8, the JPEG
        // start-of-image marker.
        File picture = new File(open.getStringExtra("spsFilePath"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(picture)) {
            assertEquals(2, in.read(head));
        }
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }
}
