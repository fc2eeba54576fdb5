/*
 * Shows and edits a camera's infrared-cut and night-vision settings as a list of general, slider,
 * switch and separator rows. onCreate looks up the camera model from the "devid" intent extra and
 * builds the rows. On the first onResume, loadDeviceInfo sends capability and IrCutFilter GET
 * requests through cmd902. Replies arrive in didReceiveNotificationForName, which closes the
 * loading dialog and rebuilds the list. Dialogs, sliders and switches write straight into the
 * shared ircutModel, and nothing goes to the device until willEnterEditMode serializes the model
 * into a PUT for the current channelID. mDataList is the one row source that createHolder,
 * updateHolder and itemClickedAction read by position, so reloadData must run after any change
 * that alters which rows exist.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.os.Bundle;
import android.text.InputType;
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
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_IRCutInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.DateTimeDialog.DateTimeVO;
import com.zalnelio.mykj.View.DateTimeDialog.LuDateTimeDialog;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zalnelio.mykj.View.LuTextfieldDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 红外参数设置
 */
public class LuIRCutActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {
    /**
     * The same object as mCamModel.ircutModel, assigned in onCreate, so every edit on this screen
     * changes the camera model's own settings object directly.
     */
    zalnelio_IRCutInfoModel ircutModel;
    /**
     * Each cell ID is both a key in mTitleMap and a label in the switch statements below. They are
     * final fields with literal values, which makes them constant expressions and lets them serve
     * as case labels.
     */
    private  final String g_hvr_channel_cell = "g_hvr_channel_cell";
    private  final String g_night_mode_cell = "g_night_mode_cell";
    private  final String g_image_mode_cell = "g_image_mode_cell";
    private  final String g_ircut_mode_cell = "g_ircut_mode_cell";
    private  final String g_ircut_sensitivity_cell = "g_ircut_sensitivity_cell";
    private  final String g_ircut_switch_time_cell = "g_ircut_switch_time_cell";

    /**
     * Switch rows, added by reloadData only when ircutModel reports support for reverse or light.
     */
    private  final String g_ircut_reverse_cell = "g_ircut_reverse_cell";
    private  final String g_ircut_light_cell = "g_ircut_light_cell";

    /**
     * Start and end time rows are shared by the timed IR-cut mode, manual colour mode and
     * time-controlled variable white light.
     */
    private  final String g_ircut_start_time_cell = "g_ircut_start_time_cell";
    private  final String g_ircut_end_time_cell = "g_ircut_end_time_cell";
    private  final String g_smart_sensitivity_cell = "g_smart_sensitivity_cell";
    private  final String g_smart_delay_cell = "g_smart_delay_cell";
    private  final String g_variable_white_threshold_cell = "g_variable_white_threshold_cell";

    /**
     * On and off thresholds for the variable white light, shown only in manual control with work
     * mode 1.
     */
    private  final String g_open_light_threshold_cell = "g_open_light_threshold_cell";
    private  final String g_close_light_threshold_cell = "g_close_light_threshold_cell";
    // 控制模式
    private  final String g_control_mode_cell = "g_control_mode_cell";
    /**
     * Brightness sliders for variable infrared and variable white light, shown only in manual
     * control mode.
     */
    private  final String g_infrared_bright_cell = "g_infrared_bright_cell";
    private  final String g_light_bright_cell = "g_light_bright_cell";
    // 控制类型
    private  final String g_work_mode_cell = "g_work_mode_cell";
    /**
     * Every separator row reuses this ID, so several rows share it; it has no mTitleMap entry
     * because separators are never given a title.
     */
    private  final String g_general_split_cell = "g_general_split_cell";

    /**
     * Rows reach this list only through mListAdapter, which setupSubviews attaches.
     */
    @BindView(R.id.listview) ListView mListView;
    /**
     * Created in setupSubviews with this activity as its callback, so it calls back into
     * createHolder and updateHolder for each row.
     */
    private LuSettingAdapter mListAdapter = null;
    //0 是一般
    //1 switch尺寸
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Maps a cell ID to its localized title. It is filled once by initTitleMap and read whenever a
     * row is drawn or a choice dialog is titled.
     */
    private Map<String,String> mTitleMap = new HashMap<>();
    /**
     * Clears the data-center callback before leaving so device notifications stop reaching this
     * screen; onResume registers it again.
     */
    @Override
    public void willReturnBack()
    {
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }
    /**
     * The layout must contain R.id.listview for the mListView binding.
     */
    @Override
    protected int getContentView()
    {
        return R.layout.activity_lu_root_setting;
    }

