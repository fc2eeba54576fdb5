package com.zalnelio.mykj.Tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** Ending the app (reject, back twice / home key). */
@RunWith(RobolectricTestRunner.class)
public class LuBasicApplicationTest {

    private ActivityController<Activity> openScreen() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        // As LuBasicActivity.onCreate does.
        LuBasicApplication.shareInstance().addActivity(c.get());
        return c;
    }

    @Test
    public void exitFinishesEveryOpenScreen() {
        Activity a = openScreen().get();
        Activity b = openScreen().get();
        LuBasicApplication.shareInstance().exit();
        assertTrue(a.isFinishing());
        assertTrue(b.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Home key enables exit on going to the background; a share sheet or the recent-apps key does not end the app. */
    @Test
    public void backgroundExitFollowsHomeKeyButNotShareOrRecents() {
        LuBasicApplication app = LuBasicApplication.shareInstance();
        ActivityController<Activity> c = openScreen();

        app.setEnableExitAPP(false, false);           // recent apps
        c.pause().stop();
        assertFalse(c.get().isFinishing());
        c.restart().resume();

        app.setEnableExitAPP(true, false);            // home key ...
        app.isIgnoreAutoExitAPP = true;               // ... while a share sheet is open
        c.pause().stop();
        assertFalse(c.get().isFinishing());
        c.restart().resume();

        app.isIgnoreAutoExitAPP = false;
        c.pause().stop();
        assertTrue(c.get().isFinishing());
    }
}
