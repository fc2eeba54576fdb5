/*
 * Lets the user view and edit one camera's human-detection settings as a list of switch rows, text
 * rows and split rows. On the first resume it asks the device for its settings with a GET command.
 * When the data center reports a PeopleDetect notification for this camera, the rows are rebuilt
 * from the detection model held by the camera model. Switch taps, choice dialogs and the region
 * dialog act on that model, and the action bar's right button sends the whole model back in a PUT
 * command. The ResponseStatus reply to that command decides whether a success or failure message
 * is shown. While the schedule editor is open, the same button serves as Done instead of Save.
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
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PeopleDetectInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zalnelio.mykj.View.LuHumanRegionDialog;
import com.zalnelio.mykj.View.zalnelio_RecordScheduleView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the adapter callback that builds and fills each row and as the data center
 * listener that receives device replies.
 */
public class LuHumanDetecActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface{
    /**
     * Row keys. Each one identifies a row in mDataList, keys its title in mTitleMap, is stored as
     * the switch tag, and labels the switch cases, so each must stay a constant string.
     */
    private final String g_human_enable_cell            = "g_human_enable_cell";
    private final String g_human_follow_cell            = "g_human_follow_cell";
    private final String g_human_sensitivity_cell       = "g_human_sensitivity_cell";
    private final String g_send_email_cell              = "g_send_email_cell";
    private final String g_send_ftp_cell                = "g_send_ftp_cell";
    private final String g_sdcard_capture_cell          = "g_sdcard_capture_cell";
    private final String g_sdcard_record_cell           = "g_sdcard_record_cell";
    private final String g_audio_alarm_cell             = "g_audio_alarm_cell";
    private final String g_enable_push_cell             = "g_enable_push_cell";
    private final String g_motion_area_cell             = "g_motion_area_cell";
    private final String g_motion_schedule_cell         = "g_motion_schedule_cell";
    private final String g_general_split_cell           = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView                mListView           = null;
    @BindView(R.id.schedule_view)
    zalnelio_RecordScheduleView scheduleView;

    private LuSettingAdapter mListAdapter       = null;
    /**
     * Rows currently shown. reloadData rebuilds them under the list's own lock, and the adapter
     * callbacks and item clicks read them by position.
     */
    private List<LuSettingItem>     mDataList   = new ArrayList<>();
    private Map<String, String>     mTitleMap   = new HashMap<>();

    public LuCameraModel            mCamModel   = null;
    /**
     * This is the same object as mCamModel.peopleDetectModel, so every edit made on this screen is
     * made to the camera model's own detection model.
     */
    zalnelio_PeopleDetectInfoModel humanInfoModel;//人形侦测

