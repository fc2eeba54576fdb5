/*
 * Shows and edits a device's recording settings as a list of rows, then writes them back to the
 * device. onCreate looks up the camera model by the "devid" extra, creates a new record model and
 * takes the camera's power model. The first onResume requests the record schedule through
 * DevicesManage, and on LiteosV2 devices the power config as well. Replies arrive in
 * didReceiveNotificationForName, which fills the record model and rebuilds the rows with
 * reloadData. Row taps open choice dialogs that change only the models in memory, and
 * willEnterEditMode sends both models back as PUT requests whose status reply closes the loading
 * dialog.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PowerManageModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_RecordInfoV2Model;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.DateTimeDialog.LuSearchTimeDialog;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's callback, creating and filling row holders, and as the data center's
 * listener for device replies. The listener is registered in onResume and removed in
 * willReturnBack.
 */
public class LuRecordInfoV2Activity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface{
    //region field declaration

    private final String
            g_hvr_channel_cell      = "g_hvr_channel_cell",
            g_enable_record_cell    = "g_enable_record_cell",
            g_record_type_cell      = "g_record_type_cell",
            g_video_quality_cell    = "g_video_quality_cell",
            g_record_schedule_cell  = "g_record_schedule_cell",
            g_record_duration_cell  = "g_record_duration_cell",
            g_record_interval_cell  = "g_record_interval_cell",
            g_general_split_cell    = "g_general_split_cell";
    /**
     * Filled from R.id.listview by the LuRecordInfoV2Activity_ViewBinding class.
     */
    @BindView(R.id.listview)
    ListView                    mListView = null;

    private LuSettingAdapter    mListAdapter = null;
    /**
     * Rows currently shown, rebuilt in place by reloadData and handed to the adapter.
     * createHolder, updateHolder and itemClickedAction all index it by list position, so it must
     * match what the adapter displays.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Maps a row id to its localized title and is filled once by initTitleMap. Split rows have no
     * entry.
     */
    private Map<String, String> mTitleMap = new HashMap<>();

    public LuCameraModel        mCamModel = null;

    /**
     * Created for each screen and filled from the RecordScheduleV2 reply. Its configInfo is null
     * until then, and updateHolder uses that to show titles only.
     */
    zalnelio_RecordInfoV2Model   recordInfoModel;
    /**
     * Taken from the camera model rather than created here, so edits change that shared object. It
     * is read again from mCamModel whenever a PowerConfig notification arrives.
     */
    zalnelio_PowerManageModel powerManageModel;

    /**
     * Channel whose schedule is loaded and saved. It counts from 1 and goes straight into the
     * request path, so 1 gives /Record/1/RecordScheduleV2.
     */
    int                         channelID = 1;

    //endregion

    //region Lifecycle    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_record));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        String devid = getIntent().getStringExtra("devid");
        // mCamModel must not be null here, because the next line and every later method
        // dereference it.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        recordInfoModel = new zalnelio_RecordInfoV2Model(m_context);
        powerManageModel = mCamModel.powerManageModel;

        setupSubviews();

        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for device replies each time the screen shows. willReturnBack removes the
        // registration so replies stop reaching a closed screen.
        LuDataCenter.getInstance().setInterface(this);
        // Only the first appearance loads from the device, so coming back from another screen
        // keeps unsaved edits in the models.
        if (mIsFirstAppear){
            mIsFirstAppear = false;
            // This loading dialog is closed by the RecordScheduleV2 notification.
            mDialog.showLoad(m_context, this, 0, -1, null, true);
            loadDeviceInfo();
        }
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

    //endregion

