/*
 * Lists one camera's SD-card videos or pictures, chosen by the boolean "isVideo" extra, and lets
 * the user preview, download or play them. onCreate builds a zalnelio_RemoteFileCenter for the
 * camera and sets up the list. configSearchInfo then turns the chosen time range into search
 * attributes and requests the first page on a background thread. Pages arrive as LuDataCenter
 * notifications, which are parsed by the file center; its image or video list becomes mDataSource,
 * and reloadData rebuilds the rows from it by index. Download progress reaches the rows through
 * updateDownloadState and a main-thread Handler that touches only visible rows. The static fields
 * mInterface and previewModel are shared with other screens.
 */
package com.zalnelio.mykj.Activity.Playback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.Album.LuLocalImagePreviewActivity;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuRemoteFileItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.DataCenter.zalnelio_RemoteFileCenter;
import com.zalnelio.mykj.DataCenter.zalnelio_RemoteFileModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.DateTimeDialog.LuSearchDateTimeDialog;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zalnelio.mykj.View.LuEmptyView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the SD-card videos or pictures of one camera, chosen by the "isVideo" extra. It listens to
 * both LuDataCenter notifications and zalnelio_RemoteFileCenter callbacks, and shows results in
 * pages through load-more.
 */
public class LuRemoteFilesActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface, zalnelio_RemoteFileCenter.zalnelio_RemoteFileCenterInterface {

    private static final String TAG = "LuRemoteFilesActivity";
    private LuSettingAdapter mListAdapter = null;
    /**
     * Holds one row per mDataSource entry, keyed by the entry's index as a string; rows carry no
     * file data, so updateHolder looks each file up in mDataSource by position.
     */
    private List<LuSettingItem> mItemList = new ArrayList<LuSettingItem>();
    /**
     * Replaced by a reference to the file center's imageArrM or videoArrM when a list notification
     * arrives, so it is that same list object and not a copy.
     */
    private List<zalnelio_RemoteFileModel> mDataSource = new ArrayList<zalnelio_RemoteFileModel>();
    @BindView(R.id.listview) ListView mListView;
    @BindView(R.id.datetime_textview) TextView mDatetimeTextview;

