package com.zalnelio.mykj.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.View.LuDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps shared by the live-view and push tests: stand-ins, a camera the app knows and online, waiting. */
public final class LiveSteps {
    public static final String IPC = "ZWYZ-000001-AAAAA";
    public static final String GUNBALL = "ZWYZ-000002-BBBBB";
    public static final String NVR = "ZWYZ-000003-CCCCC";

    private static final java.util.List<String> sAdded = new java.util.ArrayList<>();
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> sScreens = new java.util.ArrayList<>();

    /** Opens the screen as the app does; stop() closes it again, so its streams do not outlive the test. */
    public static <T extends android.app.Activity> T open(Class<T> cls, android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = org.robolectric.Robolectric.buildActivity(cls, intent).setup();
        sScreens.add(c);
        return c.get();
    }

    private LiveSteps() {
    }

    public static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Local mode with the given cameras added on the phone, each connected and online. */
    public static void start(String... dids) throws Exception {
        StandIns.start(ctx());
        LuDataCenter dc = LuDataCenter.getInstance();
        for (String did : dids) {
            if (dc.camModelForDevID(did) == null) {
                sAdded.add(did);
            }
            assertTrue(did + " online", StandIns.knowCamera(ctx(), did));
            waitFor("camera's values", () -> dc.camModelForDevID(did).deviceInfo != null);
        }
    }

    /** Leaves the app as the other tests expect it: the cameras added here forgotten and disconnected. */
    public static void stop() {
        for (org.robolectric.android.controller.ActivityController<?> c : sScreens) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        sScreens.clear();
        LuDialog.getInstance().close();
        LuDataCenter.getInstance().setInterface(null);
        for (String did : sAdded) {
            if (LuDataCenter.getInstance().camModelForDevID(did) != null) {
                LuDataCenter.getInstance().deleteDeviceFromLocal(did);
            }
        }
        sAdded.clear();
        ShadowLooper.idleMainLooper();
        StandIns.stop();
    }

    public static void waitFor(String what, BooleanSupplier cond) {
        assertTrue("timed out waiting for " + what, com.zalnelio.mykj.StartFlow.settle(15000, cond));
    }

    /** Lets the camera's threads and the main looper run for ms. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /** Puts the simulated camera's settings, mirror mode and password back as it came (tests share one camera). */
    public static void resetCamera(String did, String password) {
        try {
            Object cam = com.welteren.gcd10000.sim.SimNetwork.getInstance().camera(did);
            java.lang.reflect.Method m = cam.getClass().getDeclaredMethod("resetSettings");
            m.setAccessible(true);
            m.invoke(cam);
            for (String[] f : new String[][]{{"mirrorMode", "disable"}, {"password", password}}) {
                java.lang.reflect.Field fd = cam.getClass().getDeclaredField(f[0]);
                fd.setAccessible(true);
                fd.set(cam, f[1]);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The reply XML the simulated camera gives now to "GET path". */
    public static String held(String did, String path) throws Exception {
        Object cam = com.welteren.gcd10000.sim.SimNetwork.getInstance().camera(did);
        java.lang.reflect.Method m = cam.getClass().getDeclaredMethod("handle902", String.class, byte[].class);
        m.setAccessible(true);
        String reply = (String) m.invoke(cam, "GET " + path + "\r\n\r\n", null);
        return reply.substring(reply.indexOf("\r\n\r\n") + 4);
    }

    /** The view inside root whose tag is the given identifier (tool buttons carry their identifier as tag). */
    public static View tagged(View root, Object tag) {
        if (tag.equals(root.getTag())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = tagged(g.getChildAt(i), tag);
                if (v != null) return v;
            }
        }
        return null;
    }
}
