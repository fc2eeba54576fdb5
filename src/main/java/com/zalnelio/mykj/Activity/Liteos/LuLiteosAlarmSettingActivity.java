/*
 * Shows and edits a camera's motion-alarm settings as a list of rows. After login, doLoginSucceed
 * asks the device for the current values with command 517 and copies the reply into this
 * activity's fields. reloadData then builds the rows from those fields, and updateHolder fills
 * each row from them. Switch, slider, region-dialog and time-page actions first change the fields
 * and then call saveBtnAction, which always sends the complete set back with command 518. The
 * weekly time values live in public static one-slot arrays, so they are shared outside any single
 * instance.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import butterknife.BindView;

import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSliderItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.liteos.LuLiteosMotionRegionDialog;
import com.linkwil.easycamsdk.EasyCamApi;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuLiteosAlarmSettingActivity extends LuLiteosSettingBasicActivity
        implements LuSettingAdapter.LuSettingAdapterCallback, LuLiteosAlarmTimeSettingActivity.LuLiteosAlarmTimeSettingActivityInterface
{
    /**
     * Static handle to the page that is currently open: onCreate sets it and willReturnBack clears
     * it, so it is null whenever this page is not showing.
     */
    public static LuLiteosAlarmSettingActivity mSelf = null;

    @BindView(R.id.listview)
    ListView mListView;
    private LuSettingAdapter mListAdapter = null;

    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String, String> mTitleMap = new HashMap<>();
    private Map<String, Integer> mImageMap = new HashMap<>();

    /**
     * These ids serve as keys into mTitleMap and mImageMap and as the view tags that the click and
     * slider handlers switch on. Only the split and tip ids have no title or image entry.
     */
    static final String g_tip_info_cell = "g_tip_info_cell";
    private final String g_enable_cell = "g_enable_cell";
    private final String g_human_detect_cell = "g_human_detect_cell";
    private final String g_detect_area_cell = "g_detect_area_cell";
    private final String g_detect_time_cell = "g_detect_time_cell";
    private final String g_detect_distance_cell = "g_detect_distance_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    /**
     * reloadData shows the detail rows only when this value is exactly 1, and saveBtnAction sends
     * it as a boolean.
     */
    int _pirSwitch; //1:打开motion分析功能, 0:关闭motion分析功能
    int _pirSensitivity;
    int _pirTime; //按星期的bitmap
    int _pirArea;
    /**
     * Each array keeps its value in slot 0, with index 0 for Sunday through 6 for Saturday,
     * matching the detectTimeSun to detectTimeSat keys. doLoginSucceed writes the slots and
     * saveBtnAction reads them.
     */
    public static int[] _pirWeek0Time = new int[1];
    public static int[] _pirWeek1Time = new int[1];
    public static int[] _pirWeek2Time = new int[1];
    public static int[] _pirWeek3Time = new int[1];
    public static int[] _pirWeek4Time = new int[1];
    public static int[] _pirWeek5Time = new int[1];
    public static int[] _pirWeek6Time = new int[1];
    int _pirSettingVersion; //设置的存储版本
    int _recordDuration; //录像时长
    int _loiteringTime; //可以徘徊的时间

    //liteos的智能侦测状态字段
    int _aiDetType;
    /**
     * Also the slider's progress, so only the values 0 to 2 can come from the UI.
     */
    int _aiDetSensitivity;
    /**
     * doLoginSucceed clears and refills this same list instead of replacing it, so the instance
     * handed to the region dialog stays the one that saveBtnAction serializes.
     */
    ArrayList<Integer> _aiDetRoi = new ArrayList<>(); //感兴趣的区域

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.liteos_setting_motion));

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        mSelf = this;
        openVideo = true;

        // This runs before any device data arrives, so the fields still hold their defaults
        // (switch 0). The list therefore starts with only the enable row and the tip row.
        setupSubviews();
    }

    @Override
    public void willReturnBack() {
        // Cleared before the base class handles the return, so nothing reaches this page through
        // mSelf while it is closing.
        mSelf = null;
        super.willReturnBack();
    }

    @Override
    public void setupSubviews(){
        // Applies the same margin, taken from the general_margin_15 dimension, to both the start
        // and end of the list.
        LinearLayout.LayoutParams item_params = (LinearLayout.LayoutParams)mListView.getLayoutParams();
        item_params.setMarginStart((int)getResources().getDimension(R.dimen.general_margin_15));
        item_params.setMarginEnd((int)getResources().getDimension(R.dimen.general_margin_15));
        mListView.setLayoutParams(item_params);

        //初始化list
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                itemClickedAction(position);
            }
        });

        // The title and image maps must be filled before rows are bound, because updateHolder
        // reads them for every row.
        initTitleMap();
        reloadData();
    }

    private void initTitleMap(){
        mTitleMap.put(g_enable_cell, getString(R.string.liteos_motion_enable));
        mTitleMap.put(g_human_detect_cell, getString(R.string.liteos_motion_detect_human));
        mTitleMap.put(g_detect_area_cell, getString(R.string.liteos_motion_detect_area));
        mTitleMap.put(g_detect_time_cell, getString(R.string.liteos_motion_detect_time));
        mTitleMap.put(g_detect_distance_cell, getString(R.string.liteos_motion_detect_distance));

        mImageMap.put(g_enable_cell, R.mipmap.motion_enable);
        mImageMap.put(g_human_detect_cell, R.mipmap.icon_ren);
        mImageMap.put(g_detect_area_cell, R.mipmap.icon_qu);
        mImageMap.put(g_detect_time_cell, R.mipmap.motion_time);
        mImageMap.put(g_detect_distance_cell, R.mipmap.motion_distance);
    }

    /**
     * Rebuilds the whole row list from the current fields. With switch 1 and type 1 the rows are
     * split, enable, split, human, area, split, time, split, distance, which makes 9. With type 0
     * the area row is dropped, which makes 8. With switch 0 only split, enable and tip remain,
     * which makes 3.
     */
    private void reloadData(){
        mDataList.clear();
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_switch, g_enable_cell, false));

        // Any value other than 1, including a value the device sends back outside 0 and 1, counts
        // as off and shows the tip row.
        if (_pirSwitch == 1) { //打开了Motion
            if (_aiDetType == 1) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_switch, g_human_detect_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_general, g_detect_area_cell, false));
            } else {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_switch, g_human_detect_cell, false));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_general, g_detect_time_cell, false));

            //motion灵敏度选择UI
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_distance_slider, g_detect_distance_cell, false));

        } else { //没有打开Motion
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_tip, g_tip_info_cell, false));
        }

        // Passes the same list instance to the adapter each time, after clearing and refilling it.
        mListAdapter.setDataList(mDataList);
    }

    @Override
    public void doLoginSucceed(){
        /* 获取PIR参数 */
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int errCode, String data, int seq) {
                // Removed first, so each login request is handled once.
                EasyCamApi.getInstance().removeCommandResultCallback(this);
                LuLog.d(TAG, "LiteosSettingCmd_getPIRInfo, handle = " + handle + "errCode = " + errCode + " data = " + data + " seq = " + seq);
                if (errCode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        if (result == 0) {
                            int pirSwitch = jsonObject.getInt("enable");
                            int pirSensitivity = jsonObject.getInt("sensitivity");
                            int pirTime = jsonObject.getInt("weekBitmap");

                            int week0Time = jsonObject.getInt("detectTimeSun");
                            int week1Time = jsonObject.getInt("detectTimeMon");
                            int week2Time = jsonObject.getInt("detectTimeTue");
                            int week3Time = jsonObject.getInt("detectTimeWed");
                            int week4Time = jsonObject.getInt("detectTimeThu");
                            int week5Time = jsonObject.getInt("detectTimeFri");
                            int week6Time = jsonObject.getInt("detectTimeSat");

                            int recordDuration = jsonObject.getInt("recordDuration");

                            int pirArea = jsonObject.getInt("area");
                            int pirSettingVersion = jsonObject.getInt("pirSettingVersion");
                            int loiteringTime = jsonObject.getInt("loiteringTime");
                            int aiDetType = jsonObject.getInt("aiDetType");
                            int aiDetSensitivity = jsonObject.getInt("aiDetSensitivity");
                            // A missing key throws before any field is assigned, so all fields
                            // keep their previous values.
                            JSONArray aiDetRoiArray = jsonObject.getJSONArray("aiDetRoi");
                            ArrayList<Integer> aiDetRoi = new ArrayList<>();
                            for (int p = 0; p < aiDetRoiArray.length(); ++p) {
                                aiDetRoi.add(aiDetRoiArray.getInt(p));
                            }

                            // Every field is assigned together, only after all keys have parsed,
                            // so a reply is either applied whole or not at all.
                            _pirSwitch = pirSwitch;
                            _pirSensitivity = pirSensitivity;
                            _pirTime = pirTime;
                            _pirWeek0Time[0] = week0Time;
                            _pirWeek1Time[0] = week1Time;
                            _pirWeek2Time[0] = week2Time;
                            _pirWeek3Time[0] = week3Time;
                            _pirWeek4Time[0] = week4Time;
                            _pirWeek5Time[0] = week5Time;
                            _pirWeek6Time[0] = week6Time;
                            _recordDuration = recordDuration;
                            _pirArea = pirArea;
                            _pirSettingVersion = pirSettingVersion;
                            _loiteringTime = loiteringTime;
                            _aiDetType = aiDetType;
                            _aiDetSensitivity = aiDetSensitivity;
                            _aiDetRoi.clear();
                            _aiDetRoi.addAll(aiDetRoi);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The base login step waits until the reply is handled, so any work it
                        // starts sees the fetched values.
                        LuLiteosAlarmSettingActivity.super.doLoginSucceed();
                    }
                });
            }
        }, 517);

        // Produces the 13-character text {"cmdId":517}. Its String length equals its byte count
        // because it is plain ASCII.
        String getPIRInfoCommand = String.format(Locale.ENGLISH,"{\"cmdId\":%d}", 517);
        EasyCamApi.getInstance().sendCommand(loginHandler, getPIRInfoCommand, getPIRInfoCommand.length(), 517);
    }

    @Override
    public void didLoadDeviceInfo(){
        // Rebuilds the rows so that they reflect whatever doLoginSucceed stored.
        reloadData();
    }

    @Override
    public Object createHolder(int position, View contentView){
        LuSettingItem itemData = mDataList.get(position);
        if (itemData.celltype == LuSettingItem.LuSettingItemType_corner_switch){
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, contentView, true);
            holder.switcherButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    String itemID = (String)v.getTag();
                    // The new value is the inverse of what getOn reports: a switch that reports on
                    // yields 0, and one that reports off yields 1.
                    int i = holder.getOn() ? 0 : 1;
                    // The tag is the cell id that updateHolder set on the button, so this tells
                    // the enable row from the human-detect row.
                    switch (itemID) {
                        case g_enable_cell: {
                            _pirSwitch = i;
                            saveBtnAction();
                            break;
                        }

                        case g_human_detect_cell: {
                            _aiDetType = i;
                            saveBtnAction();
                            break;
                        }
                    }

                    // Rebuilds right away, before the device answers. Turning enable off, for
                    // example, collapses the list to three rows, and the field change stays even
                    // if the save fails.
                    reloadData();
                }
            });
            return holder;
        }

        else if (itemData.celltype == LuSettingItem.LuSettingItemType_corner_general){
            return new LuGeneralItemViewHolde(m_context, contentView, true);
        }

        else if (itemData.celltype == LuSettingItem.LuSettingItemType_distance_slider){
            LuSliderItemViewHolde sliderItemViewHolde = new LuSliderItemViewHolde(m_context, contentView, true);
            // A maximum of 2 gives progress values 0, 1 and 2, which are stored directly as
            // _aiDetSensitivity.
            sliderItemViewHolde.seekbar.setMax(2);

            //SeekBar进度改变事件
            sliderItemViewHolde.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar s, int progress, boolean fromTouch) {
                    LuLog.d(TAG, "onProgressChanged" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar s) {
                    LuLog.d(TAG, "onStartTrackingTouch");
                }

                @Override
                public void onStopTrackingTouch(SeekBar s) {
                    LuLog.d(TAG, "onStopTrackingTouch");
                    String itemID = (String)s.getTag();
                    if (itemID.equals(g_detect_distance_cell)) {
                        int progress = s.getProgress();
                        // Releasing the thumb at the stored position sends nothing, so saves
                        // happen only on a real change.
                        if (progress != _aiDetSensitivity) {
                            _aiDetSensitivity = progress;
                            saveBtnAction();
                        }
                    }
                }
            });
            return sliderItemViewHolde;
        }

        return  null;
    }

    @Override
    public void updateHolder(int position, Object contentHolder){
        if (contentHolder == null){
            return;
        }

        LuSettingItem loginModel = mDataList.get(position);
        if (loginModel == null){
            return;
        }

        if (loginModel.celltype == LuSettingItem.LuSettingItemType_corner_switch){
            LuSwitcherItemViewHolde holde = (LuSwitcherItemViewHolde) contentHolder;
            holde.titleTextView.setText(mTitleMap.get(loginModel.cellid));
            holde.showBottomLine(loginModel.bHasBottomLine);
            holde.switcherButton.setTag(loginModel.cellid);
            if (mImageMap.containsKey(loginModel.cellid)){
                holde.setLeftImageResid(mImageMap.get(loginModel.cellid));
            }

            switch (loginModel.cellid) {
                case g_enable_cell: {
                    holde.setOn(_pirSwitch == 1);
                    break;
                }

                case g_human_detect_cell: {
                    holde.setOn(_aiDetType == 1);
                    break;
                }
            }
        }

        else if (loginModel.celltype == LuSettingItem.LuSettingItemType_corner_general){
            LuGeneralItemViewHolde holde = (LuGeneralItemViewHolde) contentHolder;
            holde.titleTextView.setText(mTitleMap.get(loginModel.cellid));
            // The area and time rows show no summary text; their details open on click.
            holde.detailTextView.setText("");

            if (mImageMap.containsKey(loginModel.cellid)){
                holde.setIconImageResid(mImageMap.get(loginModel.cellid));
            }
            holde.showBottomLine(loginModel.bHasBottomLine);
        }

        else if (loginModel.celltype == LuSettingItem.LuSettingItemType_distance_slider){
            LuSliderItemViewHolde holde = (LuSliderItemViewHolde) contentHolder;
            holde.titleTextView.setText(mTitleMap.get(loginModel.cellid));
            holde.seekbar.setTag(loginModel.cellid);

            switch (loginModel.cellid) {
                case g_detect_distance_cell: {
                    holde.setLeftImageResid(mImageMap.get(loginModel.cellid));
                    // SeekBar clamps progress to its maximum, so a stored value above 2 shows as
                    // 2.
                    holde.seekbar.setProgress(_aiDetSensitivity);
                    break;
                }
            }
        }
    }

    /**
     * Only the area and time rows respond to a click; every other row does nothing.
     */
    public void itemClickedAction(int position){
        LuSettingItem loginModel = mDataList.get(position);
        if (loginModel == null) {
            return;
        }

        if (loginModel.cellid.equals(g_detect_area_cell)) {
            // The dialog gets the shared _aiDetRoi list, and its confirm action saves, so the list
            // is serialized with whatever it holds at that moment.
            new LuLiteosMotionRegionDialog.Builder(m_context, _aiDetRoi, loginHandler, mCamModel,new LuLiteosMotionRegionDialog.LuLiteosMotionRegionDialogInterface() {
                @Override
                public void confirmAction() {
                    saveBtnAction();
                }
            }).create().show();
        } else if (loginModel.cellid.equals(g_detect_time_cell) ) {
            //时间设置, 需要跳转页面
            Bundle bundle = new Bundle();
            bundle.putString("devid", mCamModel.devId);
            bundle.putString("title", mTitleMap.get(loginModel.cellid));
            LuUtils.gotoActivity(m_context, LuLiteosAlarmTimeSettingActivity.class, bundle);
            // Set after starting the time page. That page's callback reaches willSaveTimeInfo
            // through this static reference, which in turn sends the settings.
            LuLiteosAlarmTimeSettingActivity.mInterface = this;
        }
    }

    //发送参数给设备
    public void saveBtnAction(){
        // Shows a loading dialog, applies the camera's secret string when one exists, and
        // registers a one-shot callback for sequence 518 before sending. On success it rebuilds
        // the rows and reports the save. On any nonzero errCode it only closes the dialog and
        // reports the failure, leaving the changed fields in place.
        mDialog.showLoad(m_context, null, 0, -1L, null);
        if (mCamModel.encrypt != null) {
            EasyCamApi.getInstance().SetSecretString(mCamModel.encrypt);
        }
        /* 设置PIR参数 */
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int errCode, String data, int seq) {
                EasyCamApi.getInstance().removeCommandResultCallback(this);
                LuLog.d(TAG, "LiteosSettingCmd_getPIRInfo, handle = " + handle + "errCode = " + errCode + " data = " + data + " seq = " + seq);
                if (errCode == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reloadData();
                            mDialog.close();
                            showMessage(m_context, R.string.global_save_succeed);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            showMessage(m_context, R.string.global_save_failed);
                        }
                    });
                }
            }
        }, 518);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdId", 518);
            // 1 is sent as true, and every other value as false.
            jsonObject.put("enable", (_pirSwitch == 1 ? true : false));
            jsonObject.put("sensitivity", _pirSensitivity);
            jsonObject.put("weekBitmap", _pirTime);
            jsonObject.put("area", _pirArea);

            jsonObject.put("detectTimeSun", _pirWeek0Time[0]);
            jsonObject.put("detectTimeMon", _pirWeek1Time[0]);
            jsonObject.put("detectTimeTue", _pirWeek2Time[0]);
            jsonObject.put("detectTimeWed", _pirWeek3Time[0]);
            jsonObject.put("detectTimeThu", _pirWeek4Time[0]);
            jsonObject.put("detectTimeFri", _pirWeek5Time[0]);
            jsonObject.put("detectTimeSat", _pirWeek6Time[0]);
            jsonObject.put("recordDuration", _recordDuration);

            jsonObject.put("loiteringTime", _loiteringTime);
            jsonObject.put("aiDetType", _aiDetType);
            jsonObject.put("aiDetSensitivity", _aiDetSensitivity);

            // The region values are copied in list order, so the device receives them in the same
            // sequence they were read.
            JSONArray jsonArray = new JSONArray();
            for (int p = 0; p < _aiDetRoi.size(); ++p) {
                jsonArray.put(_aiDetRoi.get(p));
            }
            jsonObject.put("aiDetRoi", jsonArray);
        } catch (JSONException e) {
            // After an exception the command still goes out, carrying only the keys added before
            // the failure.
            e.printStackTrace();
        }
        String setPIRInfoCommand = jsonObject.toString();
        // Sent with sequence 518 to match the callback registered above.
        EasyCamApi.getInstance().sendCommand(loginHandler, setPIRInfoCommand, setPIRInfoCommand.length(), 518);
    }

    @Override
    public void  willSaveTimeInfo(){
        //在时间页设置好了时间后, 自动向设备发出设置指令
        saveBtnAction();
    }

    @Override
    protected int getContentView(){
        // The layout must contain a ListView with id listview, which the view binding requires.
        return R.layout.activity_lu_root_setting;
    }
}
