/*
 * Shows and edits one device's motion alarm and person-detection settings as a list of rows,
 * backed by model objects held on the device's LuCameraModel. onCreate finds the camera by the
 * "devid" extra and picks up its alarm, polygon config, polygon schedule and people-detect models.
 * The row list is rebuilt from the current enable flags. On the first resume the activity
 * registers with LuDataCenter, shows a loading dialog and sends GET requests for those resources;
 * the "Motion" notification closes the dialog and redraws. Switch taps and choice dialogs write
 * straight into the shared models. willEnterEditMode pushes all four models back with PUT
 * requests, and the "ResponseStatus" notification for the schedule reports the result.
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
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PeopleDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PolygonConfigModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PolygonDetectPlanModel;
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

/**
 * Serves as the list adapter's callback, building and filling row holders by position, and as the
 * LuDataCenter listener that receives device notifications while registered.
 */
public class LuHumanAlarmDetecActivity extends LuBasicActivity
        implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {

    // UI
    @BindView(R.id.schedule_view) zalnelio_RecordScheduleView scheduleView;
    @BindView(R.id.listview) ListView mListView = null;

    private LuSettingAdapter mListAdapter = null;
    /**
     * Rows in display order. The adapter callbacks and itemClickedAction all index this list by
     * position, so it must match what the adapter was last given in reloadData.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Maps each cell id to its localised title. g_general_split_cell has no entry, so a lookup for
     * a separator returns null.
     */
    private Map<String,String> mTitleMap = new HashMap<>();

    /**
     * Looked up by device id in onCreate. Every request and notification filter in this class uses
     * its devId.
     */
    public LuCameraModel mCamModel = null;
    /**
     * These four fields hold the same objects as mCamModel, not copies, so edits made here stay on
     * the camera model even if the user leaves without saving.
     */
    zalnelio_AlarmInfoModel alarmModel;
    zalnelio_PolygonConfigModel polygonCfgModel;
    zalnelio_PolygonDetectPlanModel polygonPlanModel;
    zalnelio_PeopleDetectInfoModel peopleDetectModel;
    /**
     * Fills the %d in every request path, giving paths such as "/Alarm/1/PolygonConfig". Nothing
     * in this class assigns it another value.
     */
    int channelID = 1;

    // Constants
    private final String g_hvr_channel_cell = "g_hvr_channel_cell";
    /**
     * Cell ids are row keys, title-map keys and the tag on each switch button. They are final
     * fields with constant initialisers, which lets them serve as case labels in the string
     * switches below.
     */
    private final String g_motion_enable_cell = "g_motion_enable_cell";
    private final String g_motion_sensitivity_cell = "g_motion_sensitivity_cell";
    private final String g_human_enable_cell = "g_human_enable_cell";
    private final String g_human_follow_cell = "g_human_follow_cell";
    private final String g_human_sensitivity_cell = "g_human_sensitivity_cell";
    private final String g_send_email_cell = "g_send_email_cell";
    private final String g_send_ftp_cell = "g_send_ftp_cell";
    private final String g_sdcard_capture_cell = "g_sdcard_capture_cell";
    private final String g_sdcard_record_cell = "g_sdcard_record_cell";
    private final String g_audio_alarm_cell = "g_audio_alarm_cell";
    private final String g_enable_push_cell = "g_enable_push_cell";
    private final String g_motion_area_cell = "g_motion_area_cell";
    private final String g_motion_schedule_cell = "g_motion_schedule_cell";
    private final String g_fullscreen_cell = "g_fullscreen_cell";
    private final String g_ptz_cell = "g_ptz_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Custom navbar
        applayCustomActionBar(getString(R.string.device_setting_alarm));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);


        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        // Arguments
        Intent intent = getIntent();
        // The same "devid" key is used when this activity opens LuPolygonAreaActivity.
        String devid = intent.getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);

        alarmModel = mCamModel.alarmModel;
        // The polygon models are created only when the camera has none, and are stored back on
        // mCamModel so later visits reuse the same instances.
        if (mCamModel.polygonCfgModel == null) {
            mCamModel.polygonCfgModel = new zalnelio_PolygonConfigModel(m_context);
        }
        polygonCfgModel = mCamModel.polygonCfgModel;
        if (mCamModel.polygonPlanModel == null) {
            mCamModel.polygonPlanModel = new zalnelio_PolygonDetectPlanModel(m_context);
        }
        polygonPlanModel = mCamModel.polygonPlanModel;
        peopleDetectModel = mCamModel.peopleDetectModel;

        // setupSubviews also calls reloadData, so the rows exist before the first resume loads
        // anything from the device.
        setupSubviews();
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers again on every resume because willReturnBack clears the listener.
        LuDataCenter.getInstance().setInterface(this);
        // mIsFirstAppear limits the device query to the first appearance. Passing this to showLoad
        // lets a manual cancel reach onLuDialogManuleCancel, which leaves the screen.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            mDialog.showLoad(m_context, this, 0, -1l, null, true);
            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // The listener is cleared before leaving so device notifications no longer reach this
        // activity.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        mListAdapter = new LuSettingAdapter(m_context);
        // With this activity as the adapter's interface, the adapter calls createHolder and
        // updateHolder for each visible row.
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        // initTitleMap must run before any row is bound, because updateHolder reads titles from
        // mTitleMap.
        initTitleMap();
        reloadData();
    }

    /**
     * Rebuilds every row from the current model flags, so toggling an enable switch adds or
     * removes the rows that depend on it. With motion on and people detection off, on a device
     * that is not DVR, NVR or HVR and with a different OEM, the list holds 14 rows: motion switch,
     * sensitivity, split, human switch, split, five action switches, split, area, schedule, split.
     * With both off it holds three rows.
     */
    public void reloadData() {
        // The list is cleared and refilled under its own lock, so a rebuild is not seen half done
        // by other code that locks the same list.
        synchronized (mDataList){
            mDataList.clear();
            if(LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            if(mCamModel.isDVRDevice() || mCamModel.isNVRDevice() || mCamModel.isHVRDevice()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_hvr_channel_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_motion_enable_cell, true));
            if (alarmModel.enable()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_motion_sensitivity_cell, true));
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_human_enable_cell, true));
            if (peopleDetectModel.enable()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_human_sensitivity_cell, false));
            }

            // Action, area and schedule rows are shared by both detections, so they appear when
            // either one is enabled.
            if (alarmModel.enable() || peopleDetectModel.enable()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

                if(mCamModel.isDVRDevice() || mCamModel.isNVRDevice() || mCamModel.isHVRDevice()) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_fullscreen_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_ptz_cell, true));
                }

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_send_email_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_sdcard_capture_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_sdcard_record_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_audio_alarm_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_push_cell, false));

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_motion_area_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_motion_schedule_cell, false));

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            // The adapter receives this same list instance, which keeps positions in the callbacks
            // aligned with mDataList.
            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap(){
        mTitleMap.put(g_hvr_channel_cell, getString(R.string.liveview_select_channel));
        mTitleMap.put(g_motion_enable_cell, getString(R.string.device_setting_alarm_enable));
        mTitleMap.put(g_motion_sensitivity_cell, getString(R.string.device_setting_alarm_sensitivity));
        mTitleMap.put(g_human_enable_cell, getString(R.string.device_setting_human_enable));
        mTitleMap.put(g_human_follow_cell, getString(R.string.device_setting_human_follow));
        mTitleMap.put(g_human_sensitivity_cell, getString(R.string.device_setting_alarm_sensitivity));
        mTitleMap.put(g_send_email_cell, getString(R.string.device_setting_alarm_send_email));
        mTitleMap.put(g_send_ftp_cell, getString(R.string.device_setting_alarm_send_ftp));
        mTitleMap.put(g_sdcard_capture_cell, getString(R.string.device_setting_alarm_sdcard_capture));
        mTitleMap.put(g_sdcard_record_cell, getString(R.string.device_setting_alarm_sdcard_record));
        mTitleMap.put(g_audio_alarm_cell, getString(R.string.device_setting_alarm_audio_alarm));
        mTitleMap.put(g_enable_push_cell, getString(R.string.device_setting_alarm_enable_push));
        mTitleMap.put(g_motion_area_cell, getString(R.string.device_setting_alarm_motion_area));
        mTitleMap.put(g_motion_schedule_cell, getString(R.string.device_setting_alarm_motion_schedule));
        mTitleMap.put(g_fullscreen_cell, getString(R.string.device_setting_alarm_fullscreen));
        mTitleMap.put(g_ptz_cell, getString(R.string.device_setting_alarm_ptz));
    }

    /**
     * Sends four GET requests for channelID. The people-detect path is PeopleDetectV1 when
     * isNewUI() is true and PeopleDetect otherwise. The Motion request goes last, and the "Motion"
     * notification is the only reply to these requests that this class acts on: it closes the
     * loading dialog and rebuilds the rows.
     */
    public void loadDeviceInfo() {
        String cmdValue = String.format(Locale.ENGLISH, "GET /Alarm/%d/PolygonConfig HTTP/1.1", channelID);
        DevicesManage.getInstance().cmd902(mCamModel.devId, cmdValue, "");
        cmdValue = String.format(Locale.ENGLISH, "GET /Alarm/%d/PolygonSchedule HTTP/1.1", channelID);
        DevicesManage.getInstance().cmd902(mCamModel.devId, cmdValue, "");
        if (mCamModel.isNewUI()) {
            cmdValue = String.format(Locale.ENGLISH, "GET /Pictures/%d/PeopleDetectV1 HTTP/1.1", channelID);
            DevicesManage.getInstance().cmd902(mCamModel.devId, cmdValue, "");
        } else {
            cmdValue = String.format(Locale.ENGLISH, "GET /Pictures/%d/PeopleDetect HTTP/1.1", channelID);
            DevicesManage.getInstance().cmd902(mCamModel.devId, cmdValue, "");
        }
        cmdValue = String.format(Locale.ENGLISH, "GET /Pictures/%d/Motion HTTP/1.1", channelID);
        DevicesManage.getInstance().cmd902(mCamModel.devId, cmdValue, "");
    }

    @Override
    public void didReceiveNotificationForName(String name, String devid, JSONObject capacity) {
        // Notifications for other devices arrive through the same listener and are ignored here.
        if (!devid.equals(mCamModel.devId)) {
            return;
        }
        LuLog.d(TAG, "name: " + name + " capacity: " + capacity);

        // A Motion notification closes the loading dialog and rebuilds the rows from the models as
        // they now stand.
        if (name.equals("Motion")) {
            mDialog.close();
            reloadData();
        } else if (name.equals("ResponseStatus")) {
            try {
                // Expects a "capacity" object holding "requestURL" and "statusCode". If a key is
                // missing, the JSONException is printed and the dialog stays open.
                JSONObject capObj = capacity.getJSONObject("capacity");
                String requestURL = capObj.getString("requestURL");
                String statusCode = capObj.getString("statusCode");
                // Only the PolygonSchedule response closes the save dialog, because
                // willEnterEditMode sends that PUT last. For example, requestURL
                // "/Alarm/1/PolygonSchedule" with statusCode "0" shows the save-succeeded message,
                // and any other code shows save-failed.
                if (requestURL.startsWith("/Alarm/") && requestURL.endsWith("/PolygonSchedule")) {
                    mDialog.close();
                    if (statusCode.equals("0")) {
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


    // MARK: - LuSettingAdapterCallback Methods
    @Override
    public Object createHolder(int pos, View cell) {
        // Separator rows fall through both branches and get a null holder, which updateHolder
        // skips.
        LuSettingItem item = mDataList.get(pos);

        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holder = new LuGeneralItemViewHolde(m_context, cell);
            return holder;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, cell);
            // The listener is attached once per holder, so it reads the cell id from the button
            // tag set in updateHolder rather than capturing a row. The same holder may later show
            // a different row.
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String cellid = (String)view.getTag();
                    // The model receives the inverse of getOn(). Toggling motion enable from on to
                    // off stores false, and the rebuild then drops the motion sensitivity row.
                    boolean on = holder.getOn();

                    switch (cellid) {
                        case g_motion_enable_cell:
                            alarmModel.setEnable(!on);
                            break;
                        case g_human_enable_cell:
                            peopleDetectModel.setEnable(!on);
                            break;
                        case g_human_follow_cell:
                            peopleDetectModel.setHumanFollow(!on);
                            break;
                        case g_enable_push_cell:
                            polygonCfgModel.setEnablePush(!on);
                            break;
                        case g_send_email_cell:
                            polygonCfgModel.setEnableMail(!on);
                            break;
                        case g_send_ftp_cell:
                            polygonCfgModel.setEnableFTP(!on);
                            break;
                        case g_audio_alarm_cell:
                            polygonCfgModel.setEnableAudio(!on);
                            break;
                        case g_sdcard_capture_cell:
                            polygonCfgModel.setEnableSDCapture(!on);
                            break;
                        case g_sdcard_record_cell:
                            polygonCfgModel.setEnableSDRecord(!on);
                            break;
                        case g_fullscreen_cell:
                            polygonCfgModel.setEnableFullscreen(!on);
                            break;
                        case g_ptz_cell:
                            polygonCfgModel.setEnablePTZ(!on);
                            break;
                    }

                    // A full rebuild is needed because the enable switches change which rows
                    // exist, not just their state.
                    reloadData();
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public void updateHolder(int pos, Object obj) {
        // Separator rows have no holder and need no binding.
        if (obj == null) {
            return;
        }

        LuSettingItem item = mDataList.get(pos);
        if (item == null) {
            return;
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holder = (LuGeneralItemViewHolde) obj;
            // The detail text is cleared first because a reused holder may still show the previous
            // row's value, and most general rows set none.
            holder.detailTextView.setText("");
            holder.showBottomLine(item.bHasBottomLine);
            holder.titleTextView.setText(mTitleMap.get(item.cellid));

            switch (item.cellid) {
                case g_motion_sensitivity_cell:
                    // sensitive() is used as an index into sensitiveArr, so it must stay within
                    // that list's range or get() throws.
                    holder.detailTextView.setText(alarmModel.sensitiveArr.get(alarmModel.sensitive()));
                    break;
                case g_motion_schedule_cell:
                    if (polygonPlanModel.scheduleAllDay()) {
                        holder.detailTextView.setText(R.string.device_setting_alarm_motion_schedule_allday);
                    } else {
                        holder.detailTextView.setText(R.string.device_setting_alarm_motion_schedule_custom);
                    }
                    break;
                case g_human_sensitivity_cell:
                    holder.detailTextView.setText(peopleDetectModel.sensitiveArr.get(peopleDetectModel.sensitive()));
                    break;
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde holder = (LuSwitcherItemViewHolde) obj;
            holder.titleTextView.setText(mTitleMap.get(item.cellid));
            holder.showBottomLine(item.bHasBottomLine);
            // The tag tells the shared click listener in createHolder which setting this button
            // now controls.
            holder.switcherButton.setTag(item.cellid);

            switch (item.cellid) {
                case g_motion_enable_cell:
                    holder.setOn(alarmModel.enable());
                    break;
                case g_human_enable_cell:
                    holder.setOn(peopleDetectModel.enable());
                    break;
                case g_human_follow_cell:
                    holder.setOn(peopleDetectModel.humanFollow());
                    break;
                case g_enable_push_cell:
                    holder.setOn(polygonCfgModel.enablePush());
                    break;
                case g_send_email_cell:
                    holder.setOn(polygonCfgModel.enableMail());
                    break;
                case g_send_ftp_cell:
                    holder.setOn(polygonCfgModel.enableFTP());
                    break;
                case g_audio_alarm_cell:
                    holder.setOn(polygonCfgModel.enableAudio());
                    break;
                case g_sdcard_capture_cell:
                    holder.setOn(polygonCfgModel.enableSDCapture());
                    break;
                case g_sdcard_record_cell:
                    holder.setOn(polygonCfgModel.enableSDRecord());
                    break;
                case g_fullscreen_cell:
                    holder.setOn(polygonCfgModel.enableFullscreen());
                    break;
                case g_ptz_cell:
                    holder.setOn(polygonCfgModel.enablePTZ());
                    break;
            }
        }
    }

    /**
     * Only sensitivity, area and schedule rows react to a list click. Switch rows are handled by
     * their button listener, and other rows fall through with no action.
     */
    public void itemClickedAction(int pos){
        LuSettingItem item = mDataList.get(pos);
        if (item == null) {
            return;
        }

        switch (item.cellid) {
            case g_motion_sensitivity_cell:
            {
                List<String> values = alarmModel.sensitiveArr;
                String selectedItem = alarmModel.sensitiveArr.get(alarmModel.sensitive());
                // The current choice is found by looking up the model's index, and the chosen
                // position is stored back as the new index.
                LuChoiseItemDialog dlg = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), values, selectedItem).create();
                dlg.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int dlgTag, int pos) {
                        alarmModel.setSensitive(pos);
                        // The choice does not change which rows exist, so redrawing the visible
                        // rows is enough and no rebuild is done.
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dlg.show();
            }
            break;

            case g_human_sensitivity_cell:
            {
                List<String> values = peopleDetectModel.sensitiveArr;
                String selectedItem = peopleDetectModel.sensitiveArr.get(peopleDetectModel.sensitive());
                LuChoiseItemDialog dlg = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), values, selectedItem).create();
                dlg.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int dlgTag, int pos) {
                        peopleDetectModel.setSensitive(pos);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dlg.show();
            }
            break;

            case g_motion_area_cell:
            {
                // The config model reaches LuPolygonAreaActivity through a static field, so that
                // screen edits this same object. The device id goes in the bundle under "devid".
                LuPolygonAreaActivity.polygonCfgModel = polygonCfgModel;
                Bundle bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuPolygonAreaActivity.class, bundle);
            }
            break;

            case g_motion_schedule_cell:
            {
                // Position 0 means all day and position 1 means custom. The current choice and
                // didSelectItem both rely on this order.
                List<String> values = Arrays.asList(new String[]{ getString(R.string.device_setting_alarm_motion_schedule_allday),
                        getString(R.string.device_setting_alarm_motion_schedule_custom) } );
                String selectedItem = (String) (polygonPlanModel.scheduleAllDay()?values.get(0):values.get(1));
                LuChoiseItemDialog dlg = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), values, selectedItem).create();
                dlg.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int dlgTag, int pos) {
                        polygonPlanModel.setScheduleAllDay(pos == 0);
                        mListAdapter.notifyDataSetChanged();
                        // Choosing custom, position 1, sets scheduleAllDay to false and opens the
                        // schedule editor straight away.
                        if (!polygonPlanModel.scheduleAllDay()) {
                            showScheduleEditView(true);
                        }
                    }
                });
                dlg.show();
            }
            break;
        }
    }

    /**
     * While the editor is shown, the right button reads Done and the back button is hidden, so the
     * editor is left through willEnterEditMode. Hiding it restores the save icon and the back
     * button.
     */
    public void showScheduleEditView(boolean bShow) {
        if (bShow) {
            scheduleView.init(polygonPlanModel, 5);
            scheduleView.setVisibility(View.VISIBLE);
            ((LuActionBar)mActionBar).setNormalRightBtnText(getString(R.string.global_done));
            ((LuActionBar)mActionBar).showNormalLeftBtn(false);
        } else {
            scheduleView.setVisibility(View.GONE);
            ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
            ((LuActionBar)mActionBar).showNormalLeftBtn(true);
        }
    }

    // MARK: - Call Back Methods
    @Override
    public void willEnterEditMode(boolean bInEdit) {
        // If the schedule editor is open, this call only closes it and nothing is saved.
        if (scheduleView.getVisibility() == View.VISIBLE) {
            showScheduleEditView(false);
            return;
        }

        hideKeyboard();
        // The enable flags of the two detections are copied into the polygon config just before
        // its parameters are built, so the saved config matches the switches.
        polygonCfgModel.UseForMotionDetect = alarmModel.enable();
        polygonCfgModel.UseForPeopleDetect = peopleDetectModel.enable();

        mDialog.showLoad(m_context, null, 0, -1l, null);
        // save motion alarm config
        String params = alarmModel.saveParam();
        // Each PUT is the request line, a blank line, then the model's saved parameters, for
        // example "PUT /Pictures/1/Motion\r\n\r\n" plus params. The order is Motion, people
        // detect, PolygonConfig, then PolygonSchedule. Only the schedule's ResponseStatus closes
        // the dialog and reports a result.
        String cmdValue = String.format(Locale.ENGLISH, "PUT /Pictures/%d/Motion", channelID) + "\r\n\r\n" + params;
        LuLog.d(TAG, "put alarm config " + cmdValue);
        DevicesManage.getInstance().cmd902(mCamModel.devId, cmdValue, "");
        // save human detecting config
        if (mCamModel.isNewUI()) {
            // Uses the same isNewUI() choice between PeopleDetectV1 and PeopleDetect as
            // loadDeviceInfo.
            params = peopleDetectModel.saveParam();
            cmdValue = String.format(Locale.ENGLISH, "PUT /Pictures/%d/PeopleDetectV1", channelID) + "\r\n\r\n" + params;
            DevicesManage.getInstance().cmd902(mCamModel.devId, cmdValue, "");
        } else {
            params = peopleDetectModel.saveParam();
            cmdValue = String.format(Locale.ENGLISH, "PUT /Pictures/%d/PeopleDetect", channelID) + "\r\n\r\n" + params;
            DevicesManage.getInstance().cmd902(mCamModel.devId, cmdValue, "");
        }
        // save polygon config
        params = polygonCfgModel.saveParam();
        cmdValue = String.format(Locale.ENGLISH, "PUT /Alarm/%d/PolygonConfig", channelID) + "\r\n\r\n" + params;
        DevicesManage.getInstance().cmd902(mCamModel.devId, cmdValue, "");
        // save polygon plan
        params = polygonPlanModel.saveParam();
        cmdValue = String.format(Locale.ENGLISH, "PUT /Alarm/%d/PolygonSchedule", channelID) + "\r\n\r\n" + params;
        DevicesManage.getInstance().cmd902(mCamModel.devId, cmdValue, "");
    }

    // MARK: - LuDialogCallback Methods
    @Override
    public void onLuDialogManuleCancel(int dlgTag) {
        // Cancelling the loading dialog by hand leaves the screen through willReturnBack, which
        // also unregisters the listener.
        willReturnBack();
    }


    @Override
    protected int getContentView() {
        // This layout must contain the schedule_view and listview ids bound above.
        return R.layout.activity_lu_alarm_setting;
    }

}
