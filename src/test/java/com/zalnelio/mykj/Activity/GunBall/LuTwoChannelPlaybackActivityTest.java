/*
 * Tests a gun-ball camera's recordings on the two-channel playback screen. setUp adds the camera
 * in local mode, empties the album and waits for its device info. The first test opens playback at
 * yesterday's alarm and waits until both panes show frames. It then takes a snapshot that must
 * give one photo per lens and steps to the previous day. The second test checks that the
 * record-list receiver is gone after the screen is destroyed.
 */
package com.zalnelio.mykj.Activity.GunBall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.zalnelio.mykj.Activity.NetworkDevice.RouterFlow;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A gun-ball camera's recordings of a day play on both panes; day change; snapshot into the album. */
@RunWith(RobolectricTestRunner.class)
public class LuTwoChannelPlaybackActivityTest {
    static final String DID = "ZWYZ-000002-BBBBB";
    /**
     * The controller is kept in a field so that tearDown can end the screen's lifecycle; the
     * second test ends its own screen, so the field stays null there.
     */
    private ActivityController<LuTwoChannelPlaybackActivity> controller;

    /** The camera added in local mode (as the manual add does) and connected; the album emptied. */
    private static void addCamera(String did) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StandIns.start(ctx);
        // Photo and video rows are deleted so that the snapshot count below starts from zero.
        LuLocalFileSQLiteOpenHelper db = LuLocalFileSQLiteOpenHelper.getInstance(ctx);
        db.deleteFiles(db.queryAll(null, LuLocalFileModel.LuLocalFileType_photo));
        db.deleteFiles(db.queryAll(null, LuLocalFileModel.LuLocalFileType_video));
        LuDataCenter dc = LuDataCenter.getInstance();
        assertTrue(StandIns.knowCamera(ctx, did));
        // Waits up to 15 seconds for the connection to fill in deviceInfo; the screen is only
        // built after that.
        assertTrue(RouterFlow.settle(15000, () -> dc.camModelForDevID(did).deviceInfo != null));
    }


    @Before
    public void setUp() throws Exception {
        addCamera(DID);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Clearing the data center's interface and stopping RouterFlow leave nothing from this
        // test running into the next one.
        LuDataCenter.getInstance().setInterface(null);
        RouterFlow.stop();
    }

    @Test
    public void playsTheDayTakesSnapshotsAndGoesToThePreviousDay() {
        // played from yesterday's alarm at 07:30, as a message opens it, so the time of day does not matter
        String alarm = new SimpleDateFormat("yyyy-MM-dd 07:30:10", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 86400000L));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuTwoChannelPlaybackActivity.class).putExtra("devid", DID)
                .putExtra("playbacktime", alarm);
        // The screen starts with the playback time, and didOpenPlayback plus both pane bitmaps are
        // polled for up to 30 seconds.
        controller = Robolectric.buildActivity(LuTwoChannelPlaybackActivity.class, start).setup();
        LuTwoChannelPlaybackActivity screen = controller.get();
        assertTrue(RouterFlow.settle(30000, () -> screen.didOpenPlayback
                && screen.display_layout_ball.getBitmap() != null && screen.display_layout_gun.getBitmap() != null));

        screen.findViewById(R.id.snap_btn).performClick();
        List<LuLocalFileModel> photos = LuLocalFileSQLiteOpenHelper.getInstance(screen).queryAll(DID, LuLocalFileModel.LuLocalFileType_photo);
        // One snapshot gives two photo rows, one per lens.
        assertEquals(2, photos.size());
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        // The first snapshot's name is expected to carry the date of the run after *MOV_, not the
        // day being played.
        assertTrue(photos.get(0).filePath, photos.get(0).filePath.contains("*MOV_" + today + "_"));

        screen.findViewById(R.id.btn_prev).performClick();
        // Two days back from now: the screen started on yesterday, so the previous-day button
        // shows the day before that in yyyy-MM-dd.
        String dayBefore = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        assertEquals(dayBefore, screen.tv_date.getText().toString());
        // Changing the day is expected to open playback again for the new day.
        assertTrue(RouterFlow.settle(30000, () -> screen.didOpenPlayback));
    }

    @Test
    public void aClosedScreenLeavesNoRecordListListener() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuTwoChannelPlaybackActivity.class).putExtra("devid", DID);
        // The screen is built without a playback time and taken through its whole lifecycle at
        // once.
        Robolectric.buildActivity(LuTwoChannelPlaybackActivity.class, start).setup().pause().stop().destroy();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // No receiver still registered may listen for the month record-info action, which
            // shows the screen unregistered it when destroyed.
            assertFalse(w.intentFilter.hasAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH"));
        }
    }
}
