/*
 * Shows and edits the PIR detection settings of one camera as a list of switch and choice rows.
 * onCreate looks up the camera by the "devid" extra and caches its power, people-detect, PIR and
 * polygon sub-models; onResume registers for data-center notifications and, on first appearance,
 * sends four GET requests. didReceiveNotificationForName refreshes the cached models, and the
 * PirDetect reply rebuilds the list. Row edits change the shared models in memory only;
 * willEnterEditMode later sends four PUT requests, and the ResponseStatus for the PIRDetect path
 * reports success or failure. The motion-area row passes the polygon model to
 * LuPolygonAreaActivity through a static field.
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
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PIRDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PeopleDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PolygonConfigModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PowerManageModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuPIRDetectConfigActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {
    /**
     * Each cell id is a key in mTitleMap and also the switch button's tag, which createHolder's
     * click listener switches on. The values must stay unique, and they must stay compile-time
     * constants so they can serve as case labels.
     */
    private final String g_enable_cell = "g_enable_cell";         //功能开关
    private final String g_sensitivity_cell = "g_sensitivity_cell";         //检测距离
    private final String g_detect_interval_enable_cell = "g_detect_interval_enable_cell";         //检测时间间隔开关
    private final String g_detect_interval_cell = "g_detect_interval_cell";         //检测时间间隔
    private final String g_human_detect_cell = "g_human_detect_cell";    //人体检测
    private final String g_human_detect_overlay_cell = "g_human_detect_overlay_cell";    //画面框选
    private final String g_human_detect_track_cell = "g_human_detect_track_cell";    //人体跟踪
    private final String g_motion_area_cell = "g_motion_area_cell";
    private final String g_animal_detect_cell = "g_animal_detect_cell";
    private final String g_car_detect_cell = "g_car_detect_cell";
    private final String g_general_split_cell = "g_general_split_cell";
    /**
     * Assigned by LuPIRDetectConfigActivity_ViewBinding from R.id.listview.
     */
    @BindView(R.id.listview) ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    /**
     * reloadData writes this list and the adapter callbacks read it; every adapter position
     * indexes into it.
     */
    private List<LuSettingItem> mDataList = null;
    private Map<String, String> mTitleMap = null;
    public LuCameraModel mCamModel = null;
    /**
     * Substituted into each per-channel request path; for example, channel 1 gives "GET
     * /Pictures/1/PIRDetect HTTP/1.1".
     */
    int channelID = 1;

    /**
     * Both collections are created here, so they already exist when onCreate reaches setupSubviews
     * and initTitleMap.
     */
    public LuPIRDetectConfigActivity() {
        mDataList = new ArrayList<>();
        mTitleMap = new HashMap<>();
    }

    /**
     * These fields point at the same objects held by mCamModel, so edits made on this screen
     * change the shared camera model.
     */
    zalnelio_PowerManageModel powerManageModel;
    zalnelio_PeopleDetectInfoModel peopleDetectModel;
    zalnelio_PIRDetectInfoModel pirDetectModel;
    zalnelio_PolygonConfigModel polygonCfgModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_setting_pir_detect));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        String devid = this.getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        peopleDetectModel = mCamModel.peopleDetectModel;
        powerManageModel = mCamModel.powerManageModel;
        pirDetectModel = mCamModel.pirDetectModel;
        // The polygon model is created lazily and stored back on the camera model, so
        // LuPolygonAreaActivity and later visits share that one instance.
        if (mCamModel.polygonCfgModel == null) {
            mCamModel.polygonCfgModel = new zalnelio_PolygonConfigModel(m_context);
        }
        polygonCfgModel = mCamModel.polygonCfgModel;

        // setupSubviews already calls reloadData, so this second call rebuilds the same rows.
        this.setupSubviews();
        this.reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registered on every resume so replies reach didReceiveNotificationForName;
        // willReturnBack clears the registration.
        LuDataCenter.getInstance().setInterface(this);

        // Only the first appearance requests fresh data. The loading dialog stays up until the
        // PirDetect notification closes it.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // Passing this as the listener means cancelling the loading dialog ends up in
            // onLuDialogManuleCancel, which leaves the screen.
            mDialog.showLoad(m_context, this, 0, -1, null, true);
            this.loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Clearing the data-center interface first keeps notifications from reaching this screen
        // after it closes.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }


    /*
     ***************************************************************
     * 方  法:  setupSubviews
     * 功  能:  设置子视图界面
     * 参  数:  无
     * 返回值:  void
     * 备  注:
     ***************************************************************
     */
    @Override
    public void setupSubviews() {
        super.setupSubviews();

        mListAdapter = new LuSettingAdapter(m_context);
        // The adapter calls back into createHolder and updateHolder through this interface.
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the row position and indexes mDataList directly.
                itemClickedAction(arg2);
            }
        });

        // Titles must be filled before any row is bound, because updateHolder reads them from
        // mTitleMap.
        this.initTitleMap();
        this.reloadData();
    }

    /**
     * Rebuilds the row list from scratch, so repeated calls are harmless. With PIR on, the master
     * switch is followed by the detail rows. With PIR off, or its model still null, only the
     * master switch is shown.
     */
    public void reloadData(){
        synchronized (mDataList){
            this.mDataList.clear();
            // cell types: 0 = general, 1 = switcher, 17 = gap
            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                // For this OEM the list starts with a gap row, which shifts every position by one.
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            if(this.pirDetectModel != null && this.pirDetectModel.enable()){
                // With PIR on this branch adds 13 rows (14 with the OEM gap row); with PIR off the
                // list has one row (two with the gap).
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_sensitivity_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_detect_interval_enable_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_detect_interval_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_human_detect_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_human_detect_overlay_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_human_detect_track_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_motion_area_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }else{
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_cell, true));
            }
            // The adapter is handed the live list object, not a copy made here.
            mListAdapter.setDataList(this.mDataList);
        }
    }

    /*
     ***************************************************************
     * 方  法:  initTitleMap
     * 功  能:  初始化列表标题字符串表
     * 参  数:  无
     * 返回值:  void
     * 备  注:
     ***************************************************************
     */
    public void initTitleMap() {
        // Only rows with a visible title are mapped; the gap rows' id has no entry.
        mTitleMap.put(g_enable_cell, getString(R.string.device_setting_pir_detect));
        mTitleMap.put(g_sensitivity_cell, getString(R.string.device_setting_pir_detect_distance));
        mTitleMap.put(g_detect_interval_enable_cell, getString(R.string.device_setting_pir_detect_interval_enable));
        mTitleMap.put(g_detect_interval_cell, getString(R.string.device_setting_pir_detect_interval));
        mTitleMap.put(g_motion_area_cell, getString(R.string.device_setting_alarm_motion_area));
        mTitleMap.put(g_human_detect_cell, getString(R.string.device_setting_human_detect));
        mTitleMap.put(g_human_detect_overlay_cell, getString(R.string.device_setting_human_detect_overlay));
        mTitleMap.put(g_human_detect_track_cell, getString(R.string.device_setting_human_detect_track));
        mTitleMap.put(g_animal_detect_cell, getString(R.string.device_setting_animal_detect));
        mTitleMap.put(g_car_detect_cell, getString(R.string.device_setting_car_detect));
    }

    public void loadDeviceInfo(){
        // The four requests go out back to back without waiting. Replies arrive later as
        // data-center notifications.
        String function = "GET /System/PowerConfig";
        DevicesManage.getInstance().cmd902(mCamModel.devId, function, "");

        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale.
        function = String.format(Locale.ENGLISH, "GET /Pictures/%d/PeopleDetectV1 HTTP/1.1", channelID);
        DevicesManage.getInstance().cmd902(mCamModel.devId, function, "");

        function = String.format(Locale.ENGLISH, "GET /Alarm/%d/PolygonConfig HTTP/1.1", channelID);
        DevicesManage.getInstance().cmd902(mCamModel.devId, function, "");

        function = String.format(Locale.ENGLISH, "GET /Pictures/%d/PIRDetect HTTP/1.1", channelID);
        DevicesManage.getInstance().cmd902(mCamModel.devId, function, "");
    }

    @Override
    public void didReceiveNotificationForName(String name, String devID, JSONObject capacity) {
        // Notifications for other cameras are ignored.
        if (!devID.equals(mCamModel.devId)) {
            return;
        }
        LuLog.d(TAG, "name: " + name + " capacity: " + capacity);
        // The field is re-read from mCamModel so it follows the camera model's current object.
        // Only this reply closes the loading dialog and rebuilds the rows, because which rows
        // exist depends on pirDetectModel.enable().
        if(name.equals("PirDetect")){
            this.pirDetectModel = mCamModel.pirDetectModel;
            mDialog.close();
            this.reloadData();
        }else if(name.equals("PowerConfig")){
            // The row set does not depend on this model, so the field is updated without a
            // rebuild; new values appear on the next bind.
            this.powerManageModel = mCamModel.powerManageModel;
        }else if (name.equals("ResponseStatus")) {
            try {
                // The status reply nests requestURL and statusCode under "capacity".
                JSONObject jcapacity  = capacity.getJSONObject("capacity");
                String requestURL = jcapacity.getString("requestURL");
                String statusCode = jcapacity.getString("statusCode");

                // Only the reply to the PIRDetect PUT, the last of the four sent by
                // willEnterEditMode, ends the save. "/Pictures/1/PIRDetect" matches both checks; a
                // statusCode of "0" counts as success and any other value as failure.
                if (requestURL.startsWith("/Pictures") && requestURL.endsWith("/PIRDetect")) {
                    mDialog.close();
                    if (statusCode.equals("0")) {
                        showMessage(m_context, R.string.global_save_succeed);
                    } else {
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                // A malformed status is only printed, and the dialog is not closed on this path.
                e.printStackTrace();
            }
        }
    }


    /*
     ***************************************************************
     * 方  法:  createHolder:(int position,View v)
     * 功  能:  创建View holder
     * 参  数:
     * 返回值:
     * 备  注:
     ***************************************************************
     */
    @Override
    public Object createHolder(int position,View v) {
        // The row's celltype picks the holder class; gap rows match neither branch.
        LuSettingItem item = mDataList.get(position);
        if (item.celltype == LuSettingItem.LuSettingItemType_general){
            return new LuGeneralItemViewHolde(m_context, v);
        }else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, v);
            // The listener reads the tag when clicked, not when created, because updateHolder
            // re-tags the button each time a recycled view is bound to a row.
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    // The new value is the opposite of the holder's shown state; for example, a
                    // switch shown on sends false.
                    boolean bChanged = !holder.getOn();
                    switch (tag) {
                        case g_detect_interval_enable_cell:
                            powerManageModel.setEnableInterval(bChanged);
                            break;
                        case g_human_detect_overlay_cell:
                            peopleDetectModel.setStreamOverlay(bChanged);
                            break;
                        case g_human_detect_cell:
                            peopleDetectModel.setEnable(bChanged);
                            break;
                        case g_human_detect_track_cell:
                            peopleDetectModel.setHumanFollow(bChanged);
                            break;
                        case g_enable_cell:
                            // When PIR data has not arrived yet, the master switch does nothing.
                            if (pirDetectModel == null) break;
                            pirDetectModel.setEnable(bChanged);
                            break;
                    }
                    // The rebuild is what shows or hides the detail rows after the master switch
                    // flips, and it redraws every switch.
                    reloadData();
                }
            });
            return holder;
        }
        // Gap rows get a null holder, and updateHolder returns early for null.
        return null;
    }

    /*
     ***************************************************************
     * 方  法:  updateHolder:(int position,Object holder)
     * 功  能:  更新View holder
     * 参  数:
     * 返回值:
     * 备  注:
     ***************************************************************
     */
    @Override
    public void updateHolder(int position,Object holder) {
        if (null == holder) {
            return;
        }

        LuSettingItem item = mDataList.get(position);
        if (null == item) {
            return;
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_general){
            LuGeneralItemViewHolde holde = (LuGeneralItemViewHolde)holder;
            // Cleared first because holders are reused; without this, a row with no detail would
            // keep another row's text.
            holde.detailTextView.setText("");
            holde.showBottomLine(item.bHasBottomLine);
            holde.titleTextView.setText(mTitleMap.get(item.cellid));
            switch (item.cellid) {
                case g_sensitivity_cell:
                    if (this.pirDetectModel != null)
                        holde.detailTextView.setText(this.pirDetectModel.sensitiveArr.get(this.pirDetectModel.sensitive()));
                    break;
                case g_detect_interval_cell:
                    if (this.powerManageModel != null)
                        holde.detailTextView.setText(this.powerManageModel.wakeupIntervalArr.get(this.powerManageModel.wakeupInterval()));
                    break;
                default:
                    break;
            }
        }else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde holde = (LuSwitcherItemViewHolde)holder;
            holde.titleTextView.setText(mTitleMap.get(item.cellid));
            holde.showBottomLine(item.bHasBottomLine);
            // The cell id stored here is what the click listener in createHolder switches on.
            holde.switcherButton.setTag(item.cellid);

            switch (item.cellid) {
                case g_enable_cell:
                    if (this.pirDetectModel != null)
                        holde.setOn(this.pirDetectModel.enable());
                    break;
                case g_detect_interval_enable_cell:
                    if (this.powerManageModel != null)
                        holde.setOn(this.powerManageModel.enableInterval());
                    break;
                case g_human_detect_overlay_cell:
                    holde.setOn(this.peopleDetectModel.streamOverlay());
                    break;
                case g_human_detect_cell:
                    holde.setOn(this.peopleDetectModel.enable());
                    break;
                case g_human_detect_track_cell:
                    holde.setOn(this.peopleDetectModel.humanFollow());
                    break;
            }
        }
    }


    /*
     ***************************************************************
     * 方  法:  itemClickedAction:(int position)
     * 功  能:  设置列表项的点击事件处理
     * 参  数:
     * 返回值:
     * 备  注:
     ***************************************************************
     */
    public void itemClickedAction(int position) {
        // position comes straight from the list view, so it matches the list most recently built
        // by reloadData.
        LuSettingItem item = this.mDataList.get(position);
        if (item == null) {
            return;
        }
        switch (item.cellid) {
            case g_sensitivity_cell: {
                // Opens a choice dialog with the current option preselected; the chosen index
                // comes back as sel.
                List<String> titles = pirDetectModel.sensitiveArr;
                String current = pirDetectModel.sensitiveArr.get(pirDetectModel.sensitive());
                LuChoiseItemDialog dialog = (new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), titles,current)).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int index, int sel) {
                        // The chosen index is written to both the PIR and people-detect models,
                        // keeping their sensitivities equal. notifyDataSetChanged redraws the
                        // detail text without rebuilding rows, and nothing is sent until
                        // willEnterEditMode.
                        pirDetectModel.setSensitive(sel);
                        peopleDetectModel.setSensitive(sel);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            }
            case g_detect_interval_cell: {
                List<String> titles = powerManageModel.wakeupIntervalArr;
                String current = powerManageModel.wakeupIntervalArr.get(powerManageModel.wakeupInterval());
                LuChoiseItemDialog dialog = (new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), titles,current)).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int index, int sel) {
                        // Stored as an index into wakeupIntervalArr; it is sent only with the
                        // PowerConfig PUT.
                        powerManageModel.setWakeupInterval(sel);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            }
            case g_motion_area_cell: {
                // The model is passed by reference, so points saved in LuPolygonAreaActivity
                // change this same object, which willEnterEditMode later sends.
                LuPolygonAreaActivity.polygonCfgModel = polygonCfgModel;
                Bundle bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuPolygonAreaActivity.class, bundle);
                break;
            }
        }
    }

    @Override
    public void willEnterEditMode(boolean willEdit) {
        this.hideKeyboard();
        // Nothing is sent until both the PIR and power models exist, and no dialog is shown in
        // that case.
        if (pirDetectModel == null || powerManageModel == null) return;

        mDialog.showLoad(m_context, null, 0, -1, null);

        // With PIR off, people detection is forced off too, so both PUT bodies agree.
        if (!pirDetectModel.enable()) {
            peopleDetectModel.setEnable(false);
        }
        // The polygon is marked for people detection exactly when people detection is on.
        polygonCfgModel.UseForPeopleDetect = peopleDetectModel.enable();

        // Each request is a method line, a blank CRLF line, then the body from the model's
        // saveParam. They go out in the order power, people, polygon, PIR, and only the last one's
        // ResponseStatus is acted on.
        String function = "PUT /System/PowerConfig\r\n\r\n" + powerManageModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, function, "");

        function = String.format(Locale.ENGLISH, "PUT /Pictures/%d/PeopleDetectV1 HTTP/1.1", channelID);
        function += "\r\n\r\n";
        function += peopleDetectModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, function, "");

        function = String.format(Locale.ENGLISH, "PUT /Alarm/%d/PolygonConfig HTTP/1.1", channelID);
        function += "\r\n\r\n";
        function += polygonCfgModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, function, "");

        function = String.format(Locale.ENGLISH, "PUT /Pictures/%d/PIRDetect HTTP/1.1", channelID);
        function += "\r\n\r\n";
        function += pirDetectModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, function, "");
    }

    /**
     * 是否因手动点击提示（取消）导致LuDialog dismiss
     */
    @Override
    public void onLuDialogManuleCancel(int index) {
        // Cancelling the dialog leaves the screen through the same path as the back action.
        willReturnBack();
    }

}
