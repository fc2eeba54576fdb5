/*
 * Opens the two-lens live screen for the gun-ball camera through LiveSteps and waits until both
 * panes show a frame. Dual recording is checked by the count of new video rows and their file
 * names, and the light by the camera's held night-light setting. Push is checked by the camera
 * model's subscribed flag and the dialog message. tearDown resets the camera with the admin
 * password and stops LiveSteps.
 */
package com.zalnelio.mykj.Activity.GunBall;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalnelio.mykj.Activity.LiveSteps;
import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The gun-ball camera shows both lenses; dual record gives one video per lens, the light reaches the camera.
 * Alarm push (same logic as the device list) is subscribed after the camera's push support is read, and unsubscribed.
 */
@RunWith(RobolectricTestRunner.class)
public class LuTwoChannelLiveviewActivityTest {

    @Before
    public void setUp() throws Exception {
        LiveSteps.start(LiveSteps.GUNBALL);
    }

    @After
    public void tearDown() {
        LiveSteps.resetCamera(LiveSteps.GUNBALL, "admin");
        LiveSteps.stop();
    }

    private static List<LuLocalFileModel> videos() {
        // Type 1 selects video rows, limited to this camera's ID.
        return LuLocalFileSQLiteOpenHelper.getInstance(LiveSteps.ctx()).queryAll(LiveSteps.GUNBALL, 1);
    }

    @Test
    public void bothLensesRecordAndTheLightSwitchesOn() throws Exception {
        // Counting first lets the wait look for exactly two new rows, one per lens.
        int before = videos().size();
        LuTwoChannelLiveviewActivity a = LiveSteps.open(LuTwoChannelLiveviewActivity.class, new Intent(LiveSteps.ctx(), LuTwoChannelLiveviewActivity.class).putExtra("devid", LiveSteps.GUNBALL));
        LiveSteps.waitFor("both lenses", () -> a.display_layout_ball.getBitmap() != null && a.display_layout_gun.getBitmap() != null);

        a.findViewById(R.id.record_btn).performClick();
        // Recording runs for about 1.5 seconds before the second click stops it.
        LiveSteps.idle(1500);
        a.findViewById(R.id.record_btn).performClick();
        LiveSteps.waitFor("a video per lens", () -> videos().size() == before + 2);
        // The first two rows, taken together, must carry both channel tags _CH00_ and _CH01_, so
        // each lens produced one file.
        String names = videos().get(0).filePath + videos().get(1).filePath;
        assertTrue(names, names.contains("_CH00_") && names.contains("_CH01_"));
        // The date is formatted with the English locale and the pattern yyyyMMdd to match the date
        // part of the file names.
        String day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.ENGLISH).format(new java.util.Date());
        assertTrue(names, names.contains("*MOV_" + day + "_"));

        a.findViewById(R.id.btn_led).performClick();
        // The camera's night-light path is read until its Enable element is true; any exception
        // while reading counts as not yet, so the wait goes on.
        LiveSteps.waitFor("light on at the camera", () -> {
            try {
                return LiveSteps.held(LiveSteps.GUNBALL, "/System/NightLedInfo").contains("<Enable>true</Enable>");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void subscribesAndUnsubscribesAlarmPush() {
        LuTwoChannelLiveviewActivity a = LiveSteps.open(LuTwoChannelLiveviewActivity.class, new Intent(LiveSteps.ctx(), LuTwoChannelLiveviewActivity.class).putExtra("devid", LiveSteps.GUNBALL));
        com.zalnelio.mykj.DataCenter.LuCameraModel cam = com.zalnelio.mykj.DataCenter.LuDataCenter.getInstance().camModelForDevID(LiveSteps.GUNBALL);
        // The flag is cleared first so that the first click subscribes, whatever an earlier run
        // left behind.
        cam.setSubscribed(LiveSteps.ctx(), false);
        a.findViewById(R.id.subscrib_button).performClick();
        LiveSteps.waitFor("subscribed", () -> cam.isSubscribed);
        assertTrue(a.findViewById(R.id.subscrib_button).isSelected());
        // Either arming message is accepted, since the test does not fix whether the camera is
        // armed.
        assertTrue(message().equals(LiveSteps.ctx().getString(R.string.device_subscrib_ok_arming))
                || message().equals(LiveSteps.ctx().getString(R.string.device_subscrib_ok_noarming)));

        a.findViewById(R.id.subscrib_button).performClick();
        LiveSteps.waitFor("unsubscribed", () -> !cam.isSubscribed);
        assertTrue(message().equals(LiveSteps.ctx().getString(R.string.device_subscrib_unsub_ok)));
    }

    /**
     * Returns the latest dialog's message text, or an empty string when there is no dialog or no
     * message view, so the comparisons fail instead of throwing.
     */
    private static String message() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView t = d == null ? null : d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }
}
