/*
 * Tests the screen that lists a camera's SD recordings, downloads one into the album and plays it
 * locally. setUp starts StandIns, clears stored video records, registers the camera DID with
 * StandIns.knowCamera and waits up to 15 s until the data centre's record for it has deviceInfo.
 * The test opens the screen for videos, waits for rows, downloads the first file, waits for one
 * local record and the "downloaded" row state, checks the file has bytes, then chooses local
 * playback from the row's dialog and expects an ACTION_VIEW intent for that file. tearDown ends
 * the screen, clears the data centre's interface and stops through RouterFlow.stop.
 */
package com.zalnelio.mykj.Activity.Playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The camera's SD recordings are listed; one is downloaded into the album and played from there. */
@RunWith(RobolectricTestRunner.class)
public class LuRemoteFilesActivityTest {
    static final String DID = "ZWYZ-000001-AAAAA";
    /**
     * Kept so tearDown can take the screen through pause, stop and destroy; it stays null if a
     * test fails before building the screen.
     */
    private ActivityController<LuRemoteFilesActivity> controller;

    @Before
    public void setUp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StandIns.start(ctx);
        LuLocalFileSQLiteOpenHelper db = LuLocalFileSQLiteOpenHelper.getInstance(ctx);
        // Deleting earlier video records means the later count of exactly 1 can only come from
        // this test's download.
        db.deleteFiles(db.queryAll(null, LuLocalFileModel.LuLocalFileType_video));
        LuDataCenter dc = LuDataCenter.getInstance();
        assertTrue(StandIns.knowCamera(ctx, DID));
        // deviceInfo being set shows the camera's information has arrived, which the file list
        // screen needs before it can ask for recordings.
        assertTrue(RouterFlow.settle(15000, () -> dc.camModelForDevID(DID).deviceInfo != null));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The interface is cleared so the next test does not start with one still set from this
        // screen.
        LuDataCenter.getInstance().setInterface(null);
        RouterFlow.stop();
    }

    @Test
    public void downloadsARecordingIntoTheAlbumAndPlaysIt() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuRemoteFilesActivity.class)
                .putExtra("devid", DID).putExtra("isVideo", true);
        controller = Robolectric.buildActivity(LuRemoteFilesActivity.class, start).setup();
        LuRemoteFilesActivity screen = controller.get();
        ListView list = screen.mListView;
        // Rows appear only after the camera answers with its file list, so the test runs the
        // looper for up to 8 s instead of reading the list at once.
        assertTrue(RouterFlow.settle(8000, () -> list.getChildCount() > 0));
        String name = ((TextView) list.getChildAt(0).findViewById(R.id.filename_textview)).getText().toString();
        // The name is passed as the failure message so a wrong extension shows which file was
        // listed.
        assertTrue(name, name.endsWith(".h264"));

        list.getChildAt(0).findViewById(R.id.download_imageview).performClick();
        LuLocalFileSQLiteOpenHelper db = LuLocalFileSQLiteOpenHelper.getInstance(screen);
        // Waits up to 15 s for exactly one local video record for this camera, written when the
        // download completes.
        assertTrue(RouterFlow.settle(15000, () -> db.queryAll(DID, LuLocalFileModel.LuLocalFileType_video).size() == 1));
        assertTrue(RouterFlow.settle(2000, () -> screen.getString(R.string.lu_download_state_downloaded)
                .equals(((TextView) list.getChildAt(0).findViewById(R.id.state_textview)).getText().toString())));
        List<LuLocalFileModel> files = db.queryAll(DID, LuLocalFileModel.LuLocalFileType_video);
        // File.length returns 0 for a missing file too, so this fails both when nothing was
        // written and when the file is empty.
        assertTrue(new File(files.get(0).filePath).length() > 0);

        // the row now offers local playback, which hands the downloaded file to the system player
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView choices = choice.findViewById(R.id.listview);
        // Choice 1 in the row's dialog is local playback, which hands the file to another app
        // rather than playing it in this one.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Only the end of the URI is compared with the stored file's name, so the check does not
        // depend on the URI scheme or path prefix.
        assertTrue(play.getData().toString().endsWith(new File(files.get(0).filePath).getName()));
    }
}