    //region initial methods and load data

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Row taps go to itemClickedAction. The switch row's own button is wired separately in
        // createHolder.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemClickedAction(i);
            }
        });

        initTitleMap();
        reloadData();
    }

    /**
     * Rebuilds the rows from the current model state. It adds a leading split for the hiplus OEM,
     * then a channel row and split for multi-channel devices, then the enable switch and a split.
     * Only while recording is enabled does it add the type, quality and schedule rows, plus a
     * duration row on LiteosV2 devices. For example, a single-channel LiteosV2 device with
     * recording on and another OEM gets six rows: switch, split, type, quality, schedule,
     * duration.
     */
    public void reloadData(){
        // Locks the list while it is cleared and refilled; the same list object is then passed to
        // the adapter.
        synchronized (mDataList) {
            mDataList.clear();
            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }

            if (mCamModel.isMultiChannelDevice()){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_hvr_channel_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_record_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

            // Turning the switch off removes these rows, because the switch handler in
            // createHolder calls reloadData.
            if (recordInfoModel.enable()) {
                if (mCamModel.isLiteosV2Device()){
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_record_type_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_video_quality_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_record_schedule_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_record_duration_cell, true));
                } else {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_record_type_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_video_quality_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_record_schedule_cell, true));
                }
            }
            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap(){
        mTitleMap.put(g_hvr_channel_cell, getString(R.string.liveview_select_channel));
        mTitleMap.put(g_video_quality_cell, getString(R.string.device_setting_record_quality));
        mTitleMap.put(g_enable_record_cell, getString(R.string.device_setting_record_v2_enable));
        mTitleMap.put(g_record_type_cell, getString(R.string.device_setting_record_v2_type));
        mTitleMap.put(g_record_schedule_cell, getString(R.string.device_setting_record_v2_schedule));
        mTitleMap.put(g_record_duration_cell, getString(R.string.device_setting_record_v2_duration));
        mTitleMap.put(g_record_interval_cell, getString(R.string.device_setting_record_v2_interval));
    }

    /**
     * Sends the read requests: the power config only on LiteosV2 devices, and the schedule for the
     * current channelID. The results come back as notifications.
     */
    public void loadDeviceInfo(){
        if (mCamModel.isLiteosV2Device()) {
            DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/PowerConfig", "");
        }
        DevicesManage.getInstance().cmd902(mCamModel.devId, String.format(Locale.ENGLISH, "GET /Record/%d/RecordScheduleV2", channelID), "");
    }

    @Override
    public void didReceiveNotificationForName(String type, String devid, JSONObject capacity) {
        if (!devid.equals(mCamModel.devId)) {
            return;
        }
        LuLog.d(TAG, "name: " + type + " capacity: " + capacity);
        if (type.equals("PowerConfig")) {
            powerManageModel = mCamModel.powerManageModel;
        } else if (type.equals("RecordScheduleV2")) {
            try {
                // If either key is missing, the JSONException is only printed. The dialog still
                // closes and the rows are rebuilt from whatever the model holds.
                recordInfoModel.setConfigInfo(capacity.getString("xml"), capacity.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDialog.close();
            reloadData();
        } else if (type.equals("ResponseStatus")){
            try {
                JSONObject jobj = capacity.getJSONObject("capacity");
                String requestURL = jobj.getString("requestURL");
                String statusCode = jobj.getString("statusCode");
                // Only the reply for a /Record/ path ends the save, so the PowerConfig PUT sent
                // first on LiteosV2 devices neither closes the dialog nor shows a message. Status
                // code "0" counts as success and any other value as failure.
                if (requestURL.startsWith("/Record/")) {
                    mDialog.close();
                    if (statusCode.equals("0")){
                        showMessage(m_context, R.string.global_save_succeed);
                    } else {
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //endregion

    //region LuSettingAdapterCallback

    @Override
    public Object createHolder(int position, View v) {
        LuSettingItem item = mDataList.get(position);
        if (item.celltype == LuSettingItem.LuSettingItemType_general){
            return new LuGeneralItemViewHolde(m_context, v);
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_switch){
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, v);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row id comes from the tag set in updateHolder, and the new state is the
                    // opposite of the switch's current one. After the model changes, reloadData
                    // adds or removes the detail rows.
                    String cellid = (String)v.getTag();
                    boolean enable = !holder.getOn();
                    switch (cellid){
                        case g_enable_record_cell:
                            recordInfoModel.setEnable(enable);
                            break;
                    }
                    reloadData();
                }
            });
            return holder;
        }

        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if (holder == null)
            return;
        LuSettingItem item = mDataList.get(position);
        if (item == null)
            return;

        if (item.celltype == LuSettingItem.LuSettingItemType_general){
            LuGeneralItemViewHolde hold = (LuGeneralItemViewHolde) holder;

            hold.detailTextView.setText("");
            hold.showBottomLine(item.bHasBottomLine);
            hold.titleTextView.setText(mTitleMap.get(item.cellid));

            if (recordInfoModel.configInfo == null)
                return;

            switch (item.cellid){
                case g_enable_record_cell:
                    break;
                case g_hvr_channel_cell:
                    hold.detailTextView.setText(getString(R.string.device_channel_name) + " " + channelID);
                    break;
                case g_record_type_cell:
                    // getRecordType serves as an index into recordTypeArr, so it must lie within
                    // that list.
                    hold.detailTextView.setText(recordInfoModel.recordTypeArr.get(recordInfoModel.getRecordType()));
                    break;
                case g_video_quality_cell:
                    hold.detailTextView.setText(recordInfoModel.recordMainStream() ? R.string.device_setting_record_quality_main : R.string.device_setting_record_quality_sub);
                    break;
                case g_record_duration_cell:
                    // Duration and interval come from the shared power model, each used as an
                    // index into its own text list.
                    hold.detailTextView.setText(powerManageModel.wakeupDurationArr.get(powerManageModel.wakeupDuration()));
                    break;
                case g_record_interval_cell:
                    hold.detailTextView.setText(powerManageModel.wakeupIntervalArr.get(powerManageModel.wakeupInterval()));
                    break;
                case g_record_schedule_cell:
                    hold.detailTextView.setText(recordInfoModel.getRecordTime());
                    break;
            }

        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch){
            LuSwitcherItemViewHolde hold = (LuSwitcherItemViewHolde)holder;

            hold.titleTextView.setText(mTitleMap.get(item.cellid));
            hold.showBottomLine(item.bHasBottomLine);
            // The click listener in createHolder reads this tag to know which setting to flip.
            hold.switcherButton.setTag(item.cellid);

            switch (item.cellid){
                case g_enable_record_cell:
                    hold.setOn(recordInfoModel.enable());
                    break;
            }
            
        }
    }

    /**
     * Opens the editor for a tapped row. Each choice changes only recordInfoModel or
     * powerManageModel in memory and redraws with notifyDataSetChanged; nothing reaches the device
     * until willEnterEditMode. Tapping the switch row or a split row does nothing here.
     */
    public void itemClickedAction(int position) {
        LuSettingItem item  = mDataList.get(position);
        if (item == null)
            return;

        switch (item.cellid) {
            case g_record_type_cell:
                final List<String> recordTypeTxtArr = recordInfoModel.recordTypeArr;
                String type = recordTypeTxtArr.get(recordInfoModel.getRecordType());
                // The dialog opens with the current value's text, which the model's index picks
                // out of the same list.
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), recordTypeTxtArr, type).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int position, int action) {
                        // action is taken as the chosen index. Choosing index 1 also sets the
                        // schedule to the whole day, 00:00 to 24:00.
                        recordInfoModel.setRecordType(action);
                        if (action == 1){
                            recordInfoModel.setRecordTime("00:00", "24:00");
                        }
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            case g_video_quality_cell:
                final List<String> recordQualityTxtArr = Arrays.asList(getString(R.string.device_setting_record_quality_main), getString(R.string.device_setting_record_quality_sub));
                // Index 0 is the main stream and 1 the sub stream, which matches
                // setRecordMainStream(action == 0) below.
                String quality = recordQualityTxtArr.get(recordInfoModel.recordMainStream() ? 0 : 1);
                dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), recordQualityTxtArr, quality).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int position, int action) {
                        recordInfoModel.setRecordMainStream(action == 0);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            case g_record_duration_cell:
                List<String> wakeupDurationTxtArr = powerManageModel.wakeupDurationArr;
                String wakeupDurationTxt = wakeupDurationTxtArr.get(powerManageModel.wakeupDuration());
                dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), wakeupDurationTxtArr, wakeupDurationTxt).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int position, int action) {
                        powerManageModel.setWakeupDuration(action);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            case g_record_interval_cell:
                List<String> wakeupIntervalTxtArr = powerManageModel.wakeupIntervalArr;
                String wakeupInterval = wakeupIntervalTxtArr.get(powerManageModel.wakeupInterval());
                dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), wakeupIntervalTxtArr, wakeupInterval).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int position, int action) {
                        powerManageModel.setWakeupInterval(action);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            case g_record_schedule_cell:
                String timeInterval = recordInfoModel.getRecordTime();
                // The stored time must hold a start and an end joined by a dash. For example,
                // 08:00-18:00 splits into 08:00 and 18:00, while a value with no dash leaves one
                // entry and times[1] throws.
                String[] times = timeInterval.split("-");

                LuSearchTimeDialog.Builder builder = new LuSearchTimeDialog.Builder(m_context,  times[0], times[1],
                        new LuSearchTimeDialog.LuSearchTimeDialogCallback() {
                            @Override
                            public void willSelectTime(String startTime, String endTime) {
                                recordInfoModel.setRecordTime(startTime, endTime);
                                mListAdapter.notifyDataSetChanged();
                            }
                        });
                builder.create().show();
                break;
            case g_hvr_channel_cell:
                // Builds labels and numbers side by side, one per channel from 1 to channelNum, so
                // chosen index 0 maps to channel 1. With a channelNum of 0 both lists stay empty.
                List<String> channelTxtArr = new ArrayList<>();
                final List<String> channelNumArr = new ArrayList<>();
                for (int i = 1; i <= mCamModel.channelNum; i++) {
                    channelTxtArr.add(String.format(Locale.ENGLISH, "%s %d", getString(R.string.device_channel_name),  i));
                    channelNumArr.add(i + "");
                }
                dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), channelTxtArr, null).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int position, int action) {
                        // Loads the new channel's settings while showing the loading dialog. The
                        // reply refills the record model through setConfigInfo.
                        channelID = Integer.parseInt(channelNumArr.get(action));
                        mDialog.showLoad(m_context, LuRecordInfoV2Activity.this, 0, -1, null, true);
                        loadDeviceInfo();
                    }
                });
                dialog.show();
                break;
        }
    }

    //endregion

    //region save settings

    @Override
    public void willEnterEditMode(boolean isEditMode) {
        mDialog.showLoad(m_context, null, 0, -1, null);
        if (mCamModel.isLiteosV2Device()) {
            String URI = "PUT /System/PowerConfig\r\n\r\n";
            URI += powerManageModel.saveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, URI, "");
        }
        String URI = String.format(Locale.ENGLISH, "PUT /Record/%d/RecordScheduleV2", channelID);
        URI += "\r\n\r\n";
        URI += recordInfoModel.saveParam(channelID);
        DevicesManage.getInstance().cmd902(mCamModel.devId, URI, "");
    }

    //endregion


    @Override
    public void onLuDialogManuleCancel(int identifier) {
        // Leaving this way also clears the data center listener, since willReturnBack does that
        // before calling the base behaviour.
        this.willReturnBack();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }
}
