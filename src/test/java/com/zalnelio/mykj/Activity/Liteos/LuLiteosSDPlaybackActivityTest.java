/*
 * Checks the LiteOS SD playback screen against the simulated camera's recordings for today. The
 * test first asks the camera directly how many files today has, and waits for the screen's list to
 * reach that count. It then waits for playback of the first file to move past 00:00 and for a
 * duration to be shown. Finally it downloads one row's file and waits for a new video entry in the
 * album database. It checks the success toast, a non-empty file at the model's localPath and an
 * album entry with that path.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.DataCenter.zalnelio_RemoteFileModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/** The SD card's files of a day are listed, one plays, and one is downloaded into the album. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosSDPlaybackActivityTest {
    private ActivityController<LuLiteosSDPlaybackActivity> mScreen;

    @After
    public void tearDown() {
        LiteosScreens.stop(mScreen);
    }

    /**
     * Video entries for CAM in the local album database, counted before and after the download.
     */
    private static List<LuLocalFileModel> videos() {
        return LuLocalFileSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication())
                .queryAll(CAM, LuLocalFileModel.LuLocalFileType_video);
    }

    @Test
    public void listsPlaysAndDownloadsAFile() throws Exception {
        LiteosScreens.known(CAM, "123456");
        mScreen = LiteosScreens.open(LuLiteosSDPlaybackActivity.class, CAM);
        LuLiteosSDPlaybackActivity a = mScreen.get();
        Calendar now = Calendar.getInstance();
        // Builds the same day query the screen makes: today, page 1, with the month made 1-based
        // because Calendar.MONTH runs from 0 to 11.
        JSONObject day = new JSONObject().put("cmdId", 769).put("year", now.get(Calendar.YEAR))
                .put("month", now.get(Calendar.MONTH) + 1).put("day", now.get(Calendar.DAY_OF_MONTH)).put("page", 1);
        // The total comes from the camera itself, not from the screen, so the comparison below is
        // independent of it.
        int files = com.linkwil.sim.LiteosSim.camera(CAM).command(day).getInt("recordTotalNums");
        // The wait ends once the list has any entry, and the size is then compared with the
        // camera's total.
        LiteosScreens.settle(5000, () -> a.dataArr.size() > 0);
        assertEquals(files, a.dataArr.size());

        // the first file plays: its length is shown and the position moves
        assertTrue(LiteosScreens.settle(5000, () -> !"00:00".equals(((TextView) a.findViewById(R.id.tv_time)).getText().toString())));
        assertNotEquals("00:00", ((TextView) a.findViewById(R.id.tv_duration)).getText().toString());

        // the second file downloaded into the album
        LiteosScreens.layout(a);
        ListView list = a.findViewById(R.id.listview);
        int before = videos().size();
        // Takes the second row, or the first when only one is laid out: with one child,
        // Math.min(1, 0) gives 0.
        View row = list.getChildAt(Math.min(1, list.getChildCount() - 1));
        // The download button carries its file's model as tag, and that model's localPath is where
        // the file is written.
        zalnelio_RemoteFileModel file = (zalnelio_RemoteFileModel) row.findViewById(R.id.iv_download).getTag();
        row.findViewById(R.id.iv_download).performClick();
        // The download is done when the album has exactly one more video than before, within 15000
        // ms.
        assertTrue(LiteosScreens.settle(15000, () -> videos().size() == before + 1));
        // The condition is never true, so this only lets 500 ms pass for the toast to be posted
        // after the database row appears.
        LiteosScreens.settle(500, () -> false);
        assertEquals(a.getString(R.string.liteos_download_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(file.localPath).length() > 0);
        boolean inAlbum = false;
        // The album must hold an entry whose path equals the downloaded file's localPath.
        for (LuLocalFileModel m : videos()) inAlbum |= file.localPath.equals(m.filePath);
        assertTrue(inAlbum);
    }
}
