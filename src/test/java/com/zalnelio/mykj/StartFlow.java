package com.zalnelio.mykj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnelio.cloudsim.LuCloudServer;
import com.zalnelio.mykj.DataCenter.LuDataCenter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the tests of the start's screens (splash, tabs, account, device list, Mine, products). */
public final class StartFlow {
    public static final String DEMO = "demo@mail.example";
    public static final String DEMO_PWD = "demo123";

    private StartFlow() {
    }

    /** Stand-ins running; logged in as demo (loggedIn) or in local mode. */
    public static void start(boolean loggedIn) throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        LuDataCenter dc = LuDataCenter.getInstance();
        if (loggedIn) {
            if (dc.loginWithAccount(DEMO, DEMO_PWD) != 200 || dc.loadDeviceList() != 200) {
                throw new IllegalStateException("demo login failed");
            }
            dc.loginAsServerMode(DEMO + "&&&&" + DEMO_PWD);
        } else {
            dc.loginAsLocalMode();
        }
    }

    public static void stop() {
        LuDataCenter.getInstance().setInterface(null);
        LuDataCenter.getInstance().logout();
        ShadowLooper.idleMainLooper();
        StandIns.stop();
    }

    /** Runs the main looper until done holds (true) or ms passed (false). */
    public static boolean settle(long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The next screen the activity (or the application) started, waiting up to ms for it. */
    public static Intent nextStarted(Activity a, long ms) {
        final Intent[] next = new Intent[1];
        settle(ms, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits up to ms for a toast with this text. */
    public static boolean toastShown(String text, long ms) {
        return settle(ms, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Sets the text of the inner edit field of a LuCustomTextEditView / LuInputView wrapper. */
    public static void type(View wrapper, String text) {
        TextView edit = firstEdit(wrapper);
        edit.setText(text);
    }

    private static TextView firstEdit(View v) {
        if (v instanceof android.widget.EditText) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = firstEdit(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The first view under root whose text is text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The decor view of the dialog on top, or null. */
    public static View dialogView(Dialog d) {
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    /** The code the cloud "mailed" to this account last. */
    public static String code(String account) {
        return LuCloudServer.lastVerificationCode(account);
    }
}