    @BindView(R.id.refreshLayout) SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.empty_layout) LuEmptyView mEmptyView;


    private LuCameraModel mCamModel;
    private List<String> validDateList = new ArrayList<String>();
    /**
     * Called when the user picks remote preview for a video, with the file's timeInterval and
     * createDate; the screen then closes.
     */
    public interface LuRemoteFilesActivityInterface{
        void willPlaybackByTime(long value,String time);
    }

    //公共类变量
    public static LuRemoteFilesActivityInterface mInterface;
    /**
     * Set when an image is opened in the gallery; onResume treats a non-null value as "returning
     * from preview", refreshes the rows and clears it.
     */
    public static zalnelio_RemoteFileModel previewModel;


    zalnelio_RemoteFileCenter fileCenter;
    /**
     * The three values match the option order in searchBtnAction's dialog (all day, half day,
     * custom), because the chosen index is stored directly as searchType.
     */
    public static final int zalnelio_RemoteFileSearch_allday = 0;
    public static final int zalnelio_RemoteFileSearch_halfday = 1;
    public static final int zalnelio_RemoteFileSearch_custom = 2;
    int searchType = zalnelio_RemoteFileSearch_allday;
    /**
     * Both times use the form "yyyy-MM-dd HH:mm:ss"; in custom mode they keep the values set by
     * selectCustomTime.
     */
    String startTime;
    String endTime;
    boolean isVideo;

    //消息队列
    private static final int g_message_what_downloadstate = 10010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String devid = getIntent().getStringExtra("devid");
        isVideo = getIntent().getBooleanExtra("isVideo",false);
        // mCamModel feeds the file center and is the device id that filters incoming
        // notifications.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);

        applayCustomActionBar(isVideo ? getString(R.string.device_sdvideo) : getString(R.string.device_sdimage));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.file_search);


        ///刘海屏显示
        NotchScreenManager.getInstance().setDisplayInNotch(this);

        translucentStatusBar();

        //业务管理文件
        fileCenter = new zalnelio_RemoteFileCenter(m_context);
        fileCenter.initWithCamera(mCamModel);
        fileCenter.setInterface(this);

        setupSubviews();
        configSearchInfo();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_remote_files;
    }

    @Override
    protected void onResume() {
        //设置当前页面管测LuDataCenter所有通知。并处理相关逻辑
        super.onResume();
        // Re-registered on every resume; doBackAction sets it back to null when leaving.
        LuDataCenter.getInstance().setInterface(this);

        if (previewModel != null){
            mListAdapter.notifyDataSetChanged();
        }

        previewModel = null;
    }


    @Override
    public void willReturnBack() {
        //后台是否正在下载
        if (fileCenter.isDownloading()){
            LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                    getString(R.string.lu_download_exit_when_downloading),
                    new LuUtils.LuConfirmDialogInterface() {
                                @Override
                                public void didClickedOK() {
                                    fileCenter.cancelAllDownload();
                                    doBackAction();
                                }

                                @Override
                                public void didClickedCancel() {

                                }
                            });
            return;
        }

        doBackAction();
    }

    /**
     * Teardown order: stop LuDataCenter callbacks, release the file center, then run the base back
     * action.
     */
    void doBackAction(){
        LuDataCenter.getInstance().setInterface(null);
        fileCenter.deInit();
        super.willReturnBack();
    }




    @Override
    public void setupSubviews() {
        mEmptyView.setEmptyInfo( isVideo ? R.string.device_sdvideo_nodata : R.string.device_sdimage_nodata,
                R.mipmap.blank_file_bg);

        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                onItemClickedAction(i);
            }
        });

        // Pull-down refresh is off; a new search starts only from the search menu, and paging
        // happens only through load-more.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableAutoLoadMore(true);

        // These label fields are static, so they apply to every ClassicsHeader and ClassicsFooter
        // built afterwards in the process.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.lu_refresh_pulldown_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.lu_refresh_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.lu_refresh_release_to_refresh);

        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.lu_refresh_pull_up);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.lu_refresh_release_to_refresh);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.lu_refresh_loading);

        ClassicsFooter footer = new ClassicsFooter(m_context);
        // A zero finish duration hides the footer as soon as finishLoadMore is called.
        footer.setFinishDuration(0);
        mRefreshLayout.setRefreshFooter(footer);
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pullupAction();
            }
        });


        // At this point mDataSource is empty, so the list shows the empty view and load-more
        // follows the file center's initial hasMoreData.
        reloadData();
    }

    /**生成搜索条件*/
    public void configSearchInfo() {
        //生成时间
        if (searchType == zalnelio_RemoteFileSearch_allday) {
            // All day runs from midnight today to the current moment; for example, at 14:05:30 the
            // range is "yyyy-MM-dd 00:00:00" to "yyyy-MM-dd 14:05:30".
            Date day = new Date(System.currentTimeMillis());
            String datestr = DateUtil.parseDateToStr(day, "yyyy-MM-dd");
            startTime = datestr + " 00:00:00";
            endTime = DateUtil.parseDateToStr(day, "yyyy-MM-dd HH:mm:ss");
        } else if (searchType == zalnelio_RemoteFileSearch_halfday) {
            // Half day always ends at 11:59:59 today, even when the current time is earlier or
            // later. Custom matches neither branch, so the picker's times are kept.
            Date day = new Date(System.currentTimeMillis());
            String datestr = DateUtil.parseDateToStr(day, "yyyy-MM-dd");
            startTime = datestr + " 00:00:00";
            endTime = DateUtil.parseDateToStr(day, "yyyy-MM-dd") + " 11:59:59";
        }

        Map<String,String> timeInfo = new HashMap<>();
        // Only '-' and ':' are removed and the space stays, so "yyyy-MM-dd HH:mm:ss" becomes
        // "yyyyMMdd HHmmss".
        timeInfo.put("begin_time",startTime.replace("-","").replace(":",""));
        timeInfo.put("end_time",endTime.replace("-","").replace(":",""));
        fileCenter.setSearchAttribute(timeInfo,isVideo ? "video":"picture");

        //更新时间
        mDatetimeTextview.setText(String.format(Locale.ENGLISH,"%s ~ %s",startTime,endTime));
        // The loading dialog stays up until a list notification or a page ResponseStatus arrives
        // in didReceiveNotificationForName.
        mDialog.showLoad(m_context,this,0,-1,null,true);

        //启动查询
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; results do not come back from this call but arrive as
                // LuDataCenter notifications.
                fileCenter.searchFirstPageWithFileType(isVideo?"video":"picture");
            }
        }).start();

    }

    public void reloadData() {

        // The third argument is true for every row except the last; with three files the flags are
        // true, true, false.
        mItemList.clear();
        for (int i = 0; i < mDataSource.size(); i++) {
            mItemList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_filelist, Integer.valueOf(i).toString(), i<mDataSource.size()-1));
        }

        mListAdapter.setDataList(mItemList);

        // Ends any pending load-more animation; load-more stays enabled only while the file center
        // reports more pages.
        mRefreshLayout.finishLoadMore();
        mRefreshLayout.setEnableLoadMore(fileCenter.hasMoreData);
    }

    private void onItemClickedAction(int position) {
        // Rows map one-to-one to mDataSource, so the clicked position indexes it directly.
        final zalnelio_RemoteFileModel model = mDataSource.get(position);
        //模型类型，本地预览or下载or播放
        if (model.isImageFile()) {
            // Only in downloadState 4 is the local file record looked up; in any other state the
            // user is told to download first.
            if (model.downloadState != 4) {
                showMessage(m_context, R.string.lu_download_need_download);
            } else {
                // Set before opening the preview so that onResume redraws the rows on return.
                previewModel = model;
                LuLocalFileModel localFileModel = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryFileByFileID(model.fileID);

                //打开gallery模式
                ArrayList<String> thumbArr = new ArrayList<>();
                ArrayList<String> fileidArr = new ArrayList<>();
                thumbArr.add(localFileModel.filePath);
                fileidArr.add(localFileModel.fileID);

                Bundle bundle = new Bundle();
                bundle.putString("title",model.fileName);
                bundle.putInt("index",0);
                bundle.putStringArrayList("dataArray",thumbArr);
                bundle.putStringArrayList("fileidArray",fileidArr);

                LuUtils.gotoActivity(m_context, LuLocalImagePreviewActivity.class, bundle);
            }
            return;
        }


        // The choice is identified later by comparing the selected label string with these labels.
        final String rulerPlayAction = getString(R.string.lu_download_preview);
        final String downloadActino = getString(R.string.global_download);
        final String playLocalAction = getString(R.string.lu_download_playback_local);

        List<String> datalist;
        // In state 4 local playback replaces the download option; remote preview is always offered
        // first.
        if (model.downloadState == 4){
            datalist = Arrays.asList(rulerPlayAction, playLocalAction);
        }
        else{
            datalist = Arrays.asList(rulerPlayAction, downloadActino);
        }

        //去加载选择是远程播放还是下载
        LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context,model.fileName,datalist);
        LuChoiseItemDialog dialog = builder.create();
        dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
            @Override
            public void didSelectItem(int position,int index) {
                String selectedItem = datalist.get(index);
                if (selectedItem.equals(rulerPlayAction)) {
                    if (mInterface != null){
                        // Remote preview hands the time to the listener and leaves through
                        // willReturnBack, which may still ask about running downloads.
                        mInterface.willPlaybackByTime(model.timeInterval,model.createDate);
                    }
                    willReturnBack();
                } else if (selectedItem.equals(downloadActino)) {
                    fileCenter.downloadFile(model);
                    LuLog.e(TAG, "..........will update down load state...downloadActino.");
                    // The current state is pushed to the row at once, using positionInAdapter as
                    // recorded by updateHolder.
                    updateDownloadState(model.downloadState,model.downloadProgress,model.fileID,model.positionInAdapter);
                } else if (selectedItem.equals(playLocalAction)) {
                    //播放本地文件
                    String filepath = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryFileByFileID(model.fileID).filePath;
                    LuUtils.playVideoBySystem(filepath,m_context);
                }
            }
        });
        dialog.show();
    }

    private void searchBtnAction(){
        List<String> datalist = Arrays.asList(getString(R.string.lu_download_search_all_day),
                getString(R.string.lu_download_search_half_day),
                getString(R.string.lu_download_search_custom));

        //选择搜索时间范围
        LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context,getString(R.string.lu_download_search_custom_title),datalist);
        LuChoiseItemDialog dialog = builder.create();
        dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
            @Override
            public void didSelectItem(int position,int index) {

                // The dialog index is stored as is, relying on the constant order above.
                searchType = index;
                // Custom first opens the time picker, whose callback runs configSearchInfo; the
                // other two options search right away.
                if (searchType == zalnelio_RemoteFileSearch_custom){
                    //update custom time
                    selectCustomTime();
                }
                else{
                    configSearchInfo();
                }
            }
        });
        dialog.show();
    }


    public void selectCustomTime(){
        //选择自定义时间段
        LuSearchDateTimeDialog.Builder builder = new LuSearchDateTimeDialog.Builder(m_context, startTime, endTime, new LuSearchDateTimeDialog.LuSearchTimeDialogCallback() {
            @Override
            public void willSelectTime(final String start_time, final String end_time) {
                // The picker's strings have no seconds, so ":00" starts the range and ":59" covers
                // the whole last minute; for example, 08:00 to 09:30 becomes 08:00:00 to 09:30:59.
                startTime = start_time + ":00";
                endTime = end_time + ":59";
                configSearchInfo();
            }
        });

        LuSearchDateTimeDialog dialog = builder.create();
        dialog.show();
    }


    public boolean pullupAction() {
        // The next page arrives through the same list notifications; the returned true is not read
        // by the load-more listener.
        fileCenter.searchNextPageWithFileType(isVideo?"video":"picture");
        return true;
    }


    /****************************************************************************************/
    //LuDataCenterInterface 通知回调
    @Override
    public void didReceiveNotificationForName(String notificationName, String notiDevID, JSONObject notiParams) {
        //Handle device's notification, 判断ID是否相等
        if (!notiDevID.equals(mCamModel.devId)) return;

        if (notificationName.equals("SnapshotFileList")){
            //数据获取成功，获得图片集合
            try {
                JSONObject capacityDic = notiParams.getJSONObject("capacity");

                // "SnapshotFile" may be an array or a single object; when getJSONArray throws, the
                // object is wrapped into a one-element array.
                JSONArray arr = new JSONArray();
                try {
                    arr = capacityDic.getJSONArray("SnapshotFile");
                }catch (Exception e){
                    JSONObject obj = capacityDic.getJSONObject("SnapshotFile");
                    arr.put(obj);
                }
                fileCenter.handleRemoteFileArr(arr,"picture");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If parsing failed in the outer try, the rows are still rebuilt from whatever
            // imageArrM already holds.
            mDataSource = fileCenter.imageArrM;

            mDialog.close();
            reloadData();
        }else if (notificationName.equals("RecordFileList")){

            //数据获取成功，获得视频集合
            try {
                JSONObject capacityDic = notiParams.getJSONObject("capacity");
                JSONArray arr = new JSONArray();
                try {
                    arr = capacityDic.getJSONArray("RecordFile");
                }catch (Exception e){
                    JSONObject obj = capacityDic.getJSONObject("RecordFile");
                    arr.put(obj);
                }
                fileCenter.handleRemoteFileArr(arr,"video");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDataSource = fileCenter.videoArrM;

            mDialog.close();
            reloadData();
        }else if (notificationName.equals("ResponseStatus")){
            try {
                JSONObject capacityData = notiParams.getJSONObject("capacity");
                String requestURL = capacityData.getString("requestURL");
                String statusCode = capacityData.getString("statusCode");
                if (requestURL.startsWith("/SnapshotFileList/Pages/") || requestURL.startsWith("/RecordFileList/Pages/")){

                    mDialog.close();
                    if (!statusCode.equals("0")){
                        //status is not 0
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.global_notsupport), new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedOK() {
                                willReturnBack();
                            }

                            @Override
                            public void didClickedCancel() {

                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }




    @Override
    public Object createHolder(int group, View itemView) {

        LuRemoteFileItemViewHolde holdr = new LuRemoteFileItemViewHolde(itemView);
        holdr.downloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the row index set in updateHolder, so a recycled view acts on the
                // file it currently shows.
                int index = (int)view.getTag();
                zalnelio_RemoteFileModel model = mDataSource.get(index);
                // States 2 or 3 cancel the download; states 0 or 1 start one; other states only
                // redraw.
                if (model.downloadState == 3 || model.downloadState == 2){
                    fileCenter.cancelDownloadFile(model);
                    // Drops every queued download-state message for all rows, so progress posted
                    // before the cancel is not drawn afterwards.
                    mUIHandler.removeMessages(g_message_what_downloadstate);
                }
                else if (model.downloadState == 0 || model.downloadState == 1){
                    fileCenter.downloadFile(model);
                }
                LuLog.e(TAG, "..........will update down load state...onClick.....");
                // The button is redrawn from the model's state as it stands after the start or
                // cancel call.
                holdr.updateDownloadState(m_context,model.downloadState,model.downloadProgress,model.fileID);
            }
        });
        return  holdr;
    }


    @Override
    public void updateHolder(int group, Object holder) {
        if (holder == null) return;

        zalnelio_RemoteFileModel model = mDataSource.get(group);
        // Recorded so that later download callbacks can find this file's row.
        model.positionInAdapter = group;

        LuRemoteFileItemViewHolde holdr = (LuRemoteFileItemViewHolde) holder;
        holdr.downloadImageView.setTag(group);
        holdr.updateModel(m_context,model);
    }



    @Override
    public void onLuDialogManuleCancel(int tag) {
        willReturnBack();
    }

    //下载进度、状态回调
    final Handler mUIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == g_message_what_downloadstate){

                Bundle bundle = msg.getData();
                if (bundle != null){
                    int state = bundle.getInt("state");
                    int progress = bundle.getInt("progress");
                    int position = bundle.getInt("position");
                    String fileID = bundle.getString("fileid");

                    ///判断当前在不在可视区域
                    if (position < mListView.getFirstVisiblePosition() || position> mListView.getLastVisiblePosition()) return false;
                    int index = position - mListView.getFirstVisiblePosition();
                    View view = mListView.getChildAt(index);
                    if (view != null && view.getTag() instanceof LuRemoteFileItemViewHolde){
                        ((LuRemoteFileItemViewHolde) view.getTag()).updateDownloadState(m_context,state,progress,fileID);
                    }
                }
            }
            return false;
        }
    });

    @Override
    public void updateDownloadState(int state,int progress,String fileID,int position) {
        //更新download状态

        //进度和状态
        Message msg = new Message();
        msg.what = g_message_what_downloadstate;
        Bundle bundle = new Bundle();
        bundle.putInt("state",state);
        bundle.putInt("progress",progress);
        bundle.putInt("position",position);
        bundle.putString("fileid",fileID);
        msg.setData(bundle);

        mUIHandler.sendMessage(msg);
    }

    @Override
    public void willEnterEditMode(boolean selected) {
        searchBtnAction();
    }
}
