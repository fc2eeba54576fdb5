/*
 * Pages through full-screen images whose paths and ids arrive in the launching intent's extras,
 * titled with a counter or a given title, with a tool view that deletes, shares or saves the image
 * on show. mImageUrls and mFileIDArr are parallel lists indexed by mCurIndex, which onPageSelected
 * keeps in step with the pager. A delete removes the record from the local file database (album
 * type) or the message database (msg type), then shrinks both lists at the same index and rebuilds
 * the pages; with none left the activity finishes.
 */
package com.zalnelio.mykj.Activity.Album;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.Playback.LuRemoteFilesActivity;
import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuDevMessageSQLite;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuAlbumToolView;
import com.zalnelio.mykj.View.ZoomImageView;
import com.smarx.notchlib.NotchScreenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class LuLocalImagePreviewActivity extends LuBasicActivity implements ViewPager.OnPageChangeListener, LuAlbumToolView.LuAlbumToolViewCallback {

    /**
     * Values of the "type" extra; doDeleteFile uses them to choose the database.
     */
    public  static  int     g_imagePreviewType_album = 0;
    public  static  int     g_imagePreviewType_msg = 1;

    /**
     * Parallel lists: entry i of mImageUrls is the image path for id i of mFileIDArr.
     */
    ArrayList<String>       mImageUrls = null;
    ArrayList<String>       mFileIDArr = null;
    ViewPager               mViewPager = null;
    ImagePagerAdapter       mPagerAdapter = null;
    private LuAlbumToolView mToolview = null;

    /**
     * Position of the shown page in both lists.
     */
    public int              mCurIndex = 0;
    int                     mType = g_imagePreviewType_album;

    /**
     * When set, replaces the index/count title.
     */
    String                  mTitle = null;
    boolean                 showTool = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        translucentStatusBar();

        // Absent keys fall back to the defaults given here: index 0, album type, no title and the
        // tool view shown.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mImageUrls = b.getStringArrayList("dataArray");
            mFileIDArr = b.getStringArrayList("fileidArray");
            mCurIndex = b.getInt("index", 0);
            mType = b.getInt("type", 0);
            mTitle = b.getString("title", null);
            showTool = b.getBoolean("showTool", true);
        }

        // The action bar is created before updateTitle, which casts mActionBar to LuActionBar.
        applayCustomActionBar("");
        updateTitle();

        mViewPager = findViewById(R.id.viewpager);
        mPagerAdapter = new ImagePagerAdapter(mImageUrls);
        mViewPager.setAdapter(mPagerAdapter);
        // setCurrentItem runs before the listener is added, so no onPageSelected fires here; the
        // title already came from mCurIndex.
        mViewPager.setCurrentItem(mCurIndex);
        mViewPager.addOnPageChangeListener(this);

        mToolview = findViewById(R.id.toolview);
        mToolview.setToolViewType(LuAlbumToolView.LuToolViewType_local_album_has_save);
        mToolview.setInterface(this);
        // Enabled from the start because every action targets the single image on show, with no
        // selection step.
        mToolview.setEnabled(true);
        if (!showTool) {
            mToolview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Clears the app-exit flag that share actions raise before handing off to the system share
        // sheet, once this screen is back in front.
        super.onResume();

        // 是否屏蔽系统分享导致退出APP
        LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = false;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_local_image_preview;
    }

    /**
     * The counter is 1-based: mCurIndex 2 with 5 images gives "3/5".
     */
    public void updateTitle() {
        if (mTitle != null) {
            ((LuActionBar)mActionBar).setTitle(mTitle);
        } else {
            ((LuActionBar)mActionBar).setTitle(String.format(Locale.ENGLISH, "%d/%d", mCurIndex + 1, mImageUrls.size()));
        }
    }

    /**
     * 图片页面缓存适配器
     */
    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * The same list object as mImageUrls, so removals in doDeleteFile are visible here after
         * notifyDataSetChanged.
         */
        ArrayList<String>       mDatalist = null;

        public ImagePagerAdapter(ArrayList<String> datalist) {
            this.mDatalist = datalist;
        }


        /**
         * Together with getItemPosition returning POSITION_NONE, notifying makes the pager destroy
         * and rebuild every page, so pages after a removed image show their shifted paths.
         */
        public void setDataList(ArrayList<String> datalist) {
            this.mDatalist = datalist;
            this.notifyDataSetChanged();
        }

        /**
         * PagerView缓存集合
         */
        private SparseArray<View>  mViews = new SparseArray<>();

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //移除页面
            container.removeView((View) object);
            // mViews is keyed by position: filled in instantiateItem and cleared here.
            mViews.remove(position);
        }

        @Override
        public int getCount() {
            LuLog.d(TAG, "get count = " + mDatalist.size());
            return mDatalist.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Inflated without attaching, then added to the container by hand; Glide loads the
            // path into the zoom view, tied to this activity's lifecycle.
            View viewPager = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
            ZoomImageView imageView = viewPager.findViewById(R.id.zoom_image_view);

            Glide.with(LuLocalImagePreviewActivity.this)
                    .load(mDatalist.get(position))
                    .into(imageView);

            container.addView(viewPager, 0);

            mViews.put(position, viewPager);

            return viewPager;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, forcing a full rebuild on each data
            // change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the index used by delete, share and save in step with the shown page, and
        // refreshes the counter.
        mCurIndex = position;
        LuLog.i("pageActivity", "position:" + mCurIndex);

        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    //////////////////      删除      ///////////////////////////////////////////////////////////////////////////

    @Override
    public void willDeleteFiles() {

        // Asks for confirmation before deleting the image on show.
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.lu_delete_sigle_picture), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                doDeleteFile();
            }

            @Override
            public void didClickedCancel() {

            }
        });

    }

    @Override
    public void willDownloadFiles() {

    }

    @Override
    public void willShareFiles() {

        // 是否屏蔽系统分享导致退出APP
        LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = true;

        // Shares only the current image, wrapped as a one-element list.
        LuUtils.shareImages(m_context, new ArrayList<>(Arrays.asList(mImageUrls.get(this.mCurIndex))), getString(R.string.global_share));
    }

    @Override
    public void willSaveFiles() {



        // Copies the current image to DCIM on the UI thread, then shows the success message.
        String srcPath = this.mImageUrls.get(this.mCurIndex);
        File f = new File(srcPath);

        LuUtils.saveFileToDCIMCamera(m_context, f);

        showMessage(m_context, R.string.global_save_succeed);
    }

    private void doDeleteFile() {

        //删除对象
        String fileID = this.mFileIDArr.get(this.mCurIndex);
        // Album type looks up the record by id and deletes it if found, then resets
        // LuRemoteFilesActivity.previewModel's downloadState to 0 when it refers to the same
        // fileID; msg type deletes the message with that id.
        if (mType == g_imagePreviewType_album) {
            LuLocalFileModel model = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryFileByFileID(fileID);
            if (model != null) {
                LuLocalFileSQLiteOpenHelper.getInstance(m_context).deleteFiles(new ArrayList<>(Arrays.asList(model)));
            }

            //删除后上一个预览图下载状态重置回零
            if (model != null && LuRemoteFilesActivity.previewModel != null && LuRemoteFilesActivity.previewModel.fileID.equals(model.fileID)) {
                LuRemoteFilesActivity.previewModel.downloadState = 0;
            }
        } else if (mType == g_imagePreviewType_msg) {
            LuDevMessageSQLite.getInstance(m_context).deleteMessage(fileID);
        }

        //移除集合对象
        this.mImageUrls.remove(this.mCurIndex);
        // Both lists lose the same index so they stay parallel.
        this.mFileIDArr.remove(this.mCurIndex);

        // Clamps the index after removing the last entry: deleting index 2 of 3 leaves size 2 and
        // index 1; deleting the only image gives -1, but the activity then finishes.
        if (this.mCurIndex >= this.mImageUrls.size()) {
            this.mCurIndex = this.mImageUrls.size() - 1;
        }
        //提示
        showMessage(m_context, getString(R.string.hw_delete_succeed_hint));

        // Pages are rebuilt only while images remain; otherwise the empty preview closes.
        if (this.mImageUrls.size() > 0) {

            //刷新
            this.mPagerAdapter.setDataList(this.mImageUrls);

            //更新页码
            updateTitle();
        }
        else {
            finish();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////

}
