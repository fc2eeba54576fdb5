/*
 * Lists the devices that have stored messages and lets the user open one device's messages or
 * delete all messages of chosen devices. doRefreshMessage rebuilds mCameraList from the data
 * center's devices, using counts from the local message database. reloadData turns that list into
 * mDataList rows whose tag is the index back into mCameraList, and LuSettingAdapter calls
 * createHolder and updateHolder to draw them. Edit mode, toggled from the action bar, shows the
 * tool view and check marks; tapping a check mark fills mSelectedList, which willDeleteFiles
 * clears from the database after confirmation. Refresh runs on every resume and on pull-down.
 */
package com.zalnelio.mykj.Activity.Message;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuMessageItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.zalnelio_DevMessageModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDevMessageSQLite;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuAlbumToolView;
import com.zalnelio.mykj.View.LuEmptyView;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smarx.notchlib.NotchScreenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LuDevMessageActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback,
        LuAlbumToolView.LuAlbumToolViewCallback, View.OnClickListener{

    @BindView(R.id.listview)
    ListView mListView = null;

    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout = null;

    @BindView(R.id.emptyview)
    LuEmptyView mEmptyView = null;

    @BindView(R.id.toolview)
    LuAlbumToolView mToolview;

    private LuSettingAdapter mListAdapter = null;

    /**
     * mDataList holds one row per entry of mCameraList, in the same order. mSelectedList holds the
     * devices checked in edit mode and is emptied whenever edit mode changes.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private List<LuCameraModel> mCameraList = new ArrayList<>();
    private List<LuCameraModel> mSelectedList = new ArrayList<>();

    /**
     * Whether check marks and the tool view are shown.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.tabbar_msg));
        ((LuActionBar) mActionBar).setNormalRightBtnText(getString(R.string.global_edit));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        setupSubviews();
        // Until onResume fills mCameraList, this reload produces no rows, so the empty view shows.
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are reread on every resume, so messages stored or deleted on other screens show
        // up on return.
        refreshBtnAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Passes null to LuDataCenter.setInterface before leaving this screen.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        mToolview.setToolViewType(LuAlbumToolView.LuToolViewType_message);
        // The tool view stays hidden until setEdit turns edit mode on.
        mToolview.setVisibility(View.GONE);
        mToolview.setInterface(this);

        mEmptyView.setEmptyInfo(R.string.lu_msg_empty_tip, R.mipmap.blank_file_bg);
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // The list shows mEmptyView while the adapter has no rows.
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        mRefreshLayout.setEnableAutoLoadMore(false);
        ClassicsHeader header = new ClassicsHeader(m_context);
        header.setEnableLastTime(false);
        header.setFinishDuration(0);
        mRefreshLayout.setRefreshHeader(header);
        // These are static fields of ClassicsHeader, so the localized texts apply to every header
        // of that class, not only this one.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.lu_refresh_pulldown_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.lu_refresh_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.lu_refresh_release_to_refresh);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshBtnAction();
            }
        });
        reloadData();
    }

    public void reloadData(){
        synchronized (mDataList){
            mDataList.clear();
            for (int i =0; i<mCameraList.size(); i++) {
                LuCameraModel camera = mCameraList.get(i);

                // cell type 19: device message row, tag holds the index into mCameraList
                LuSettingItem item = new LuSettingItem(LuSettingItem.LuSettingItemType_message,camera.devId, false);
                item.setTag(i);
                mDataList.add(item);
            }
            mListAdapter.setDataList(mDataList);
        }
    }

    void refreshBtnAction() {
        doRefreshMessage();
        // doRefreshMessage runs synchronously, so the pull-down indicator can be closed right
        // after it.
        mRefreshLayout.finishRefresh();
    }

    void doRefreshMessage() {
        // Keeps only devices whose stored message count is above zero; for example, devices with
        // 3, 0 and 5 messages leave two rows. Counts are written back onto each device model so
        // updateHolder can show the new-message badge.
        List<LuCameraModel> msgCameras = new ArrayList<>();
        List<LuCameraModel> deviceList = LuDataCenter.getInstance().curDeviceArr();
        for (LuCameraModel device: deviceList) {
            device.msgCount = LuDevMessageSQLite.getInstance(m_context).msgCountForDevid(device.devId);
            LuLog.d(TAG, "devid " + device.devId + " msg count = " + device.msgCount);
            if (device.msgCount > 0) {
                int newMsgCount = LuDevMessageSQLite.getInstance(m_context).newMsgCountForDevid(device.devId);
                device.newMsgCount = newMsgCount;
                msgCameras.add(device);
            }
        }
        // Sorts by the datetime of each device's latest stored message, in ascending compareTo
        // order. Every comparison reads the latest message of both devices from the database.
        Collections.sort(msgCameras, new Comparator<LuCameraModel>() {
            @Override
            public int compare(LuCameraModel o1, LuCameraModel o2) {
                zalnelio_DevMessageModel msg2 = LuDevMessageSQLite.getInstance(m_context).latestMessageFroDevid(o2.devId);
                return LuDevMessageSQLite.getInstance(m_context).latestMessageFroDevid(o1.devId).datetime.compareTo(msg2.datetime);
            }
        });
        // mCameraList is replaced before reloadData, so the row tags built there index into the
        // new list.
        mCameraList = msgCameras;
        reloadData();
        ((LuActionBar) mActionBar).enableEdit(mCameraList.size() > 0);
    }

    @Override
    public Object createHolder(int position, View oneView) {
        LuSettingItem item = mDataList.get(position);
        // Only message rows get a holder, and its check image reports taps to this activity's
        // onClick.
        if (item.celltype == LuSettingItem.LuSettingItemType_message) {
            LuMessageItemViewHolde holder = new LuMessageItemViewHolde(oneView);
            holder.checkImgView.setOnClickListener(this);
            return holder;
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if (holder == null){
            return;
        }
        LuSettingItem item = mDataList.get(position);
        if (item == null){
            return;
        }
        if (item.celltype == LuSettingItem.LuSettingItemType_message) {
            // The row's tag is the index into mCameraList that reloadData stored.
            LuCameraModel camera = mCameraList.get((Integer)item.getTag());
            LuMessageItemViewHolde itemHolder = (LuMessageItemViewHolde)holder;
            itemHolder.aliasTextView.setText(camera.camAlias);
            // The badge shows the new-message count and is hidden when that count is zero.
            itemHolder.badgeTextView.setText("" + camera.newMsgCount);
            itemHolder.badgeTextView.setVisibility(camera.newMsgCount > 0 ? View.VISIBLE : View.GONE);
            // When a preview file exists, its last-modified time becomes the Glide signature. A
            // rewritten preview therefore gets a new cache key and is loaded again rather than
            // served from cache. Without a file, the default image shows.
            if (new File(camera.previewPath).exists()) {
                long lastModified = new File(camera.previewPath).lastModified();
                ObjectKey key = new ObjectKey(lastModified);

                ((RequestBuilder) ((RequestBuilder) Glide.with(m_context)
                        .load(camera.previewPath)
                        .signature(key))
                        .fitCenter()).into(itemHolder.previewImageView);
            } else {
                itemHolder.previewImageView.setImageResource(R.mipmap.default_preview);
            }
            // The check image carries the same index so onClick can find the device, and its
            // selected state follows mSelectedList.
            itemHolder.checkImgView.setTag(item.getTag());
            itemHolder.checkImgView.setSelected(mSelectedList.contains(camera));
            itemHolder.setEdit(isEdit);
        }
    }

    /**
     * Opens the detail screen for the tapped device, passing its devId under the key devid.
     */
    public void itemClickedAction(int position){
        LuSettingItem item = mDataList.get(position);
        if (item == null){
            return;
        }
        LuCameraModel camera = mCameraList.get((Integer)item.getTag());
        Bundle bundle = new Bundle();
        bundle.putString("devid", camera.devId);
        LuUtils.gotoActivity(m_context, LuDevMessageDetailActivity.class, bundle);
    }

    /**
     * Download, save and share from the tool view do nothing on this screen.
     */
    @Override
    public void willDownloadFiles() {

    }

    @Override
    public void willSaveFiles() {

    }

    @Override
    public void willShareFiles() {

    }

    /**
     * Switching edit mode either way relabels the action bar button, shows or hides the tool view,
     * drops every selection and reloads the rows so holders redraw their check marks.
     */
    public void setEdit(boolean flag) {
        isEdit = flag;
        ((LuActionBar)mActionBar).setNormalRightBtnText(getString(isEdit?R.string.global_cancel:R.string.global_edit));
        mToolview.setVisibility(isEdit?View.VISIBLE:View.GONE);
        mSelectedList.clear();
        reloadData();
    }

    @Override
    public void willEnterEditMode(boolean pressed) {
        // The action bar button toggles edit mode.
        setEdit(!isEdit);
    }

    @Override
    public void willDeleteFiles() {
        // With nothing selected, no dialog opens.
        if (mSelectedList.size() == 0) {
            return;
        }
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.lu_msg_delete_confirm), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                // On confirm, every message of each selected device is deleted and edit mode ends.
                // doRefreshMessage then drops those devices, since their count is now zero.
                for (LuCameraModel device: mSelectedList) {
                    LuDevMessageSQLite.getInstance(m_context).deleteAllForDevid(device.devId);
                }
                mSelectedList.clear();
                setEdit(false);
                doRefreshMessage();
            }

            @Override
            public void didClickedCancel() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_imageview) {
            // The view's tag is the mCameraList index set in updateHolder. A tap toggles that
            // device in mSelectedList, and the tool view is enabled only while at least one device
            // is selected.
            LuCameraModel camera = mCameraList.get((Integer)v.getTag());
            boolean isSelected = mSelectedList.contains(camera);
            if (isSelected) {
                mSelectedList.remove(camera);
                v.setSelected(false);
            } else {
                mSelectedList.add(camera);
                v.setSelected(true);
            }
            mToolview.setEnabled(mSelectedList.size() > 0);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_device_message;
    }
}
