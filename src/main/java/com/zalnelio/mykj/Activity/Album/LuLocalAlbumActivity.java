/*
 * Shows the local album as a two-page pager: page 0 holds a fragment with fileType 0 (pictures)
 * and page 1 one with fileType 1 (videos), under a custom action bar with a segment switch, an
 * edit toggle, select-all and a device filter. setupSubviews builds both fragments once and hands
 * them to the pager adapter through willGetItem and willGetCount. Each tool action (delete, share,
 * save, play) reads the selection from whichever fragment the pager currently shows. Edit mode and
 * select-all are announced by broadcasting the intent actions declared here, each with a boolean
 * "value" extra. onStart reloads the visible page and onStop leaves edit mode, so the screen
 * returns fresh and out of edit mode.
 */
package com.zalnelio.mykj.Activity.Album;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.LuFragmentPagerAdapter;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.Fragment.LuAlbumFragment;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuAlbumActionBar;
import com.zalnelio.mykj.View.LuAlbumToolView;
import com.zalnelio.mykj.View.LuSelectDeviceDialog;
import com.zalnelio.mykj.ViewPager.LuViewPager;
import com.smarx.notchlib.NotchScreenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LuLocalAlbumActivity extends LuBasicActivity implements LuAlbumToolView.LuAlbumToolViewCallback, LuAlbumFragment.LuAlbumFragmentCallback, LuFragmentPagerAdapter.LuFragmentPagerAdapterCallback, ViewPager.OnPageChangeListener,LuAlbumActionBar.LuAlbumActionBarCallback {

    /**
     * Filled in by LuLocalAlbumActivity_ViewBinding from these ids, so the layout returned by
     * getContentView must contain all three views.
     */
    @BindView(R.id.album_viewpager)
    LuViewPager mPager;

    @BindView(R.id.toolview)
    LuAlbumToolView mToolview;

    @BindView(R.id.devid_textview)
    TextView mDevidTextView;

    /**
     * Created in applayCustomActionBar only when the support action bar exists; onPageScrolled is
     * the only place that checks it for null.
     */
    private LuAlbumActionBar mAlbumActionBar = null;

    private LuFragmentPagerAdapter mPagerAdapter = null;
    /**
     * List index equals pager page index (0 pictures, 1 videos); getCurrentAlbumFragment and
     * willGetItem both depend on that order.
     */
    private List<LuAlbumFragment> mFragmentList = new ArrayList<LuAlbumFragment>();

    /**
     * Device id the album is narrowed to, set by willFilteDevice; null means no filter and hides
     * mDevidTextView.
     */
    public String filterDevid = null;

    /**
     * Broadcast action names; willSelectAll and willEnterEditMode send theirs with a boolean extra
     * named "value".
     */
    public static final String  g_albumSelectIntent = "g_albumSelectIntent";
    public static final String  g_albumSelectAllIntent = "g_albumSelectAllIntent";
    public static final String  g_albumEnterEditIntent = "g_albumEnterEditIntent";

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_local_album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is built before setupSubviews, so the page listener registered there
        // finds mAlbumActionBar set when scroll callbacks begin.
        super.onCreate(savedInstanceState);

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        translucentStatusBar();
        applayCustomActionBar();
        this.setupSubviews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LuLog.d(TAG,"is destroyed...");
    }

    @Override
    public void onStart() {
        super.onStart();
        LuLog.d(TAG,"onStart");

        // Reloads the visible page each time the activity becomes visible again, so records
        // deleted in the preview screen disappear from the grid.
        LuAlbumFragment fragment = this.getCurrentAlbumFragment();
        fragment.reloadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen drops edit mode; willEnterEditMode returns at once if the screen is
        // not in edit mode.
        this.willEnterEditMode(false);
    }

    /**
     * The edit button is enabled only when the visible page has at least one file; a count of 0
     * disables it.
     */
    public void autoEnableEdit() {
        LuAlbumFragment fragment = this.getCurrentAlbumFragment();
        int count = fragment.getFileCount();

        this.mAlbumActionBar.enableEdit(count > 0 ? true : false);
    }

    public void applayCustomActionBar() {
        ActionBar actionbar = this.getSupportActionBar();

        //1.加载自定义actionBar视图 （改写长度以适应全屏）
        if (actionbar != null) {
            actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            this.mAlbumActionBar = new LuAlbumActionBar(m_context);
            this.mAlbumActionBar.showNormalLeftBtn(true);
            final ActionBar.LayoutParams layoutParam = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionbar.setCustomView(this.mAlbumActionBar, layoutParam);

            // 20 < SDK_INT means API 21 and up; the custom view's parent is cast to Toolbar to
            // zero its content insets so the bar spans the full width, and the elevation shadow is
            // removed.
            if (20 < Build.VERSION.SDK_INT) {
                ((Toolbar) this.mAlbumActionBar.getParent()).setContentInsetsAbsolute(0,0);
                actionbar.setElevation(0);
            }
        }

        // Passes true when the current device list holds zero or one device, false for two or
        // more.
        this.mAlbumActionBar.showFilterBtn(LuDataCenter.getInstance().curDeviceArr().size() <= 1);
        this.mAlbumActionBar.setInterface(this);
        // Syncs the segment to the pager page, falling back to 0 when the pager is null.
        this.mAlbumActionBar.setSegmentIndex(this.mPager != null ? this.mPager.getCurrentItem() : 0);
    }

    /**
     * Throws if called before setupSubviews has filled mFragmentList, since get(index) needs an
     * entry at the pager's page.
     */
    public LuAlbumFragment getCurrentAlbumFragment() {
        int index = this.mPager.getCurrentItem();
        LuAlbumFragment fragment = mFragmentList.get(index);
        return fragment;
    }

    @Override
    public void setupSubviews() {

        //1.工具栏
            //1.1默认隐藏
            this.mToolview.setVisibility(View.GONE);
            //1.2设置
            this.mToolview.setToolViewType(LuAlbumToolView.LuToolViewType_local_album_has_save);
            // The tool view starts hidden and only appears in edit mode; this activity receives
            // its delete, share and save taps.
            this.mToolview.setInterface(this);

        //2.图库列表(pagerview)
            //2.1创建子项目
            LuAlbumFragment fragment = new LuAlbumFragment();
            // Fragments are added in page order, so the pictures fragment must be added first.
            fragment.fileType = 0; //图片
            fragment.setInterface(this);
            mFragmentList.add(fragment);
            LuAlbumFragment fragment1 = new LuAlbumFragment();
            fragment1.fileType = 1; //视频
            fragment1.setInterface(this);
            mFragmentList.add(fragment1); //子页面集合

            //2.2创建适配器
            FragmentManager fm = getSupportFragmentManager();
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible fragment reaches
            // RESUMED; the activity acts as the adapter's callback, answering willGetItem and
            // willGetCount from mFragmentList.
            mPagerAdapter = new LuFragmentPagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mPagerAdapter.setInterface(this);

            //2.3设置
            this.mPager.setAdapter(mPagerAdapter);
            this.mPager.setCurrentItem(0);
            // onPageScrolled keeps the segment control and edit button in step with swipes.
            this.mPager.addOnPageChangeListener(this);

            //2.4 devID
            this.mDevidTextView.setVisibility(this.filterDevid != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void willDeleteFiles() {

        // With nothing selected no dialog appears; otherwise deletion runs only after the user
        // confirms.
        LuAlbumFragment fragment = this.getCurrentAlbumFragment();
        if (fragment.getSelectCount() == 0) {
            return;
        }

        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.hw_user_album_delete_confirm), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                doDeleteFile();
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }

    private void doDeleteFile() {

        LuAlbumFragment fragment = this.getCurrentAlbumFragment();

        List<LuLocalFileModel> files = fragment.getselectFiles();
        // Removes the selected records through the SQLite helper before the page is reloaded from
        // it.
        LuLocalFileSQLiteOpenHelper.getInstance(m_context).deleteFiles(files);

        //刷新界面
        if (fragment.reloadData() == 0) {
            //退出编辑模式
            this.willEnterEditMode(false);
            // The page is now empty (reloadData returned 0), so autoEnableEdit counts 0 files and
            // disables the edit button.
            this.autoEnableEdit();
        }

        this.showMessage(m_context, getString(R.string.hw_delete_succeed_hint));
    }

    @Override
    public void willDownloadFiles() {

    }

    @Override
    public void willShareFiles() {

        LuAlbumFragment fragment = this.getCurrentAlbumFragment();
        if (fragment.getSelectCount() == 0) {
            return;
        }

        List<LuLocalFileModel> files = fragment.getselectFiles();
        ArrayList<String> filenames = new ArrayList<String>();
        // Collects the file path of every selected model, in the order getselectFiles returns
        // them.
        int cnt = files.size();
        for (int i = 0; i < cnt; i ++ ) {
            LuLocalFileModel fileModel = files.get(i);
            filenames.add(fileModel.filePath);
        }

        // 是否屏蔽系统分享导致退出APP
        LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = true;

        // Page 0 is the pictures page and goes to shareImages; any other page goes to shareVideos.
        // The app-exit flag is raised first because the system share sheet takes the app to the
        // background.
        if (this.mPager.getCurrentItem() == 0) {
            LuUtils.shareImages(m_context, filenames, getString(R.string.global_share));
        } else {
            LuUtils.shareVideos(m_context, filenames, getString(R.string.global_share));
        }
    }

    @Override
    public void willSaveFiles() {

        final LuAlbumFragment fragment = this.getCurrentAlbumFragment();
        if (fragment.getSelectCount() == 0) {
            return;
        }

        // The loading dialog shows on the UI thread, the copies to DCIM run on a background
        // thread, and the dialog closes with a message on the UI thread; fragment is final so the
        // task can capture it.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mDialog.showLoad(m_context, null, 0, -1L, null);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                List<LuLocalFileModel> files = fragment.getselectFiles();
                for (LuLocalFileModel file : files) {
                    String srcPath = file.filePath;
                    File f = new File(srcPath);

                    LuUtils.saveFileToDCIMCamera(m_context, f);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mDialog.close();
                showMessage(m_context, R.string.global_save_succeed);
            }
        }.execute();

    }

    @Override
    public void willPlayFile(LuLocalFileModel model) {

        // A video opens in the system player; a picture opens the preview with the picture paths
        // of the current page.
        if (model.isVideo) {
            // 是否屏蔽系统分享导致退出APP
            LuBasicApplication.shareInstance().isIgnoreAutoExitAPP = true;

            LuUtils.playVideoBySystem(model.filePath, m_context);
        } else {

            LuAlbumFragment fragment = this.getCurrentAlbumFragment();
            List<LuLocalFileModel> files = fragment.getFiles();
            int cnt = files.size();
            ArrayList<String> dataArr = new ArrayList<>();
            ArrayList<String> fileidArr = new ArrayList<>();
            int curIndex = 0;
            // Video entries are skipped; curIndex records the list position i of the item whose
            // fileID matches model's, staying 0 when none matches. Example: files [a,b,c] with b
            // tapped give curIndex 1 and dataArr [a,b,c].
            for (int i = 0 ; i < cnt; i ++) {
                LuLocalFileModel fileModel = files.get(i);
                if (fileModel.isVideo) {
                    continue;
                }
                if (fileModel.fileID.equals(model.fileID)) {
                    curIndex = i;
                }
                String filePath = fileModel.filePath;
                dataArr.add(filePath);
                fileidArr.add(fileModel.fileID);
            }

            // These keys match the ones LuLocalImagePreviewActivity.onCreate reads; no "type" is
            // set, so the preview defaults to the album type 0.
            Bundle b = new Bundle();
            b.putInt("index", curIndex);
            b.putStringArrayList("dataArray", dataArr);
            b.putStringArrayList("fileidArray", fileidArr);

            LuUtils.gotoActivity(m_context,LuLocalImagePreviewActivity.class, b);
        }
    }

    @Override
    public void updateSelectCount(boolean allSelected, boolean hasFiles) {

        // Mirrors the fragment's all-selected state on the bar; the tool view is enabled exactly
        // when hasFiles is false.
        this.mAlbumActionBar.setSelectAll(allSelected);
        this.mToolview.setEnabled(!hasFiles);
    }


    @Override
    public void willInstantiateItem(Object object, int position) {

    }

    @Override
    public Fragment willGetItem(int index) {
        // Returns the prebuilt fragment for the page, so index must be 0 or 1.
        LuLog.d(TAG,"willGetItem " + index);

        LuAlbumFragment fragment = mFragmentList.get(index);
        return fragment;
    }

    @Override
    public int willGetCount() {
        return mFragmentList.size();
    }

    ////////////////////////////// pager代理 /////////////////////////////////

    @Override
    public void onPageScrolled(int position, float v, int i1) {

        // Fires repeatedly during a swipe; each call resyncs the segment and the edit button to
        // position, the leftmost visible page. The null guard covers a screen without a support
        // action bar.
        if (this.mAlbumActionBar != null) {
            this.mAlbumActionBar.setSegmentIndex(position);
            this.autoEnableEdit();
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //////////////////////// Action Bar Callback /////////////////////////////////

    @Override
    public void willSelectSegmentIndex(int index) {

        // The segment is set first, then the pager moves; the scroll callbacks that follow set the
        // same index again.
        this.mAlbumActionBar.setSegmentIndex(index);
        this.mPager.setCurrentItem(index);
    }

    @Override
    public void willFilteDevice() {

        // On selection the id is stored and the label is shown or hidden by it. The label reads
        // alias(devId), for example alias Garage and id X1 give Garage(X1), and is empty when no
        // camera matches. The filter is then pushed into both fragments and each reloads.
        new LuSelectDeviceDialog.Builder(m_context, this.filterDevid, new LuSelectDeviceDialog.LuSelectDeviceDialogCallback() {

            @Override
            public void willSelectDevice(String devId, int index)
            {
                LuLocalAlbumActivity.this.filterDevid = devId;
                LuLocalAlbumActivity.this.mDevidTextView.setVisibility(LuLocalAlbumActivity.this.filterDevid != null ? View.VISIBLE : View.GONE);

                LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(devId);
                // Locale.ENGLISH keeps the format independent of the device locale.
                LuLocalAlbumActivity.this.mDevidTextView.setText(camModel == null ? "" : String.format(Locale.ENGLISH, "%s(%s)", camModel.camAlias, camModel.devId));

                for (LuAlbumFragment fragment : mFragmentList) {
                    fragment.filterDevid = devId;
                    fragment.reloadData();
                }
            }
        }).create().show();
    }

    @Override
    public void willEnterEditMode(boolean enterEdit) {

        // Does nothing when the requested state equals the current one, so the broadcast is not
        // repeated, for example from onStop when not editing.
        if (enterEdit == this.mAlbumActionBar.isEdit()) {
            return;
        }

        //通知
        Intent intent = new Intent();
        // Announces the new state under g_albumEnterEditIntent with the boolean extra "value".
        intent.setAction(g_albumEnterEditIntent);
        intent.putExtra("value", enterEdit);
        m_context.sendBroadcast(intent);

        LuAlbumActionBar bar = this.mAlbumActionBar;
        bar.setEdit(enterEdit);
        // While editing, the bar is disabled and swiping is turned off, so actions that use
        // getCurrentAlbumFragment stay on the page where the selection was made.
        bar.setEnable(!enterEdit);

        this.mPager.setScroll(!enterEdit);
        this.mToolview.setVisibility(enterEdit ? View.VISIBLE:View.GONE);
        // The tool view appears only in edit mode and starts disabled until a selection enables
        // it.
        this.mToolview.setEnabled(false);
    }

    @Override
    public void willSelectAll(boolean selectAll) {

        //通知
        Intent intent = new Intent();
        // Announces select-all under g_albumSelectAllIntent; the tool view is then enabled exactly
        // when selectAll is true.
        intent.setAction(g_albumSelectAllIntent);
        intent.putExtra("value", selectAll);
        m_context.sendBroadcast(intent);

        this.mAlbumActionBar.setSelectAll(selectAll);
        this.mToolview.setEnabled(selectAll);
    }
}
