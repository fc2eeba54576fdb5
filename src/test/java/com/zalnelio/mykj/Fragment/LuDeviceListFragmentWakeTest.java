/*
 * Follows a 4G camera from the first switch of LuSleepControlActivity into sleep, back to its row
 * in LuDeviceListFragment showing the sleeping text, and through the play button's confirm dialog
 * until it is awake again. LiveSteps starts the camera, opens the sleep screen, waits on named
 * conditions and returns what the camera holds under a path, so each step is checked both in the
 * app's LuCameraModel and in the camera's DeviceSleepInfo. tearDown calls LiveSteps.resetCamera
 * for the camera, then LiveSteps.stop.
 */
package com.zalnelio.mykj.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnelio.mykj.Activity.LiveSteps;
import com.zalnelio.mykj.Activity.Settings.LuSleepControlActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** "Sleep now" puts the 4G camera to sleep, its row shows it sleeping, and play wakes it after the prompt. */
@RunWith(RobolectricTestRunner.class)
public class LuDeviceListFragmentWakeTest {
    private static final String CAM_4G = "ZWYZ-000004-DDDDD";

    @After
    public void tearDown() {
        LiveSteps.resetCamera(CAM_4G, "admin");
        LiveSteps.stop();
    }

    /**
     * Depth-first search for the first view with this id and a tag equal to tag; tag must not be
     * null, as equals is called on it, and null is returned when no view matches.
     */
    private static View withTag(View v, int id, Object tag) {
        if (v.getId() == id && tag.equals(v.getTag())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withTag(((ViewGroup) v).getChildAt(i), id, tag);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * A fixed 720 by 4000 layout, so list rows get child views that can be searched.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 4000);
    }

    @Test
    public void sleepNowThenTheRowWakesIt() throws Exception {
        LiveSteps.start(CAM_4G);
        ActivityController<TabbarMainActivity> main = Robolectric.buildActivity(TabbarMainActivity.class).setup();
        LuCameraModel cam = LuDataCenter.getInstance().camModelForDevID(CAM_4G);
        // Waits until the model's capabilities are loaded before the sleep screen opens.
        LiveSteps.waitFor("capabilities", () -> cam.deviceCap != null);

        LuSleepControlActivity sleep = LiveSteps.open(LuSleepControlActivity.class, new Intent(LiveSteps.ctx(), LuSleepControlActivity.class).putExtra("devid", CAM_4G));
        // The sleep screen's list is laid out first, so its switch views exist for findViewById.
        layout(sleep.findViewById(R.id.listview));
        // the first switch: "Sleep now"
        sleep.findViewById(R.id.switcher_button).performClick();
        // The app's model and the camera's DeviceSleepInfo must both report sleeping.
        LiveSteps.waitFor("asleep", () -> cam.sleepColtrolModel.isSleeping());
        assertTrue(LiveSteps.held(CAM_4G, "/System/DeviceSleepInfo").contains("<IsSleeping>true"));
        sleep.finish();
        // back on the list
        main.pause().resume();

        // The list fragment is found under LuDeviceMainFragment's child manager; the last match is
        // kept.
        View root = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof LuDeviceMainFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof LuDeviceListFragment) root = c.getView();
                }
            }
        }
        layout(root);
        // Play buttons carry their device id as tag, so this finds the 4G camera's button among
        // the rows.
        View play = withTag(root.findViewById(R.id.listview), R.id.play_btn, CAM_4G);
        assertNotNull(play);
        // Walks up from the button to the ListView's direct child, the row that holds the state
        // text.
        View row = play;
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        assertEquals(LiveSteps.ctx().getString(R.string.global_sleeping), ((TextView) row.findViewById(R.id.state_textview)).getText().toString());
        // Tapping play on a sleeping camera must show a dialog first; its positive button wakes
        // the camera, which is checked in the model and on the camera side.
        play.performClick();
        AlertDialog wake = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(wake.isShowing());
        wake.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LiveSteps.waitFor("awake", () -> !cam.sleepColtrolModel.isSleeping());
        assertFalse(LiveSteps.held(CAM_4G, "/System/DeviceSleepInfo").contains("<IsSleeping>true"));
    }
}
