/*
 * Shows and edits one camera's motion-alarm settings as a list of rows, then writes them back to
 * the device. onCreate takes the device id from the intent and looks up the camera model and its
 * shared alarm model. It builds the row list, which depends on device type, OEM, the alarm-enabled
 * flag and push support. On first resume it sends three GET requests, and
 * didReceiveNotificationForName closes the loading dialog and rebuilds rows when "Motion" arrives.
 * Switches and choice dialogs change the alarm model in place, and willEnterEditMode sends two PUT
 * requests for the selected channel and reports the result when a /Pictures/ ResponseStatus
 * arrives.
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
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_AlarmInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zalnelio.mykj.View.LuMotionRegionDialog;
import com.zalnelio.mykj.View.zalnelio_RecordScheduleView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuAlarmConfigActivity extends LuBasicActivity
                                   implements LuSettingAdapter.LuSettingAdapterCallback,
                                              LuDataCenter.LuDataCenterInterface
{
    /**
     * Cell ids are used as keys into mTitleMap and as case labels in the switch statements below.
     * They are final fields with literal values, which makes them constant expressions, so they
     * can serve as String case labels.
     */
    private final String g_hvr_channel_cell = "g_hvr_channel_cell";
    private final String g_motion_enable_cell = "g_motion_enable_cell";
    private final String g_motion_sensitivity_cell = "g_motion_sensitivity_cell";
    private final String g_send_email_cell = "g_send_email_cell";
    private final String g_send_ftp_cell = "g_send_ftp_cell";
    private final String g_sdcard_capture_cell = "g_sdcard_capture_cell";
    private final String g_sdcard_record_cell = "g_sdcard_record_cell";
    private final String g_audio_alarm_cell = "g_audio_alarm_cell";
    private final String g_enable_push_cell = "g_enable_push_cell";
    private final String g_fullscreen_cell = "g_fullscreen_cell";
    private final String g_ptz_cell = "g_ptz_cell";
    private final String g_motion_area_cell = "g_motion_area_cell";
    private final String g_motion_schedule_cell = "g_motion_schedule_cell";

    /**
     * Every section divider shares this id, and it has no entry in mTitleMap.
     */
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView;
    @BindView(R.id.schedule_view)
    zalnelio_RecordScheduleView scheduleView;

    /**
     * Created in setupSubviews, which must run before reloadData, because reloadData hands the
     * rebuilt list to this adapter.
     */
    private LuSettingAdapter mListAdapter = null;
    /**
     * Backing rows for the ListView. The positions given to createHolder, updateHolder and
     * itemClickedAction index into this list, and reloadData clears and refills it while
     * synchronized on the list itself.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String, String> mTitleMap = new HashMap<>();

    /**
     * The same object as mCamModel.alarmModel, so every switch or dialog edit changes the camera
     * model's state directly, before any save is sent.
     */
    zalnelio_AlarmInfoModel alarmInfoModel;

    public LuCameraModel mCamModel = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_alarm_setting;
    }

    /**
     * The selected channel, counted from 1. It is put into every request path and is reduced by
     * one for the region dialog.
     */
    int channelID = 1;

    /**
     * Set to true by a P2PList notification and never reset here. It only changes which rows exist
     * the next time reloadData runs.
     */
    boolean bSupportNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_alarm));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        Intent intent = getIntent();
        // The id in the "devid" extra must match a known camera, because the looked-up model is
        // dereferenced on the next line.
        String devID = intent.getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devID);
        alarmInfoModel = mCamModel.alarmModel;
        // setupSubviews already calls reloadData, so the list is built twice here, both times with
        // bSupportNotification still false.
        setupSubviews();
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for data-center notifications on every resume, and willReturnBack clears the
        // registration.
        LuDataCenter.getInstance().setInterface(this);
        // The device state is loaded only once per activity instance. The activity passes itself
        // to the loading dialog, and onLuDialogManuleCancel below leaves the screen.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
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
        // Clears the listener before leaving, so later device notifications no longer reach this
        // activity.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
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
     * Rebuilds the rows from device type and alarm state. For example, a non-hiplus NVR with the
     * alarm on and push supported gets 16 rows: channel, divider, enable, sensitivity, divider,
     * fullscreen, PTZ, email, capture, record, audio, push, divider, area, schedule, divider. With
     * the alarm off, the same device gets only channel, divider, enable, divider.
     */
    public void reloadData() {
        synchronized (mDataList) {
            mDataList.clear();
            // Only the hiplus OEM build starts the list with a divider.
            if(LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            // The channel picker appears only for DVR, NVR and HVR devices, since the other types
            // use channel 1 throughout.
            if (mCamModel.isDVRDevice()
                    || mCamModel.isNVRDevice()
                    || mCamModel.isHVRDevice()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_hvr_channel_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            // Turning the enable switch calls reloadData, so the detailed rows appear or disappear
            // at once.
            if(alarmInfoModel.enable()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_motion_enable_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_motion_sensitivity_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
                if(mCamModel.isDVRDevice()
                        || mCamModel.isNVRDevice()
                        || mCamModel.isHVRDevice()) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_fullscreen_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_ptz_cell, true));
                }
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_send_email_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_sdcard_capture_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_sdcard_record_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_audio_alarm_cell, true));
                if(bSupportNotification) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_push_cell, true));
                }
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_motion_area_cell, true));
                // Has no bottom line because a divider row follows it.
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_motion_schedule_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            else {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_motion_enable_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            // Gives the refilled list to the adapter so the ListView redraws.
            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap() {
        mTitleMap.put(g_motion_enable_cell, getString(R.string.device_setting_alarm_enable));
        mTitleMap.put(g_motion_sensitivity_cell, getString(R.string.device_setting_alarm_sensitivity));
        mTitleMap.put(g_send_email_cell, getString(R.string.device_setting_alarm_send_email));
        mTitleMap.put(g_send_ftp_cell, getString(R.string.device_setting_alarm_send_ftp));
        mTitleMap.put(g_sdcard_capture_cell, getString(R.string.device_setting_alarm_sdcard_capture));
        mTitleMap.put(g_sdcard_record_cell, getString(R.string.device_setting_alarm_sdcard_record));
        mTitleMap.put(g_audio_alarm_cell, getString(R.string.device_setting_alarm_audio_alarm));
        mTitleMap.put(g_enable_push_cell, getString(R.string.device_setting_alarm_enable_push));
        mTitleMap.put(g_motion_area_cell, getString(R.string.device_setting_alarm_motion_area));
        mTitleMap.put(g_motion_schedule_cell, getString(R.string.device_setting_alarm_motion_schedule));
        mTitleMap.put(g_hvr_channel_cell, getString(R.string.liveview_select_channel));
        mTitleMap.put(g_fullscreen_cell, getString(R.string.device_setting_alarm_fullscreen));
        mTitleMap.put(g_ptz_cell, getString(R.string.device_setting_alarm_ptz));
    }

    /**
     * Sends three GET requests for the current channelID. Replies arrive asynchronously through
     * didReceiveNotificationForName, and only a "Motion" notification closes the loading dialog.
     */
    public void loadDeviceInfo() {
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Network/P2PV2", "");
        DevicesManage.getInstance().cmd902(mCamModel.devId, String.format(Locale.ENGLISH, "GET /Pictures/%d/Motion/RegionsV2", channelID), "");
        DevicesManage.getInstance().cmd902(mCamModel.devId, String.format(Locale.ENGLISH, "GET /Pictures/%d/Motion", channelID), "");
    }

    @Override
    public void didReceiveNotificationForName(String name, String devID, JSONObject response) {
        // Notifications for other devices are ignored.
        if (!devID.equals(mCamModel.devId)) {
            return;
        }
        LuLog.d(TAG, "name: " + name + " capacity: " + response);

        // Closes the loading dialog and rebuilds the rows from the alarm model. The rows and
        // switch states depend on the enabled flag in that model.
        if(name.equals("Motion")){
            mDialog.close();
            reloadData();
        }
        else if(name.equals("P2PList")) {
            // Push support is inferred when any P2P entry's UUID contains '#'. The rows are not
            // rebuilt here, so the push row only appears at the next reloadData. A parse failure
            // only prints the stack trace and leaves the flag unchanged.
            try {
                JSONArray arrayP2P = response.getJSONObject("capacity").getJSONArray("P2P");
                for (int i = 0; i < arrayP2P.length(); i++) {
                    JSONObject objItem = arrayP2P.getJSONObject(i);
                    if(objItem.has("UUID")) {
                        String strUUID = objItem.getString("UUID");
                        if (strUUID.contains("#")) {
                            bSupportNotification = true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(name.equals("ResponseStatus")) {
            try {
                JSONObject capacityObj = response.getJSONObject("capacity");
                String requestURL = capacityObj.getString("requestURL");
                String statusString = capacityObj.getString("statusCode");
                // Both PUTs in willEnterEditMode target /Pictures/ paths, so each of their
                // responses closes the dialog and shows a message. A statusCode of "0" counts as
                // success.
                if (requestURL.startsWith("/Pictures/")) {
                    mDialog.close();
                    if(statusString.equals("0")) {
                        showMessage(m_context, R.string.global_save_succeed);
                    }
                    else {
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object createHolder(int position, View itemView) {
        LuSettingItem item = mDataList.get(position);
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, itemView);
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, itemView);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is set in updateHolder, so a recycled holder acts on the row it
                    // currently shows.
                    String cellid = (String) view.getTag();
                    // getOn returns the state before the click. The model receives the inverted
                    // value, and reloadData redraws the switch from the model.
                    boolean is_on = holder.getOn();
                    is_on = !is_on;
                    switch (cellid) {
                        case g_motion_enable_cell: {
                            alarmInfoModel.setEnable(is_on);
                        }
                        break;
                        case g_send_email_cell: {
                            alarmInfoModel.setEnableMail(is_on);
                        }
                        break;
                        case g_send_ftp_cell: {
                            alarmInfoModel.setEnableFTP(is_on);
                        }
                        break;
                        case g_sdcard_capture_cell: {
                            alarmInfoModel.setEnableSDCapture(is_on);
                        }
                        break;
                        case g_sdcard_record_cell: {
                            alarmInfoModel.setEnableSDRecord(is_on);
                        }
                        break;
                        case g_audio_alarm_cell: {
                            alarmInfoModel.setEnableAudio(is_on);
                        }
                        break;
                        case g_enable_push_cell: {
                            alarmInfoModel.setEnablePush(is_on);
                        }
                        break;
                        case g_fullscreen_cell: {
                            alarmInfoModel.setEnableFullscreen(is_on);
                        }
                        break;
                        case g_ptz_cell: {
                            alarmInfoModel.setEnablePTZ(is_on);
                        }
                        break;
                    }
                    // Rebuilds the rows instead of only redrawing them, because turning the enable
                    // switch changes which rows exist.
                    reloadData();
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        // Divider rows have null holders and are skipped.
        if (holder == null) return;
        LuSettingItem item = mDataList.get(position);
        if (item == null) return;
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde gloview = (LuGeneralItemViewHolde) holder;
            // Clears the detail text first, because holders are reused and rows without a detail
            // value must not show stale text.
            gloview.detailTextView.setText("");
            gloview.showBottomLine(item.bHasBottomLine);
            gloview.titleTextView.setText(mTitleMap.get(item.cellid));
            // Until the device data has loaded, only the titles are shown.
            if (alarmInfoModel.alarmInfo == null) {
                return;
            }
            switch (item.cellid) {
                case g_motion_sensitivity_cell: {
                    // sensitive() is used as an index into sensitiveArr, so it must stay within
                    // that list's range.
                    gloview.detailTextView.setText(alarmInfoModel.sensitiveArr.get(alarmInfoModel.sensitive()));
                }
                break;
                case g_motion_schedule_cell: {
                    if (alarmInfoModel.scheduleAllDay()) {
                        gloview.detailTextView.setText(R.string.device_setting_alarm_motion_schedule_allday);
                    }
                    else {
                        gloview.detailTextView.setText(R.string.device_setting_alarm_motion_schedule_custom);
                    }
                }
                break;
                case g_hvr_channel_cell: {
                    gloview.detailTextView.setText(getString(R.string.device_channel_name)+" "+channelID);
                }
                break;
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde swholde = (LuSwitcherItemViewHolde) holder;
            swholde.titleTextView.setText(mTitleMap.get(item.cellid));
            swholde.showBottomLine(item.bHasBottomLine);
            // The tag carries the cell id to the click listener set up in createHolder.
            swholde.switcherButton.setTag(item.cellid);
            // Without loaded alarm data, the switch keeps whatever state the reused holder last
            // had.
            if (alarmInfoModel.alarmInfo == null) {
                return;
            }
            switch (item.cellid) {
                case g_motion_enable_cell: {
                    swholde.setOn(alarmInfoModel.enable());
                }
                break;
                case g_send_email_cell: {
                    swholde.setOn(alarmInfoModel.enableMail());
                }
                break;
                case g_send_ftp_cell: {
                    swholde.setOn(alarmInfoModel.enableFTP());
                }
                break;
                case g_sdcard_capture_cell: {
                    swholde.setOn(alarmInfoModel.enableSDCapture());
                }
                break;
                case g_sdcard_record_cell: {
                    swholde.setOn(alarmInfoModel.enableSDRecord());
                }
                break;
                case g_audio_alarm_cell: {
                    swholde.setOn(alarmInfoModel.enableAudio());
                }
                break;
                case g_enable_push_cell: {
                    swholde.setOn(alarmInfoModel.enablePush());
                }
                break;
                case g_fullscreen_cell: {
                    swholde.setOn(alarmInfoModel.enableFullscreen());
                }
                break;
                case g_ptz_cell: {
                    swholde.setOn(alarmInfoModel.enablePTZ());
                }
                break;
            }
        }
    }

    /**
     * Divider rows and switch rows match no case, so tapping them does nothing.
     */
    public void itemClickedAction(int position) {
        final LuSettingItem item = mDataList.get(position);
        if (item == null)
            return;
        switch (item.cellid) {
            case g_hvr_channel_cell: {

                List<String> items = new ArrayList<>();
                final List<String> valueArr = new ArrayList<>();

                // Offers channels 1 to channelNum. For example, with channelNum 4 the labels are
                // "Channel 1" to "Channel 4" and the values are "1" to "4", so picking index 2
                // sets channelID to 3. If channelNum is 0, the list is empty.
                for(int i = 1; i <= mCamModel.channelNum; i++) {
                    items.add(String.format(Locale.ENGLISH,"%s %d", getString(R.string.device_channel_name),i));
                    valueArr.add(i+"");
                }

                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context,
                        mTitleMap.get(item.cellid),
                        items,
                        null).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int luChoiseItemDialog, int index) {
                        channelID = Integer.parseInt(valueArr.get(index));

                        // Changing the channel reloads that channel's settings behind a loading
                        // dialog. The "Motion" notification then rebuilds the rows.
                        mDialog.showLoad(m_context, LuAlarmConfigActivity.this, 0, -1, null, true);
                        loadDeviceInfo();
                    }
                });
                dialog.show();
            }
            break;
            case g_motion_sensitivity_cell: {
                List<String> items = alarmInfoModel.sensitiveArr;
                // Preselects the current sensitivity, using the same index rule as updateHolder.
                String selval = alarmInfoModel.sensitiveArr.get(alarmInfoModel.sensitive());
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), items, selval).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int index, int which) {
                        // which is an index into sensitiveArr. notifyDataSetChanged redraws the
                        // rows without rebuilding them, because the set of rows does not change.
                        alarmInfoModel.setSensitive(which);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
            break;
            case g_motion_schedule_cell: {
                List<String> items = Arrays.asList(getString(R.string.device_setting_alarm_motion_schedule_allday),
                                                getString(R.string.device_setting_alarm_motion_schedule_custom));
                // Index 0 is all day and index 1 is custom. The selection handler below relies on
                // this order.
                String selval = alarmInfoModel.scheduleAllDay()? items.get(0):items.get(1);
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), items, selval).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int index, int which) {
                        alarmInfoModel.setScheduleAllDay(which == 0);
                        mListAdapter.notifyDataSetChanged();

                        // Choosing custom opens the schedule editor over the list.
                        if (!alarmInfoModel.scheduleAllDay()) {
                            showScheduleEditView(true);
                        }
                    }
                });
                dialog.show();
            }
            break;
            case g_motion_area_cell: {
                // The region dialog takes a channel index counted from 0, so channel 1 becomes 0.
                LuMotionRegionDialog alarmRegionDialog = new LuMotionRegionDialog.Builder(m_context, alarmInfoModel, mCamModel, channelID-1)
                    .create();
                alarmRegionDialog.show();
            }
            break;
        }
    }

    /**
     * While the editor is shown, the right button reads Done and the back button is hidden. Hiding
     * the editor restores the save icon and the back button.
     */
    public void showScheduleEditView(boolean show) {
        if (show) {
            scheduleView.init(alarmInfoModel, 1);
            scheduleView.setVisibility(View.VISIBLE);
            ((LuActionBar)mActionBar).setNormalRightBtnText(getString(R.string.global_done));
            ((LuActionBar)mActionBar).showNormalLeftBtn(false);
        }
        else {
            scheduleView.setVisibility(View.GONE);
            ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
            ((LuActionBar)mActionBar).showNormalLeftBtn(true);
        }
    }

    @Override
    public void willEnterEditMode(boolean enterEditMode) {

        if (scheduleView.getVisibility() == View.VISIBLE) {
            showScheduleEditView(false);
            return;
        }

        hideKeyboard();
        // The dialog is closed by the ResponseStatus handling for /Pictures/ URLs.
        mDialog.showLoad(m_context, null, 0, -1, null);

        String param = alarmInfoModel.motionRegionParam();
        param = String.format(Locale.ENGLISH, "PUT /Pictures/%d/Motion/RegionsV2", channelID)
                + "\r\n\r\n"
                + param;
        DevicesManage.getInstance().cmd902(mCamModel.devId, param, "");

        param = alarmInfoModel.saveParam();
        param = String.format(Locale.ENGLISH, "PUT /Pictures/%d/Motion", channelID)
                + "\r\n\r\n"
                + param;
        LuLog.d(TAG, "set alarm config: " + param);
        DevicesManage.getInstance().cmd902(mCamModel.devId, param, "");
    }

    @Override
    public void onLuDialogManuleCancel(int from) {
        willReturnBack();
    }
}
