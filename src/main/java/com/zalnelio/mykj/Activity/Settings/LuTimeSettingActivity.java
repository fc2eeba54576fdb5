/*
 * Edits the clock settings of one camera device, shown on two tabs: date and time, and daylight
 * saving. On its first appearance the screen sends four GET requests through DevicesManage, and
 * replies come back asynchronously through didReceiveNotificationForName, which fills the shared
 * timeInfoModel and picks configType. reloadData builds the row list from the selected tab,
 * configType and the NTP and DST switches; updateHolder fills each row from the model;
 * itemClickedAction opens pickers that write back into the model and refresh the list. Saving
 * sends PUT requests and records saveMode, and only a ResponseStatus reply whose URL matches that
 * mode closes the loading dialog and reports the result.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_TimeInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.DateTimeDialog.DateTimeVO;
import com.zalnelio.mykj.View.DateTimeDialog.LuDateTimeDialog;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.smarx.notchlib.NotchScreenManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays two roles: the adapter calls createHolder and updateHolder to build and fill rows, and
 * LuDataCenter delivers device replies to didReceiveNotificationForName while this activity is
 * registered.
 */
public class LuTimeSettingActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {

    /**
     * Row identifiers, used both as keys into mTitleMap and as case labels in the switches below.
     * Final fields with literal initializers are constant expressions, which is what lets them
     * serve as case labels.
     */
    private final String g_sync_time_type_cell = "g_sync_time_type_cell";
    private final String g_date_mode_cell = "g_date_mode_cell";
    private final String g_timezone_cell = "g_timezone_cell";
    private final String g_device_time_cell = "g_device_time_cell";
    private final String g_NTP_sync_cell = "g_NTP_sync_cell";
    private final String g_NTP_sync_space_cell = "g_NTP_sync_space_cell";
    private final String g_time_server_cell = "g_time_server_cell";
    private final String g_dst_cell = "g_dst_cell";
    private final String g_dst_mode_cell = "g_dst_mode_cell";
    private final String g_dst_diffrent_cell = "g_dst_diffrent_cell";
    private final String g_dst_start_cell = "g_dst_start_cell";
    private final String g_dst_end_cell = "g_dst_end_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    /**
     * Synchronisation modes: phone time, manual time, or NTP. The values are positions in
     * configTypeArr, so a dialog option index can be stored in configType unchanged.
     */
    private static final int zalnelio_TimeConfigType_mobile = 0;
    private static final int zalnelio_TimeConfigType_manule = 1;
    private static final int zalnelio_TimeConfigType_NTP = 2;

    /**
     * Records which PUT request a save is waiting for. In didReceiveNotificationForName a
     * ResponseStatus is acted on only when its requestURL prefix matches this mode.
     */
    private static final int zalnelio_SaveMode_time = 0;
    private static final int zalnelio_SaveMode_ntp = 1;
    private static final int zalnelio_SaveMode_dst = 2;


    /**
     * The checked radio button decides which tab's rows reloadData builds (datetime_radio or
     * dst_time_radio) and which request willEnterEditMode sends.
     */
    @BindView(R.id.datetime_segment)
    SegmentedGroup datetimeSegment;

    /**
     * Display names filled in onCreate in the order mobile, manual, NTP, so configType indexes
     * into this list directly.
     */
    List<String> configTypeArr = new ArrayList<>();
    /**
     * Indexed by timeInfoModel.dateMode, so values 0, 1 and 2 map to these three layouts in order.
     */
    List<String> dateModeArr = new ArrayList<>();

    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    /**
     * Rows now on screen, rebuilt by reloadData; createHolder, updateHolder and itemClickedAction
     * all index into it by position.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Maps each row id to its localized title and is filled once by initTitleMap. The split row
     * has no entry.
     */
    private Map<String, String> mTitleMap = new HashMap<>();
    public LuCameraModel mCamModel = null;

    /**
     * The camera model's own time object, not a copy, so every picker edit made here changes that
     * object directly.
     */
    zalnelio_TimeInfoModel timeInfoModel;

