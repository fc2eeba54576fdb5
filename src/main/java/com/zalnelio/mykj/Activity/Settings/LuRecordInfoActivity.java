/*
 * Screen for viewing and saving a device's recording settings for one channel. On first resume it
 * shows a loading dialog and sends a GET for the channel's record schedule through
 * DevicesManage.cmd902. The reply arrives later in didReceiveNotificationForName, is stored in
 * recordInfoModel, and reloadData then rebuilds the settings list and the schedule view. Tapping a
 * row opens a choice dialog that either changes the stream choice locally or switches channelID
 * and fetches again. The save button sends a PUT with the model's parameters, and the matching
 * ResponseStatus reply closes the dialog and reports success or failure.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_RecordInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zalnelio.mykj.View.zalnelio_RecordScheduleView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuRecordInfoActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {

    private final String g_hvr_channel_cell = "g_hvr_channel_cell";//通道切换
    /**
     * Row key for the main/sub stream choice; it serves both as the list cell id and as the
     * mTitleMap key.
     */
    private final String g_video_quality_cell = "g_motion_eng_video_quality_cellable_cell";
    private final String g_general_split_cell = "g_general_split_cell";
    @BindView(R.id.listview)
    ListView mListView=null;
    private LuSettingAdapter mListAdapter=null;
    private List<LuSettingItem> mDataList=new ArrayList<>();
    /**
     * Row title per cell id, filled by initTitleMap; split rows have no entry.
     */
    private Map<String, String> mTitleMap=new HashMap<>();
    public LuCameraModel mCamModel=null;

    @BindView(R.id.schedule_view)
    zalnelio_RecordScheduleView scheduleView;
    zalnelio_RecordInfoModel recordInfoModel;

    /**
     * Channel addressed by both the GET and the PUT requests; it starts at 1 and changes only
     * through the channel choice dialog, which offers 1 through channelNum.
     */
    int channelID=1;

    boolean bSupportNotification=false;

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_record_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_setting_record));

        ((LuActionBar) mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        this.translucentStatusBar();

        Intent intent=getIntent();
        String devid=intent.getStringExtra("devid");

        // The camera model supplies the devId for requests and for filtering replies, the device
        // type that decides the rows, and the channel count.
        mCamModel= LuDataCenter.getInstance().camModelForDevID(devid);

        // The model must exist before setupSubviews runs, because reloadData reads its recordInfo,
        // which stays null until a reply arrives.
        recordInfoModel=new zalnelio_RecordInfoModel(m_context);
        // setupSubviews creates mListAdapter, which reloadData hands the rows to, so it has to run
        // first.
        setupSubviews();

        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for data center notifications so device replies reach
        // didReceiveNotificationForName.
        LuDataCenter.getInstance().setInterface(this);

        // The schedule is fetched only on the first appearance, so coming back to this screen does
        // not repeat the request.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;

            mDialog.showLoad(m_context,this,0,-1,null,true);

            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Unregisters before leaving so later device replies no longer reach this activity.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(LuRecordInfoActivity.this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        initTitleMap();
        reloadData();
    }

    public void reloadData(){
        // The row list is rebuilt from scratch under its own lock and then given to the adapter,
        // so the rows follow the current device type.
        synchronized (mDataList) {
            mDataList.clear();

            // One OEM build gets an extra split row at the top.
            if ( LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                //split
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }

            // Multi-channel recorders get a channel picker row; other devices get the main/sub
            // stream row instead. Either way a split row follows, so the list holds two rows, or
            // three with the leading split.
            if((mCamModel.isDVRDevice()) ||
                    (mCamModel.isNVRDevice()) ||
                    (mCamModel.isHVRDevice()))
            {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_hvr_channel_cell, true));
                //split
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            else
            {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_video_quality_cell, true));
                //split
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }

            mListAdapter.setDataList(mDataList);
        }

        // The schedule view is initialised only after a RecordSchedule reply has filled
        // recordInfo.
        if(recordInfoModel.recordInfo!=null)
        {
            scheduleView.init(recordInfoModel,mCamModel,0);
        }
    }

    /**
     * Must run before rows are drawn, since updateHolder looks up each title in this map by cell
     * id.
     */
    public void initTitleMap() {

        mTitleMap.put(g_video_quality_cell, getString(R.string.device_setting_record_quality));
        mTitleMap.put(g_hvr_channel_cell, getString(R.string.liveview_select_channel));

    }


    public void loadDeviceInfo(){

        // For channelID 2 this yields "GET /Record/2/RecordSchedule"; the reply comes back as a
        // RecordSchedule notification.
        String request=String.format(Locale.ENGLISH,"GET /Record/%d/RecordSchedule",channelID);

        DevicesManage.getInstance().cmd902(mCamModel.devId, request, "");
    }


    @Override
    public void didReceiveNotificationForName(String nName, String did, JSONObject params) {
        // Notifications arrive for every device, so replies for any other device id are dropped.
        if(did.equals(mCamModel.devId)==false)return;
        LuLog.d(TAG, "name: " + nName+" capacity: "+params);

        if (nName.equals("RecordSchedule")) {
            try {
                // The reply carries the schedule as XML plus a capacity object. If either key is
                // missing, the error is only printed, and the dialog still closes and the list
                // redraws.
                recordInfoModel.setRecordInfo(params.getString("xml"),params.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDialog.close();
            reloadData();
        }
        else if (nName.equals("ResponseStatus"))
        {
            JSONObject capacity = null;
            try {
                capacity = params.getJSONObject("capacity");


                String requestURL = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");

                // Only replies to /Record/ requests close the dialog and show a result; other
                // status replies are ignored.
                if (requestURL.startsWith("/Record/"))
                {
                    mDialog.close();

                    if (statusCode.equals("0"))//操作成功
                    {
                        showMessage(m_context, R.string.global_save_succeed);


                    }
                    else
                    {
                        showMessage(m_context, R.string.global_save_failed);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object createHolder(int position, View view) {
        LuSettingItem item=mDataList.get(position);
        // Only general rows get a holder; split rows get null, which updateHolder skips.
        if(item.celltype==LuSettingItem.LuSettingItemType_general){
            return new LuGeneralItemViewHolde(m_context,view);
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if(holder==null) return;

        LuSettingItem item=mDataList.get(position);
        if(item==null) return;

        if(item.celltype==LuSettingItem.LuSettingItemType_general){
            LuGeneralItemViewHolde gholder=(LuGeneralItemViewHolde)holder;

            // The detail text is cleared first, so a reused holder shows no old value while
            // recordInfo is still null.
            gholder.detailTextView.setText("");
            gholder.showBottomLine(item.bHasBottomLine);
            gholder.titleTextView.setText(mTitleMap.get(item.cellid));

            if(recordInfoModel.recordInfo==null) return;

            switch (item.cellid){
                case g_video_quality_cell:
                    gholder.detailTextView.setText(recordInfoModel.recordMainStream()
                            ?R.string.device_setting_record_quality_main
                            :R.string.device_setting_record_quality_sub);
                    break;
                case g_hvr_channel_cell:
                    // For channelID 3 this shows the channel label followed by " 3".
                    gholder.detailTextView.setText(getString(R.string.device_channel_name)+" "+channelID);
                    break;
            }
        }
    }


    public void itemClickedAction(int position){
        LuSettingItem item=mDataList.get(position);
        if(item==null) return;

        switch (item.cellid){
            case g_video_quality_cell:{

                final List<String> values = Arrays.asList(
                        getString(R.string.device_setting_record_quality_main),
                        getString(R.string.device_setting_record_quality_sub));
                // Index 0 is main and 1 is sub, in the same order as values, so the current choice
                // is preselected.
                String select = values.get(recordInfoModel.recordMainStream()?0:1);

                LuChoiseItemDialog dialog= new
                        LuChoiseItemDialog.Builder(m_context,mTitleMap.get(item.cellid),values,select).create();

                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int index, int selectValue) {
                        // Only the local model changes here; nothing is sent until the save button
                        // triggers willEnterEditMode.
                        recordInfoModel.setRecordMainStream(selectValue==0);

                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
            break;

            case g_hvr_channel_cell:
            {
                final List<String> values = new ArrayList<>();
                final List<String> valueArr = new ArrayList<>();

                // Builds matching lists of labels and channel numbers 1..channelNum. With
                // channelNum 4, picking index 2 sets channelID to 3. With channelNum 0 the dialog
                // has no entries.
                for (int i=1;i<=mCamModel.channelNum;i++) {
                    values.add(String.format(Locale.ENGLISH,"%s %d",getString(R.string.device_channel_name),i));
                    valueArr.add(i+"");
                }

                final LuChoiseItemDialog dialog = new
                        LuChoiseItemDialog.Builder(m_context,mTitleMap.get(item.cellid),values,null).create();

                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int index, int selectValue) {

                        channelID = Integer.parseInt(valueArr.get(selectValue));

                        mDialog.showLoad(m_context, LuRecordInfoActivity.this, 0, -1, null, true);

                        // Fetches the schedule for the newly chosen channel; recordInfo is
                        // replaced when that reply arrives.
                        loadDeviceInfo();
                    }
                });
                dialog.show();

            }
                break;

        }
    }


    /*
                    用户点击保存事件
                 */
    @Override
    public void willEnterEditMode(boolean enterEditMode) {
        // This loading dialog is closed by the ResponseStatus reply for the /Record/ request.
        mDialog.showLoad(m_context,null,0,-1,null);

        String param=recordInfoModel.saveParam();
        // The request line, a blank line ("\r\n\r\n") and then the model's parameters as the body,
        // always sent for the channel currently held in channelID.
        String request=String.format(Locale.ENGLISH,"PUT /Record/%d/RecordSchedule",channelID)+"\r\n\r\n"+param;
        DevicesManage.getInstance().cmd902(mCamModel.devId, request, "");
    }


    @Override
    public void onLuDialogManuleCancel(int index) {
        // A manual cancel of a loading dialog leaves the screen through willReturnBack, which also
        // unregisters from the data center.
        willReturnBack();
    }


}
