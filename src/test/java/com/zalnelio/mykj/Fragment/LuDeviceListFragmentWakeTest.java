package com.zalnelio.mykj.Fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LiveSteps;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StartFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** C6: a camera that sleeps is woken from its row: the camera is told to wake and the app learns it is awake. */
@RunWith(RobolectricTestRunner.class)
public class LuDeviceListFragmentWakeTest {
    private static final String FRONT = LiveSteps.IPC;

    @After
    public void tearDown() {
        LiveSteps.resetCamera(FRONT, "admin");
        StartFlow.stop();
    }

    private static void put(String path, String xml) throws Exception {
        Object cam = com.welteren.gcd10000.sim.SimNetwork.getInstance().camera(FRONT);
        java.lang.reflect.Method m = cam.getClass().getDeclaredMethod("handle902", String.class, byte[].class);
        m.setAccessible(true);
        m.invoke(cam, "PUT " + path + "\r\n\r\n" + xml, null);
    }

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

    @Test
    public void sleepingCameraIsWokenFromItsRow() throws Exception {
        StartFlow.start(true);
        org.robolectric.android.controller.ActivityController<TabbarMainActivity> ctl = Robolectric.buildActivity(TabbarMainActivity.class).setup();
        ctl.pause().resume();
        LuDataCenter dc = LuDataCenter.getInstance();
        dc.autoReconnectDevices(true);
        LiveSteps.waitFor("camera online", () -> dc.camModelForDevID(FRONT) != null
                && com.zalnelio.mykj.DataCenter.LuDeviceStateCenter.getInstance().isOnlineForDevID(FRONT));
        LuCameraModel cam = dc.camModelForDevID(FRONT);
        // a camera that can sleep, and sleeps now
        put("/System/DeviceCap", LiveSteps.held(FRONT, "/System/DeviceCap").replace("<AwakeSchedule>false</AwakeSchedule>", "<AwakeSchedule>true</AwakeSchedule>"));
        put("/System/DeviceSleepControl", "<DeviceSleepControl><IsSleeping>true</IsSleeping></DeviceSleepControl>");
        DevicesManage.getInstance().getDeviceCap(FRONT);
        DevicesManage.getInstance().cmd902(FRONT, "GET /System/DeviceSleepInfo", "");
        LiveSteps.waitFor("app knows it sleeps", () -> cam.supportSleepControl() && cam.sleepColtrolModel.isSleeping());

        View root = null;
        for (Fragment f : ctl.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof LuDeviceMainFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof LuDeviceListFragment) root = c.getView();
                }
            }
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
        View play = withTag(root.findViewById(R.id.listview), R.id.play_btn, FRONT);
        assertNotNull(play);
        play.performClick();
        AlertDialog wake = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(wake.isShowing());
        wake.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LiveSteps.waitFor("awake", () -> !cam.sleepColtrolModel.isSleeping());
        assertFalse(LiveSteps.held(FRONT, "/System/DeviceSleepInfo").contains("<IsSleeping>true"));
    }
}
