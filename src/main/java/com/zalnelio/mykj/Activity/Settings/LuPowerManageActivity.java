/*
 * Shows and edits a camera's power settings as a list of rows, for the device whose id arrives in
 * the "devid" intent extra. reloadData chooses which rows exist from the device type and the
 * power-saving flag, and createHolder and updateHolder build and fill each row from the two power
 * models held by the camera model. On first resume the activity sends GET requests through
 * DevicesManage.cmd902 behind a loading dialog. Replies arrive in didReceiveNotificationForName,
 * which refreshes the model references and the list. Each edit writes into a model, then
 * saveBtnAction PUTs the whole config back.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;

import butterknife.BindView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSliderItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PowerConfigModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PowerManageModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list adapter's callback for building and filling rows, and as the data center's
 * notification listener while registered.
 */
public class LuPowerManageActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {
    /**
     * Backs the work mode row, is read again after a DevicePowerManageCfg notification, and is
     * sent by saveBtnAction only for LiteosV2 devices.
     */
    zalnelio_PowerConfigModel powerConfigModel;
    /**
     * Backs the current power, status, supply type and power-saving rows, and is serialized by
     * saveBtnAction for /System/PowerConfig.
     */
    zalnelio_PowerManageModel powerManageModel;

    /**
     * Row ids: each one is both the key into mTitleMap and the tag set on a row's seekbar or
     * switch, so the shared listeners can tell rows apart.
     */
    private final String g_current_power_cell = "g_current_power_cell";
    private final String g_power_saving_cell = "g_power_saving_cell";
    private final String g_power_status_cell = "g_power_status_cell";

    private final String g_power_saving_trigger_cell = "g_power_saving_trigger_cell";
    private final String g_supply_type_cell = "g_supply_type_cell";
    private final String g_work_mode_cell = "g_work_mode_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;

    //数据仓库
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Maps a row id to its localized title; it is filled by initTitleMap, and the split row has no
     * entry.
     */
    private Map<String, String> mTitleMap = new HashMap<>();

