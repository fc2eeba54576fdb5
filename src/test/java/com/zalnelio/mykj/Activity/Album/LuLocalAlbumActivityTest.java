/*
 * Tests the album screen with two saved photos. Outside edit mode, tapping a photo opens the
 * viewer with every photo path. In edit mode a tap selects, and the share button sends one image.
 * Select-all followed by a confirmed delete clears both the database rows and the files and leaves
 * edit mode. Grid cells are found among the grid's children by their preview image, and each tap
 * idles the main looper so posted work finishes before the next check.
 */
package com.zalnelio.mykj.Activity.Album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The album lists the photos the app saved, shares a selected one and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class LuLocalAlbumActivityTest {

    /** The grid cells showing a file (headers and empty cells left out). */
    private static List<View> cells(GridView grid) {
        // Only the grid's current children are examined; a child counts if it holds the preview
        // image view, which leaves out headers and empty cells.
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.iv_preview) != null) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    private static void tap(GridView grid, View cell) {
        // performItemClick needs the adapter position and item ID, so both are looked up from the
        // cell view.
        int pos = grid.getPositionForView(cell);
        grid.performItemClick(cell, pos, grid.getItemIdAtPosition(pos));
        // Idling runs whatever the click posted, such as a redraw of the grid.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsSharesAndDeletesThePhotos() {
        List<LuLocalFileModel> saved = AlbumFiles.photos(RuntimeEnvironment.getApplication(), "ZWYZ-000001-AAAAA", 2);
        LuLocalAlbumActivity screen = Robolectric.buildActivity(LuLocalAlbumActivity.class).setup().get();
        // The looper is idled after setup so that anything the screen posted while starting has
        // run before the grid is read.
        ShadowLooper.idleMainLooper();
        GridView grid = screen.getCurrentAlbumFragment().mGridView;
        assertEquals(2, cells(grid).size());

        // not editing: a photo opens the viewer with the album's photos
        tap(grid, cells(grid).get(0));
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(LuLocalImagePreviewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets both saved paths, not only the tapped one.
        assertEquals(2, viewer.getStringArrayListExtra("dataArray").size());

        // edit mode, one photo selected, shared as one file
        screen.findViewById(R.id.edit_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toolview).getVisibility());
        tap(grid, cells(grid).get(1));
        screen.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The started intent is a chooser, and the send intent sits inside it under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());

        // select all, delete: rows and files are gone and edit mode ends
        screen.findViewById(R.id.select_button).performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.delete_btn).performClick();
        // Delete asks first; the positive button confirms it, and idling lets the deletion and the
        // grid refresh finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LuLocalFileSQLiteOpenHelper.getInstance(screen).queryAll(null, LuLocalFileModel.LuLocalFileType_photo).isEmpty());
        // The file on disk must be gone as well as the database rows.
        assertFalse(new File(saved.get(0).filePath).exists());
        assertEquals(View.GONE, screen.findViewById(R.id.toolview).getVisibility());
    }
}
