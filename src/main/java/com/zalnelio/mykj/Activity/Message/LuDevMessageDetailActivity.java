/*
 * Lists one device's stored messages in a pull-to-refresh list, up to 50 rows at a time, read from
 * LuDevMessageSQLite. It also offers an edit mode for selecting, deleting or marking messages
 * read, and routes a tapped message to an image preview or to a live-view or playback screen.
 * mMsgList holds the message models, and mDataList holds one adapter row per model, tagged with
 * that model's index in mMsgList. Any change to mMsgList must therefore be followed by reloadData
 * before the adapter callbacks createHolder and updateHolder index into both lists again.
 */
package com.zalnelio.mykj.Activity.Message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnelio.mykj.Activity.Album.LuLocalImagePreviewActivity;
import com.zalnelio.mykj.Activity.GunBall.LuTwoChannelLiveviewActivity;
import com.zalnelio.mykj.Activity.GunBall.LuTwoChannelPlaybackActivity;
import com.zalnelio.mykj.Activity.Liteos.LuLiteosLiveviewActivity;
import com.zalnelio.mykj.Activity.Liteos.LuLiteosSDPlaybackActivity;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.LuLiveviewActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuMessageDetailItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.DataCenter.zalnelio_DevMessageModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDevMessageSQLite;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smarx.notchlib.NotchScreenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as both the adapter's row callback (createHolder/updateHolder and the action-bar edit
 * hooks) and the click listener for each row's playback image.
 */
public class LuDevMessageDetailActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, View.OnClickListener {

    @BindView(R.id.listview)
    ListView mListView = null;

    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout = null;

    @BindView(R.id.toolview)
    LinearLayout mToolview;

    private LuSettingAdapter mListAdapter = null;
    /**
     * Adapter rows rebuilt by reloadData, one per mMsgList entry in the same order; it is also the
     * lock reloadData takes.
     */
    private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();

    /**
     * Loaded messages in the order the database returns them: the first page from
     * refreshBtnAction, with later pages appended by loadMoreAction.
     */
    private List<zalnelio_DevMessageModel> mMsgList = new ArrayList<zalnelio_DevMessageModel>();

    /**
     * When true, row taps toggle selection instead of opening content, the playback path is
     * blocked and the bottom toolview is shown.
     */
    private boolean isEdit = false;

    private LuCameraModel mCamModel = null;

    /**
     * Page size for both database queries and for deciding whether more pages may exist.
     */
    private static final int _page_msg_count = 50;

