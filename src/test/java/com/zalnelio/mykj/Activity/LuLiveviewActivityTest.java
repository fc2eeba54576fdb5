/*
 * Opens live view for the camera started by LiveSteps and uses the bottom grid's tagged buttons to
 * take a snapshot, record a short clip and switch night mode. Album counts are read from the local
 * file database before opening, so a new photo (type 0) and a new video (type 1) can be detected.
 * Night mode is checked by reading the camera's held /Images/1/IrCutFilter until it contains
 * ">color<". tearDown resets the camera before stopping.
 */
package com.zalnelio.mykj.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** Live view of an online camera; snapshot and record land in the album, night mode reaches the camera. */
@RunWith(RobolectricTestRunner.class)
public class LuLiveviewActivityTest {

    @Before
    public void setUp() throws Exception {
        LiveSteps.start(LiveSteps.IPC);
    }

    @After
    public void tearDown() {
        LiveSteps.resetCamera(LiveSteps.IPC, "admin");
        LiveSteps.stop();
    }

    private static List<LuLocalFileModel> album(int type) {
        // Files stored for the camera, of the given type: 0 for the photos and 1 for the videos
        // checked below.
        return LuLocalFileSQLiteOpenHelper.getInstance(LiveSteps.ctx()).queryAll(LiveSteps.IPC, type);
    }

    @Test
    public void snapshotRecordAndNightModeOfTheSelectedPane() throws Exception {
        // Counts taken before opening, so only files added by this test raise them.
        int photos = album(0).size(), videos = album(1).size();
        LuLiveviewActivity a = LiveSteps.open(LuLiveviewActivity.class, new Intent(LiveSteps.ctx(), LuLiveviewActivity.class).putExtra("devid", LiveSteps.IPC));
        View grid = a.findViewById(R.id.girdview);
        // the first frame has to arrive before a snapshot holds a picture
        LiveSteps.waitFor("video", () -> a.mDispLayout.curDisplayView != null
                && a.mDispLayout.getBitmap(com.zalnelio.mykj.DataCenter.LuCameraModel.identifyForDevid(LiveSteps.IPC, 0)) != null);

        LiveSteps.tagged(grid, "g_snapIdentifier").performClick();
        LiveSteps.waitFor("photo in the album", () -> album(0).size() > photos);
        // Entry 0 is taken as the new file and must not be empty.
        assertTrue(new File(album(0).get(0).filePath).length() > 0);
        // the name carries the date as yyyyMMdd (two-digit month, no minutes)
        String day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.ENGLISH).format(new java.util.Date());
        // The path doubles as the assertion message, so a failure shows the name that was made.
        assertTrue(album(0).get(0).filePath, album(0).get(0).filePath.contains("*MOV_" + day + "_"));

        LiveSteps.tagged(grid, "g_recIdentifier").performClick();
        // Records for 1.5 seconds of idle time before the second tap stops the recording.
        LiveSteps.idle(1500);
        LiveSteps.tagged(grid, "g_recIdentifier").performClick();
        LiveSteps.waitFor("video in the album", () -> album(1).size() > videos);
        String mp4 = album(1).get(0).filePath;
        // The video is an .mp4 under LuFileManager.VIDEO_FILE_PATH.
        assertTrue(mp4, mp4.endsWith(".mp4") && mp4.startsWith(com.zalnelio.mykj.Tools.LuFileManager.VIDEO_FILE_PATH));
        assertTrue(new File(mp4).length() > 0);

        LiveSteps.tagged(grid, "g_nightIdentifier").performClick();
        // The grid button opens the night-mode choices; this button picks color.
        a.findViewById(R.id.color_night_btn).performClick();
        LiveSteps.waitFor("night mode at the camera", () -> {
            try {
                // A failed read counts as "not yet", so waitFor keeps polling.
                return LiveSteps.held(LiveSteps.IPC, "/Images/1/IrCutFilter").contains(">color<");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
