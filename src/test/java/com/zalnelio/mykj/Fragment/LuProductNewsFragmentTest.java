/*
 * Opens TabbarMainActivity on the product tab and waits for its news list to hold three products.
 * One test checks that the newest product comes first and that a like raises its server count
 * once, while a repeat like only shows a toast. The other checks that downloading a product stores
 * both its files locally and that its banner opens them in the local image preview.
 */
package com.zalnelio.mykj.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalnelio.mykj.Activity.Album.LuLocalImagePreviewActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StartFlow;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Product news: the list, a like once, downloading a product's files, and its banner. */
@RunWith(RobolectricTestRunner.class)
public class LuProductNewsFragmentTest {
    private TabbarMainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StartFlow.start(false);
        main = Robolectric.buildActivity(TabbarMainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_product);
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LuProductNewsFragment) {
                list = f.getView().findViewById(R.id.rv_product_news_list);
            }
        }
        assertTrue(StartFlow.settle(5000, () -> list.getAdapter().getItemCount() == 3));
    }

    @After
    public void tearDown() {
        StartFlow.stop();
    }

    /**
     * Lays the list out 8000 pixels tall so that each of the three rows is bound, because
     * findViewHolderForAdapterPosition returns null for a position with no laid-out view. The
     * layout runs again on every call, so a row shows data that changed since the last call.
     */
    private View row(int n) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    /**
     * Reads the likes of product id from what LuDataCenter returns for arguments 1 and 50, and
     * returns -1 when no entry has that id.
     */
    private int serverLikes(int id) throws Exception {
        JSONArray data = LuDataCenter.getInstance().queryPruductList(1, 50).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getInt("id") == id) {
                return data.getJSONObject(i).getInt("likes");
            }
        }
        return -1;
    }

    @Test
    public void newestProductFirstLikedOnlyOnce() throws Exception {
        // the 4G router went online last (it has no online time, so its creation time counts)
        assertEquals("4G router", ((TextView) row(0).findViewById(R.id.tv_product_news_title)).getText().toString());
        int likes = serverLikes(3);
        row(0).findViewById(R.id.ll_img_product_news_like).performClick();
        // The label must reach one more than the count read before the tap; for example, 7 likes
        // before means the text "8".
        assertTrue(StartFlow.settle(5000, () -> String.valueOf(likes + 1).contentEquals(
                ((TextView) row(0).findViewById(R.id.tv_product_news_like)).getText())));
        row(0).findViewById(R.id.ll_img_product_news_like).performClick();
        assertTrue(StartFlow.toastShown(main.getString(R.string.product_did_liked), 500));
        // The second tap only shows the already-liked toast, so the server count stays at likes +
        // 1.
        assertEquals(likes + 1, serverLikes(3));
    }

    @Test
    public void downloadedFilesAreKeptLocallyAndShownByTheBanner() {
        row(0).findViewById(R.id.img_product_news_down).performClick();
        LuLocalFileSQLiteOpenHelper files = LuLocalFileSQLiteOpenHelper.getInstance(main);
        // Both files of product 3 must be recorded under these ids in the local file database
        // before the banner can show them.
        assertTrue(StartFlow.settle(8000, () -> files.queryFileByFileID("ProductFile_3_product3_a.png") != null
                && files.queryFileByFileID("ProductFile_3_product3_b.png") != null));

        // The banner page is the image view's parent, and a tap on it must start the local image
        // preview.
        View page = (View) row(0).findViewById(R.id.img_product_file).getParent();
        page.performClick();
        Intent preview = StartFlow.nextStarted(main, 300);
        assertNotNull(preview);
        assertEquals(LuLocalImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The default of true makes this pass only if the extra is present and false.
        assertFalse(preview.getBooleanExtra("showTool", true));
        ArrayList<String> paths = preview.getStringArrayListExtra("dataArray");
        assertTrue(paths.get(0), new java.io.File(paths.get(0)).exists());
    }
}
