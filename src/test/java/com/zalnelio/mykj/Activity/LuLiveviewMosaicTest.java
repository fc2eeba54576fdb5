/*
 * Tests adding a channel to an empty pane of a camera group in live view. The group and a save
 * callback are handed to LuLiveviewActivity through its static mMosaicModel and mInterface before
 * the screen opens in mosaic mode, and tearDown clears both. After the third pane's willAddChannel
 * opens the device dialog, one test picks the camera and then its first channel. It expects video,
 * one binding under key 2 and one save. The other test confirms with nothing picked and expects no
 * binding and no save.
 */
package com.zalnelio.mykj.Activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.DataCenter.LuMosaicModel;
import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** A camera group starts empty; picking a camera's channel into a pane plays it and stores the group. */
@RunWith(RobolectricTestRunner.class)
public class LuLiveviewMosaicTest {
    /**
     * Counts calls to the save callback; JUnit makes a new instance per test, so it starts at 0
     * each time.
     */
    private int mSaved;

    @Before
    public void setUp() throws Exception {
        LiveSteps.start(LiveSteps.IPC);
    }

    @After
    public void tearDown() {
        LuLiveviewActivity.mMosaicModel = null;
        LuLiveviewActivity.mInterface = null;
        LiveSteps.stop();
    }

    private static void tapRow(ListView lv, int pos) {
        // The dialog's list gets an exact 720 by 6000 layout so the tapped rows exist as children
        // for getChildAt.
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 6000);
        lv.performItemClick(lv.getChildAt(pos), pos, lv.getItemIdAtPosition(pos));
        // Lets the click's posted work run before the next tap reads the list.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the group's live view and taps the third pane's add button (the device picker opens). */
    private LuLiveviewActivity openGroupAndAddToThirdPane(LuMosaicModel group) {
        group.initWithIndex(LiveSteps.ctx(), 1);
        LuLiveviewActivity.mMosaicModel = group;
        LuLiveviewActivity.mInterface = () -> mSaved++;
        LuLiveviewActivity a = LiveSteps.open(LuLiveviewActivity.class, new Intent(LiveSteps.ctx(), LuLiveviewActivity.class).putExtra("isMosaicMode", true));
        // Index 2 is the third pane, which is why the binding is expected under key 2.
        a.mDispLayout.displayViewAtIndex(2).willAddChannel();
        return a;
    }

    @Test
    public void channelPickedIntoAnEmptyPanePlaysAndIsSaved() {
        LuMosaicModel group = new LuMosaicModel();
        LuLiveviewActivity a = openGroupAndAddToThirdPane(group);
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        tapRow(devices, 1);   // the camera row opens its channels
        tapRow(devices, 2);   // its first channel

        String id = LuCameraModel.identifyForDevid(LiveSteps.IPC, 0);
        LiveSteps.waitFor("video in the pane", () -> a.mDispLayout.getBitmap(id) != null);
        Map<Integer, LuDisplayBindingInfo> binds = group.bindingInfo();
        assertEquals(1, binds.size());
        // Key 2 matches the pane opened in openGroupAndAddToThirdPane.
        assertEquals(LiveSteps.IPC, binds.get(2).camModel.devId);
        // The group is saved exactly once, for its one binding.
        assertEquals(1, mSaved);
    }

    @Test
    public void confirmWithoutAChannelBindsNothing() {
        LuMosaicModel group = new LuMosaicModel();
        openGroupAndAddToThirdPane(group);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Idles the looper so any save that confirm posted would have run before the counts are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, group.bindingInfo().size());
        assertEquals(0, mSaved);
    }
}
