/*
 * Shows one device's system maintenance settings as a list: reset to defaults, factory reset,
 * reboot, clearing alarm outputs on each channel, and an automatic reboot schedule. onCreate finds
 * the camera model from the "devid" extra, builds the rows and registers a receiver for remote
 * reboot results. The first onResume shows a loading dialog and asks the device for its
 * auto-maintenance config. Replies arrive in didReceiveNotificationForName, which fills the
 * maintenance model or handles command status. Schedule edits stay in the local model until the
 * save button sends them, while a successful reset or reboot ends in a dialog that disconnects the
 * device and closes the screen.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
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
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_AutoMaintenanceModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.DateTimeDialog.DateTimeVO;
import com.zalnelio.mykj.View.DateTimeDialog.LuDateTimeDialog;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zalnelio.mykj.View.LuMultiCheckDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LuSystemSettingActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {
    /**
     * Message codes posted to mUIHandler after a reset or reboot succeeds; handleMessage uses each
     * one to pick which confirmation text to show before leaving.
     */
    private static final int g_reboot_msg = 110;
    private static final int g_reset_default_msg = 111;
    private static final int g_reset_factory_msg = 112;
    /**
     * Cell ids serve three roles: LuSettingItem.cellid, keys in mTitleMap, and case labels in the
     * switches below. They must stay final fields set from literals so they remain constants that
     * a switch can use.
     */
    private final String g_reset_default_cell = "g_reset_default_cell";
    private final String g_reset_factory_cell = "g_reset_factory_cell";
    private final String g_reboot_cell = "g_reboot_cell";
    private final String g_clear_alarms_cell = "g_clear_alarms_cell";

    private final String g_auto_reboot_enable_cell = "g_auto_reboot_enable_cell";
    private final String g_auto_reboot_mode_cell = "g_auto_reboot_mode_cell";
    private final String g_auto_reboot_week_cell = "g_auto_reboot_week_cell";
    private final String g_auto_reboot_time_cell = "g_auto_reboot_time_cell";
    private final String g_auto_reboot_next_excute_cell = "g_auto_reboot_next_excute_cell";
    /**
     * Every separator row shares this id, and it has no entry in mTitleMap.
     */
    private final String g_general_split_cell = "g_general_split_cell";
    /**
     * Auto-maintenance state. The AutoMaintenance notification fills it, the switch and the
     * dialogs edit it, and saveParam turns it into the body of the save command.
     */
    zalnelio_AutoMaintenanceModel autoMainteModel;
    @BindView(R.id.listview) ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    /**
     * Rows rebuilt by reloadData. Adapter positions index straight into this list in createHolder,
     * updateHolder and itemClickedAction, so it has to match what the adapter was last given.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Cell id to localized title, filled once by initTitleMap.
     */
    private Map<String, String> mTitleMap = new HashMap<>();
    /**
     * Looked up from the "devid" extra. Its devId addresses every command and filters every
     * notification and broadcast.
     */
    public LuCameraModel mCamModel = null;
    /**
     * Null while no receiver is registered; registerReceiver checks it so the receiver is not
     * registered twice.
     */
    private LuGlobalIntentReceiver mGlobalReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_devinfo));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        Intent intent = getIntent();
        String devId = intent.getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);

        // Created before setupSubviews runs, because setupSubviews calls reloadData, which reads
        // enable() and mode() from this model.
        autoMainteModel = new zalnelio_AutoMaintenanceModel(m_context);
        setupSubviews();
        reloadData();
        registerReceiver();

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Becomes the data center's listener on every resume so notifications reach
        // didReceiveNotificationForName; willReturnBack clears it again.
        LuDataCenter.getInstance().setInterface(this);
        // Only on first appearance: the loading dialog stays up until the AutoMaintenance reply
        // closes it.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;

            // This call passes the activity as the second argument, where the later showLoad calls
            // pass null.
            mDialog.showLoad(m_context, this,0, -1L, null, true);
            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the receiver does not outlive the activity.
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Detaches the listener before leaving, so later device notifications no longer reach this
        // closing screen.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Row taps are routed by position to itemClickedAction.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemClickedAction(i);
            }
        });

        // Titles must exist before rows are drawn, because updateHolder reads them from mTitleMap.
        initTitleMap();

        reloadData();
    }

    private void registerReceiver() {
        if (mGlobalReceiver != null) {
            return;
        }

        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");

        // From API 26 the flags overload is used to register the receiver as not exported; older
        // versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            m_context.registerReceiver(mGlobalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            m_context.registerReceiver(mGlobalReceiver, filter);
        }
    }

    /**
     * Any exception from unregistering, such as when nothing is registered, is swallowed. The
     * field is then reset so registerReceiver can register again.
     */
    private void unregisterReceiver() {
        try {
            m_context.unregisterReceiver(mGlobalReceiver);
        } catch (Exception e) {

        }
        mGlobalReceiver = null;
    }


    /**
     * Rebuilds the rows in a fixed order: an optional leading separator for the hiplus OEM; reset
     * default and reset factory; a separator; reboot, plus clear alarms for multi-channel devices;
     * a separator; the auto-reboot switch; the schedule rows; and a trailing separator. For
     * example, a single-channel device with auto reboot on in mode 1 gets 10 rows: two resets,
     * separator, reboot, separator, switch, mode, time, next run, separator.
     */
    public void reloadData() {
        // The same list object is cleared, refilled and handed to the adapter each time.
        synchronized (mDataList) {
            mDataList.clear();

            if(LuUtils.g_current_oem == LuUtils.g_oem_hiplus){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_reset_default_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_reset_factory_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, true));

            // Clearing alarm outputs is offered only when the device has more than one channel;
            // both branches still add reboot.
            if(mCamModel.channelNum > 1){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_reboot_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_clear_alarms_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, true));
            }else{
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_reboot_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, true));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_auto_reboot_enable_cell, true));

            // Schedule rows appear only while auto reboot is enabled. The weekday row is added
            // only for mode 0, so changing mode or enable needs reloadData and not just a redraw.
            if(autoMainteModel.enable()){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_auto_reboot_mode_cell, true));

                if(autoMainteModel.mode() == 0){
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_auto_reboot_week_cell, true));
                }

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_auto_reboot_time_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_auto_reboot_next_excute_cell, true));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, true));

            mListAdapter.setDataList(mDataList);
            return;
        }
    }


    public void initTitleMap() {
        mTitleMap.put(g_reset_default_cell, getString(R.string.device_setting_system_reset_default));
        mTitleMap.put(g_reset_factory_cell, getString(R.string.device_setting_system_reset_factory));
        mTitleMap.put(g_reboot_cell, getString(R.string.device_setting_system_reboot));
        mTitleMap.put(g_clear_alarms_cell, getString(R.string.device_setting_system_clear_alarms));

        mTitleMap.put(g_auto_reboot_enable_cell, getString(R.string.device_setting_system_autoreboot_enable));
        mTitleMap.put(g_auto_reboot_mode_cell, getString(R.string.device_setting_system_autoreboot_mode));
        mTitleMap.put(g_auto_reboot_week_cell, getString(R.string.device_setting_system_autoreboot_week));
        mTitleMap.put(g_auto_reboot_time_cell, getString(R.string.device_setting_system_autoreboot_time));
        mTitleMap.put(g_auto_reboot_next_excute_cell, getString(R.string.device_setting_system_autoreboot_next));
    }


    public void loadDeviceInfo() {
        // Requests the current config. The reply comes back as an "AutoMaintenance" notification,
        // not a ResponseStatus.
        DevicesManage.getInstance().cmd902(mCamModel.devId,"GET /System/DeviceAutoMaintenance","");
    }


    @Override
    public void didReceiveNotificationForName(String name, String did, JSONObject mtMsg) {
        // Notifications for other devices are ignored.
        if(!did.equals(mCamModel.devId)) return;
        LuLog.d(TAG, "name: " + name + " capacity: " + mtMsg);

        // The payload carries an "xml" string and a "capacity" object. If parsing fails, the error
        // is only printed, and the dialog is still closed and the rows rebuilt from whatever the
        // model holds.
        if(name.equals("AutoMaintenance")){
            try {
                autoMainteModel.setMaintInfo(mtMsg.getString("xml"), mtMsg.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDialog.close();
            reloadData();
        }



        // Command results arrive here: capacity.requestURL names the command and statusCode "0"
        // means success.
        if (name.equals("ResponseStatus")) {
            try {
                JSONObject capacity = mtMsg.getJSONObject("capacity");
                String requestURL = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");
                // Reply to the save PUT sent by willEnterEditMode.
                if (requestURL.startsWith("/System/DeviceAutoMaintenance")) {

                    mDialog.close();
                    if(statusCode.equals("0")){
                        showMessage(m_context, R.string.global_save_succeed);
                    }else{
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }else if (requestURL.startsWith("/System/FactoryDefault") && !requestURL.startsWith("/System/FactoryDefaultV2")) {
                    if(statusCode.equals("0")){
                        // On success the loading dialog stays open; after one second handleMessage
                        // closes it and shows the reset notice.
                        mUIHandler.sendEmptyMessageDelayed(g_reset_default_msg, 1000);
                    }else{
                        mDialog.close();
                        showMessage(m_context, R.string.global_save_failed);
                    }

                }else if (requestURL.startsWith("/System/FactoryDefaultV2")){
                    if(statusCode.equals("0")){
                        mUIHandler.sendEmptyMessageDelayed(g_reset_factory_msg, 1000);
                    }else{
                        mDialog.close();
                        showMessage(m_context, R.string.global_save_failed);
                    }

                }else if(requestURL.contains("RemoteAlarmOutClear")){
                    mDialog.close();
                    showMessage(m_context, R.string.device_setting_system_clear_alarms_ok);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Called by the adapter for each new row view. It picks the holder class from celltype and
     * returns null for separators.
     */
    @Override
    public Object createHolder(int position, View itemView) {
        LuSettingItem item = mDataList.get(position);
        if (item.celltype == LuSettingItem.LuSettingItemType_general){
            return new LuGeneralItemViewHolde(m_context, itemView);
        }else if (item.celltype == LuSettingItem.LuSettingItemType_switch){
            LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, itemView);
            // The cell id comes from the tag that updateHolder set on the button. The new state is
            // the inverse of what the switch shows. Only the local model changes until save, and
            // reloadData adds or removes the schedule rows.
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String cellID = (String)view.getTag();
                    boolean state = !holder.getOn();
                    switch (cellID) {

                        case g_auto_reboot_enable_cell:{
                            autoMainteModel.setEnable(state);
                        }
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
    public void updateHolder(int position, Object viewHolder) {
        if (viewHolder == null) return;
        LuSettingItem item = mDataList.get(position);
        if (item == null) return;
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {

            LuGeneralItemViewHolde holde = (LuGeneralItemViewHolde)viewHolder;
            // Detail text is cleared first because row views are reused; rows without detail, such
            // as the reset rows, would otherwise keep stale text.
            holde.detailTextView.setText("");
            holde.showBottomLine(item.bHasBottomLine);
            holde.titleTextView.setText(mTitleMap.get(item.cellid));
            mCamModel.wirelessModel.currentNetInfo();

            switch (item.cellid) {
                case g_auto_reboot_mode_cell:{
                    // The mode value indexes maintenanceModeArr, so it must lie within that list.
                    holde.detailTextView.setText(autoMainteModel.maintenanceModeArr.get(autoMainteModel.mode()));
                }
                break;

                case g_auto_reboot_week_cell:{
                    holde.detailTextView.setText(autoMainteModel.weekInfo());
                }
                break;

                case g_auto_reboot_time_cell:{
                    // Mode 2 shows a date and a time; the other modes show only the time of day.
                    if(autoMainteModel.mode() == 2){
                        holde.detailTextView.setText(autoMainteModel.formatMaintemanceDate() + " " + autoMainteModel.formatMaintemanceTime());
                    }else{
                        holde.detailTextView.setText(autoMainteModel.formatMaintemanceTime());
                    }
                }
                break;

                case g_auto_reboot_next_excute_cell:{
                    holde.detailTextView.setText(autoMainteModel.nextExcuteDateTime());
                }
                break;

            }
        }else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde holde = (LuSwitcherItemViewHolde)viewHolder;
            holde.titleTextView.setText(mTitleMap.get(item.cellid));
            holde.showBottomLine(item.bHasBottomLine);

            holde.switcherButton.setTag(item.cellid);
            // Until the config has loaded, maintInfo is null and the switch is left showing its
            // current state.
            if(autoMainteModel.maintInfo == null)return;

            switch (item.cellid) {
                case g_auto_reboot_enable_cell:{
                    holde.setOn(autoMainteModel.enable());
                }
                break;

            }
        }
    }

    /**
     * Nothing is sent unless OK is tapped. The loading dialog then stays until a ResponseStatus
     * notification or the reboot broadcast reports the outcome.
     */
    void showConfirmAlert(String msg, String cellid) {
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), msg, new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                mDialog.showLoad(m_context,null, 0, -1L,null);
                switch (cellid) {
                    case g_reset_default_cell:{
                        DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /System/FactoryDefault", "");
                    }
                    break;

                    case g_reset_factory_cell:{
                        DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /System/FactoryDefaultV2", "");
                    }
                    break;

                    case g_reboot_cell:{
                        DevicesManage.getInstance().remoteReboot(mCamModel.devId);
                    }
                    break;


                    case g_clear_alarms_cell:{
                        // Channels count from 1 up to channelNum inclusive; with channelNum 4 this
                        // sends PUT /System/1/... through /System/4/..., all ending in
                        // RemoteAlarmOutClear/0.
                        for(int channel=1; channel<=mCamModel.channelNum; ++channel){
                            String command = String.format(Locale.ENGLISH,"PUT /System/%d/RemoteAlarmOutClear/0 HTTP/1.1",channel);
                            DevicesManage.getInstance().cmd902(mCamModel.devId, command, "");
                        }
                    }
                    break;

                }
            }

            @Override
            public void didClickedCancel() {
            }
        });
    }

    /**
     * Dispatches a tap by the row's cell id. Separator, switch and next-run rows have no case, so
     * tapping them does nothing.
     */
    public void itemClickedAction(int pos) {
        LuSettingItem item = mDataList.get(pos);
        if (item == null) return;

        switch (item.cellid) {

            case g_reset_default_cell:
            case g_reset_factory_cell:
            case g_reboot_cell:
            case g_clear_alarms_cell:
            {
                // Picks the confirmation text; reboot is the remaining case.
                String alertTitle = "";
                if(item.cellid.equals(g_reset_default_cell)){
                    alertTitle = getString(R.string.device_setting_system_reset_default_confirm);
                }else if(item.cellid.equals(g_reset_factory_cell)){
                    alertTitle = getString(R.string.device_setting_system_reset_factory_confirm);
                }else if(item.cellid.equals(g_clear_alarms_cell)){
                    alertTitle = getString(R.string.device_setting_system_clear_alarms_confirm);
                }else{
                    alertTitle = getString(R.string.device_setting_system_reboot_confirm);
                }
                showConfirmAlert(alertTitle, item.cellid);
            }
            break;

            case g_auto_reboot_week_cell:{
                // Day names start with Sunday, so index 0 means Sunday, matching the order of
                // weekStateArr.
                List<String> dataList = Arrays.asList(
                        m_context.getString(R.string.global_week_sunday),
                        m_context.getString(R.string.global_week_monday),
                        m_context.getString(R.string.global_week_tuesday),
                        m_context.getString(R.string.global_week_wednesday),
                        m_context.getString(R.string.global_week_thursday),
                        m_context.getString(R.string.global_week_friday),
                        m_context.getString(R.string.global_week_saturday)
                );
                List<String> selectList = new ArrayList<>();
                List<Boolean> weekMasks = autoMainteModel.weekStateArr();
                // Preselects each day whose mask entry is true, pairing mask index kY with the day
                // name at the same index.
                for(int kY=0; kY<weekMasks.size(); ++kY){
                    if(weekMasks.get(kY))   selectList.add(dataList.get(kY));
                }
                LuMultiCheckDialog multiDialog = new LuMultiCheckDialog.Builder(
                        this.m_context,
                        mTitleMap.get(g_auto_reboot_week_cell),
                        dataList,
                        selectList,
                        new LuMultiCheckDialog.LuMultiCheckDialogCallback() {
                            @Override
                            public void willSelectList(List<String> checkList) {
                                // Rebuilds one boolean per day by checking whether its name was
                                // selected. For example, ticking Monday and Friday gives [false,
                                // true, false, false, false, true, false]. Only a redraw follows,
                                // because the set of rows does not change.
                                List<Boolean> masks = new ArrayList<>();
                                for(int kY=0; kY < dataList.size(); ++kY){
                                    masks.add(checkList.contains(dataList.get(kY)));
                                }
                                autoMainteModel.setWeekStateArr(masks);
                                mListAdapter.notifyDataSetChanged();
                            }
                        }
                ).create();
                multiDialog.show();
            }
            break;

            case g_auto_reboot_mode_cell:{
                List<String> dataList = autoMainteModel.maintenanceModeArr;
                String selectData = autoMainteModel.maintenanceModeArr.get(autoMainteModel.mode());
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), dataList, selectData).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int position, int data) {
                        // The chosen value becomes the new mode. reloadData is needed because mode
                        // 0 adds the weekday row and other modes remove it.
                        autoMainteModel.setMode(data);
                        reloadData();
                    }
                });
                dialog.show();
            }
            break;

            case g_auto_reboot_time_cell:{
                if(autoMainteModel.mode() == 2){
                    // The substring offsets expect a date of 4-digit year, 2-digit month and
                    // 2-digit day, with one separator character between fields, and a time of hh,
                    // mm and ss also separated. For example, "07:30:00" parses to 7, 30, 0.
                    String dateString = autoMainteModel.formatMaintemanceDate();
                    String timeString = autoMainteModel.formatMaintemanceTime();

                    DateTimeVO dtObj = new DateTimeVO(
                            Integer.parseInt(dateString.substring(0, 4)),
                            Integer.parseInt(dateString.substring(5, 7)),
                            Integer.parseInt(dateString.substring(8, 10)),
                            Integer.parseInt(timeString.substring(0, 2)),
                            Integer.parseInt(timeString.substring(3, 5)),
                            Integer.parseInt(timeString.substring(6, 8))
                    );
                    LuDateTimeDialog.dialogDateTime(m_context, dtObj, new LuDateTimeDialog.LuDateTimeDialogInterface() {
                        @Override
                        public void didSelectDateTime(int year, int month, int day, int hour, int minute, int second) {
                            LuLog.d(TAG, String.format(Locale.ENGLISH,
                                    "%04d-%02d-%02d %02d:%02d:%02d", year,month,day,hour,minute,second
                            ));
                            // The model is given compact forms without separators, e.g. year 2030,
                            // month 1, day 5 becomes "20300105", and 7:05:00 becomes "070500".
                            autoMainteModel.setMaintemanceDate(String.format(Locale.ENGLISH, "%04d%02d%02d", year,month,day));
                            autoMainteModel.setMaintemanceTime(String.format(Locale.ENGLISH, "%02d%02d%02d", hour,minute,second));
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                }else{
                    // Outside mode 2 only the time of day is edited, so the dialog shows just
                    // hours, minutes and seconds.
                    String timeString = autoMainteModel.formatMaintemanceTime();
                    DateTimeVO dtObj = new DateTimeVO(
                            Integer.parseInt(timeString.substring(0, 2)),
                            Integer.parseInt(timeString.substring(3, 5)),
                            Integer.parseInt(timeString.substring(6, 8))
                    );
                    LuDateTimeDialog.dialogTime(m_context, dtObj, new LuDateTimeDialog.LuDateTimeDialogInterface() {
                        @Override
                        public void didSelectDateTime(int year, int month, int day, int hour, int minute, int second) {
                            LuLog.d(TAG, String.format(Locale.ENGLISH,
                                    "%02d:%02d:%02d", hour,minute,second
                            ));
                            autoMainteModel.setMaintemanceTime(String.format(Locale.ENGLISH, "%02d%02d%02d", hour,minute,second));
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            break;

        }
    }

    /**
     * The action bar's save button ends up here; isEnterEdit is not used.
     */
    @Override
    public void willEnterEditMode(boolean isEnterEdit) {
        hideKeyboard();
        mDialog.showLoad(m_context,null, 0, -1L,null);
        // The command is a request line, then a blank line (\r\n\r\n), then the body from
        // saveParam. The reply is handled by the DeviceAutoMaintenance branch of ResponseStatus.
        String command = "PUT /System/DeviceAutoMaintenance\r\n\r\n" + autoMainteModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId,command,"");
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs after the delays set by the reset replies (one second) and the reboot broadcast
        // (four seconds).
        switch (msg.what){

            case g_reboot_msg:
            case g_reset_default_msg:
            case g_reset_factory_msg:
            {
                String tipMsg = null;
                if(msg.what == g_reboot_msg) {
                    tipMsg = getString(R.string.device_setting_system_reboot_ok);
                }else if(msg.what == g_reset_default_msg){
                    tipMsg = getString(R.string.device_setting_system_reset_default_ok);
                }else if(msg.what == g_reset_factory_msg){
                    tipMsg = getString(R.string.device_setting_system_reset_factory_ok);
                }
                // The loading dialog opened by showConfirmAlert is closed only here on the success
                // path.
                mDialog.close();
                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), tipMsg, new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        // Disconnecting runs on a new thread, and the screen returns
                        // RESULT_FIRST_USER without waiting for it to finish.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LuDataCenter.getInstance().disConnectDevice(mCamModel.devId);
                            }
                        }).start();

                        setResult(RESULT_FIRST_USER);
                        willReturnBack();
                    }

                    @Override
                    public void didClickedCancel() {

                    }

                });
            }
            break;




        }
    }

    /**
     * Cancelling the loading dialog by hand leaves the screen.
     */
    @Override
    public void onLuDialogManuleCancel(int type) {
        willReturnBack();
    }

    /**
     * Receives the remote reboot result broadcast registered in registerReceiver.
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_REMOTE_REBOOT": {
                    String did = intent.getStringExtra("DID");
                    String ret = intent.getStringExtra("result");
                    // Results for other devices are ignored.
                    if (false == mCamModel.devId.equals(did)) return;
                    if("ok".equals(ret)) {
                        // Only the result "ok" counts as success; it is followed after four
                        // seconds by the reboot notice in handleMessage. Any other value closes
                        // the dialog and shows a failure message.
                        mUIHandler.sendEmptyMessageDelayed(g_reboot_msg, 4 * 1000);
                    }else{
                        mDialog.close();
                        showMessage(m_context, R.string.global_operation_failed);
                    }
                }
                break;

                // Any other action is only logged, with each extra read as a string; a key whose
                // read throws is logged by name.
                default: {
                    LuLog.d(TAG, "----------action begin " + intent.getAction());
                    Set<String> keys = intent.getExtras().keySet();
                    for (String key : keys) {
                        try {
                            LuLog.d(TAG, key + " = " + intent.getExtras().getString(key));
                        } catch (Exception e) {
                            LuLog.d(TAG, "conver failed: " + key);
                        }
                    }
                    LuLog.d(TAG, "----------action end----------");
                }
                break;
            }

        }
    }

}