    //摄像机与通道的id
    public LuCameraModel mCamModel = null;
    int channelID = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_setting_power_manage));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        Intent intent = getIntent();
        String devID = intent.getStringExtra("devid");
        // The intent must carry the id of a known camera, because mCamModel is dereferenced right
        // away.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devID);
        // Both models are references to the camera model's own objects, so edits made here change
        // them directly.
        powerManageModel = (zalnelio_PowerManageModel)mCamModel.powerManageModel;

        powerConfigModel = (zalnelio_PowerConfigModel)mCamModel.powerConfigModel;

        // Rows built here show whatever the camera model already holds; fresh values arrive after
        // loadDeviceInfo's replies.
        this.setupSubviews();
        this.reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers for device notifications on every resume; willReturnBack clears the
        // registration.
        LuDataCenter.getInstance().setInterface(this);

        // Device queries run only on the first appearance, so returning from another screen does
        // not reload them.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // This activity is passed as the dialog's callback, so cancelling the dialog reaches
            // onLuDialogManuleCancel.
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
        // Stops notifications from reaching this activity once it is leaving.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        //列表相关初始化
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Only plain row taps go to itemClickedAction; switch and seekbar input is handled by
        // listeners attached in createHolder.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        //填充标题
        this.initTitleMap();

        //更新列表数据
        this.reloadData();
    }


    //刷新数据(重新布局)
    public void reloadData() {
        // Clears and rebuilds the rows while holding a lock on mDataList, then hands the list to
        // the adapter.
        synchronized (mDataList) {
            mDataList.clear();

            // The hiplus OEM build gets an extra leading section separator.
            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }

            // G4WS LiteosV2 devices show current power and status, then a separator. Other
            // LiteosV2 devices add supply type and work mode. All other devices add the
            // power-saving switch, plus the trigger slider only while power saving is on: 5 rows
            // with saving on and 4 with it off, one more on hiplus.
            if (mCamModel.isLiteosV2Device() == true) {
                if (mCamModel.isG4WSDevice() == true) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_current_power_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_power_status_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
                } else {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_current_power_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_power_status_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_supply_type_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_work_mode_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
                }
            } else {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_current_power_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_power_status_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

                if (powerManageModel != null && powerManageModel.powerSaving() == true) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_power_saving_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_power_saving_trigger_cell, true));
                } else {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_power_saving_cell, true));
                }
            }

            //重新布局
            mListAdapter.setDataList(mDataList);
        }
    }

    //更新标题
    public void initTitleMap() {
        mTitleMap.put(g_current_power_cell, getString(R.string.power_manage_current_power));
        mTitleMap.put(g_power_saving_cell, getString(R.string.power_manage_power_saving));
        mTitleMap.put(g_power_status_cell, getString(R.string.power_manage_power_status));

        mTitleMap.put(g_power_saving_trigger_cell, getString(R.string.power_manage_power_saving_saver));
        mTitleMap.put(g_supply_type_cell, getString(R.string.power_manage_supply_type));
        mTitleMap.put(g_work_mode_cell, getString(R.string.power_manage_work_mode));
    }

    //获取设备信息
    public void loadDeviceInfo(){
        // LiteosV2 devices also request DevicePowerManageCfg; every device requests PowerConfig.
        if (mCamModel.isLiteosV2Device() == true) {
            DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/DevicePowerManageCfg", "");
        }

        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/PowerConfig", "");
    }

    //获取回调通知
    @Override
    public void didReceiveNotificationForName(String name, String devID, JSONObject param) {
        // Notifications about other cameras are dropped.
        if (devID.equals(mCamModel.devId) == false) {
            return;
        }

        LuLog.d(TAG, "name: " + name + " capacity: " + param);
        // Only the PowerConfig reply closes the loading dialog and rebuilds the rows.
        // DevicePowerManageCfg refreshes the powerConfigModel reference and redraws the rows.
        if (name.equals("PowerConfig") == true) {
            // Re-reads the reference from the camera model in case the reply replaced it, then
            // rebuilds the rows, because the power-saving flag decides whether the slider row
            // exists.
            powerManageModel = (zalnelio_PowerManageModel)mCamModel.powerManageModel;
            mDialog.close();
            this.reloadData();
        } else if (name.equals("DevicePowerManageCfg") == true) {
            powerConfigModel = (zalnelio_PowerConfigModel)mCamModel.powerConfigModel;
            mListAdapter.notifyDataSetChanged();
        }
        
        // A ResponseStatus reply reports on a request. Only a reply for /System/PowerConfig ends a
        // save: it closes the dialog and reports success when statusCode is "0". A reply for
        // DevicePowerManageCfg leaves the dialog open.
        if (name.equals("ResponseStatus") == true) {
            try {
                JSONObject resParam = param.getJSONObject("capacity");
                String reqURL = resParam.getString("requestURL");
                String statusCode = resParam.getString("statusCode");

                if (reqURL.equals("/System/PowerConfig") == true ) {
                    mDialog.close();
                    if (statusCode.equals("0") == true) { //表示操作成功
                        showMessage(m_context, R.string.global_save_succeed);
                    } else {
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                // A malformed reply is only logged, and the loading dialog stays open.
                e.printStackTrace();
            }
        }
    }


    //UI初始化(列表创建holder的代理)
    @Override
    public Object createHolder(int position, View v) {
        // Builds the holder class that matches the row's celltype; split rows get null, which
        // updateHolder skips.
        LuSettingItem item = mDataList.get(position);

        if (item.celltype == LuSettingItem.LuSettingItemType_general){
            LuGeneralItemViewHolde holder = new LuGeneralItemViewHolde(m_context, v);
            return holder;
        }else if (item.celltype == LuSettingItem.LuSettingItemType_slider){
            final LuSliderItemViewHolde  holder = new LuSliderItemViewHolde(m_context, v);
            // Slider moves update the model live, but the save happens only once, when the drag
            // ends.
            holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    LuLog.d(TAG, "onProgressChanged" + progress);

                    // updateHolder sets this while it calls setProgress, so filling a row from the
                    // model neither writes the value back nor triggers a save.
                    if (ignoreSeekbar == true) {
                        return;
                    }

                    // updateHolder set this tag to the row id.
                    String tag = (String) seekBar.getTag();

                    if (tag.equals(g_power_saving_trigger_cell)) {
                        powerManageModel.setPowerSavingTrigger(progress);
                    }
                    holder.valueTextView.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    LuLog.d(TAG, "onStartTrackingTouch");
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LuLog.d(TAG, "onStopTrackingTouch");

                    if (ignoreSeekbar == true) {
                        return;
                    }

                    // Sends one PUT per drag rather than one per step.
                    saveBtnAction();
                }
            });
            return holder;
        }else if (item.celltype == LuSettingItem.LuSettingItemType_switch){
            final LuSwitcherItemViewHolde  holder  = new LuSwitcherItemViewHolde(m_context, v);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String)v.getTag();

                    // The new value is the opposite of what the switch currently shows: a switch
                    // showing on sends powerSaving false.
                    boolean desVal = !holder.getOn();
                    switch (tag){
                        case g_power_saving_cell:
                            if (powerManageModel == null) break;
                            powerManageModel.setPowerSaving(desVal);
                            saveBtnAction();
                            break;
                    }
                    // Rebuilding the rows adds or removes the trigger slider to match the new
                    // power-saving value.
                    reloadData();
                }
            });
            return holder;
        }
        return null;
    }

    /**
     * True only while updateHolder is setting a seekbar from the model.
     */
    private boolean ignoreSeekbar = false;

    //UI赋值(列表创建holder的代理)
    @Override
    public void updateHolder(int position, Object h) {
        // Split rows have no holder, because createHolder returns null for them.
        if (h == null) return;

        LuSettingItem item = mDataList.get(position);

        if(item == null)
            return;

        if (item.celltype == LuSettingItem.LuSettingItemType_general){
            final LuGeneralItemViewHolde holder = (LuGeneralItemViewHolde) h;
            // The detail text is cleared first because holders are reused, and it stays empty
            // until the power model and its configInfo have loaded.
            holder.detailTextView.setText("");
            holder.showBottomLine(item.bHasBottomLine);
            holder.titleTextView.setText(mTitleMap.get(item.cellid));

            if(powerManageModel != null && powerManageModel.configInfo != null) {
                switch (item.cellid) {
                    case g_current_power_cell:
                        if(powerManageModel == null)
                            break;
                        // Appends a percent sign, so a level of 80 is shown as "80%".
                        holder.detailTextView.setText(powerManageModel.currentPower() + "%");
                        break;
                    case g_power_status_cell:
                        if(powerManageModel == null)
                            break;
                        holder.detailTextView.setText(powerManageModel.powerStatus());
                        break;
                    case g_supply_type_cell:
                        if(powerConfigModel == null)
                            break;
                        // Supply type and work mode are stored as indexes into their label lists,
                        // so the model's value must be smaller than the list's size.
                        holder.detailTextView.setText(powerManageModel.supplyTypeArr.get(powerManageModel.supplyType()));
                        break;
                    case g_work_mode_cell:
                        if(powerConfigModel == null)
                            break;
                        holder.detailTextView.setText(powerConfigModel.workModeArr.get(powerConfigModel.workMode()));
                        break;
                }
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_slider) {
                final LuSliderItemViewHolde holder = (LuSliderItemViewHolde) h;
                holder.titleTextView.setText(mTitleMap.get(item.cellid));
                holder.showBottomLine(item.bHasBottomLine);
                holder.seekbar.setTag(item.cellid);

                // Raised before setProgress so the listener ignores the change this method makes.
                ignoreSeekbar = true;
                if (item.cellid.equals(g_power_saving_trigger_cell) == true) {
                    // setMin exists only from API 26; on older systems the bar starts at 0. With
                    // the max at 49, the trigger range is 1 to 49 there and 0 to 49 otherwise.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        holder.seekbar.setMin(1);
                    }
                    holder.seekbar.setMax(49);
                }
                // Before the model loads, the flag is reset and the bar keeps its previous
                // progress.
                if(powerManageModel == null || powerManageModel.configInfo == null){
                    ignoreSeekbar = false;
                    return;
                }

                switch (item.cellid){
                    case g_power_saving_trigger_cell:
                        holder.seekbar.setProgress(powerManageModel.powerSavingTrigger());
                        holder.valueTextView.setText(""+powerManageModel.powerSavingTrigger());
                        break;
                }
                ignoreSeekbar = false;
        } else if(item.celltype == LuSettingItem.LuSettingItemType_switch){
                final LuSwitcherItemViewHolde holder = (LuSwitcherItemViewHolde) h;
                holder.titleTextView.setText(mTitleMap.get(item.cellid));
                holder.showBottomLine(item.bHasBottomLine);
                holder.switcherButton.setTag(item.cellid);

                // The switch keeps its current state until the model and its configInfo exist.
                if(powerManageModel == null || powerManageModel.configInfo == null)
                    return;

                switch (item.cellid) {
                    case g_power_saving_cell:
                        holder.setOn(powerManageModel.powerSaving());
                        break;
                }
        }
    }

    //点击列表项触发
    public void itemClickedAction(int position) {
        // Only the supply type and work mode rows open a choice dialog; taps on other rows do
        // nothing.
        LuSettingItem item = mDataList.get(position);
        if(item == null)
            return;

        switch (item.cellid){
            case g_supply_type_cell:{
                // The dialog opens with the current label preselected. Picking an entry stores its
                // index, redraws the rows and saves at once.
                List<String> arrs = powerManageModel.supplyTypeArr;
                String curVale = arrs.get(powerManageModel.supplyType());
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), arrs, curVale).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int tag, int index) {
                        powerManageModel.setSupplyType(index);
                        mListAdapter.notifyDataSetChanged();
                        saveBtnAction();
                    }
                });
                dialog.show();
            }
            break;
            case g_work_mode_cell:{
                // Work mode rows appear only on non-G4WS LiteosV2 devices, where powerConfigModel
                // is filled from DevicePowerManageCfg.
                List<String> arrs = powerConfigModel.workModeArr;
                String curVale = arrs.get(powerConfigModel.workMode());
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), arrs, curVale).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int tag, int index) {
                        powerConfigModel.setWorkMode(index);
                        mListAdapter.notifyDataSetChanged();
                        saveBtnAction();
                    }
                });
                dialog.show();
            }
            break;
        }
    }

    //保存按键触发
    void saveBtnAction() {
        hideKeyboard();
        // The dialog opened here is closed by the ResponseStatus reply for /System/PowerConfig.
        mDialog.showLoad(m_context, null, 0, -1, null);

        // Each save sends the full config, not just the changed field. The message is the request
        // line, a blank line, then the model's saveParam body, as in "PUT
        // /System/PowerConfig\r\n\r\n" followed by that body. LiteosV2 devices get
        // DevicePowerManageCfg first.
        if (mCamModel.isLiteosV2Device() == true) {
            String paramValue =  "PUT /System/DevicePowerManageCfg" + "\r\n\r\n" + powerConfigModel.saveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, paramValue, "");
        }

        String paramValue =  "PUT /System/PowerConfig" + "\r\n\r\n" + powerManageModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, paramValue, "");
    }

    //回退事件
    @Override
    public void onLuDialogManuleCancel(int item){
        // Cancelling the first-load dialog leaves the screen.
        this.willReturnBack();
    }

}
