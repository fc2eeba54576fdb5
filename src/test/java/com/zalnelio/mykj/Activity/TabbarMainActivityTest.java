/*
 * Tests the main tab shell with login checking on. It starts LuLoginActivity, shows the device
 * list fragment first, and shows LuMoreFragment or the device list as the bottom navigation
 * selects them. A first back press only shows the exit-confirm toast and a second one finishes the
 * activity, but after 2100 ms of looper time a second press does not, so the exit window is
 * shorter than that.
 */
package com.zalnelio.mykj.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalnelio.mykj.Activity.Login.LuLoginActivity;
import com.zalnelio.mykj.Fragment.LuDeviceMainFragment;
import com.zalnelio.mykj.Fragment.LuMoreFragment;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StartFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The main shell opens the login screen, switches tabs, and exits on a second back within 2 s. */
@RunWith(RobolectricTestRunner.class)
public class TabbarMainActivityTest {
    private TabbarMainActivity main;

    @Before
    public void setUp() throws Exception {
        StartFlow.start(false);
        // This static flag is set before the activity is built, so setup runs the login check that
        // starts LuLoginActivity.
        TabbarMainActivity.isNeedCheckLogin = true;
        main = Robolectric.buildActivity(TabbarMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StartFlow.stop();
    }

    /**
     * Returns the first fragment that is added and not hidden, or null; the check assumes only the
     * current tab's fragment is visible.
     */
    private Fragment shown() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void opensLoginThenSwitchesTabsAndExitsOnSecondBack() {
        Intent login = StartFlow.nextStarted(main, 300);
        assertEquals(LuLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(shown() instanceof LuDeviceMainFragment);

        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_mine);
        // Runs the main looper so the fragment change that the selection started is done before
        // the check.
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof LuMoreFragment);
        nav.setSelectedItemId(R.id.navigation_devlist);
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof LuDeviceMainFragment);

        main.onBackPressed();
        assertFalse(main.isFinishing());
        // toastShown waits up to 200 ms for a toast with that text.
        assertTrue(StartFlow.toastShown(main.getString(R.string.global_exit_confirm), 200));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSecondBackAfterTwoSecondsOnlyAsksAgain() {
        main.onBackPressed();
        // Moves the looper clock 2100 ms, just past 2 s, so the second press falls outside the
        // exit window.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }
}
