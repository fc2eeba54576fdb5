/*
 * Opens TabbarMainActivity logged in through StartFlow, switches the bottom navigation to the Mine
 * tab and lays out the view of LuMoreFragment, then checks the account header, the help row's mail
 * intent and the hidden debug tools. Ten quick taps on the head image open the debug menu, which
 * turns the log on, exports it through a share chooser and deletes its file; ten taps 300 ms apart
 * must not open it. Rows are found by text and clicked as list items, and started activities are
 * read with StartFlow.nextStarted after setUp clears any started during launch.
 */
package com.zalnelio.mykj.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StartFlow;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** The Mine tab, feedback by mail, the debug log tools. */
@RunWith(RobolectricTestRunner.class)
public class LuMoreFragmentTest {
    private TabbarMainActivity main;
    private View root;

    @Before
    public void setUp() throws Exception {
        StartFlow.start(true);
        main = Robolectric.buildActivity(TabbarMainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mine);
        // Runs the main looper so the tab switch completes and LuMoreFragment has a view before it
        // is looked up.
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LuMoreFragment) {
                root = f.getView();
            }
        }
        // A 720 by 3000 layout gives the list child views to tap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 3000);
        // Clears activities started while the main screen launched, so nextStarted only sees those
        // the tests cause.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        StartFlow.stop();
    }

    /**
     * Finds the laid-out row that contains the title text and clicks it as a list item at its
     * position; throws AssertionError when no row matches, so a missing row fails the test at
     * once.
     */
    private void tapRow(String title) {
        ListView list = root.findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartFlow.withText(list.getChildAt(i), title) != null) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void pickDebug(int index) {
        // Items of the latest dialog's list are clicked by position, with a null view.
        Dialog d = ShadowDialog.getLatestDialog();
        ((ListView) d.findViewById(R.id.listview)).performItemClick(null, index, index);
    }

    @Test
    public void showsTheAccountAndItsDeviceCount() {
        assertEquals(StartFlow.DEMO, ((TextView) root.findViewById(R.id.account_textview)).getText().toString());
        // The count text is global_device_count formatted with 2, the camera count expected after
        // the logged-in start.
        assertEquals(String.format(main.getString(R.string.global_device_count), 2),
                ((TextView) root.findViewById(R.id.count_textview)).getText().toString());
    }

    @Test
    public void feedbackOpensAMailToSupport() {
        tapRow(main.getString(R.string.mine_help));
        // Confirming the prompt must start a chooser within 300, whose wrapped intent is a SENDTO
        // with the support mailto address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chooser = StartFlow.nextStarted(main, 300);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
    }

    @Test
    public void tenQuickTapsOpenTheDebugToolsWhichExportAndClearTheLog() throws Exception {
        View head = root.findViewById(R.id.head_imgview);
        // Ten clicks with no looper time between them; the looper runs afterwards so the debug
        // menu shows.
        for (int i = 0; i < 10; i++) {
            head.performClick();
        }
        ShadowLooper.idleMainLooper();
        pickDebug(0);   // open the debug log
        // Entry 0 must turn the log setting on at once; the alert that follows is then confirmed.
        assertTrue(LuDefaultSetting.isOpenedLogcat(main));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // after a restart the log is written to its file
        try (FileWriter w = new FileWriter(LuLog.logpath)) {
            // The file is written here so export has content; the menu row is then found by its
            // Debug Opened title.
            w.write("log line\n");
        }
        tapRow("Debug Opened");
        pickDebug(1);   // export
        // Export must start a share chooser whose wrapped SEND intent carries a stream extra.
        Intent chooser = StartFlow.nextStarted(main, 300);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        tapRow("Debug Opened");
        pickDebug(2);   // clear
        // Clearing must delete the log file itself, not just empty it.
        assertFalse(new File(LuLog.logpath).exists());
    }

    @Test
    public void tapsSpreadOverMoreThanTwoSecondsDoNotCount() {
        View head = root.findViewById(R.id.head_imgview);
        for (int i = 0; i < 10; i++) {
            // Each tap is followed by 300 ms of looper time, so the ten taps span 2.7 s, and
            // neither the debug menu nor the log setting may change.
            head.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        Dialog d = ShadowDialog.getLatestDialog();
        // A null latest dialog also passes, as no dialog may have been shown at all.
        assertTrue(d == null || !d.isShowing());
        assertFalse(LuDefaultSetting.isOpenedLogcat(main));
    }
}