    /**
     * Resolved from the "devid" extra in onCreate; reloadData and every device request read devId,
     * device type and channel count from it.
     */
    public LuCameraModel mCamModel = null;

    /**
     * One-based channel number used in both the GET and the PUT path. For example, channel 2 gives
     * "GET /Images/2/IrCutFilter". Only the channel picker changes it.
     */
    int channelID = 1;

    /**
     * The camera and IR models must be resolved before setupSubviews, because setupSubviews calls
     * reloadData, which reads both. The reloadData call after setupSubviews then rebuilds the same
     * rows a second time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.applayCustomActionBar(getString(R.string.device_setting_infrared));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        this.translucentStatusBar();
        String devID = this.getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devID);
        ircutModel = mCamModel.ircutModel;
        this.setupSubviews();
        this.reloadData();
    }

    /**
     * Registers for notifications on every resume. The loading dialog and the device requests
     * happen only on the first appearance, tracked by the inherited mIsFirstAppear.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        LuDataCenter.getInstance().setInterface(this);
        if(mIsFirstAppear)
        {
            mIsFirstAppear = false;
            // This loading dialog stays open until an IrCutFilter notification arrives and
            // didReceiveNotificationForName closes it.
            mDialog.showLoad(m_context, this, 0, -1L, null, true);
            this.loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * initTitleMap must fill the titles before rows are drawn, since updateHolder looks up every
     * title there.
     */
    @Override
    public void setupSubviews()
    {
        super.setupSubviews();
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Row clicks are forwarded by position. Slider and switch controls get their own listeners
        // in createHolder instead.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemClickedAction(i);
            }
        });
        this.initTitleMap();
        this.reloadData();
    }

    /**
     * Rebuilds the row list from scratch using the OEM, the device type and the current ircutModel
     * state, so rows that depend on a mode appear only while that mode is active. For example,
     * with night mode "NormalMode" and ircutMode 3, the rows are night mode, optional image mode,
     * IR-cut mode, start time, end time, optional reverse and light switches, and a trailing
     * separator.
     */
    public void reloadData(){
        synchronized(mDataList) {
            mDataList.clear();
            // Only the hiplus OEM gets a leading separator row.
            if(LuUtils.g_current_oem == LuUtils.g_oem_hiplus){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            // Recorders get a channel selector row followed by a separator, because their settings
            // are read per channel.
            if(mCamModel.isNVRDevice() || mCamModel.isDVRDevice() || mCamModel.isHVRDevice()){// 硬盘录像机
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_hvr_channel_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_night_mode_cell, true));
            // While ircutInfo is still null, only the night-mode row is listed besides channel and
            // separator rows, and updateHolder leaves its detail text blank.
            if(ircutModel.ircutInfo == null) {
                //红外配置未准备好
            } else if (ircutModel.nightMode().equals("starlightnightvision")) {
                // 星光夜视，不支持任何配置
            }  else {// 日夜切换，智能调节，彩色夜视，变量夜视
                if (ircutModel.supportImageMode){
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_image_mode_cell, true));
                }
                // Night modes are matched as exact strings. A value that matches none of the
                // branches below still gets the optional image-mode row and the reverse and light
                // switches.
                if (ircutModel.nightMode().equals("NormalMode")){// 日夜切换
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_ircut_mode_cell, true));
                    // Any ircutMode value other than 3, 0 or 4 adds no rows beyond the mode
                    // selector.
                    if(ircutModel.ircutMode() == 3){ //IR_MODE_TIME = 3,/*定时切换*/
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_ircut_start_time_cell, true));
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_ircut_end_time_cell, true));
                    }else if(ircutModel.ircutMode() == 0){// 手动模式 ircutAuto = 0; /**< 自动IRCUT */
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_ircut_switch_time_cell, true));
                    }else if(ircutModel.ircutMode() == 4){//IR_MODE_AUTO_POLL = 4; /**< 轮询自动切换 */
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_ircut_sensitivity_cell, true));
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_ircut_switch_time_cell, true));
                    }
                } else if (ircutModel.nightMode().equals("intelligent")){// 智能调节
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_smart_sensitivity_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_smart_delay_cell, true));
                } else if(ircutModel.nightMode().equals("color")) {//彩色 natureday
                    if (ircutModel.supportColorControlMode) {
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_control_mode_cell, true));
                        if (ircutModel.variableControlMode() == 1) {//0:自动控制 1: 手动控制
                            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_ircut_start_time_cell, true));
                            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_ircut_end_time_cell, true));
                        }
                    }
                } else if(ircutModel.nightMode().equals("variableinfraredlight")) {//变量红外
                    if (ircutModel.supportVarInfraredControlMode) {
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_control_mode_cell, true));
                        if (ircutModel.variableControlMode() == 1) {//0:自动控制 1: 手动控制
                            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_infrared_bright_cell, true));
                        }
                    }
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_variable_white_threshold_cell, true));
                } else if(ircutModel.nightMode().equals("variablewhitelight")) {//变量白光
                    if (ircutModel.supportVarWhiteControlMode) {
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_control_mode_cell, true));
                        if (ircutModel.variableControlMode() == 1) {//0:自动控制 1: 手动控制
                            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_work_mode_cell, true));
                            if(ircutModel.variableWorkMode() == 1){  //1:阈值控制 0:时间控制
                                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_open_light_threshold_cell, true));
                                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_close_light_threshold_cell, true));
                            } else if(ircutModel.variableWorkMode() == 0) {
                                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_ircut_start_time_cell, true));
                                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_ircut_end_time_cell, true));
                            }
                            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_light_bright_cell, true));
                        }
                    }

                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_variable_white_threshold_cell, true));
                }
                // The reverse and light switches are offered for every configured night mode
                // except starlight, whose branch adds nothing.
                if(ircutModel.supportReverse()){
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_ircut_reverse_cell, true));
                }
                if(ircutModel.supportLight()){
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_ircut_light_cell, true));
                }
            }

            // 分割
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            // Hands the adapter mDataList itself, the same list the row callbacks below index by
            // position.
            mListAdapter.setDataList(mDataList);
        }
    }

    /**
     * Uses getString, so it needs the activity's resources; setupSubviews calls it once before the
     * first reloadData.
     */
    public void initTitleMap(){
        mTitleMap.put(g_night_mode_cell,getString(R.string.device_setting_ircut_night_mode));
        mTitleMap.put(g_image_mode_cell,getString(R.string.device_setting_ircut_image_mode));
        mTitleMap.put(g_ircut_mode_cell,getString(R.string.device_setting_ircut_mode));
        mTitleMap.put(g_ircut_sensitivity_cell,getString(R.string.device_setting_ircut_sensitivity));
        mTitleMap.put(g_ircut_switch_time_cell,getString(R.string.device_setting_ircut_switch_time));
        mTitleMap.put(g_ircut_reverse_cell,getString(R.string.device_setting_ircut_reverse));
        mTitleMap.put(g_ircut_light_cell,getString(R.string.device_setting_ircut_light));

        mTitleMap.put(g_ircut_start_time_cell,getString(R.string.device_setting_ircut_start_time));
        mTitleMap.put(g_ircut_end_time_cell,getString(R.string.device_setting_ircut_end_time));
        mTitleMap.put(g_smart_sensitivity_cell,getString(R.string.device_setting_ircut_smart_sensitivity));
        mTitleMap.put(g_smart_delay_cell,getString(R.string.device_setting_ircut_smart_delay));

        mTitleMap.put(g_hvr_channel_cell,getString(R.string.liveview_select_channel));

        mTitleMap.put(g_variable_white_threshold_cell,getString(R.string.device_setting_ircut_variable_white_threshold));

        mTitleMap.put(g_open_light_threshold_cell,getString(R.string.device_setting_ircut_openlight_threshold));
        mTitleMap.put(g_close_light_threshold_cell,getString(R.string.device_setting_ircut_closelight_threshold));
        mTitleMap.put(g_control_mode_cell,getString(R.string.device_setting_ircut_control_mode));
        mTitleMap.put(g_light_bright_cell,getString(R.string.device_setting_ircut_light_bright));
        mTitleMap.put(g_infrared_bright_cell,getString(R.string.device_setting_ircut_infrared_bright));
        mTitleMap.put(g_work_mode_cell,getString(R.string.device_setting_ircut_control_type));
    }

    /**
     * Sends two asynchronous requests: the capability query, per channel for recorders, then the
     * IR-cut settings for channelID. For example, an NVR on channel 2 gets "GET
     * /System/DeviceCap/2" and "GET /Images/2/IrCutFilter". Results arrive later through
     * didReceiveNotificationForName.
     */
    public void loadDeviceInfo(){
        //能力集
        if(mCamModel.isNVRDevice() || mCamModel.isDVRDevice() || mCamModel.isHVRDevice()){// 硬盘录像机
            String capacityParam = String.format(Locale.ENGLISH,"GET /System/DeviceCap/%d",channelID);
            DevicesManage.getInstance().cmd902(mCamModel.devId, capacityParam, "");
        }else { // 摄像机
            String capacityParam = "GET /System/DeviceCap";
            DevicesManage.getInstance().cmd902(mCamModel.devId, capacityParam, "");
        }
        // 红外设置
        String IRParam = String.format(Locale.ENGLISH,"GET /Images/%d/IrCutFilter",channelID);
        DevicesManage.getInstance().cmd902(mCamModel.devId, IRParam, "");
    }
    /**
     * Ignores notifications for other devices. An IrCutFilter notification only closes the dialog
     * and redraws; this method does not change ircutModel itself, so reloadData shows whatever
     * state the model holds by then.
     */
    @Override
    public void didReceiveNotificationForName(String name, String devID, JSONObject jsonObject) {
        if (!devID.equals(mCamModel.devId)) return;
        LuLog.d(TAG,"name: "+name+" capacity: "+jsonObject);
        // Both spellings of the notification name are handled the same way.
        if(name.equals("IrCutFilter") || name.equals("IrCutFillter")) {
            mDialog.close();
            reloadData();
        }

        // Handles replies to the PUT sent by willEnterEditMode; a statusCode of "0" is reported as
        // saved and any other value as failed.
        if(name.equals("ResponseStatus")) {
            try {
                JSONObject capacityObj = jsonObject.getJSONObject("capacity");
                String  requestURL = capacityObj.getString("requestURL");
                String statusCode = capacityObj.getString("statusCode");
                // The match accepts any channel number in the path, for example
                // "/Images/3/IrCutFilter", not only the current channelID. Replies for other URLs
                // leave the dialog open.
                if (requestURL.startsWith("/Images/") && requestURL.endsWith("/IrCutFilter")) {
                    // 保存参数
                    mDialog.close();
                    if (statusCode.equals("0")) {
                        showMessage(m_context,R.string.global_save_succeed);
                    } else {
                        showMessage(m_context,R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                // A reply without the capacity, requestURL or statusCode fields is only logged,
                // and the loading dialog stays open.
                e.printStackTrace();
            }
        }

    }


    /**
     * Chooses the holder class by row type; separator rows get null, which updateHolder skips. The
     * listeners attached here find their row through the view tag that updateHolder sets, so a
     * recycled holder keeps working when it shows a different cell.
     */
    @Override
    public Object createHolder(int row, View cellView)
    {
        LuSettingItem item = mDataList.get(row);
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, cellView);
        } else if (item.celltype == LuSettingItem.LuSettingItemType_slider) {
            final LuSliderItemViewHolde holder = new LuSliderItemViewHolde(m_context, cellView);
            holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    LuLog.d(TAG,"onProgressChanged"+i);
                    // updateHolder raises ignoreSeekbar around setMin, setMax and setProgress, so
                    // values changed by code are not written back into the model. Only user drags
                    // reach the setters below.
                    if (ignoreSeekbar) return;//避免progress监听调用onProgressChanged
                    // Each progress step is written to the model at once. For example, dragging
                    // the switch-time slider to 7 calls setSwitchTime(7) and shows "7". An
                    // unmatched tag still updates the label.
                    String cellID  = (String)seekBar.getTag();
                    if (cellID.equals(g_ircut_sensitivity_cell)) {
                        ircutModel.setSensitivity(i);
                    } else if (cellID.equals(g_ircut_switch_time_cell)) {
                        ircutModel.setSwitchTime(i);
                    }else if (cellID.equals(g_variable_white_threshold_cell)) {
                        ircutModel.setWhiteThreshold(i);
                    }else if (cellID.equals(g_open_light_threshold_cell)) {
                        ircutModel.setVarWhiteLightOnThreshold(i);
                    }else if (cellID.equals(g_close_light_threshold_cell)) {
                        ircutModel.setVarWhiteLightOffThreshold(i);
                    } else if(cellID.equals(g_infrared_bright_cell)) {
                        ircutModel.setVarInfraredBrightness(i);
                    } else if(cellID.equals(g_light_bright_cell)) {
                        ircutModel.setVarWhiteBrightness(i);
                    }
                    holder.valueTextView.setText("" + i);
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    LuLog.d(TAG,"onStartTrackingTouch");
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LuLog.d(TAG,"onStopTrackingTouch");
                }
            });
            return holder;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, cellView);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bOn is the opposite of the holder's current state and goes only into the
                    // model. reloadData then rebuilds the rows, and updateHolder sets the switch
                    // from the model when the row is drawn again.
                    String cellID = (String)view.getTag();
                    boolean bOn = !holder.getOn();
                    switch (cellID){
                        case g_ircut_reverse_cell:
                            ircutModel.setReverse(bOn);
                            break;
                        case g_ircut_light_cell:
                            ircutModel.setLight(bOn);
                            break;
                    }
                    reloadData();
                }
            });
            return holder;
        }
        return null;
    }

    /**
     * Fills a holder from the current row and the model. Titles and bottom lines are set before
     * the ircutInfo check, so rows still show their titles while settings load.
     */
    @Override
    public void updateHolder(int row, Object obj){
        if (obj == null) return;
        LuSettingItem item = mDataList.get(row);
        if(item==null){
            return;
        }
        if (item.celltype  == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holder = (LuGeneralItemViewHolde)obj;
            // Holders are reused across rows, so the detail text is cleared first; otherwise a
            // cell without a case below would keep another row's text.
            holder.detailTextView.setText("");
            holder.showBottomLine(item.bHasBottomLine);
            holder.titleTextView.setText(mTitleMap.get(item.cellid));
            if(ircutModel.ircutInfo == null)
            {
                return;
            }
            switch (item.cellid){
                case g_night_mode_cell://日夜切换
                    holder.detailTextView.setText(ircutModel.nightModeDescrib());
                    break;
                case g_ircut_mode_cell:
                    // ircutModeArr is indexed by the mode value, so mode 3 shows the fourth entry;
                    // a mode outside the list would throw here.
                    holder.detailTextView.setText(ircutModel.ircutModeArr.get(ircutModel.ircutMode()));
                    break;
                case g_ircut_start_time_cell:
                    holder.detailTextView.setText(ircutModel.startTime());
                    break;
                case g_ircut_end_time_cell:
                    holder.detailTextView.setText(ircutModel.endTime());
                    break;
                case g_smart_sensitivity_cell:
                    holder.detailTextView.setText(ircutModel.sensifitityStr());
                    break;
                case g_smart_delay_cell:
                    holder.detailTextView.setText(""+ircutModel.smartDelay());
                    break;
                case g_hvr_channel_cell:
                    holder.detailTextView.setText(getString(R.string.device_channel_name)+" "+channelID);
                    break;
                case g_image_mode_cell:
                    holder.detailTextView.setText(ircutModel.imageMode());
                    break;
                case g_control_mode_cell:
                    // The control-mode value indexes controlModeArr directly: 0 is automatic and 1
                    // is manual.
                    holder.detailTextView.setText(ircutModel.controlModeArr().get(ircutModel.variableControlMode()));
                    break;
                case g_work_mode_cell:
                    holder.detailTextView.setText(ircutModel.workModeArr.get(ircutModel.variableWorkMode()));
                    break;
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_slider) {
            // The flag must be set before setMin and setMax, since a new range can clamp the
            // current progress and fire onProgressChanged.
            ignoreSeekbar = true;
            LuSliderItemViewHolde holder = (LuSliderItemViewHolde)obj;
            holder.titleTextView.setText(mTitleMap.get(item.cellid));
            holder.showBottomLine(item.bHasBottomLine);
            holder.seekbar.setTag(item.cellid);
            // Switch time uses 3 to 15 and every other slider uses 0 to 100. Below API 26 setMin
            // is unavailable, so the lower bound stays at the platform default of 0.
            if(item.cellid.equals(g_ircut_switch_time_cell)){// 切换时长
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    holder.seekbar.setMin(3);
                }
                holder.seekbar.setMax(15);
            }else {
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    holder.seekbar.setMin(0);
                }
                holder.seekbar.setMax(100);
            }
            // The flag is reset before this early return so that later user drags are not ignored.
            if(ircutModel.ircutInfo == null) {
                ignoreSeekbar = false;
                return;//IRCut配置未准备好
            }
            switch (item.cellid){
                case g_ircut_sensitivity_cell:// 灵敏度
                    holder.seekbar.setProgress(ircutModel.sensitivity());
                    holder.valueTextView.setText(""+ircutModel.sensitivity());
                    break;
                case g_ircut_switch_time_cell:// 切换时长
                    holder.seekbar.setProgress(ircutModel.switchTime());
                    holder.valueTextView.setText(""+ircutModel.switchTime());
                    break;
                case g_variable_white_threshold_cell:// 白光阈值
                    holder.seekbar.setProgress(ircutModel.whiteThreshold());
                    holder.valueTextView.setText(""+ircutModel.whiteThreshold());
                    break;
                case g_open_light_threshold_cell:// Open Light Threshold
                    holder.seekbar.setProgress(ircutModel.varWhiteLightOnThreshold());
                    holder.valueTextView.setText(""+ircutModel.varWhiteLightOnThreshold());
                    break;
                case g_close_light_threshold_cell:// Close Light Threshold
                    holder.seekbar.setProgress(ircutModel.varWhiteLightOffThreshold());
                    holder.valueTextView.setText(""+ircutModel.varWhiteLightOffThreshold());
                    break;
                case g_light_bright_cell: //变量白光亮度
                    holder.seekbar.setProgress(ircutModel.varWhiteBrightness());
                    holder.valueTextView.setText(""+ircutModel.varWhiteBrightness());
                    break;
                case g_infrared_bright_cell: //变量红外亮度
                    holder.seekbar.setProgress(ircutModel.varInfraredBrightness());
                    holder.valueTextView.setText(""+ircutModel.varInfraredBrightness());
                    break;
            }
            ignoreSeekbar = false;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch){// 切换按钮
            LuSwitcherItemViewHolde holder = (LuSwitcherItemViewHolde)obj;
            holder.titleTextView.setText(mTitleMap.get(item.cellid));
            holder.showBottomLine(item.bHasBottomLine);
            holder.switcherButton.setTag(item.cellid);
            if(ircutModel.ircutInfo == null)
            {
                return;
            }
            switch (item.cellid){
                case g_ircut_reverse_cell:
                    holder.setOn(ircutModel.reverse());
                    break;
                case g_ircut_light_cell:
                    holder.setOn(ircutModel.light());
                    break;
            }
        }
    }

    /**
     * Shared by every slider holder. It works because updateHolder sets and clears it within one
     * call on the UI thread.
     */
    private boolean ignoreSeekbar =false;

    /**
     * Opens the dialog for the tapped row. Each selection writes to ircutModel and then either
     * rebuilds the rows or only refreshes them; only the channel picker contacts the device.
     * Choice dialogs open only when there is more than one option.
     */
    public void itemClickedAction(int row){
        LuSettingItem item = mDataList.get(row);
        if(item == null) {
            return;
        }
        switch (item.cellid){
            case g_image_mode_cell: {
                final List<String> describArr = ircutModel.imageModeArr();
                if (describArr.size() > 1) {
                    // The current selection is passed as the displayed string, and the chosen
                    // string is stored back as the image mode.
                    LuChoiseItemDialog imageModeDialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), describArr, ircutModel.imageMode()).create();
                    imageModeDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                        @Override
                        public void didSelectItem(int row, int seletedIndex) {
                            ircutModel.setImageMode(describArr.get(seletedIndex));
                            reloadData();
                        }
                    });
                    imageModeDialog.show();
                }
            }
            break;
            case g_ircut_mode_cell:// 切换模式
                final List<String> describArr = ircutModel.ircutModeArr;
                if(describArr.size()>1){
                    // The mode number doubles as the list index, and the chosen index is stored as
                    // the new mode. For example, picking index 4 sets polling mode, and reloadData
                    // then adds the sensitivity and switch-time sliders.
                    LuChoiseItemDialog ircutMode = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), describArr, describArr.get(ircutModel.ircutMode())).create();
                    ircutMode.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                        @Override
                        public void didSelectItem(int row, int seletedIndex) {
                            ircutModel.setIrcutMode(seletedIndex);
                            reloadData();
                        }
                    });
                    ircutMode.show();
                }
                break;
            case g_night_mode_cell:// 日夜切换
                final List<String> nightModeArr = ircutModel.nightModeArr();
                if(nightModeArr.size()>1){
                    LuChoiseItemDialog nightModeDialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), nightModeArr, ircutModel.nightModeDescrib()).create();
                    nightModeDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                        @Override
                        public void didSelectItem(int row, int seletedIndex) {
                            // The night mode is set by its description string, not by index;
                            // reloadData then switches to that mode's branch.
                            ircutModel.setNightModeDescrib(nightModeArr.get(seletedIndex));
                            reloadData();
                        }
                    });
                    nightModeDialog.show();
                }
                break;
            case g_control_mode_cell:
                final List<String> controlModeArr = ircutModel.controlModeArr();//控制模式： 0自动 1手动
                if(controlModeArr.size()>1){
                    LuChoiseItemDialog controlModeDialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), controlModeArr, controlModeArr.get(ircutModel.variableControlMode())).create();
                    controlModeDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                        @Override
                        public void didSelectItem(int row, int seletedIndex) {
                            ircutModel.setVariableControlMode(seletedIndex);
                            reloadData();
                        }
                    });
                    controlModeDialog.show();
                }
                break;
            case g_work_mode_cell:
                final List<String> workModeArr = ircutModel.workModeArr;//工作模式： 0定时 1阈值
                if(workModeArr.size()>1) {
                    LuChoiseItemDialog workModeDialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), workModeArr, workModeArr.get(ircutModel.variableWorkMode())).create();
                    workModeDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                        @Override
                        public void didSelectItem(int row, int seletedIndex) {
                            ircutModel.setVariableWorkMode(seletedIndex);
                            reloadData();
                        }
                    });
                    workModeDialog.show();
                    // This break inside the if has the same effect as the one after it.
                    break;
                }
                break;
            case g_ircut_start_time_cell:// 开始时间
                String startTime = ircutModel.startTime();
                // startTime must be "HH:mm:ss": "18:30:00" parses to 18, 30 and 0. A shorter
                // string would make substring throw.
                DateTimeVO startDateTimeVO = new DateTimeVO(Integer.parseInt(startTime.substring(0,2)),Integer.parseInt(startTime.substring(3,5)),Integer.parseInt(startTime.substring(6,8)));
                LuDateTimeDialog.dialogTime(m_context, startDateTimeVO, new LuDateTimeDialog.LuDateTimeDialogInterface() {
                    @Override
                    public void didSelectDateTime(int year, int month, int day, int hour, int minute, int second) {
                        LuLog.d(TAG,String.format(Locale.ENGLISH,"%02d:%02d:%02d",hour,minute,second));
                        // The picked time is written back zero-padded, so 7, 5, 0 becomes
                        // "07:05:00". Only a refresh is needed because the set of rows does not
                        // change.
                        ircutModel.setStartTime(String.format(Locale.ENGLISH,"%02d:%02d:%02d",hour,minute,second));
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case g_ircut_end_time_cell:// 结束时间
                String endTime = ircutModel.endTime();
                DateTimeVO endDateTimeVO = new DateTimeVO(Integer.parseInt(endTime.substring(0,2)),Integer.parseInt(endTime.substring(3,5)),Integer.parseInt(endTime.substring(6,8)));
                LuDateTimeDialog.dialogTime(m_context, endDateTimeVO, new LuDateTimeDialog.LuDateTimeDialogInterface() {
                    @Override
                    public void didSelectDateTime(int year, int month, int day, int hour, int minute, int second) {
                        LuLog.d(TAG,String.format(Locale.ENGLISH,"%02d:%02d:%02d",hour,minute,second));
                        ircutModel.setEndTime(String.format(Locale.ENGLISH,"%02d:%02d:%02d",hour,minute,second));
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case g_smart_sensitivity_cell:// 灵敏度
                // sensitivityDescribArr and sensitivityValueArr are parallel lists. The loop finds
                // the index whose numeric value equals the current sensitivity and falls back to 0
                // when none matches; values "1", "5", "9" with sensitivity 5 select index 1.
                final List<String> sensitivityDescribArr = ircutModel.sensitivityDescribArr;
                if(sensitivityDescribArr.size()>1){
                    int selectedIndex = 0;
                    for(int i=0;i<ircutModel.sensitivityValueArr.size();i++){
                        if(Integer.parseInt(ircutModel.sensitivityValueArr.get(i)) ==  ircutModel.sensitivity()){
                            selectedIndex = i;
                            break;
                        }
                    }
                    LuChoiseItemDialog sensitivityDialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), sensitivityDescribArr, sensitivityDescribArr.get(selectedIndex)).create();
                    sensitivityDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                        @Override
                        public void didSelectItem(int row, int seletedIndex) {
                            // The model stores the numeric value at the chosen index, not its
                            // description.
                            ircutModel.setSensitivity(Integer.parseInt(ircutModel.sensitivityValueArr.get(seletedIndex)));
                            reloadData();
                        }
                    });
                    sensitivityDialog.show();
                }
                break;
            case g_smart_delay_cell:// 延时时间
                // Accepts only whole numbers from 3 to 15 inclusive. Non-numeric text becomes -1
                // and is rejected like "20", with a message and a false result; "10" is stored and
                // the rows are refreshed.
                final LuTextfieldDialog.Builder delayDialogBuilder = new LuTextfieldDialog.Builder(m_context, mTitleMap.get(g_smart_delay_cell), "(3~15s)",null,""+ircutModel.smartDelay(), new LuTextfieldDialog.LuTextfieldDialogCallback() {
                    @Override
                    public boolean willSetValue(String value, String extra) {// 保存检验
                        boolean bResult = false;
                        int delay;
                        try {
                            delay = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            delay = -1;// 非数字按非法处理
                        }
                        if(delay>=3 && delay<=15){// 合法性检验
                            bResult = true;
                        } else {
                            showMessage(m_context,getString(R.string.device_setting_ircut_smart_delay_invalid));
                            bResult = false;
                        }
                        if(bResult) {
                            ircutModel.setSmartDelay(delay);
                            mListAdapter.notifyDataSetChanged();
                        }
                        return bResult;
                    }
                });
                LuTextfieldDialog delayDialog = delayDialogBuilder.create();
                // The input type is set on the builder's text field after create(), just before
                // the dialog is shown.
                delayDialogBuilder.usernameEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                delayDialog.show();
                break;
            case g_hvr_channel_cell:// 通道选择
                // Builds labels "<channel> 1" to "<channel> N" for channelNum channels, with a
                // parallel list of values; a channelNum of 0 leaves both lists empty.
                List<String> valueArr = new ArrayList<>();
                List<String> channelArr  = new ArrayList<>();
                for ( int i = 1; i <= mCamModel.channelNum; i++ )
                {
                    String title = String.format(Locale.ENGLISH,"%s %d", getString(R.string.device_channel_name), i);
                    channelArr.add(title);
                    valueArr.add(""+i);
                }
                LuChoiseItemDialog channelDialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), channelArr, null).create();
                channelDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int row, int seletedIndex) {
                        // The rows are not rebuilt here; they update when the new channel's
                        // IrCutFilter notification arrives and closes the loading dialog.
                        channelID = Integer.parseInt(valueArr.get(seletedIndex));
                        mDialog.showLoad(m_context,LuIRCutActivity.this, 0, -1L, null, true);
                        loadDeviceInfo();
                    }
                });
                channelDialog.show();
                break;
        }

    }

    /**
     * Saves every pending edit at once. saveParam's text becomes the request body after a blank
     * CRLF line, giving "PUT /Images/1/IrCutFilter\r\n\r\n<body>" for channel 1. bEdit is not
     * read, and the loading dialog closes on the matching ResponseStatus.
     */
    @Override
    public void willEnterEditMode(boolean bEdit)
    {
        hideKeyboard();
        mDialog.showLoad(m_context, null, 0, -1L, null);
        String  dataString = ircutModel.saveParam();
        String param = String.format(Locale.ENGLISH,"PUT /Images/%d/IrCutFilter",channelID);
        param += "\r\n\r\n"+dataString;
        DevicesManage.getInstance().cmd902(mCamModel.devId, param, "");
    }

    /**
     * Cancelling the loading dialog leaves the screen through willReturnBack, which also clears
     * the notification callback.
     */
    @Override
    public void onLuDialogManuleCancel(int requestCode) {
        this.willReturnBack();
    }

}
