package com.zalnelio.mykj.Activity.Liteos;


import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.linkwil.sim.LiteosSim;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.View.LuDialog;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Shared by the LiteOS screen tests: a known simulated LiteOS camera, waiting, what the camera holds. */
final class LiteosScreens {
    static final String CAM = LiteosSim.BATTERY_CAMERA_DID;
    static final String BELL = LiteosSim.DOORBELL_DID;

    private LiteosScreens() {
    }

    /** Cameras as new, stand-ins running, the app in local mode knowing did (online) with the password pwd. */
    static LuCameraModel known(String did, String pwd) throws Exception {
        LiteosSim.resetAll();
        Context ctx = RuntimeEnvironment.getApplication();
        StandIns.start(ctx);
        LuDataCenter dc = LuDataCenter.getInstance();
        dc.loginAsLocalMode();
        org.junit.Assert.assertTrue(did + " online", StandIns.knowCamera(ctx, did));
        // a reachability login still running (online from before returns at once) ends: its result goes to every screen
        settle(1000, () -> false);
        LuCameraModel m = dc.camModelForDevID(did);
        m.camPwd = pwd;
        return m;
    }

    static void stop(ActivityController<?>... screens) {
        for (ActivityController<?> c : screens) {
            if (c == null || c.get().isDestroyed()) continue;
            // left as the back button does, so the screen lets go of its session and callbacks
            if (!c.get().isFinishing() && c.get() instanceof com.zalnelio.mykj.Activity.LuBasicActivity) {
                ((com.zalnelio.mykj.Activity.LuBasicActivity) c.get()).willReturnBack();
            }
            c.pause().stop().destroy();
        }
        LuDialog.getInstance().close();
        ShadowLooper.idleMainLooper();
        StandIns.stop();
        // the cameras as new for whoever runs next (a test here may have changed a password)
        LiteosSim.resetAll();
    }

    /** Leaves the screen as its back button does, then the host destroys it. */
    static void close(ActivityController<? extends com.zalnelio.mykj.Activity.LuBasicActivity> c) {
        c.get().willReturnBack();
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** The screen opened for did, after its loading dialog closed (the camera's values are in). */
    static <T extends Activity> ActivityController<T> open(Class<T> cls, String did, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("devid", did);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            if (extras[i + 1].equals("true")) intent.putExtra(extras[i], true);
            else intent.putExtra(extras[i], extras[i + 1]);
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        settle(300, () -> false);
        settle(8000, () -> !LuDialog.getInstance().isShowing());
        // a screen that logs in holds its session by now
        if (!intent.getBooleanExtra("isCallingMode", false)) {
            settle(3000, () -> com.linkwil.easycamsdk.EasyCamApi.getInstance().loginHandleFor(did) >= 0);
        }
        return c;
    }

    /** Runs the main looper until done holds (true) or ms passed (false). */
    static boolean settle(long ms, BooleanSupplier done) {
        return com.zalnelio.mykj.StartFlow.settle(ms, done);
    }

    /** The camera's own answer now to a LiteOS command (512 info, 517 PIR, 537 dual LED, ...). */
    static JSONObject held(String did, int cmdId) throws Exception {
        return LiteosSim.camera(did).command(new JSONObject().put("cmdId", cmdId));
    }

    /** A private state field of the simulated camera (mSiren, mFlipH, ...) that no command reads back. */
    static int state(String did, String field) throws Exception {
        java.lang.reflect.Field f = LiteosSim.camera(did).getClass().getDeclaredField(field);
        f.setAccessible(true);
        synchronized (LiteosSim.camera(did)) {
            return f.getInt(LiteosSim.camera(did));
        }
    }

    /** The row of a settings list showing text (title), or null. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the row of the list showing text, as a finger would. */
    static void tapRow(ListView list, String text) {
        View r = row(list, text);
        int pos = list.getPositionForView(r);
        list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
        ShadowLooper.idleMainLooper();
    }

    static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Lays the screen out, tall enough for its list to make every row. */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
        ShadowLooper.idleMainLooper();
    }

    /** An input dialog of LuDialog (password prompt, alias) is up: types text and commits. False when it is not up. */
    static boolean answerInput(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d.findViewById(R.id.lxDialogInputEdit0) == null) return false;
        EditText e = firstEdit(d.findViewById(R.id.lxDialogInputEdit0));
        e.setText(text);
        d.findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        ShadowLooper.idleMainLooper();
        return true;
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
