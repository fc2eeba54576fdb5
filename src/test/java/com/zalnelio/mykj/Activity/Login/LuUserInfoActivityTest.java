/*
 * Opens the account-info screen with the demo account signed in, and finds rows in its list by
 * their text through StartFlow.withText. One test finds the account, the mail-type label and the
 * server region. The other taps log out and confirms the dialog. It then expects a logged-out data
 * center, isNeedCheckLogin raised and TabbarMainActivity started.
 */
package com.zalnelio.mykj.Activity.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StartFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Account info and log out. */
@RunWith(RobolectricTestRunner.class)
public class LuUserInfoActivityTest {
    private LuUserInfoActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StartFlow.start(true);
        screen = Robolectric.buildActivity(LuUserInfoActivity.class).setup().get();
        list = screen.findViewById(R.id.listview);
        // The list is measured and laid out by hand, to 720 by 2000 pixels, so its rows exist as
        // child views for withText to find.
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
    }

    @After
    public void tearDown() {
        StartFlow.stop();
    }

    @Test
    public void showsTheAccountAndItsRegion() {
        assertNotNull(StartFlow.withText(list, StartFlow.DEMO));
        assertNotNull(StartFlow.withText(list, screen.getString(R.string.mine_userinfo_account_email)));
        assertNotNull(StartFlow.withText(list, LuDataCenter.getInstance().serverRegion()));
    }

    @Test
    public void loggingOutReturnsToTheMainScreenWhichAsksForLogin() {
        // Cleared first so the later true value can only come from logging out.
        TabbarMainActivity.isNeedCheckLogin = false;
        View logout = StartFlow.withText(list, screen.getString(R.string.mine_userinfo_logout));
        logout.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the dialog click posted to the main looper before anything is
        // checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertFalse(LuDataCenter.getInstance().isLogined());
        assertTrue(TabbarMainActivity.isNeedCheckLogin);
        // Waits up to 300 ms for the next activity.
        Intent next = StartFlow.nextStarted(screen, 300);
        assertEquals(TabbarMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
