package com.zalnelio.mykj.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.zalnelio.mykj.DataCenter.LuLocalFileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** The local album (job G1): snapshots saved by the live view are listed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LuLocalFileSQLiteOpenHelperTest {
    private static final String DEVID = "ZWYZ-000001-AAAAA";
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        LuFileManager.initFilePath(ctx);
    }

    @After
    public void tearDown() throws Exception {
        Field f = LuLocalFileSQLiteOpenHelper.class.getDeclaredField("g_localFileDB");
        f.setAccessible(true);
        LuLocalFileSQLiteOpenHelper db = (LuLocalFileSQLiteOpenHelper) f.get(null);
        if (db != null) {
            db.close();
        }
        f.set(null, null);
    }

    /** As LuLiveviewActivity's snapshot: picture in IMAGE_FILE_PATH, model, insert. */
    private LuLocalFileModel saveSnapshot(String devid, String time) {
        Bitmap bm = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        String path = LuFileManager.appendingPathComponent(LuFileManager.IMAGE_FILE_PATH,
                devid + "*MOV_" + time + "_CH01_door.jpg");
        LuFileManager.saveBitmap(bm, path);
        LuLocalFileModel model = new LuLocalFileModel(path, devid, LuLocalFileModel.LuLocalFileType_photo, null);
        LuLocalFileSQLiteOpenHelper.getInstance(ctx).insertModel(model);
        return model;
    }

    @Test
    public void snapshotIsListedInTheAlbumOfItsCamera() {
        LuLocalFileModel saved = saveSnapshot(DEVID, "20240509_094518");

        List<LuLocalFileModel> photos = LuLocalFileSQLiteOpenHelper.getInstance(ctx)
                .queryAll(DEVID, LuLocalFileModel.LuLocalFileType_photo);
        assertEquals(1, photos.size());
        LuLocalFileModel listed = photos.get(0);
        assertEquals(saved.fileID, listed.fileID);
        assertEquals(saved.filePath, listed.filePath);
        assertEquals(saved.dateTime, listed.dateTime);
        assertTrue(listed.fileSize > 0);
        assertFalse(listed.isVideo);
        assertTrue("thumbnail written", new File(listed.previewPath).length() > 0);

        // The camera filter and the photo/video pages.
        assertEquals(1, LuLocalFileSQLiteOpenHelper.getInstance(ctx).queryAll(null, 0).size());
        assertEquals(0, LuLocalFileSQLiteOpenHelper.getInstance(ctx).queryAll("ZWYZ-000002-BBBBB", 0).size());
        assertEquals(0, LuLocalFileSQLiteOpenHelper.getInstance(ctx).queryAll(DEVID, 1).size());
    }

    @Test
    public void deleteRemovesEntryAndFiles() {
        LuLocalFileModel saved = saveSnapshot(DEVID, "20240509_094518");
        saveSnapshot(DEVID, "20240509_094600");
        LuLocalFileSQLiteOpenHelper helper = LuLocalFileSQLiteOpenHelper.getInstance(ctx);
        LuLocalFileModel listed = helper.queryFileByFileID(saved.fileID);

        helper.deleteFiles(java.util.Collections.singletonList(listed));

        assertNull(helper.queryFileByFileID(saved.fileID));
        assertEquals(1, helper.queryAll(DEVID, 0).size());
        assertFalse(new File(saved.filePath).exists());
        assertFalse(new File(saved.previewPath).exists());
    }
}
