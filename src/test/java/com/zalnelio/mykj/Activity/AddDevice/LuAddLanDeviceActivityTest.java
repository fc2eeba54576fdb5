/*
 * Opens LuAddLanDeviceActivity with the demo account logged in via AddFlow and checks its list
 * rows and what tapping them does. The first test waits for ZWYZ-000002-BBBBB to appear, checks
 * that the account's camera and the pairing camera are absent, then taps that row. The second taps
 * row 0, the tip row, and expects nothing to happen.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The LAN search lists the cameras on the network not yet added; a row opens the manual add. */
@RunWith(RobolectricTestRunner.class)
public class LuAddLanDeviceActivityTest {

    @Before
    public void setUp() throws Exception {
        AddFlow.start(true);
    }

    @After
    public void tearDown() {
        AddFlow.stop();
    }

    /**
     * Reads the title_textview of each laid-out child; children without one are skipped, so only
     * device rows are collected.
     */
    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title_textview);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void listsCamerasNotYetAddedAndOpensTheManualAdd() {
        ActivityController<LuAddLanDeviceActivity> c = Robolectric.buildActivity(LuAddLanDeviceActivity.class).setup();
        ListView list = c.get().mListView;
        // The search answers asynchronously, so the main looper runs for up to 5 s until the row
        // shows.
        assertTrue(AddFlow.settle(5000, () -> rowTitles(list).contains("ZWYZ-000002-BBBBB")));
        List<String> titles = rowTitles(list);
        // ZWYZ-000001-AAAAA is on the account already; the camera in pairing mode is on no LAN
        assertFalse(titles.contains("ZWYZ-000001-AAAAA"));
        assertFalse(titles.contains(AddFlow.PAIRING_DID));

        int row = titles.indexOf("ZWYZ-000002-BBBBB");
        View rowView = list.getChildAt(row);
        // performItemClick fires the list's item click listener as a tap would; the row must start
        // LuManuleAddActivity with the tapped DID as devid and finish the search screen.
        list.performItemClick(rowView, row, list.getItemIdAtPosition(row));
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(LuManuleAddActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ZWYZ-000002-BBBBB", next.getStringExtra("devid"));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void tappingTheTipRowOpensNothing() {
        ActivityController<LuAddLanDeviceActivity> c = Robolectric.buildActivity(LuAddLanDeviceActivity.class).setup();
        ListView list = c.get().mListView;
        // Row 0 is tapped without waiting for the search; no screen may start and the activity
        // must stay open.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertFalse(c.get().isFinishing());
    }
}
