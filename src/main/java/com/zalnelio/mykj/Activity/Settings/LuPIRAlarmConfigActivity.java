/*
 * Android settings screen for a camera: it shows and edits the audio alarm, low-battery alarm and
 * shutdown alarm switches, plus audio type, duration and volume, and writes them back to the
 * device. onCreate finds the camera model from the "devid" intent extra and takes its
 * people-detect and power models by reference. It also creates a separate audio-alarm model and
 * builds the list. On the first resume it registers as the data-center listener, shows a loading
 * dialog and sends three GET requests, whose replies arrive in didReceiveNotificationForName and
 * fill the models. The adapter calls back createHolder and updateHolder to build and fill rows
 * from mDataList and mTitleMap. willEnterEditMode sends three PUT requests, and only the
 * PeopleDetectV1 response status closes the dialog and reports the result.
 */
package com.zalnelio.mykj.Activity.Settings;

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
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_AudioAlarmInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PeopleDetectInfoModel;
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

//[p]移动侦测
public class LuPIRAlarmConfigActivity extends LuBasicActivity
        implements LuSettingAdapter.LuSettingAdapterCallback,
        LuDataCenter.LuDataCenterInterface {
    /**
     * Cell ids serve as keys into mTitleMap, as row ids in mDataList and as view tags that the
     * switch and seek listeners switch on; every separator row shares g_general_split_cell, which
     * has no title.
     */
    private final String g_low_battery_alarm_cell = "g_low_battery_alarm_cell";
    private final String g_shutdown_alarm_cell = "g_shutdown_alarm_cell";
    private final String g_audio_alarm_cell = "g_audio_alarm_cell";
    private final String g_audio_type_cell = "g_audio_type_cell";
    private final String g_audio_duration_cell = "g_audio_duration_cell";
    private final String g_volume_cell = "g_volume_cell";
    private final String g_general_split_cell = "g_general_split_cell";
    @BindView(R.id.listview)
    ListView mListView;
    /**
     * audioAlarmModel belongs to this screen and is filled from device replies, while the other
     * two point at the camera model's own objects, so toggles here change the shared camera model.
     */
    zalnelio_AudioAlarmInfoModel audioAlarmModel;
    zalnelio_PowerManageModel powerManageModel;
    zalnelio_PeopleDetectInfoModel peopleDetectModel;
    private LuSettingAdapter mListAdapter = null;
    /**
     * Rows shared with the adapter; reloadData rebuilds this same list in place, and createHolder,
     * updateHolder and itemClickedAction index into it by list position.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String, String> mTitleMap = new HashMap<>();

    public LuCameraModel mCamModel = null;
    /**
     * Channel number put into the PeopleDetectV1 request path for both the GET and the PUT.
     */
    int channelID = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applayCustomActionBar(getString(R.string.device_setting_alarm));
        ((LuActionBar) mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        this.translucentStatusBar();
        String deviceId = getIntent().getStringExtra("devid");
        // The result is used without a null check, so the "devid" extra must name a camera that
        // LuDataCenter knows.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(deviceId);
        peopleDetectModel = mCamModel.peopleDetectModel;
        powerManageModel = this.mCamModel.powerManageModel;
        // Created before setupSubviews because the rows built there can read its volume, delay and
        // type.
        audioAlarmModel = new zalnelio_AudioAlarmInfoModel(m_context);
        this.setupSubviews();
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //* 监听数据回调 *//
        LuDataCenter.getInstance().setInterface(this);

        // Only the first resume shows the loader and queries the device, so coming back from the
        // recording screen keeps the values already held in the models.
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
        // Clearing the listener before leaving stops later replies from reaching this screen.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Row taps go to itemClickedAction by position; only the duration and type rows react.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        // Titles must be in the map before reloadData, because updateHolder reads them when the
        // adapter fills rows.
        initTitleMap();
        reloadData();
    }

    //重新装载table view data.
    public void reloadData() {
        // Example: with audio enabled on a non-hiplus build there are 9 rows (audio switch, type,
        // duration, volume, split, low-battery switch, split, shutdown switch, split); with audio
        // off there are 6, and hiplus adds a leading split.
        synchronized (mDataList) {
            mDataList.clear();

            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_audio_alarm_cell, true));
            // The three audio detail rows appear only while people-detect audio is on, so toggling
            // the audio switch, which ends in reloadData, shows or hides them.
            if (peopleDetectModel != null && peopleDetectModel.enableAudio()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_audio_type_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_audio_duration_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_slider, g_volume_cell, true));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_low_battery_alarm_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_shutdown_alarm_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap() {
        // Split cells get no entry, so a title lookup for them returns null.
        mTitleMap.put(g_low_battery_alarm_cell, getString(R.string.device_setting_pir_alarm_low_battery));
        mTitleMap.put(g_shutdown_alarm_cell, getString(R.string.device_setting_pir_alarm_shutdown));

        mTitleMap.put(g_audio_alarm_cell, getString(R.string.device_setting_pir_alarm_audio));
        mTitleMap.put(g_audio_type_cell, getString(R.string.device_setting_audio_alarm_type));
        mTitleMap.put(g_audio_duration_cell, getString(R.string.device_setting_audio_alarm_duration));
        mTitleMap.put(g_volume_cell, getString(R.string.device_setting_audio_alarm_volume));
    }

    //获取设备数据
    public void loadDeviceInfo() {
        // The three requests go out back to back without waiting; replies come back asynchronously
        // through didReceiveNotificationForName.
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/PowerConfig", "");
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/AudioAlarmConfig", "");
        DevicesManage.getInstance().cmd902(mCamModel.devId,
                String.format(Locale.ENGLISH,
                        "GET /Pictures/%d/PeopleDetectV1 HTTP/1.1", channelID), "");
    }

    @Override
    public void didReceiveNotificationForName(String name, String camId, JSONObject capacity) {
        // Notifications for other cameras are ignored; camId is assumed non-null.
        if (!camId.equals(mCamModel.devId)) {
            return;
        }

        //更新数据到页面显示
        LuLog.d(TAG,"name: " + name + " capacity: " + capacity);
        if (name.equals("PeopleDetectV1")) {
            // Only this reply closes the first-load dialog and rebuilds the rows, so the audio
            // rows follow the shared people-detect model's enableAudio value.
            mDialog.close();
            reloadData();
        } else if (name.equals("PowerConfig")) {
            // Takes the reference again from the camera model so that later reads and the save use
            // its current power object.
            powerManageModel = mCamModel.powerManageModel;
        } else if (name.equals("AudioAlarm") || name.equals("AudioAlarmConfig")) {
            // The payload holds reply text under "xml" and fields under "capacity"; the two names
            // go to different setters, and no rows are rebuilt here, so the new audio values show
            // on the next adapter refresh.
            if (capacity != null) {
                try {
                    if (name.equals("AudioAlarm")) {
                        audioAlarmModel.setAudioAlarmInfo(capacity.getString("xml"), capacity.getJSONObject("capacity"));
                    } else if (name.equals("AudioAlarmConfig")) {
                        audioAlarmModel.setAudioAlarmInfoV1(capacity.getString("xml"), capacity.getJSONObject("capacity"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (name.equals("ResponseStatus")) {
            try {
                // capacity is not null-checked on this path; JSON errors are only printed.
                JSONObject capacityJson = capacity.getJSONObject("capacity");
                String requestURL = capacityJson.getString("requestURL");
                String statusCode = capacityJson.getString("statusCode");

                // Example: requestURL "/Pictures/1/PeopleDetectV1" with statusCode "0" closes the
                // dialog and shows the save-succeeded message; statuses for the PowerConfig and
                // AudioAlarmConfig PUTs are not reported.
                if (requestURL.startsWith("/Pictures") &&
                        requestURL.endsWith("/PeopleDetectV1")) {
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

    @Override
    public Object createHolder(int position, View cellView) {
        LuSettingItem itemInfo = mDataList.get(position);

        if (itemInfo.celltype == LuSettingItem.LuSettingItemType_general) {
            final LuGeneralItemViewHolde holder = new LuGeneralItemViewHolde(m_context, cellView);

            return holder;
        } else if (itemInfo.celltype == LuSettingItem.LuSettingItemType_switch) {
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, cellView);

            //处理开关状态切换
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the cell id that updateHolder sets, so one listener serves
                    // whichever switch row a reused view is showing.
                    String src = (String) view.getTag();
                    // getOn returns the state before the tap, so the model is set to the opposite
                    // value.
                    boolean on = holder.getOn();

                    switch (src) {
                        case g_low_battery_alarm_cell:
                            powerManageModel.setLowBatteryAlarm(!on);
                            break;
                        case g_shutdown_alarm_cell:
                            powerManageModel.setShutdownAlarm(!on);
                            break;
                        case g_audio_alarm_cell:
                            peopleDetectModel.setEnableAudio(!on);
                            break;
                        default:
                            break;
                    }

                    // Rebuilding the rows makes the audio detail rows appear or disappear after
                    // the audio switch changes.
                    reloadData();
                }
            });

            return holder;
        } else if (itemInfo.celltype == LuSettingItem.LuSettingItemType_slider) {
            final LuSliderItemViewHolde holder = new LuSliderItemViewHolde(m_context, cellView);

            // Volume runs from 0 to 100; every progress change, including setProgress calls from
            // updateHolder, writes the value into audioAlarmModel.
            holder.seekbar.setMax(100);
            holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    LuLog.d(TAG, "onProgressChanged"+progress);
                    String src = (String) seekBar.getTag();
                    if (src.equals(g_volume_cell)) {
                        audioAlarmModel.setVolume(progress);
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
                }
            });

            return holder;
        }

        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if (holder == null) {
            return;
        }

        LuSettingItem itemInfo = mDataList.get(position);
        if (itemInfo == null) {
            return;
        }
        if (itemInfo.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde tempHolder = (LuGeneralItemViewHolde) holder;
            // Cleared first because a reused view may still show another row's detail.
            tempHolder.detailTextView.setText("");
            tempHolder.showBottomLine(itemInfo.bHasBottomLine);
            tempHolder.titleTextView.setText(mTitleMap.get(itemInfo.cellid));

            switch (itemInfo.cellid) {
                case g_audio_duration_cell:
                    if (audioAlarmModel != null) {
                        // delay() is an index into delayArr; for example, a delay of 2 shows the
                        // third entry.
                        tempHolder.detailTextView.setText(audioAlarmModel.delayArr.get(audioAlarmModel.delay()));
                    }
                    break;
                case g_audio_type_cell:
                    if (audioAlarmModel != null) {
                        tempHolder.detailTextView.setText(audioAlarmModel.audioTypeDescrib());
                    }
                    break;
                default:
                    break;
            }
        } else if (itemInfo.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde tempHolder = (LuSwitcherItemViewHolde) holder;
            tempHolder.titleTextView.setText(mTitleMap.get(itemInfo.cellid));
            tempHolder.showBottomLine(itemInfo.bHasBottomLine);
            tempHolder.switcherButton.setTag(itemInfo.cellid);

            switch (itemInfo.cellid) {
                case g_shutdown_alarm_cell:
                    if (powerManageModel != null) {
                        tempHolder.setOn(powerManageModel.shutdownAlarm());
                    }
                    break;
                case g_low_battery_alarm_cell:
                    if (powerManageModel != null) {
                        tempHolder.setOn(powerManageModel.lowBatteryAlarm());
                    }
                    break;
                case g_audio_alarm_cell:
                    tempHolder.setOn(peopleDetectModel.enableAudio());
                    break;
                default:
                    break;
            }
        } else if (itemInfo.celltype == LuSettingItem.LuSettingItemType_slider) {
            // Unlike the general rows, this slider branch uses audioAlarmModel without a null
            // check.
            LuSliderItemViewHolde tempHolder = (LuSliderItemViewHolde) holder;
            tempHolder.titleTextView.setText(mTitleMap.get(itemInfo.cellid));
            tempHolder.showBottomLine(itemInfo.bHasBottomLine);
            tempHolder.seekbar.setTag(itemInfo.cellid);

            switch (itemInfo.cellid) {
                case g_volume_cell:
                    tempHolder.seekbar.setProgress(audioAlarmModel.volume());
                    tempHolder.valueTextView.setText(audioAlarmModel.volume() + "");
                    break;
                default:
                    break;
            }
        }
    }

    public void itemClickedAction(int position) {
        LuSettingItem itemInfo = mDataList.get(position);
        if (itemInfo == null) {
            return;
        }

        switch (itemInfo.cellid) {
            case g_audio_duration_cell: {
                // The dialog shows the delayArr strings; the chosen lastIndex is stored back as
                // the delay index, keeping delay() a valid index into the same list.
                List<String> itemList = audioAlarmModel.delayArr;
                String selectItem = audioAlarmModel.delayArr.get(audioAlarmModel.delay());
                LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context,
                        mTitleMap.get(itemInfo.cellid), itemList, selectItem);
                LuChoiseItemDialog alertDialog = builder.create();
                alertDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int chooseIndex, int lastIndex) {
                        audioAlarmModel.setDelay(lastIndex);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                alertDialog.show();
                break;
            }
            case g_audio_type_cell: {
                // Device type codes and their display strings must line up by position, since the
                // selected index is mapped back to a code through audioTypeArr.
                final List<String> audioTypeArr = mCamModel.audioAlarmTypeList();
                List<String> itemList = audioAlarmModel.audioAlarmTypeDescribList(audioTypeArr);
                String selectItem = audioAlarmModel.audioTypeDescrib();
                LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(itemInfo.cellid), itemList, selectItem);
                LuChoiseItemDialog alertDialog = builder.create();
                alertDialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int chooseIndex, int lastIndex) {
                        audioAlarmModel.setAudioType(audioTypeArr.get(lastIndex));
                        mListAdapter.notifyDataSetChanged();

                        // Choosing the first type opens the recording screen, which gets the model
                        // through a static field and the device id through the bundle.
                        if (lastIndex == 0) {
                            LuRecordCustomAudioActivity.audioAlarmModel = audioAlarmModel;
                            Bundle intentData = new Bundle();
                            intentData.putString("devid", mCamModel.devId);
                            LuUtils.gotoActivity(m_context, LuRecordCustomAudioActivity.class, intentData);
                        }
                    }
                });
                alertDialog.show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void willEnterEditMode(boolean flag) {
        hideKeyboard();
        mDialog.showLoad(m_context, null, 0, -1, null);

        //电源配置
        {
            String text = "PUT /System/PowerConfig" + "\r\n\r\n";
            text += powerManageModel.saveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, text, "");
        }

        //报警声音参数设置
        {
            // Copies the people-detect audio switch into the audio alarm config so that both saved
            // settings agree.
            audioAlarmModel.setEnable(peopleDetectModel.enableAudio());
            String text = "PUT /System/AudioAlarmConfig" + "\r\n\r\n";
            text += audioAlarmModel.saveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, text, "");
        }

        //移动侦测参数设置
        {
            String text = String.format(Locale.ENGLISH,
                    "PUT /Pictures/%d/PeopleDetectV1 HTTP/1.1",
                    channelID) + "\r\n\r\n";
            text += peopleDetectModel.saveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, text, "");
        }
    }

    @Override
    public void onLuDialogManuleCancel(int tag) {
        willReturnBack();
    }

}
