/*
 * A Robolectric test that drives the message centre and the message detail screen for one camera,
 * using LiveSteps for the running session and StandIns to deliver a push for it. setUp starts the
 * session, deletes the camera's stored messages, delivers one push and waits until the SQLite
 * store counts exactly one unread message, so every check starts from a known count. The test
 * opens the centre, reads the badge, follows the row click into the detail screen, taps the first
 * flag it finds there and follows a dialog choice to the playback screen. tearDown stops the
 * session.
 */
package com.zalnelio.mykj.Activity.Message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelio.mykj.Activity.LiveSteps;
import com.zalnelio.mykj.Activity.LuLiveviewActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.Tools.LuDevMessageSQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The message centre lists the camera with its unread count; the detail marks read and leads to playback. */
@RunWith(RobolectricTestRunner.class)
public class LuDevMessageDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        LiveSteps.start(LiveSteps.IPC);
        // Clearing before the push means the later count of 1 can only come from this test's
        // message, not from messages left by earlier tests.
        LuDevMessageSQLite.getInstance(LiveSteps.ctx()).deleteAllForDevid(LiveSteps.IPC);
        StandIns.fcm(LiveSteps.IPC, "1");
        // Delivery is asynchronous, so the test waits for the store rather than reading it at
        // once; the centre's badge is built from this count.
        LiveSteps.waitFor("message stored", () -> LuDevMessageSQLite.getInstance(LiveSteps.ctx()).newMsgCountForDevid(LiveSteps.IPC) == 1);
    }

    @After
    public void tearDown() {
        LiveSteps.stop();
    }

    /**
     * A ListView creates child rows only during layout, so without this pass getChildAt returns
     * null; the 720 by 6000 pixel exact size is tall enough for every row used here to be laid
     * out.
     */
    private static void layout(ListView lv) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 6000);
    }

    @Test
    public void centreShowsUnreadAndDetailMarksReadAndOpensPlayback() {
        LuDevMessageActivity centre = LiveSteps.open(LuDevMessageActivity.class, new Intent(LiveSteps.ctx(), LuDevMessageActivity.class));
        ListView lv = centre.findViewById(R.id.listview);
        layout(lv);
        TextView badge = lv.getChildAt(0).findViewById(R.id.badge_textview);
        assertEquals("1", badge.getText().toString());
        // Passing the row's view, position 0 and its adapter id is what the centre's item-click
        // listener receives from a real tap.
        lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        // Robolectric records the started intent instead of launching it, so the test checks its
        // target and extras and then opens the screen itself.
        Intent detail = shadowOf(centre).getNextStartedActivity();
        assertEquals(LuDevMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(LiveSteps.IPC, detail.getStringExtra("devid"));

        LuDevMessageDetailActivity d = LiveSteps.open(LuDevMessageDetailActivity.class, detail);
        ListView dl = d.findViewById(R.id.listview);
        layout(dl);
        View row = null;
        // Not every detail row carries a flag image; the loop stops at the first row that does,
        // and if none does, row stays null and the click below throws.
        for (int i = 0; i < dl.getChildCount() && row == null; i++) {
            if (dl.getChildAt(i).findViewById(R.id.flag_imgview) != null) row = dl.getChildAt(i);
        }
        row.findViewById(R.id.flag_imgview).performClick();
        // Runs the work the click posted to the main looper, so the mark-read and the choice
        // dialog are in place before they are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, LuDevMessageSQLite.getInstance(LiveSteps.ctx()).newMsgCountForDevid(LiveSteps.IPC));
        ListView choice = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        layout(choice);
        // Choice 1 must start playback: isLiveView is read with a default of true, so the
        // assertion also fails when the extra is missing.
        choice.performItemClick(choice.getChildAt(1), 1, choice.getItemIdAtPosition(1));
        Intent playback = shadowOf(d).getNextStartedActivity();
        assertEquals(LuLiveviewActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(false, playback.getBooleanExtra("isLiveView", true));
        assertEquals(LiveSteps.IPC, playback.getStringExtra("devid"));
        org.junit.Assert.assertNotNull(playback.getStringExtra("playbacktime"));
    }
}
