package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.gcd10000.sim.SimNetwork;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.View.LuDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Steps shared by the camera-settings screen tests: the stand-ins, a camera the app knows (added on
 * the phone only, as the manual add does without an account) and online, waiting for the camera's
 * replies on the main looper, the rows and dialogs a person taps, and what the camera holds.
 */
final class SettingsScreens {
    static final String IPC = "ZWYZ-000001-AAAAA";
    static final String NVR = "ZWYZ-000003-CCCCC";
    static final String CAM_4G = "ZWYZ-000004-DDDDD";
    static final String BATTERY = "ZWVT-000005-EEEEE";

    private static String sAdded;

    private SettingsScreens() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stand-ins running, the app in local mode knowing the camera did (admin/admin), online with its values in. */
    static void online(String did) throws Exception {
        StandIns.start(ctx());
        LuDataCenter dc = LuDataCenter.getInstance();
        sAdded = dc.camModelForDevID(did) == null ? did : null;
        assertTrue(did + " online", StandIns.knowCamera(ctx(), did));
        waitFor("camera's values", () -> dc.camModelForDevID(did).deviceInfo != null && dc.camModelForDevID(did).deviceCap != null);
    }

    /** Leaves the app as the other tests expect it: the camera forgotten and disconnected, nobody logged in. */
    static void stop() {
        LuDialog.getInstance().close();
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

    static <T extends Activity> T open(Class<T> cls, String did) {
        return Robolectric.buildActivity(cls, new Intent(ctx(), cls).putExtra("devid", did)).setup().get();
    }

    /** Opens the screen and waits until the camera's values are shown (the loading dialog closed). */
    static <T extends Activity> T openLoaded(Class<T> cls, String did) {
        T a = open(cls, did);
        waitFor("values loaded", () -> !LuDialog.getInstance().isShowing());
        return a;
    }

    static void waitFor(String what, BooleanSupplier cond) {
        assertTrue("timed out waiting for " + what, com.zalnelio.mykj.StartFlow.settle(15000, cond));
    }

    /** Like waitFor, for a screen that waits seconds on purpose: the main looper's clock runs ahead. */
    static void waitSeconds(String what, BooleanSupplier cond) {
        for (int i = 0; i < 60 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                // the camera's own threads run on real time: give them up to 15 s
                Thread.sleep(250);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertTrue("timed out waiting for " + what, cond.getAsBoolean());
    }

    /** Taps the save icon of the action bar, waits for the camera's answer and tells whether it is "saved". */
    static boolean save(Activity a) {
        ShadowToast.reset();
        a.findViewById(R.id.edit_button).performClick();
        waitFor("answer to the save", () -> ShadowToast.getLatestToast() != null || alert() != null);
        return a.getString(R.string.global_save_succeed).equals(toast());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.listview);
    }

    /** The list row whose title is that text. */
    static View row(ListView lv, String title) {
        layout(lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.title_textview);
            if (t != null && title.contentEquals(t.getText())) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void layout(ListView lv) {
        layout(lv, 6000);
    }

    private static void layout(ListView lv, int height) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, height);
    }

    /** Two swipes up on a phone-sized list, as the start's scroll:listview*2: rows scrolled off lend their views to the rows coming in. */
    static void scroll(ListView lv) {
        layout(lv, 480);
        for (int i = 0; i < 2; i++) {
            lv.scrollListBy(320);
            ShadowLooper.idleMainLooper();
        }
    }

    static String detail(ListView lv, String title) {
        return ((TextView) row(lv, title).findViewById(R.id.detail_textview)).getText().toString();
    }

    static void tapRow(ListView lv, String title) {
        View r = row(lv, title);
        int pos = lv.getPositionForView(r);
        lv.performItemClick(r, pos, lv.getItemIdAtPosition(pos));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the button of the list row that reads text. */
    static void tapButton(ListView lv, String text) {
        layout(lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (hasText(lv.getChildAt(i), text)) {
                lv.getChildAt(i).findViewById(R.id.confirm_button).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Types into the text box of the row with that title. */
    static void type(ListView lv, String title, String text) {
        ((TextView) row(lv, title).findViewById(R.id.edittext_view)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    static String text(ListView lv, String title) {
        return ((TextView) row(lv, title).findViewById(R.id.edittext_view)).getText().toString();
    }

    /** The camera's failure answer to a request (ResponseStatus statusCode 1), as the device core hands it on. */
    static void failureAnswer(String did, String path) {
        ShadowToast.reset();
        reply(did, path, status(path, "1"));
        waitFor("the failure shown", () -> ShadowToast.getLatestToast() != null || alert() != null);
    }

    static boolean isOn(ListView lv, String title) {
        android.widget.ImageView b = row(lv, title).findViewById(R.id.switcher_button);
        return shadowOf(b.getDrawable()).getCreatedFromResId() == R.mipmap.switcher_kai;
    }

    static void tapSwitch(ListView lv, String title) {
        row(lv, title).findViewById(R.id.switcher_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Turns the switch of the row with that title on, if it is off. */
    static void switchOn(ListView lv, String title) {
        if (!isOn(lv, title)) {
            tapSwitch(lv, title);
        }
    }

    /** Picks the entry with that text in the choice dialog on top. */
    static void pick(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.listview);
        assertNotNull(lv);
        layout(lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (hasText(lv.getChildAt(i), text)) {
                lv.performItemClick(lv.getChildAt(i), i, lv.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no choice " + text);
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

    /** Types into the text field dialog on top and taps its confirm button. */
    static void enter(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.username_textview)).setText(text);
        d.findViewById(R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Taps the test button that reads text, agrees to save the edits first and returns the answer shown. */
    static String testAfterSaving(Activity a, String text) {
        ShadowToast.reset();
        tapButton(list(a), text);
        assertEquals(a.getString(R.string.device_setting_ftp_test_needsave), shadowOf(alert()).getMessage().toString());
        confirm();
        waitFor("test answer", () -> toast() != null);
        return toast();
    }

    /** Taps OK (or confirm) on the alert on top. */
    static void confirm() {
        AlertDialog d = alert();
        assertNotNull("no alert", d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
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

    static String status(String path, String code) {
        return "<ResponseStatus Version=\"1.0\"><requestURL>" + path + "</requestURL><statusCode>" + code + "</statusCode></ResponseStatus>";
    }
}