    /**
     * Starts as mobile, and the NTP reply then replaces it with NTP or manual according to
     * isRealyEnableNTP.
     */
    int configType = zalnelio_TimeConfigType_mobile;
    /**
     * The time shown and sent in manual mode. It starts at the phone's current time and is changed
     * only through the date-time picker.
     */
    Date manuleDate;

    /**
     * Set just before a save is sent, so the later ResponseStatus can be matched to it.
     */
    int saveMode = zalnelio_SaveMode_time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_time));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        // The device id comes from the launching intent, and the camera model is looked up from
        // it. timeInfoModel is read right away, so a model must exist for that id.
        String did = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(did);
        timeInfoModel = mCamModel.timeInfoModel;
        manuleDate = new Date(System.currentTimeMillis());

        // These three must stay in the order of the TimeConfigType constants, because configType
        // and dialog indices are used as positions here.
        configTypeArr.add(m_context.getString(R.string.device_setting_time_sync_time_type_mobile));
        configTypeArr.add(m_context.getString(R.string.device_setting_time_sync_time_type_manule));
        configTypeArr.add(m_context.getString(R.string.device_setting_time_sync_time_type_ntp));

        dateModeArr.add("DD-MM-YYYY");
        dateModeArr.add("MM-DD-YYYY");
        dateModeArr.add("YYYY-MM-DD");

        // setupSubviews creates mListAdapter, which reloadData needs before it can push rows.
        this.setupSubviews();
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity registers as the data-center listener on every resume, so replies reach
        // this screen again after another screen has taken the listener.
        LuDataCenter.getInstance().setInterface(this);

        // The device state is requested only on the first appearance. The loading dialog opened
        // here is given this activity as listener, and it is closed when the DST reply arrives.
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
        // The listener is cleared before leaving, so late replies are no longer routed to this
        // screen.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        // The adapter calls back into createHolder and updateHolder, and those read mDataList,
        // which reloadData hands over below.
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The clicked list position is passed on as the section index into mDataList.
                LuTimeSettingActivity.this.itemClickedAction(arg2);
            }
        });

        this.initTitleMap();
        this.reloadData();
    }

    /**
     * Rebuilds the row list from the current tab and state. For example, NTP mode with NTP
     * switched off gives the sync type and switch rows plus the split row, and switching NTP on
     * adds the interval, server and timezone rows. Callers use this when the row set changes, and
     * use notifyDataSetChanged when only values change.
     */
    public void reloadData() {
        // The list is cleared and refilled under its own lock, so other code that also locks it
        // never sees it half built.
        synchronized (mDataList) {
            mDataList.clear();

            // On the date-time tab, mobile mode shows three rows, and manual mode adds the date
            // format row after the sync type.
            if (datetimeSegment.getCheckedRadioButtonId() == R.id.datetime_radio) {
                if (configType == zalnelio_TimeConfigType_mobile) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_sync_time_type_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_timezone_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_device_time_cell, true));
                } else if (configType == zalnelio_TimeConfigType_manule) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_sync_time_type_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_date_mode_cell, true));

                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_timezone_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_device_time_cell, true));
                } else if (configType == zalnelio_TimeConfigType_NTP) {
                    // In NTP mode the detail rows appear only while the NTP switch is on. Turning
                    // the switch calls reloadData again, which adds or removes them.
                    if (timeInfoModel.isEnableNTP()) {
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_sync_time_type_cell, true));
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_NTP_sync_cell, true));
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_NTP_sync_space_cell, true));
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_time_server_cell, true));
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_timezone_cell, true));
                    } else {
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_sync_time_type_cell, true));
                        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_NTP_sync_cell, true));
                    }
                }

                // A section split row closes the date-time tab. It has no bottom line and no title
                // in mTitleMap.
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            } else {
                // The DST tab shows only its switch while DST is off, and the mode, offset, start
                // and end rows once it is on.
                if (timeInfoModel.isEnableDST()) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_dst_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_dst_mode_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_dst_diffrent_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_dst_start_cell, true));
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_dst_end_cell, true));
                } else {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_dst_cell, true));
                }
            }

            // The same list instance is handed to the adapter after each rebuild.
            mListAdapter.setDataList(mDataList);
        }
    }

    /**
     * Fills titles for every row id except the split row, so that row's title lookup gives null.
     */
    public void initTitleMap() {
        mTitleMap.put(g_sync_time_type_cell, getString(R.string.device_setting_time_sync_time_type));
        mTitleMap.put(g_date_mode_cell, getString(R.string.device_setting_time_date_mode));
        mTitleMap.put(g_timezone_cell, getString(R.string.device_setting_time_timezone));
        mTitleMap.put(g_device_time_cell, getString(R.string.device_setting_time_device_time));
        mTitleMap.put(g_NTP_sync_cell, getString(R.string.device_setting_time_NTP_sync));
        mTitleMap.put(g_NTP_sync_space_cell, getString(R.string.device_setting_time_NTP_sync_space));
        mTitleMap.put(g_time_server_cell, getString(R.string.device_setting_time_time_server));
        mTitleMap.put(g_dst_cell, getString(R.string.device_setting_time_dst));
        mTitleMap.put(g_dst_mode_cell, getString(R.string.device_setting_time_dst_mode));
        mTitleMap.put(g_dst_diffrent_cell, getString(R.string.device_setting_time_dst_diffrent));
        mTitleMap.put(g_dst_start_cell, getString(R.string.device_setting_time_dst_start));
        mTitleMap.put(g_dst_end_cell, getString(R.string.device_setting_time_dst_end));
    }

    /**
     * Four queries are sent without waiting. Their replies arrive as notifications named Time, NTP
     * and DST, and only the DST reply closes the loading dialog and rebuilds the rows.
     */
    public void loadDeviceInfo() {
        DevicesManage.getInstance().getDeviceSysTime(mCamModel.devId);
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/Time", "");
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/NTP", "");
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/DST", "");
    }

    @Override
    public void didReceiveNotificationForName(String name, String did, JSONObject info) {
        // Notifications for other devices are ignored, because the data center may deliver replies
        // from every camera to the current listener.
        if(!did.equals(mCamModel.devId)) {
            return ;
        }

        LuLog.d(TAG, "name: "+name + " capacity: " + info);
        // Each reply carries the raw response under "xml" and parsed fields under "capacity". A
        // JSON error is printed and leaves the model as it was.
        if (name.equals("Time")) {
            try {
                timeInfoModel.updateCGITimeInfo(info.getString("xml"), info.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (name.equals("NTP")) {
            try {
                timeInfoModel.updateNTPInfo(info.getString("xml"), info.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The device's real NTP state decides the mode, so a device without NTP is shown as
            // manual, never as mobile.
            if (timeInfoModel.isRealyEnableNTP == true) {
                configType = zalnelio_TimeConfigType_NTP;
            } else {
                configType = zalnelio_TimeConfigType_manule;
            }
        } else if (name.equals("DST")) {
            try {
                timeInfoModel.updateDSTInfo(info.getString("xml"), info.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The DST reply is the one that ends the initial load: it closes the dialog and
            // rebuilds the rows with everything received so far.
            mDialog.close();
            reloadData();
        } else if (name.equals("ResponseStatus")) {
            try {
                JSONObject capctity = info.getJSONObject("capacity");
                String url = capctity.getString("requestURL");
                String statusCode = capctity.getString("statusCode");

                if (url.startsWith("/System/DST") && saveMode == zalnelio_SaveMode_dst) {
                    mDialog.close();
                    // Status "0" means success. Confirming the dialog leaves the screen, and any
                    // other code keeps the user here with a failure message.
                    if (statusCode.equals("0")) {
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.global_save_succeed), new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedOK() {
                                willReturnBack();
                            }

                            @Override
                            public void didClickedCancel() {

                            }
                        });
                    } else {
                        this.showMessage(m_context,R.string.global_save_failed);
                    }
                } else if (url.startsWith("/System/NTP") && saveMode == zalnelio_SaveMode_ntp) {
                    mDialog.close();
                    if (statusCode.equals("0")) {
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.global_save_succeed), new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedOK() {
                                willReturnBack();
                            }

                            @Override
                            public void didClickedCancel() {

                            }
                        });
                    } else {
                        this.showMessage(m_context,R.string.global_save_failed);
                    }
                } else if (url.startsWith("/System/Time") && saveMode == zalnelio_SaveMode_time) {
                    mDialog.close();
                    if (statusCode.equals("0")) {
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.global_save_succeed), new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedOK() {
                                willReturnBack();
                            }

                            @Override
                            public void didClickedCancel() {

                            }
                        });
                    } else {
                        this.showMessage(m_context,R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public Object createHolder(int section, View root) {
        // The holder type follows the row's cell type. Split rows and any other types get null,
        // which updateHolder checks for and skips.
        LuSettingItem item = mDataList.get(section);
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holder = new LuGeneralItemViewHolde(m_context, root);
            return holder;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, root);
            // One click listener is attached per switch holder. The row it belongs to is read from
            // the button tag, which updateHolder sets each time, so the listener is not bound to a
            // fixed row.
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tag = (String)view.getTag();
                    // The new state is the opposite of what the holder currently shows. For
                    // example, a switch drawn on gives enable=false.
                    boolean enable = !holder.getOn();
                    switch (tag) {
                        case g_dst_cell:
                            timeInfoModel.setIsEnableDST(enable);
                            break;
                        case g_NTP_sync_cell:
                            timeInfoModel.setIsEnableNTP(enable);
                            break;
                    }
                    // A full rebuild is needed here because switching NTP or DST adds or removes
                    // the rows that depend on it.
                    reloadData();
                }
            });

            return holder;
        }

        return null;
    }

    @Override
    public void updateHolder(int section, Object holder) {
        // Holders for split rows are null from createHolder and need no filling.
        if (holder == null) {
            return;
        }

        LuSettingItem item = mDataList.get(section);
        if (item == null) {
            return;
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde ddtHolder = (LuGeneralItemViewHolde)holder;
            // The detail text is cleared first, so a row with no case below shows no detail.
            ddtHolder.detailTextView.setText("");

            ddtHolder.showBottomLine(item.bHasBottomLine);
            ddtHolder.titleTextView.setText(mTitleMap.get(item.cellid));

            switch (item.cellid) {
                case g_sync_time_type_cell: {
                    // configType indexes the display names. For example, 2 shows the NTP label.
                    ddtHolder.detailTextView.setText(configTypeArr.get(configType));
                }
                    break;
                case g_date_mode_cell: {
                    // dateMode 0, 1 or 2 selects the matching entry of dateModeArr.
                    ddtHolder.detailTextView.setText(dateModeArr.get(timeInfoModel.dateMode));
                }
                    break;
                case g_timezone_cell: {
                    ddtHolder.detailTextView.setText(timeInfoModel.timezoneStr());
                }
                    break;
                case g_device_time_cell: {
                    if (configType == zalnelio_TimeConfigType_manule) {
                        ddtHolder.detailTextView.setText(DateUtil.parseDateToStr(manuleDate, "yyyy-MM-dd HH:mm:ss"));
                    } else {
                        // Manual mode shows the locally picked manuleDate, while other modes show
                        // the time reported by the device.
                        ddtHolder.detailTextView.setText(timeInfoModel.getTimeStr());
                    }
                }
                    break;
                case g_NTP_sync_space_cell: {
                    // The sync interval is shown as a whole number of hours followed by the
                    // localized hour unit.
                    ddtHolder.detailTextView.setText(String.format(Locale.ENGLISH, "%d%s", timeInfoModel.getNtpSyncSpace(), m_context.getString(R.string.global_hour)));
                }
                    break;
                case g_time_server_cell: {
                    ddtHolder.detailTextView.setText(timeInfoModel.getNtpServer());
                }
                    break;
                case g_dst_mode_cell: {
                    // Any mode other than "week" is shown with the date label.
                    ddtHolder.detailTextView.setText(timeInfoModel.getDstMode().equals("week") ? R.string.device_setting_time_dst_mode_week : R.string.device_setting_time_dst_mode_date);
                }
                    break;
                case g_dst_diffrent_cell: {
                    // The model keeps the DST offset in seconds, so 7200 is shown as 2 plus the
                    // hour unit. Integer division drops any part of an hour.
                    ddtHolder.detailTextView.setText(String.format(Locale.ENGLISH,"%d%s", timeInfoModel.getDstTimeDiffrence() / 3600, m_context.getString(R.string.global_hour)));
                }
                    break;
                case g_dst_start_cell: {
                    ddtHolder.detailTextView.setText(timeInfoModel.dstStartTime());
                }
                    break;
                case g_dst_end_cell: {
                    ddtHolder.detailTextView.setText(timeInfoModel.dstEndTime());
                }
                    break;
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde switcherHolder = (LuSwitcherItemViewHolde)holder;
            switcherHolder.titleTextView.setText(mTitleMap.get(item.cellid));
            switcherHolder.showBottomLine(item.bHasBottomLine);
            // The tag tells the shared click listener from createHolder which setting this switch
            // controls.
            switcherHolder.switcherButton.setTag(item.cellid);

            switch (item.cellid) {
                case g_dst_cell:
                    switcherHolder.setOn(timeInfoModel.isEnableDST());
                    break;
                case g_NTP_sync_cell:
                    switcherHolder.setOn(timeInfoModel.isEnableNTP());
                    break;
            }
        }
    }


    public void itemClickedAction(int section) {
        // Each case opens a picker whose callback writes into timeInfoModel and then refreshes the
        // list. Rows without a case, such as the split row, do nothing.
        LuSettingItem item = mDataList.get(section);
        if (item == null) {
            return;
        }

        switch (item.cellid) {
            case g_sync_time_type_cell: {
                LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), configTypeArr, configTypeArr.get(configType));
                LuChoiseItemDialog dialog = builder.create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int dialogIdx, int optIdx) {
                        // Manual mode is refused while the device really has NTP enabled. Every
                        // other choice is stored as the new configType, and the rows are rebuilt.
                        if (optIdx == zalnelio_TimeConfigType_manule && timeInfoModel.isRealyEnableNTP) {
                            LuTimeSettingActivity.this.showMessage(m_context, R.string.device_setting_time_cannot_manule_set);
                        } else {
                            configType = optIdx;
                            reloadData();
                        }
                    }
                });
                dialog.show();
            }
                break;
            case g_date_mode_cell: {
                LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), dateModeArr, dateModeArr.get(timeInfoModel.dateMode));
                LuChoiseItemDialog dialog = builder.create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int dialogIdx, int optIdx) {
                        // Only the row values change here, so notifyDataSetChanged is enough and
                        // the rows are not rebuilt.
                        timeInfoModel.setDateMode(optIdx);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
                break;
            case g_timezone_cell: {
                // The timezone is chosen only in manual and NTP modes, and a tap is ignored in
                // mobile mode.
                if (configType != zalnelio_TimeConfigType_mobile) {
                    List<String> zones = new ArrayList<>();
                    String cLanguage = Locale.getDefault().getLanguage();
                    int defIdx = 0;
                    for (int i = 0; i < timeInfoModel.timezoneArr.length(); i++) {
                        try {
                            JSONObject timezoneInfo = timeInfoModel.timezoneArr.getJSONObject(i);
                            // Offsets are fractional hours converted to seconds and compared with
                            // the model's timezone. A matching entry becomes the preselected
                            // option, and with no match the first entry is preselected.
                            int zone = (int)(timezoneInfo.getDouble("offset") * 3600.0);
                            if (zone == timeInfoModel.getTimezone()) {
                                defIdx = i;
                            }

                            // The label is built from the absolute offset. For example, offset 5.5
                            // gives 19800 seconds, so h=5 and min=30 and the label starts
                            // "+05:30"; offset -3.5 gives "-03:30", and 0 gives " 00:00".
                            int h = Math.abs(zone) / 3600;
                            int min = (Math.abs(zone) % 3600) / 60;

                            // sign: '+' east, '-' west, blank for UTC
                            String zoneStr = "-";
                            // The two branches differ only in the name key, "ch" for a Chinese
                            // default locale and "en" otherwise.
                            if (cLanguage.equals("zh")) {
                                if (zone > 0) {
                                    zoneStr = "+";
                                } else if (zone == 0) {
                                    zoneStr = " ";
                                }

                                zones.add(String.format(Locale.ENGLISH,"%c%02d:%02d%s", (char)zoneStr.charAt(0), h, min, timezoneInfo.getString("ch")));
                            } else {
                                if (zone > 0) {
                                    zoneStr = "+";
                                } else if (zone == 0) {
                                    zoneStr = " ";
                                }
                                zones.add(String.format(Locale.ENGLISH,"%c%02d:%02d%s", (char)zoneStr.charAt(0), h, min, timezoneInfo.getString("en")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The displayed list is preselected at defIdx, which was found by offset match
                    // above.
                    LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), zones, zones.get(defIdx));
                    LuChoiseItemDialog dialog = builder.create();
                    dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                        @Override
                        public void didSelectItem(int dialogIdx, int optIdx) {
                            try {
                                // The chosen position is read back from timezoneArr and stored in
                                // seconds, the same unit used for the match above.
                                JSONObject timezoneInfo = timeInfoModel.timezoneArr.getJSONObject(optIdx);
                                timeInfoModel.setTimezone((int)(timezoneInfo.getDouble("offset") * 3600.0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
            }
                break;
            case g_device_time_cell: {
                if (configType == zalnelio_TimeConfigType_manule) {
                    // manuleDate is formatted as a 14-digit string and cut at fixed positions:
                    // year 0-4, month 4-6, day 6-8, hour 8-10, minute 10-12, second 12-14. Outside
                    // manual mode the row does nothing when tapped.
                    String timeStr = DateUtil.parseDateToStr(manuleDate, "yyyyMMddHHmmss");
                    DateTimeVO defaultVO = new DateTimeVO(Integer.parseInt(timeStr.substring(0, 4)), Integer.parseInt(timeStr.substring(4, 6)),
                            Integer.parseInt(timeStr.substring(6, 8)), Integer.parseInt(timeStr.substring(8, 10)),
                            Integer.parseInt(timeStr.substring(10, 12)), Integer.parseInt(timeStr.substring(12, 14)));

                    LuDateTimeDialog.dialogDateTime(m_context, defaultVO, new LuDateTimeDialog.LuDateTimeDialogInterface() {
                        @Override
                        public void didSelectDateTime(int year, int month, int day, int hour, int min, int second) {
                            // The picked fields are joined into "yyyy-MM-dd HH:mm:ss" text and
                            // parsed back into manuleDate.
                            String date = String.format(Locale.ENGLISH,"%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, min, second);
                            manuleDate = DateUtil.parseStrToDate(date, "yyyy-MM-dd HH:mm:ss");
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
                break;
            case g_NTP_sync_space_cell: {
                List<String> spaceOptions = new ArrayList<>();
                for (int i = 1; i <= 12; i++) {
                    spaceOptions.add(String.format(Locale.ENGLISH, "%d%s", i, getString(R.string.global_hour)));
                }

                // The offered intervals are 1 to 12 hours, and the stored hours map to a list
                // position clamped into range. For example, 24 hours gives 23, clamped to 11
                // ("12"), and 0 gives -1, clamped to 0.
                int defIdx = timeInfoModel.getNtpSyncSpace() - 1;
                if (defIdx >= spaceOptions.size()) {
                    defIdx = spaceOptions.size() - 1;
                } else if (defIdx < 0) {
                    defIdx = 0;
                }

                LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), spaceOptions, spaceOptions.get(defIdx));
                LuChoiseItemDialog dialog = builder.create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int dialogIdx, int optIdx) {
                        // Position plus one is stored, so the first option saves 1 hour.
                        timeInfoModel.setNtpSyncSpace(optIdx + 1);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
                break;
            case g_time_server_cell: {
                // The current server is passed by value as the preselected entry of timeServerArr,
                // and the selection stores the string at the chosen index.
                LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), timeInfoModel.timeServerArr, timeInfoModel.getNtpServer());
                LuChoiseItemDialog dialog = builder.create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int dialogIdx, int optIdx) {
                        timeInfoModel.setNtpServer(timeInfoModel.timeServerArr.get(optIdx));
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
                break;
            case g_dst_mode_cell: {
                List<String> modes = Arrays.asList(m_context.getString(R.string.device_setting_time_dst_mode_week),
                        m_context.getString(R.string.device_setting_time_dst_mode_date));
                // Position 0 stands for "week" and 1 for "date", matching the two labels built
                // just above.
                int defIdx = (timeInfoModel.getDstMode().equals("week") ? 0 : 1);
                LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), modes, modes.get(defIdx));
                LuChoiseItemDialog dialog = builder.create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int dialogIdx, int optIdx) {
                        timeInfoModel.setDstMode((optIdx == 0 ? "week" : "date"));

                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
                break;
            case g_dst_diffrent_cell: {
                List<String> mins = new ArrayList<>();
                mins.add(String.format(Locale.ENGLISH, "1%s", getString(R.string.global_hour)));
                mins.add(String.format(Locale.ENGLISH, "2%s", getString(R.string.global_hour)));
                int defIdx = 0;
                // Exactly 3600 seconds preselects 1 hour, and any other value preselects 2 hours.
                if (timeInfoModel.getDstTimeDiffrence() != 3600) {
                    defIdx = 1;
                }
                LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), mins, mins.get(defIdx));
                LuChoiseItemDialog dialog = builder.create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int dialogIdx, int optIdx) {
                        // Position 0 stores 3600 and position 1 stores 7200 seconds.
                        timeInfoModel.setDstTimeDiffrence((optIdx + 1) * 3600);

                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
                break;
            case g_dst_start_cell: {
                // The start and end rows open the picker that matches the DST mode: a month, week,
                // weekday and time rule for "week", or a calendar date otherwise.
                if (timeInfoModel.getDstMode().equals("week")) {
                    showSelectWeekTimeAsStart(true);
                } else {
                    showSelectDateTimeAsStart(true);
                }
            }
                break;
            case g_dst_end_cell: {
                if (timeInfoModel.getDstMode().equals("week")) {
                    showSelectWeekTimeAsStart(false);
                } else {
                    showSelectDateTimeAsStart(false);
                }
            }
                break;
        }
    }

    public void showSelectDateTimeAsStart(boolean bStart) {
        String dstDate = "";
        if (bStart) {
            dstDate = timeInfoModel.dstStartTime();
        } else {
            dstDate = timeInfoModel.dstEndTime();
        }
        // The model's date string is read at fixed character positions, so it must follow the
        // "yyyy-MM-dd HH:mm:ss" layout and be at least 19 characters long.
        DateTimeVO defaultVO = new DateTimeVO(Integer.parseInt(dstDate.substring(0, 4)), Integer.parseInt(dstDate.substring(5, 7)),
                Integer.parseInt(dstDate.substring(8, 10)), Integer.parseInt(dstDate.substring(11, 13)),
                Integer.parseInt(dstDate.substring(14, 16)), Integer.parseInt(dstDate.substring(17, 19)));

        LuDateTimeDialog.dialogDateTime(m_context, defaultVO, new LuDateTimeDialog.LuDateTimeDialogInterface() {
            @Override
            public void didSelectDateTime(int year, int month, int day, int hour, int min, int second) {
                // The value written back holds minutes but no seconds, in "yyyy-MM-dd HH:mm" form,
                // and bStart chooses whether it becomes the start or the end.
                String date = String.format(Locale.ENGLISH,"%04d-%02d-%02d %02d:%02d", year, month, day, hour, min);
                timeInfoModel.setDSTDateStart(bStart, date);
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    public void showSelectWeekTimeAsStart(boolean bStart) {
        // Single-element arrays act as out-parameters that getDSTStart fills.
        int[] _month = new int[1];
        int[] _week = new int[1];
        int[] _oneweek = new int[1];
        int[] _hour = new int[1];
        int[] _minute = new int[1];
        int[] _second = new int[1];

        timeInfoModel.getDSTStart(bStart, _month, _week, _oneweek, _hour, _minute, _second);
        // DateTimeVO's six slots are filled by position with month, week number, weekday, hour,
        // minute and second.
        DateTimeVO defaultVO = new DateTimeVO(_month[0], _week[0], _oneweek[0], _hour[0], _minute[0], _second[0]);
        LuDateTimeDialog.dialogWeek(m_context, defaultVO, timeInfoModel.monthArr, timeInfoModel.weekArr, timeInfoModel.oneweekArr,
                    timeInfoModel.hourArr, timeInfoModel.minuteArr, timeInfoModel.secondArr,
                    new LuDateTimeDialog.LuDateTimeDialogInterface() {
                    @Override
                    public void didSelectDateTime(int year, int month, int day, int hour, int min, int second) {
                        // The picker's year, month and day parameters carry back the month, week
                        // and weekday, in the same order getDSTStart used.
                        timeInfoModel.setDSTStart(bStart, year, month, day, hour, min, second);
                        mListAdapter.notifyDataSetChanged();
                    }
                });

    }


    @Override
    protected int getContentView() {
        return R.layout.activity_time_setting;
    }

    /**
     * Either tab button rebuilds the rows for the newly checked tab.
     */
    @OnClick({R.id.datetime_radio, R.id.dst_time_radio})
    public void segmentValueChanged(View view) {
        reloadData();
    }

    @Override
    public void willEnterEditMode(boolean bCancelled) {
        this.hideKeyboard();
        // Sends the save for the current tab. Every request is a method and path line, a blank
        // line, then the body from timeInfoModel. The result comes later as a ResponseStatus
        // notification. bCancelled is not read.
        if (datetimeSegment.getCheckedRadioButtonId() == R.id.dst_time_radio) {
            saveMode = zalnelio_SaveMode_dst;
            mDialog.showLoad(m_context, null, 0, -1, null);
            String params = "PUT /System/DST\r\n\r\n";
            params += timeInfoModel.dstSaveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, params, "");
        } else {
            if (configType == zalnelio_TimeConfigType_mobile) {
                // Mobile mode sends the phone's current clock, formatted as date digits (yyyyMMdd)
                // and time digits (HHmmss).
                Date curDate = new Date(System.currentTimeMillis());
                String ymd = DateUtil.parseDateToStr(curDate, "yyyyMMdd");
                String hms = DateUtil.parseDateToStr(curDate, "HHmmss");
                saveMode = zalnelio_SaveMode_time;
                mDialog.showLoad(m_context, null, 0, -1, null);
                String params = "PUT /System/Time\r\n\r\n";
                params += timeInfoModel.timeSaveParam(ymd, hms);
                DevicesManage.getInstance().cmd902(mCamModel.devId, params, "");
            } else if (configType == zalnelio_TimeConfigType_manule) {
                String ymd = DateUtil.parseDateToStr(manuleDate, "yyyyMMdd");
                String hms = DateUtil.parseDateToStr(manuleDate, "HHmmss");

                // The timezone is compared with the one loaded from the device. If it changed, an
                // NTP request must also carry it, so the success report waits for that NTP reply
                // instead of the Time reply.
                int curTimezone = this.timeInfoModel.getTimezone();
                int oldTimezone = this.timeInfoModel.getOldTimezone();
                if (curTimezone != oldTimezone) {
                    saveMode = zalnelio_SaveMode_ntp;
                } else {
                    saveMode = zalnelio_SaveMode_time;
                }
                mDialog.showLoad(m_context, null, 0, -1, null);
                String params = "PUT /System/Time\r\n\r\n";
                params += timeInfoModel.timeSaveParam(ymd, hms);
                DevicesManage.getInstance().cmd902(mCamModel.devId, params, "");

                // The NTP request is sent after the Time request, and the true argument to
                // ntpSaveParam is used only on this manual-mode path.
                if (curTimezone != oldTimezone) {
                    String params1 = "PUT /System/NTP\r\n\r\n";
                    params1 += timeInfoModel.ntpSaveParam(true);
                    DevicesManage.getInstance().cmd902(mCamModel.devId, params1, "");
                }
            } else if (configType == zalnelio_TimeConfigType_NTP) {
                // NTP mode sends only the NTP request, built with ntpSaveParam(false).
                saveMode = zalnelio_SaveMode_ntp;
                mDialog.showLoad(m_context, null, 0, -1, null);
                String params = "PUT /System/NTP\r\n\r\n";
                params += timeInfoModel.ntpSaveParam(false);
                DevicesManage.getInstance().cmd902(mCamModel.devId, params, "");
            }
        }
    }

    @Override
    public void onLuDialogManuleCancel(int did) {
        // Leaves the screen when this callback reports a cancel. Only the loading dialog opened in
        // onResume passes this activity as its listener, while the save paths pass null.
        this.willReturnBack();
    }
}
