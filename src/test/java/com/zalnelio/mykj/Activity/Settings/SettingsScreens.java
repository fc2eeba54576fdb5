package com.zalnelio.mykj.Activity.Settings;


import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.gcd10000.sim.SimNetwork;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.View.LuDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Shared by the camera-settings screen tests: an online simulated camera, waiting, what the camera holds. */
final class SettingsScreens {
    private SettingsScreens() {
    }

    private static String sAdded;

    /** Stand-ins running, the app in local mode knowing the camera did (admin/admin), online. */
    static void online(String did) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StandIns.start(ctx);
        LuDataCenter dc = LuDataCenter.getInstance();
        dc.loginAsLocalMode();
        if (dc.camModelForDevID(did) == null) {
            sAdded = did;
            LuCameraModel m = new LuCameraModel();
            m.init(ctx, did, did, "admin", "admin", LuDataCenter.isLiteosV2Device(did)
                    ? LuCameraModel.LuDeviceType_liteos_v2 : LuCameraModel.LuDeviceType_ipc);
            dc.addCamera2Local(m);
        }
        dc.connectDevice(did);
        final LuDeviceStateCenter states = LuDeviceStateCenter.getInstance();
        final LuCameraModel model = dc.camModelForDevID(did);
        if (!settle(15000, () -> states.isOnlineForDevID(did) && model.deviceCap != null)) {
            throw new IllegalStateException(did + " not online");
        }
    }

    /** Leaves the app as the other tests expect it: the camera forgotten and disconnected, nobody logged in. */
    static void stop() {
        LuDataCenter dc = LuDataCenter.getInstance();
        dc.setInterface(null);
        dc.logout();
        if (sAdded != null) {
            dc.deleteDeviceFromLocal(sAdded);
            sAdded = null;
        }
        ShadowLooper.idleMainLooper();
        StandIns.stop();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls, String did) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("devid", did);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // the screen's loading dialog closes when the camera's values are in
        settle(8000, () -> !LuDialog.getInstance().isShowing());
        return c;
    }

    /** Runs the main looper until done holds (true) or ms passed (false). */
    static boolean settle(long ms, BooleanSupplier done) {
        return com.zalnelio.mykj.StartFlow.settle(ms, done);
    }

    /** The reply XML the simulated camera gives now to "GET path". */
    static String held(String did, String path) throws Exception {
        Object cam = SimNetwork.getInstance().camera(did);
        Method m = cam.getClass().getDeclaredMethod("handle902", String.class, byte[].class);
        m.setAccessible(true);
        String reply = (String) m.invoke(cam, "GET " + path + "\r\n\r\n", null);
        return reply.substring(reply.indexOf("\r\n\r\n") + 4);
    }

    /** Text of the first leaf &lt;key&gt; in what the camera holds at path. */
    static String held(String did, String path, String key) throws Exception {
        String xml = held(did, path);
        int a = xml.indexOf("<" + key + ">");
        return a < 0 ? null : xml.substring(a + key.length() + 2, xml.indexOf("</" + key + ">", a));
    }

    /** A PUT the camera answers: stores xml at path as the camera would keep it. */
    static void put(String did, String path, String xml) throws Exception {
        Object cam = SimNetwork.getInstance().camera(did);
        Method m = cam.getClass().getDeclaredMethod("handle902", String.class, byte[].class);
        m.setAccessible(true);
        m.invoke(cam, "PUT " + path + "\r\n\r\n" + xml, null);
    }

    /** The camera's answer to a request, handed to the app as the device core does. */
    static void reply(String did, String path, String xml) {
        LuDataCenter.getInstance().onReceiveSetting(did, 902, path, "HTTP/1.1 200 OK\r\n\r\n" + xml);
        ShadowLooper.idleMainLooper();
    }

    /** A tap, then the main looper runs (the bound buttons take no second tap before that). */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the save button of the action bar and waits for the screen's "saved" message. */
    static boolean save(Activity a) {
        a.findViewById(com.zalnelio.mykj.R.id.edit_button).performClick();
        final String ok = a.getString(com.zalnelio.mykj.R.string.global_save_succeed);
        return settle(8000, () -> ok.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    static String failedPut(String path) {
        return status(path, "1");
    }

    static String status(String path, String code) {
        return "<ResponseStatus Version=\"1.0\"><requestURL>" + path + "</requestURL><statusCode>" + code + "</statusCode></ResponseStatus>";
    }

    /** Taps the row of the screen's list whose title reads title. */
    static void tapRow(Activity a, String title) {
        View row = row(a, com.zalnelio.mykj.R.id.listview, title);
        ListView list = a.findViewById(com.zalnelio.mykj.R.id.listview);
        list.performItemClick(row, list.getPositionForView(row), 0);
        ShadowLooper.idleMainLooper();
    }

    /** Picks entry position of the choice dialog shown last. */
    static void choose(int position) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(com.zalnelio.mykj.R.id.listview);
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the switch of the row whose title reads title. */
    static void toggle(Activity a, String title) {
        row(a, com.zalnelio.mykj.R.id.listview, title).findViewById(com.zalnelio.mykj.R.id.switcher_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The row of a settings list whose title reads title, or null. */
    static View row(Activity a, int listId, String title) {
        ListView list = a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
