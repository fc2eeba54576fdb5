/*
 * Shows a camera's human-follow settings as a list of rows and writes them back to the device.
 * onCreate finds the camera model from the "devid" intent extra. On first appearance, onResume
 * registers for data-center notifications and sends three GET commands; the PeopleDetect
 * notification then rebuilds the list. reloadData decides which rows exist, createHolder and
 * updateHolder fill them from the two shared models, and taps or dialogs change those models
 * locally. Changes reach the device only when willEnterEditMode sends PUT commands, while
 * calibration is sent at once and followed by a 30-tick countdown.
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
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralTopItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PeopleDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PeopleTrackInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zalnelio.mykj.View.LuSelectWatchPositionDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuHumanTrackActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {

    /**
     * Row identifiers, used both as LuSettingItem cell IDs and as keys of the title and detail
     * maps. They are final fields set from string literals, so they are constants, which is what
     * lets them appear as switch case labels below.
     */
    private final String g_enable_cell = "g_enable_cell";
    private final String g_position_cell = "g_position_cell";
    private final String g_stay_time_cell = "g_stay_time_cell";
    private final String g_calibrate_cell = "g_calibrate_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    /**
     * Rows currently shown, rebuilt by reloadData and indexed by list position in createHolder,
     * updateHolder and itemClickedAction, so a position refers to the row built by the latest
     * rebuild.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Row titles, and the explanatory text for top-style rows, keyed by row identifier and filled
     * once by initTitleMap; only the position and stay-time rows get a detail entry.
     */
    private Map<String, String> mTitleMap = new HashMap<String, String>();
    private Map<String, String> mDetailMap = new HashMap<String, String>();

    /**
     * Camera looked up by device ID in onCreate; its devId goes with every command sent and
     * filters incoming notifications.
     */
    public LuCameraModel mCamModel = null;
    /**
     * Both models are taken from mCamModel: the detect model holds the follow switch, and the
     * track model holds the watch preset and stay time.
     */
    zalnelio_PeopleDetectInfoModel peopleDetectModel;
    zalnelio_PeopleTrackInfoModel peopleTrackModel;
    /**
     * Timer ticks since calibration was confirmed; set to 0 just before the timer starts.
     */
    int globalTimecount;

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_human_follow));
        ((LuActionBar) mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        this.translucentStatusBar();


        Intent intent = getIntent();
        String devid = intent.getStringExtra("devid");
        // The camera must be known to LuDataCenter for this ID, since the next lines read its
        // models without a null check.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);

        peopleTrackModel = mCamModel.peopleTrackModel;
        peopleDetectModel = mCamModel.peopleDetectModel;

        setupSubviews();
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers as the receiver of device notifications on every resume; willReturnBack
        // unregisters it.
        LuDataCenter.getInstance().setInterface(this);
        // Only the first appearance shows the loading dialog and asks the device for its current
        // settings; the PeopleDetect notification closes the dialog.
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
        // The registration is cleared first, so no notification reaches this screen while it is
        // leaving.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });
        // Titles are filled before the first rows are handed to the adapter, because updateHolder
        // reads them when binding.
        initTitleMap();
        reloadData();
    }

    /**
     * Rebuilds the row list from the models and hands it to the adapter. The position and
     * stay-time rows appear only while human follow is on and their info was loaded; the calibrate
     * row appears only when watch info exists. For example, with follow off, watch info present
     * and another OEM, the list is switch, split, calibrate: three rows.
     */
    public void reloadData() {
        // Locking mDataList keeps the clear-and-fill from interleaving with another call of
        // reloadData.
        synchronized (mDataList) {
            mDataList.clear();
            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_cell, true));

            if (peopleDetectModel.humanFollow()) {
                if (peopleTrackModel.watchCarInfo != null) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general_top, g_position_cell, true));
                }
                if (peopleTrackModel.staytimeInfo != null) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general_top, g_stay_time_cell, true));
                }
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            if (peopleTrackModel.watchCarInfo != null) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_calibrate_cell, true));
            }
            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap() {
        mTitleMap.put(g_enable_cell, getString(R.string.device_setting_human_follow));
        mTitleMap.put(g_position_cell, getString(R.string.device_setting_human_follow_watch));
        mTitleMap.put(g_stay_time_cell, getString(R.string.device_setting_human_follow_staytime));
        mTitleMap.put(g_calibrate_cell, getString(R.string.device_setting_human_follow_calibrate));

        mDetailMap.put(g_position_cell, getString(R.string.device_setting_human_follow_watch_tip));
        mDetailMap.put(g_stay_time_cell, getString(R.string.device_setting_human_follow_staytime_tip));

    }

    public void loadDeviceInfo() {

        // Three reads of the device's current settings. Only the PeopleDetect notification is
        // acted on below, by closing the loading dialog and rebuilding the rows.
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Pictures/1/PeopleDetectStayTime", "");
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /PTZ/1/WatchCarePreset", "");
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Pictures/1/PeopleDetect", "");
    }

    @Override
    public void didReceiveNotificationForName(String action, String devid, JSONObject capacity) {

        // Notifications for other cameras are ignored; devid must not be null here.
        if (!devid.equals(mCamModel.devId)) {
            return;
        }

        LuLog.d(TAG, "name: " + action + " capacity: " + capacity);
        // PeopleDetect ends the initial load. The follow state may have changed, so the rows are
        // rebuilt.
        if (action.equals("PeopleDetect")) {
            mDialog.close();
            reloadData();
        } else if (action.equals("ResponseStatus")) {
            try {
                // Replies to PUT commands carry a nested capacity object that holds the request
                // URL and the status code.
                capacity = capacity.getJSONObject("capacity");
                String requestUrl = capacity.getString("requestURL");
                String status = capacity.getString("statusCode");

                {
                    // Only the PeopleDetect write, the last one sent by willEnterEditMode, ends
                    // the save. "/Pictures/1/PeopleDetectStayTime" fails the endsWith test, so the
                    // stay-time reply leaves the dialog open. "/Pictures/1/PeopleDetect" matches,
                    // and status "0" counts as success.
                    if (requestUrl.startsWith("/Pictures/") && requestUrl.endsWith("PeopleDetect")) {
                        mDialog.close();
                        if (status.equals("0")) {
                            showMessage(m_context, R.string.global_save_succeed);
                        } else {
                            showMessage(m_context, R.string.global_save_failed);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object createHolder(int posInList, View vi) {
        LuSettingItem item = mDataList.get(posInList);
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, vi);
        }
        if (item.celltype == LuSettingItem.LuSettingItemType_general_top) {
            return new LuGeneralTopItemViewHolde(m_context, vi);
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, vi);
            // The click handler finds its row through the tag that updateHolder sets on the
            // button, and the new state is the opposite of what the holder shows. Toggling follow
            // changes only the model and rebuilds the rows, adding or removing the position and
            // stay-time rows; the device sees the change only at save.
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String identifier = (String) v.getTag();
                    boolean checked = !holder.getOn();
                    switch (identifier) {
                        case g_enable_cell: {
                            peopleDetectModel.setHumanFollow(checked);
                            break;
                        }
                    }
                    reloadData();
                }
            });
            return holder;
        } else {
            return null;
        }
    }

    @Override
    public void updateHolder(int posInList, Object holder) {

        if (holder == null) {
            return;
        }

        LuSettingItem item = mDataList.get(posInList);
        if (item == null) {
            return;
        }
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holde = (LuGeneralItemViewHolde) holder;
            holde.detailTextView.setText("");
            holde.showBottomLine(item.bHasBottomLine);
            holde.titleTextView.setText(mTitleMap.get(item.cellid));
            switch (item.cellid) {
                case g_position_cell: {
                    break;
                }
                case g_stay_time_cell: {
                    break;
                }

                case g_calibrate_cell: {
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_general_top) {
            LuGeneralTopItemViewHolde holde = (LuGeneralTopItemViewHolde) holder;
            holde.showBottomLine(item.bHasBottomLine);
            holde.titleTextView.setText(mTitleMap.get(item.cellid));
            holde.detailTextView.setText(mDetailMap.get(item.cellid));
            switch (item.cellid) {
                case g_position_cell: {
                    // A negative preset leaves the value blank. Otherwise the zero-based preset is
                    // shown one-based, so preset 0 reads as the watch label followed by 1.
                    if (peopleTrackModel.watchCarePreset() < 0) {
                        holde.valueTextView.setText("");
                    } else {
                        holde.valueTextView.setText(String.format(Locale.ENGLISH, "%s %d", getString(R.string.device_setting_human_follow_watch_value), peopleTrackModel.watchCarePreset() + 1));
                    }
                    break;
                }
                case g_stay_time_cell: {
                    // Shows the stay time as a number followed by the minute unit; for example, 5
                    // gives "5" plus the minute string.
                    holde.valueTextView.setText(String.format(Locale.ENGLISH, "%d %s", peopleTrackModel.stayTime(), getString(R.string.global_minute)));
                    break;
                }

                default: {
                    break;
                }
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde holde = (LuSwitcherItemViewHolde) holder;
            holde.titleTextView.setText(mTitleMap.get(item.cellid));
            holde.showBottomLine(item.bHasBottomLine);
            // The tag ties the switch button back to its row for the click handler set up in
            // createHolder.
            holde.switcherButton.setTag(item.cellid);
            // Without human info the switch keeps whatever on state it already had.
            if (peopleDetectModel.humanInfo == null) {
                return;
            }
            switch (item.cellid) {
                case g_enable_cell: {
                    holde.setOn(peopleDetectModel.humanFollow());
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Handles a row tap. Each dialog writes its choice into the track model and refreshes the
     * list, and no device command is sent until save.
     */
    public void itemClickedAction(int position) {

        LuSettingItem item = mDataList.get(position);
        if (item == null) {
            return;
        }

        switch (item.cellid) {
            case g_position_cell: {
                LuSelectWatchPositionDialog.Builder builder = new LuSelectWatchPositionDialog.Builder(m_context, mCamModel, peopleTrackModel.watchCarePreset(), new LuSelectWatchPositionDialog.LuSelectWatchPositionDialogCallback() {
                    @Override
                    public void willSelectPosition(int preset) {
                        peopleTrackModel.setWatchCarePreset(preset);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                LuSelectWatchPositionDialog dialog = builder.create();
                dialog.show();
                break;
            }
            case g_stay_time_cell: {
                // The preselected label is taken at index stayTime()-1, so a stay time of 3
                // preselects index 2. The chosen index is then mapped through stayTimeValueArr to
                // the value that is stored.
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), peopleTrackModel.stayTimeArr, peopleTrackModel.stayTimeArr.get(peopleTrackModel.stayTime() - 1)).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int identifier, int index) {
                        peopleTrackModel.setStayTime(peopleTrackModel.stayTimeValueArr.get(index));
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            }

            case g_calibrate_cell: {
                LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.device_setting_human_follow_calibrate_confirm), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        // Unlike the other rows, calibration is sent as soon as it is confirmed.
                        // The loading text starts at 30 seconds, and timerAction counts it down.
                        String text = String.format(Locale.ENGLISH, "%s(%d%s)",
                                LuHumanTrackActivity.this.getString(R.string.device_setting_human_follow_calibrate_doing), 30,
                                LuHumanTrackActivity.this.getString(R.string.global_second));
                        mDialog.showLoad(m_context, LuHumanTrackActivity.this,
                                0, -1, text);
                        // Reset before the timer starts, so a second calibration counts from 30
                        // again.
                        globalTimecount = 0;
                        startTimer(1000);
                        DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /PTZ/1/Calibration", "");
                    }

                    @Override
                    public void didClickedCancel() {

                    }
                });
                break;
            }
            default: {
                break;
            }
        }
    }

    // Counts down the 30-second calibration, updating the loading text each tick
    @Override
    public void timerAction() {
        globalTimecount++;
        // After the 30th tick the dialog closes and a success message is shown. Before that, the
        // text shows 30 minus the ticks, so the first tick shows 29.
        if (globalTimecount >= 30) {
            stopTimer();
            mDialog.close();
            showMessage(m_context, R.string.device_setting_human_follow_calibrate_ok);

        } else {
            String text = String.format(Locale.ENGLISH, "%s(%d%s)",
                    LuHumanTrackActivity.this.getString(R.string.device_setting_human_follow_calibrate_doing), 30 - globalTimecount,
                    LuHumanTrackActivity.this.getString(R.string.global_second));
            mDialog.setLoadTipText(text);
        }
    }

    @Override
    public void willEnterEditMode(boolean isEditMode) {
        hideKeyboard();
        mDialog.showLoad(m_context, null, 0, -1, null);
        if (peopleTrackModel.staytimeInfo != null) {
            String cmd = "PUT /Pictures/1/PeopleDetectStayTime\r\n\r\n";
            cmd += peopleTrackModel.stayTimeSaveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, cmd, "");
        }
        if (peopleTrackModel.watchCarInfo != null) {
            String cmd = "PUT /PTZ/1/WatchCarePreset\r\n\r\n";
            cmd += peopleTrackModel.watchCareSaveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, cmd, "");
        }

        {
            String cmd = "PUT /Pictures/1/PeopleDetect\r\n\r\n";
            cmd += peopleDetectModel.saveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, cmd, "");
        }
    }

    @Override
    public void onLuDialogManuleCancel(int index) {
        willReturnBack();
    }

}
