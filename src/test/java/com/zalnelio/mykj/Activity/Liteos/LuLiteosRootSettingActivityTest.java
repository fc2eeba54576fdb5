/*
 * Runs the LiteOS root settings screen for a camera held by a logged-in account on the simulated
 * server. setUp resets all simulated cameras, logs in, switches to server mode and loads the
 * device list. It then reconnects until CAM is listed and reported online. The test checks that
 * the QR button starts the share screen with the camera's id. It also checks that a confirmed
 * reset brings a success message, removes the camera from the account and closes the screen.
 * tearDown returns the data center to local mode before stopping the screen.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.linkwil.sim.LiteosSim;
import com.zalnelio.mykj.Activity.Settings.LuShareQRCodeActivity;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The LiteOS hub shares the camera's QR code and resets the camera, which leaves the account. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosRootSettingActivityTest {
    private static final String CAM = LiteosScreens.CAM;
    /**
     * Held so tearDown can stop the screen that the test opens.
     */
    private ActivityController<LuLiteosRootSettingActivity> mScreen;

    @Before
    public void setUp() throws Exception {
        LiteosSim.resetAll();
        StandIns.start(RuntimeEnvironment.getApplication());
        LuDataCenter dc = LuDataCenter.getInstance();
        // loginWithAccount returns the server's result code, and anything other than 200 stops the
        // test here. Server mode is then entered with account and password in the one string
        // shown.
        assertEquals(200, dc.loginWithAccount("demo@mail.example", "demo123"));
        dc.loginAsServerMode("demo@mail.example&&&&demo123");
        dc.loadDeviceList();
        // as the device list's pull-to-refresh does
        dc.autoReconnectDevices(true);
        // Up to 15000 ms for the camera to appear in the data center and for the state center to
        // report it online. The message names what timed out.
        assertTrue("camera online", LiteosScreens.settle(15000, () -> dc.camModelForDevID(CAM) != null
                && com.zalnelio.mykj.DataCenter.LuDeviceStateCenter.getInstance().liteosStateForDevid(CAM)));
    }

    @After
    public void tearDown() {
        // Local mode is restored first so the next tests do not start logged in to the account.
        LuDataCenter.getInstance().loginAsLocalMode();
        LiteosScreens.stop(mScreen);
    }

    /**
     * Returns the latest dialog only when it is an AlertDialog that is still showing, and null
     * otherwise. A dismissed dialog therefore counts as no dialog while polling.
     */
    private static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    @Test
    public void qrOpensTheShareScreenAndResetRemovesTheCamera() {
        // The screen is built with an intent whose devid is CAM, and setup runs it to resumed.
        mScreen = org.robolectric.Robolectric.buildActivity(LuLiteosRootSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LuLiteosRootSettingActivity.class).putExtra("devid", CAM)).setup();
        LuLiteosRootSettingActivity a = mScreen.get();

        a.findViewById(R.id.iv_qrcode).performClick();
        // getNextStartedActivity hands back the intent that the QR click started, without
        // launching that screen.
        Intent qr = shadowOf(a).getNextStartedActivity();
        assertEquals(LuShareQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(CAM, qr.getStringExtra("devid"));

        a.findViewById(R.id.view_reset).performClick();
        // Confirms the reset in the alert that the reset row raised.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String ok = a.getString(R.string.liteos_reset_default_ok);
        // The result comes as a new alert, so the wait matches that alert's message text against
        // the success string for up to 15000 ms. contentEquals compares with the CharSequence the
        // TextView holds.
        assertTrue("reset answered", LiteosScreens.settle(15000, () -> alert() != null
                && ok.contentEquals(((TextView) alert().findViewById(android.R.id.message)).getText())));
        // the account no longer holds the camera
        LuDataCenter.getInstance().loadDeviceList();
        // After reloading from the account, the data center has no model for the camera.
        assertNull(LuDataCenter.getInstance().camModelForDevID(CAM));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success alert's button closes the screen once the main looper has run the posted
        // work.
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }
}