    protected int getContentView() {
        return R.layout.activity_device_message_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.tabbar_msg));

        ((LuActionBar)mActionBar).setNormalRightBtnText( getString(R.string.global_edit));

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        Intent intent = getIntent();
        // Later methods read mCamModel.devId, so this extra must resolve to a camera model in
        // LuDataCenter.
        String devId = intent.getStringExtra("devid");

        mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);
        this.setupSubviews();
        this.reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only the first page whenever the screen becomes visible again, so pages added by
        // load-more are dropped and read or delete changes made elsewhere show up.
        refreshBtnAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    //初始化布局控件
    public void setupSubviews() {

        // The delete/read toolbar stays hidden until setEdit(true).
        this.mToolview.setVisibility(View.GONE);

        this.mListAdapter = new LuSettingAdapter(m_context);
        this.mListAdapter.setInterface(this);
        this.mListView.setAdapter(this.mListAdapter);

        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });


        //刷新
        this.mRefreshLayout.setEnableAutoLoadMore(false);

        // Header shows no last-refresh time, and the zero finish duration closes it at once after
        // finishRefresh.
        ClassicsHeader header = new ClassicsHeader(m_context);
        header.setEnableLastTime(false);
        header.setFinishDuration(0);
        this.mRefreshLayout.setRefreshHeader(header);

        // These labels are static fields, so they apply to the header class as a whole, not just
        // this instance.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.lu_refresh_pulldown_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.lu_refresh_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.lu_refresh_release_to_refresh);

        this.mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshBtnAction();
            }
        });

        //加载更多
        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.lu_refresh_pull_up);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.lu_refresh_release_to_refresh);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.lu_refresh_loading);

        ClassicsFooter footer = new ClassicsFooter(m_context);
        footer.setFinishDuration(0);
        this.mRefreshLayout.setRefreshFooter(footer);

        // Load-more starts disabled in effect until refreshBtnAction sees a full page and enables
        // it.
        this.mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMoreAction();
            }
        });


        this.reloadData();
    }

    /**
     * Rebuilds every row from mMsgList; for example, three messages give three rows tagged 0, 1
     * and 2, which updateHolder and itemClickedAction use to find the model.
     */
    public void reloadData(){
        synchronized (mDataList){
            mDataList.clear();

            for (int i = 0; i < mMsgList.size(); i++) {
                zalnelio_DevMessageModel msgModel = mMsgList.get(i);
                LuSettingItem item = new LuSettingItem(LuSettingItem.LuSettingItemType_message_detail, msgModel.identify, false);
                item.setTag(i);

                mDataList.add(item);
            }

            mListAdapter.setDataList(mDataList);
        }
    }

    void refreshBtnAction(){
        // Replaces the whole list with the newest page of up to 50 messages for this device.
        List<zalnelio_DevMessageModel> msgList = LuDevMessageSQLite.getInstance(m_context).queryMessageForDevid(mCamModel.devId, _page_msg_count);
        mMsgList = msgList;

        reloadData();

        // With 50 rows returned, load-more is enabled; with 12, it is disabled. An exact 50 with
        // nothing beyond it still enables it, and the next load-more returns zero rows and turns
        // it off.
        this.mRefreshLayout.setEnableLoadMore(mMsgList.size() >= _page_msg_count);
        this.mRefreshLayout.finishRefresh();
    }

    public void loadMoreAction(){
        // Load-more is only enabled after a full page, so mMsgList is not empty here.
        zalnelio_DevMessageModel lastModel = mMsgList.get(mMsgList.size()-1);

        // Asks for the next page, keyed on the last loaded message's datetimeStr; the final
        // argument is passed through as is.
        List<zalnelio_DevMessageModel> msgList = LuDevMessageSQLite.getInstance(m_context).queryMessageFromTime(mCamModel.devId, lastModel.datetimeStr, _page_msg_count, 1);
        if(msgList.size() > 0){
            mMsgList.addAll(msgList);
        }

        reloadData();

        this.mRefreshLayout.finishLoadMore();

        // A short page means the end was reached, so further pulls are switched off.
        if(msgList.size() < _page_msg_count){
            this.mRefreshLayout.setEnableLoadMore(false);
        }
    }

    @Override
    public Object createHolder(int celltype, View view) {
        // The int argument is used as a row position into mDataList, not as a type code.
        if (mDataList.get(celltype).celltype == LuSettingItem.LuSettingItemType_message_detail) {
            LuMessageDetailItemViewHolde holder = new LuMessageDetailItemViewHolde(view);

            // Every holder's playback image reports to this activity's onClick.
            holder.playbackImgView.setOnClickListener(this);

            return holder;
        }

        return null;
    }

    @Override
    public void updateHolder(int celltype, Object holder) {
        if(holder == null){
            return;
        }

        LuSettingItem dataItem = mDataList.get(celltype);
        if(dataItem == null){
            return;
        }

        if (dataItem.celltype == LuSettingItem.LuSettingItemType_message_detail) {
            // The row tag is the model's index in mMsgList as of the last reloadData.
            int msgIndex = (int)dataItem.getTag();
            zalnelio_DevMessageModel msgModel = mMsgList.get(msgIndex);
            LuMessageDetailItemViewHolde itemViewHolde = (LuMessageDetailItemViewHolde) holder;

            itemViewHolde.setMsgModel( m_context, msgModel, mCamModel);

            // Re-tagged on every bind because row views are reused, so onClick finds the message
            // currently shown.
            itemViewHolde.playbackImgView.setTag(msgIndex);

            itemViewHolde.setEdit(isEdit);
        }
    }

    public void itemClickedAction(int position) {
        LuSettingItem dataItem = mDataList.get(position);
        if(dataItem == null){
            return;
        }

        int msgIndex = (int)dataItem.getTag();
        zalnelio_DevMessageModel msgModel = mMsgList.get(msgIndex);

        // In edit mode a tap only flips the selection and redraws the list.
        if (isEdit) {
            msgModel.isSelected = !msgModel.isSelected;
            this.mListAdapter.notifyDataSetChanged();
        } else {

            // Marks the message read in the database and in memory so the row stops showing it as
            // unread.
            if(msgModel.readed == false){
                LuDevMessageSQLite.getInstance(m_context).readMessages(Arrays.asList(msgModel));
                msgModel.readed = true;
            }

            // Opens the preview with a one-item list at index 0 when the message's image file
            // exists on disk; otherwise it only redraws so the new read state shows.
            if(new File(msgModel.spsFilePath()).exists()){
                ArrayList<String> dataArray = new ArrayList<String>();
                ArrayList<String> fileidArray = new ArrayList<String>();

                dataArray.add( msgModel.spsFilePath());
                fileidArray.add(msgModel.identify);

                Bundle bundle=new Bundle();
                bundle.putInt("index", 0);
                bundle.putStringArrayList("dataArray", dataArray);
                bundle.putStringArrayList("fileidArray", fileidArray);
                bundle.putInt("type", LuLocalImagePreviewActivity.g_imagePreviewType_msg);
                LuUtils.gotoActivity(m_context, LuLocalImagePreviewActivity.class, bundle);
            }
            else{
                this.mListAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setEdit(boolean edit) {
        // Entering edit mode with no messages is ignored, while leaving edit mode is always
        // allowed.
        if(edit == true && mMsgList.size() == 0){
            return;
        }

        this.isEdit = edit;
        ((LuActionBar)mActionBar).setEdit(this.isEdit);
        this.mToolview.setVisibility(isEdit ? View.VISIBLE : View.GONE);

        // Selections are cleared both on entering and on leaving edit mode.
        for(zalnelio_DevMessageModel msgModel : mMsgList){
            msgModel.isSelected = false;
        }

        reloadData();
    }

    @Override
    public void willEnterEditMode(boolean bEdit){
        // Ignores the passed flag and toggles the current mode.
        this.setEdit(!isEdit);
    }

    @Override
    public void willSelectAll(boolean bSelected) {
        for (zalnelio_DevMessageModel msgModel : mMsgList) {
            msgModel.isSelected = bSelected;
        }

        this.mListAdapter.notifyDataSetChanged();

        ((LuActionBar)mActionBar).setSelectAll(bSelected);
    }

    @OnClick(R.id.delete_button)
    public void deleteBtnAction(View b) {
        List<zalnelio_DevMessageModel> msgList = new ArrayList<zalnelio_DevMessageModel>();

        List<String> msgIdentfiys = new ArrayList<String>();

        // Collects the selected models and their identifiers; only the model list is used
        // afterwards.
        for(zalnelio_DevMessageModel msgModel : mMsgList) {
            if(msgModel.isSelected  == true){
                msgList.add(msgModel);

                msgIdentfiys.add(msgModel.identify);
            }
        }

        if (msgList.size() == 0 ) {
            showMessage(m_context, R.string.lu_msg_need_select_someone);
            return;
        }

        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.lu_msg_delete_confirm), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
               // Deletes in the database first, then removes the same objects from memory.
               LuDevMessageSQLite.getInstance(m_context).deleteMessages(msgList);

                mMsgList.removeAll(msgList);

                // Below a full page the list is refilled from the database: with 50 loaded,
                // deleting 3 leaves 47 and reloads up to 50. With 120 loaded, deleting 3 keeps 117
                // in memory.
                if(mMsgList.size() < _page_msg_count){
                    refreshBtnAction();
                }

                // setEdit(false) calls reloadData, which re-tags rows after removal has shifted
                // the indices.
                setEdit(false);
            }

            @Override
            public void didClickedCancel() {
            }
        });
    }

    @OnClick(R.id.read_button)
    public void readAllBtnAction(View b) {
        List<zalnelio_DevMessageModel> msgList = new ArrayList<zalnelio_DevMessageModel>();
        for(zalnelio_DevMessageModel msgModel : mMsgList) {

            if(msgModel.isSelected == true) {
                // Updates the in-memory read flag while collecting; the database write follows
                // only if something was selected.
                msgModel.readed = true;
                msgList.add(msgModel);
            }
        }

        if (msgList.size() == 0 ) {
            showMessage(m_context, R.string.lu_msg_need_select_someone);
            return;
        }

        LuDevMessageSQLite.getInstance(m_context).readMessages(msgList);

        // Leaving edit mode redraws the rows with their new read state.
        setEdit(false);
    }

    void willPlaybackMessage(zalnelio_DevMessageModel msgModel) {
        if(isEdit){
            return;
        }

        // Ordinary devices use the camera model's own online flag, while Liteos and Liteos V2
        // devices are checked through LuDeviceStateCenter.
        if(mCamModel.isLiteosDevice() == false && mCamModel.isLiteosV2Device() == false) {
            if(mCamModel.isOnline()== false) {

                showMessage(m_context, R.string.global_not_online);
                return;
            }
        }
        else{
            if(LuDeviceStateCenter.getInstance().liteosStateForDevid(mCamModel.devId) == false) {

                showMessage(m_context, R.string.global_not_online);
                return;
            }
        }


        //1. 标记为已读
        if(msgModel.readed == false){
            // The message is marked read before the choice dialog opens, so it stays read even if
            // nothing is picked.
            msgModel.readed = true;
            LuDevMessageSQLite.getInstance(m_context).readMessages(Arrays.asList(msgModel));
        }

        //2. 打开回看步骤

        List<String> items = Arrays.asList(getString(R.string.lu_msg_liveview), getString(R.string.lu_msg_playback));
        LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, getString(R.string.lu_msg_playback_tip), items).create();
        dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
            @Override
            public void didSelectItem(int section, int index) {
                LuLog.d(TAG, "index = " + index);
                // Index 0 opens live view and any other index opens playback. Routing tests only
                // isLiteosDevice, so a V2-only Liteos device takes the gun-ball or generic branch.
                if(index == 0){
                    Bundle bundle = new Bundle();
                    bundle.putString("devid", mCamModel.devId );

                    if(mCamModel.isLiteosDevice()){

                        LuUtils.gotoActivity(m_context, LuLiteosLiveviewActivity.class, bundle);
                    }
                    else{
                        if(mCamModel.isGunBallDevice()){
                            LuUtils.gotoActivity(m_context, LuTwoChannelLiveviewActivity.class, bundle);
                        }
                        else{
                            LuUtils.gotoActivity(m_context, LuLiveviewActivity.class, bundle);
                        }
                    }
                }
                else{
                    Bundle bundle = new Bundle();
                    bundle.putString("devid", mCamModel.devId);
                    if(mCamModel.isLiteosDevice()){

                        bundle.putLong("videoId", msgModel.resourceid);
                        bundle.putString("defaultPlaybackDatetime",  msgModel.datetimeStr);
                        LuUtils.gotoActivity(m_context, LuLiteosSDPlaybackActivity.class, bundle);
                    }
                    else{
                        if(mCamModel.isGunBallDevice()){
                            LuUtils.gotoActivity(m_context, LuTwoChannelPlaybackActivity.class, bundle);
                        }
                        else{
                            // The generic player is reused for playback, given the message time
                            // and channel to seek to.
                            bundle.putBoolean("isLiveView", false);
                            bundle.putString("playbacktime", msgModel.datetimeStr);
                            bundle.putInt("channel", msgModel.channel);
                            LuUtils.gotoActivity(m_context, LuLiveviewActivity.class, bundle);
                        }
                    }
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View v){
        int vid = v.getId();
        if(vid == R.id.flag_imgview){
              // The tag is the mMsgList index set in updateHolder.
              zalnelio_DevMessageModel msgModel = mMsgList.get( (Integer)v.getTag());

              willPlaybackMessage(msgModel);
        }
    }
}