    // Activity 生命周期事件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applayCustomActionBar(getString(R.string.device_setting_human));
        ((LuActionBar)this.mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        // The devid extra must name a known camera, since its model is used right away without a
        // null check.
        Intent intent = getIntent();
        String devId  = intent.getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);
        humanInfoModel = mCamModel.peopleDetectModel;
        this.setupSubviews();
        this.reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here routes device notifications to didReceiveNotificationForName, and
        // willReturnBack clears the registration again.
        LuDataCenter.getInstance().setInterface(this);
        // Only the first resume fetches settings; later resumes leave the rows as they are.
        if (mIsFirstAppear==true) {
            mIsFirstAppear = false;
            mDialog.showLoad(m_context,this, 0, -1L, null, true);
            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Unregistering before leaving stops notifications from reaching a closing screen.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    protected int getContentView(){
        return R.layout.activity_lu_alarm_setting;
    }


    @Override
    public void setupSubviews()
    {
        super.setupSubviews();

        //1. 设置列表
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Row taps go to itemClickedAction. Switch rows change state through their own button
        // listener, set in createHolder.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemClickedAction(i);
            }
        });

        // Titles must be in the map before rows are drawn, since updateHolder reads them for every
        // row.
        this.initTitleMap();
        this.reloadData();
    }

    /**
     * Rebuilds the rows from the model. With detection on, it adds the enable and follow switches,
     * sensitivity, the alarm action switches, and the region and schedule rows, grouped by split
     * rows. With detection off, it adds only the enable switch and one split. For example, turning
     * detection on makes the next reload go from 2 rows to 13, or from 3 to 14 with the extra
     * leading split for the hiplus OEM.
     */
    public void reloadData(){
        synchronized (mDataList) {
            mDataList.clear();

            if(LuUtils.g_current_oem == LuUtils.g_oem_hiplus){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,    g_general_split_cell,false));
            }

            if(this.humanInfoModel.enable()){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_human_enable_cell,  true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_human_follow_cell,  true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,   g_human_sensitivity_cell,     true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,       g_general_split_cell,         false));

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_send_email_cell,     true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_sdcard_capture_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_sdcard_record_cell,  true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_audio_alarm_cell,    true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_push_cell,    true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,       g_general_split_cell,false));

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_motion_area_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_motion_schedule_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            else{
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_human_enable_cell,  true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,       g_general_split_cell,         false));
            }
            mListAdapter.setDataList(mDataList);
        }
    }

    /**
     * Titles for every key except the split key; split rows show no title.
     */
    public void initTitleMap() {
        mTitleMap.put(g_human_enable_cell,    getString(R.string.device_setting_human_enable));
        mTitleMap.put(g_human_follow_cell,    getString(R.string.device_setting_human_follow));
        mTitleMap.put(g_human_sensitivity_cell,    getString(R.string.device_setting_alarm_sensitivity));
        mTitleMap.put(g_send_email_cell,           getString(R.string.device_setting_alarm_send_email));
        mTitleMap.put(g_send_ftp_cell,             getString(R.string.device_setting_alarm_send_ftp));
        mTitleMap.put(g_sdcard_capture_cell,       getString(R.string.device_setting_alarm_sdcard_capture));
        mTitleMap.put(g_sdcard_record_cell,        getString(R.string.device_setting_alarm_sdcard_record));
        mTitleMap.put(g_audio_alarm_cell,          getString(R.string.device_setting_alarm_audio_alarm));
        mTitleMap.put(g_enable_push_cell,          getString(R.string.device_setting_alarm_enable_push));
        mTitleMap.put(g_motion_area_cell,          getString(R.string.device_setting_alarm_motion_area));
        mTitleMap.put(g_motion_schedule_cell,      getString(R.string.device_setting_alarm_motion_schedule));
    }

    /**
     * Asks the device for its people-detection settings. The reply is handled as the PeopleDetect
     * notification in didReceiveNotificationForName.
     */
    public void loadDeviceInfo() {
        String cmd = "GET /Pictures/1/PeopleDetect";
        DevicesManage.getInstance().cmd902(mCamModel.devId, cmd, "");
    }

    @Override
    public void didReceiveNotificationForName(String name, String devid, JSONObject result) {
        // Notifications for other cameras are ignored.
        if (!devid.equals(mCamModel.devId)){
            return;
        }
        LuLog.d(TAG, "name: " + name + " capacity: " + result);

        // Settings have arrived, so the loading dialog opened in onResume is closed and the rows
        // are redrawn from the model.
        if (name.equals("PeopleDetect") == true) {
            mDialog.close();
            this.reloadData();
        }
        else if (name.equals("ResponseStatus") == true){
            try{
                JSONObject capacity = result.getJSONObject("capacity");
                String requestURL = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");

                if (requestURL.startsWith("/Pictures/") == true){
                    mDialog.close();
                    if (statusCode.equals("0")){
                        showMessage(m_context, R.string.global_save_succeed);
                    }
                    else{
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // LuSettingAdapterCallback
    @Override
    public Object createHolder(int position, View convertView){
        // Picks the holder type from the row's cell type. Split rows get null, which updateHolder
        // skips.
        LuSettingItem item = mDataList.get(position);
        if (item.celltype == LuSettingItem.LuSettingItemType_general){
            return new LuGeneralItemViewHolde(m_context, convertView);
        }
        else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            final LuSwitcherItemViewHolde switchHolder = new LuSwitcherItemViewHolde(m_context, convertView);
            // The listener is attached once per holder and knows no position, so it finds its row
            // from the tag that updateHolder sets on the button.
            switchHolder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String cellID   = (String)view.getTag();
                    // getOn is taken as the state before this tap, and the model gets the opposite
                    // value. For example, a switch showing on sets its flag to false.
                    boolean isOn    = switchHolder.getOn();
                    switch (cellID){
                        case g_enable_push_cell:
                            humanInfoModel.setEnablePush(!isOn);
                            break;
                        case g_send_email_cell:
                            humanInfoModel.setEnableMail(!isOn);
                            break;
                        case g_human_enable_cell:
                            humanInfoModel.setEnable(!isOn);
                            break;
                        case g_human_follow_cell:
                            humanInfoModel.setHumanFollow(!isOn);
                            break;
                        case g_send_ftp_cell:
                            humanInfoModel.setEnableFTP(!isOn);
                            break;
                        case g_sdcard_record_cell:
                            humanInfoModel.setEnableSDRecord(!isOn);
                            break;
                        case g_sdcard_capture_cell:{
                            humanInfoModel.setEnableSDCapture(!isOn);
                            break;
                        }
                        case g_audio_alarm_cell:{
                            humanInfoModel.setEnableAudio(!isOn);
                            break;
                        }
                    }

                    // Rebuilding the rows refreshes the switch states, and it also adds or removes
                    // rows when the enable switch changes.
                    LuHumanDetecActivity.this.reloadData();
                }
            });
            return switchHolder;
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder){
        // Split rows have a null holder and need no drawing.
        if (holder == null){
            return;
        }

        LuSettingItem item = mDataList.get(position);
        if (item == null){
            return;
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_general){
            LuGeneralItemViewHolde generalItemHolde = (LuGeneralItemViewHolde)holder;
            // The detail text is cleared first, because holders may be built over a reused
            // convertView and could otherwise keep another row's text.
            generalItemHolde.detailTextView.setText("");
            generalItemHolde.showBottomLine(item.bHasBottomLine);
            generalItemHolde.titleTextView.setText(mTitleMap.get(item.cellid));
            // Until settings have loaded, humanInfo is null and rows show only their titles and
            // lines.
            if(humanInfoModel.humanInfo == null)
                return;

            switch (item.cellid){
                case g_human_sensitivity_cell:
                    // sensitive() is an index into sensitiveArr; for example, a value of 1 shows
                    // the second entry.
                    generalItemHolde.detailTextView.setText(humanInfoModel.sensitiveArr.get(humanInfoModel.sensitive()));
                    break;
                case g_motion_schedule_cell:
                    if (humanInfoModel.scheduleAllDay()){
                        generalItemHolde.detailTextView.setText(R.string.device_setting_alarm_motion_schedule_allday);
                    }
                    else{
                        generalItemHolde.detailTextView.setText(R.string.device_setting_alarm_motion_schedule_custom);
                    }
            }
        }
        else if (item.celltype == LuSettingItem.LuSettingItemType_switch)
        {
            LuSwitcherItemViewHolde switchHolder = (LuSwitcherItemViewHolde)holder;
            switchHolder.titleTextView.setText(mTitleMap.get(item.cellid));
            switchHolder.showBottomLine(item.bHasBottomLine);
            // The tag lets the click listener from createHolder tell which flag this button
            // controls.
            switchHolder.switcherButton.setTag(item.cellid);
            if(humanInfoModel.humanInfo == null)
                return;

            switch (item.cellid){
                case g_enable_push_cell:
                    switchHolder.setOn(humanInfoModel.enablePush());
                    break;
                case g_send_email_cell:
                    switchHolder.setOn(humanInfoModel.enableMail());
                    break;
                case g_human_enable_cell:
                    switchHolder.setOn(humanInfoModel.enable());
                    break;
                case g_human_follow_cell:
                    switchHolder.setOn(humanInfoModel.humanFollow());
                    break;
                case g_send_ftp_cell:
                    switchHolder.setOn(humanInfoModel.enableFTP());
                    break;
                case g_sdcard_record_cell:
                    switchHolder.setOn(humanInfoModel.enableSDRecord());
                    break;
                case g_sdcard_capture_cell:
                    switchHolder.setOn(humanInfoModel.enableSDCapture());
                    break;
                case g_audio_alarm_cell:
                    switchHolder.setOn(humanInfoModel.enableAudio());
                    break;
            }
        }
    }

    // 列表触发事件
    public void itemClickedAction(int position) {
        // Only the sensitivity, region and schedule rows react to a tap; every other row falls
        // through the switch unchanged.
        LuSettingItem item = mDataList.get(position);
        if (item == null){
            return;
        }

        switch (item.cellid){
            case g_human_sensitivity_cell:{
                // The dialog lists sensitiveArr with the current entry marked, and the chosen
                // index is stored directly as the new sensitivity.
                List<String>mList = humanInfoModel.sensitiveArr;
                String currentString = humanInfoModel.sensitiveArr.get(humanInfoModel.sensitive());
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), mList, currentString).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int id, int index) {
                        humanInfoModel.setSensitive(index);
                        // Only the detail text changes, so redrawing the existing rows is enough
                        // and no rebuild is needed.
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            }
            case g_motion_area_cell:{
                // The region dialog is given the shared detection model and the camera model. Its
                // builder reloads its data after the dialog is created and before it is shown.
                LuHumanRegionDialog.Builder builder = new LuHumanRegionDialog.Builder(m_context, humanInfoModel,mCamModel,0);
                LuHumanRegionDialog regionDialog = builder.create();
                builder.reloadData();
                regionDialog.show();
                break;
            }
            case g_motion_schedule_cell:{
                // Index 0 means all day and index 1 means custom, and the current choice is found
                // the same way.
                List<String> mList = Arrays.asList(getString(R.string.device_setting_alarm_motion_schedule_allday),
                                                   getString(R.string.device_setting_alarm_motion_schedule_custom));
                String currentString = mList.get(humanInfoModel.scheduleAllDay() ? 0 : 1);
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), mList, currentString).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int id, int index) {
                        humanInfoModel.setScheduleAllDay(index==0);
                        mListAdapter.notifyDataSetChanged();
                        // Choosing custom opens the schedule editor over the list right away,
                        // while all day needs no further input.
                        if (!humanInfoModel.scheduleAllDay()){
                            showScheduleEditView(true);
                        }
                    }
                });
                dialog.show();
                break;
            }
        }
    }

    /**
     * Shows or hides the schedule editor and swaps the action bar to match. While the editor is
     * open, the right button reads Done and the left button is hidden, so the user leaves the
     * editor through the right button, which willEnterEditMode handles.
     */
    public void showScheduleEditView(boolean show){
        if(show){
            // The editor is bound to the shared detection model.
            this.scheduleView.init(this.humanInfoModel,2);
            this.scheduleView.setVisibility(View.VISIBLE);
            ((LuActionBar)this.mActionBar).setNormalRightBtnText(this.getString(R.string.global_done));
            ((LuActionBar)this.mActionBar).showNormalLeftBtn(false);
        }
        else {
            this.scheduleView.setVisibility(View.GONE);
            ((LuActionBar)this.mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
            ((LuActionBar)this.mActionBar).showNormalLeftBtn(true);
        }
    }

    /**
     * Handles the right action bar button. With the schedule editor open, it only closes the
     * editor. Otherwise it sends the whole model to the device.
     */
    @Override
    public void willEnterEditMode(boolean edited) {
        if (this.scheduleView.getVisibility() == View.VISIBLE) {
            this.showScheduleEditView(false);
        }
        else{
            this.hideKeyboard();
            this.mDialog.showLoad(m_context, null, 0, -1L, null);
            // The body from saveParam follows a blank line (CRLF CRLF) after the request line, as
            // in HTTP. The device's answer comes back as a ResponseStatus notification.
            String cmd = "PUT /Pictures/1/PeopleDetect" + "\r\n\r\n" + humanInfoModel.saveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, cmd, "");
        }
    }

    /**
     * When a dialog is cancelled by hand, the screen closes the same way as going back, which also
     * unregisters it from the data center.
     */
    @Override
    public void onLuDialogManuleCancel(int tag) {
        this.willReturnBack();
    }
}
