/*
 * Fills the local album with test photos. It clears the file-provider roots and every photo and
 * video row, then saves count small bitmaps as JPEG files and inserts one photo model per file.
 * The returned list keeps the order of insertion, so index 0 is the red photo and the others are
 * blue. A count of zero just empties the album.
 */
package com.zalnelio.mykj.Activity.Album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.Tools.LuFileManager;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Photos put into the album as the app's snapshot code does: a JPEG in IMAGE_FILE_PATH, then insertModel. */
final class AlbumFiles {
    private AlbumFiles() {
    }

    static List<LuLocalFileModel> photos(Context ctx, String devid, int count) {
        StandIns.forgetFileProviderRoots();
        LuLocalFileSQLiteOpenHelper db = LuLocalFileSQLiteOpenHelper.getInstance(ctx);
        db.deleteFiles(db.queryAll(null, LuLocalFileModel.LuLocalFileType_photo));
        db.deleteFiles(db.queryAll(null, LuLocalFileModel.LuLocalFileType_video));
        List<LuLocalFileModel> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            // The first photo is red and the rest are blue, so the first file differs from the
            // others.
            bitmap.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            // The name joins the device ID and IMG_ plus the index with an asterisk, for example
            // ZWYZ-000001-AAAAA*IMG_0.jpg.
            String path = LuFileManager.appendingPathComponent(LuFileManager.IMAGE_FILE_PATH, devid + "*IMG_" + i + ".jpg");
            LuFileManager.saveBitmap(bitmap, path);
            // The row is inserted only after saveBitmap, so each row names a file already written.
            LuLocalFileModel model = new LuLocalFileModel(path, devid, LuLocalFileModel.LuLocalFileType_photo, null);
            db.insertModel(model);
            list.add(model);
        }
        return list;
    }
}
