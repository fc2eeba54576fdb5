/*
 * Opens the photo viewer at the second of two saved photos, with the paths and file IDs passed as
 * parallel lists in the start bundle. It then shares the shown photo, saves it to the gallery, and
 * deletes it after confirming. After the delete the viewer is expected to stay open on the photo
 * before it.
 */
package com.zalnelio.mykj.Activity.Album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The viewer shares, saves to the gallery and deletes the photo it shows. */
@RunWith(RobolectricTestRunner.class)
public class LuLocalImagePreviewActivityTest {

    @Test
    public void sharesSavesAndDeletesTheShownPhoto() {
        List<LuLocalFileModel> saved = AlbumFiles.photos(RuntimeEnvironment.getApplication(), "ZWYZ-000002-BBBBB", 2);
        // paths and ids are filled in the same order, so position i in one list matches position i
        // in the other.
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (LuLocalFileModel m : saved) {
            paths.add(m.filePath);
            ids.add(m.fileID);
        }
        Bundle b = new Bundle();
        // Index 1 starts on the last of the two photos, which the delete step below relies on.
        b.putInt("index", 1);
        b.putStringArrayList("dataArray", paths);
        b.putStringArrayList("fileidArray", ids);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuLocalImagePreviewActivity.class).putExtras(b);
        LuLocalImagePreviewActivity screen = Robolectric.buildActivity(LuLocalImagePreviewActivity.class, start).setup().get();

        screen.findViewById(R.id.share_btn).performClick();
        // The share button starts a chooser, and the send intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        screen.findViewById(R.id.save_btn).performClick();
        ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
        // Saving to the gallery shows up as the first insert, into the media store's external
        // images URI, recorded by the shadow resolver.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());

        // deleting the last photo removes it from the album and shows the one before
        screen.findViewById(R.id.delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        LuLocalFileSQLiteOpenHelper db = LuLocalFileSQLiteOpenHelper.getInstance(screen);
        // Only the shown photo's row is gone; the first photo stays, so one photo row remains.
        assertNull(db.queryFileByFileID(saved.get(1).fileID));
        assertEquals(1, db.queryAll(null, LuLocalFileModel.LuLocalFileType_photo).size());
        // With the last photo removed, the index moves back from 1 to 0 and the screen stays open.
        assertEquals(0, screen.mCurIndex);
        assertTrue(!screen.isFinishing());
    }
}
