/*
 * Shows a device's sleep settings as a list: a switch to sleep now, a switch for the sleep timer,
 * and a row that opens the timer screen, shown only while the timer is on. onStart registers the
 * activity as the data center's listener and asks the device for its sleep info. Each
 * DeviceSleepInfo notification for this device rebuilds the rows from the
 * zalnelio_SleepControlModel held by the camera model. Switch taps send PUT commands through
 * cmd902. The ResponseStatus answer either re-reads the state after a one-second pause on success,
 * or redraws and reports a save failure. willReturnBack clears the listener again.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_SleepControlModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuSleepControlActivity extends LuBasicActivity
implements LuSettingAdapter.LuSettingAdapterCallback
, LuDataCenter.LuDataCenterInterface{

    /**
     * Cell ids are used both as keys into mTitleMap and as the tag set on each switch button,
     * which the click handler reads back to tell the two switches apart.
     */
    private final String g_sleep_control_cell = "g_sleep_control_cell";
    private final String g_sleep_enable_cell = "g_sleep_enable_cell";
    private final String g_sleep_setting_cell = "g_sleep_setting_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView = null;
    @BindView(R.id.iv_sleep_state)
    ImageView iv_sleep_state;

    private LuSettingAdapter mListAdapter = null;
    /**
     * Rows in display order, rebuilt by reloadData and read by position in createHolder,
     * updateHolder and itemClickedAction.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Filled once by initTitleMap; the split cell has no title entry.
     */
    private Map<String, String> mTitleMap = new HashMap<>();

    public LuCameraModel mCamModel = null;
    /**
     * Read for every switch state, and written by the timer switch before its PUT is sent.
     */
    zalnelio_SleepControlModel sleepControlModel;
    // Set while the timer switch's write awaits its answer, so only a refused write is undone.
    private boolean timerWritePending = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_sleep_title));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        final Intent intent = getIntent();
        // The id comes from the "devid" extra, and the model lookup is dereferenced at once, so
        // the caller must pass an id the data center knows.
        String dev_id = intent.getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(dev_id);
        sleepControlModel = mCamModel.sleepColtrolModel;

        // setupSubviews creates the adapter that reloadData hands the rows to, so it has to run
        // first or setDataList would hit a null adapter.
        setupSubviews();
        reloadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering before the request is sent lets the DeviceSleepInfo answer reach
        // didReceiveNotificationForName.
        LuDataCenter.getInstance().setInterface(this);

        mDialog.showLoad(m_context, this, 0, -1, null, true);
        loadDeviceInfo();
    }

    @Override
    public void willReturnBack() {
        // Dropping the listener stops device answers from reaching this screen once it goes back.
        LuDataCenter.getInstance().setInterface(null);

        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Row taps are passed on by position to itemClickedAction, where only the timer-settings
        // row reacts.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                itemClickedAction(arg2);
            }
        });
        initTitleMap();
        reloadData();
    }

    /**
     * Runs after every answer and after every switch tap, so each switch is redrawn from the model
     * rather than left in the state the tap gave it.
     */
    public void reloadData() {
        synchronized (mDataList) {

            mDataList.clear();

            // cell types: 0 general, 1 switcher, 17 split
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_sleep_control_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_sleep_enable_cell, false));
            // With the timer on there are four rows (control switch, split, timer switch,
            // settings); with it off there are three, and the settings row disappears.
            if (sleepControlModel.enableTimer()){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_sleep_setting_cell, false));
            }

            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap(){

        mTitleMap.put(g_sleep_control_cell, getString(R.string.device_setting_sleep_now));
        mTitleMap.put(g_sleep_enable_cell, getString(R.string.device_setting_sleep_timer));
        mTitleMap.put(g_sleep_setting_cell, getString(R.string.device_setting_sleep_timer_set));
    }

    /**
     * The reply is handled by the DeviceSleepInfo branch of didReceiveNotificationForName.
     */
    public void loadDeviceInfo(){
        DevicesManage devicesManage = DevicesManage.getInstance();
        String command = "GET /System/DeviceSleepInfo";
        devicesManage.cmd902(mCamModel.devId, command, "");
    }

    @Override
    public void didReceiveNotificationForName(String command, String devID, JSONObject capacity){
        // Notifications for other devices are ignored; devID must not be null, since equals is
        // called on it.
        if (!devID.equals(mCamModel.devId)){
            return;
        }

        LuLog.d(TAG, "name: " + command + " capacity: " + capacity);
        // The info answer closes the loading dialog opened in onStart and redraws the rows.
        if (command.equals("DeviceSleepInfo")){
            mDialog.close();
            reloadData();
        }
        else if (command.equals("ResponseStatus")){
            // A ResponseStatus carries the answered request's URL and status code under
            // "capacity". Status "0" counts as accepted, and a missing key makes the lookup throw,
            // which is only logged.
            try {
                JSONObject jobj = capacity.getJSONObject("capacity");
                String requestURL = jobj.getString("requestURL");
                String statusCode = jobj.getString("statusCode");
                // Sleep-now write: on success the state is re-read after a pause; on failure the
                // rows are redrawn from the model and a save failure is shown.
                if (requestURL.endsWith("System/DeviceSleepControl")){
                    if (statusCode.equals("0")){
                        // give the device a moment before reading the new state back
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                }
                                catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                loadDeviceInfo();
                            }
                        }).start();
                    }
                    else{
                        reloadData();
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
                else if (requestURL.endsWith("System/DeviceSleepInfo")){
                    // Worked case: the timer switch set enableTimer to true and the device answers
                    // "1", so refusedWrite is true and the flag is set back to false before
                    // redrawing. An answer of "0", or any answer with no write pending, leaves the
                    // flag as it is.
                    boolean refusedWrite = timerWritePending && !statusCode.equals("0");
                    // Cleared on every answer for this URL, so a later status answer cannot undo a
                    // flag a second time.
                    timerWritePending = false;
                    if (statusCode.equals("0")){
                        // Same one-second pause and re-read as the sleep-now branch.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                }
                                catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                loadDeviceInfo();
                            }
                        }).start();
                    }
                    else{
                        if (refusedWrite){
                            sleepControlModel.setEnableTimer(!sleepControlModel.enableTimer());
                        }
                        reloadData();
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the holder by cell type: general rows get a plain holder and switch rows get a
     * switcher holder with a click listener. Any other type, such as the split row, gets null,
     * which updateHolder skips.
     */
    @Override
    public Object createHolder(int position, View convertView) {

        final LuSettingItem itemData = mDataList.get(position);
        if (itemData.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, convertView);
        } else if (itemData.celltype == LuSettingItem.LuSettingItemType_switch) {
            final LuSwitcherItemViewHolde holder =
                    new LuSwitcherItemViewHolde(m_context, convertView);
            holder.switcherButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    // The cell id comes from the tag updateHolder puts on the button, so one
                    // listener serves both switches. The requested state is the opposite of what
                    // the holder currently shows.
                    String cellID = (String)v.getTag();
                    boolean bOn = !holder.getOn();
                    switch (cellID) {
                        case g_sleep_enable_cell:{
                            // The model is changed before the PUT so that saveParam carries the
                            // new flag; if the device refuses, the ResponseStatus handler flips it
                            // back.
                            sleepControlModel.setEnableTimer(bOn);
                            timerWritePending = true;

                            mDialog.showLoad(m_context, null, 0, -1, null);
                            DevicesManage devicesManage = DevicesManage.getInstance();
                            String command = "PUT /System/DeviceSleepInfo\r\n\r\n" + sleepControlModel.saveParam();
                            devicesManage.cmd902(mCamModel.devId, command, "");
                        }
                        break;
                        case g_sleep_control_cell:{
                            mDialog.showLoad(m_context, null, 0, -1, null);
                            DevicesManage devicesManage = DevicesManage.getInstance();
                            // Sleep-now leaves the model untouched here, so the redraw below still
                            // shows the switch from isSleeping until newer info is read.
                            String command = "PUT /System/DeviceSleepControl\r\n\r\n" + sleepControlModel.sleepControlParam(bOn);
                            devicesManage.cmd902(mCamModel.devId, command, "");
                        }
                        break;
                    }

                    // For the timer switch, this redraw adds or removes the settings row to match
                    // the new flag straight away.
                    reloadData();
                }
            });

            return holder;
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {

        // A null holder comes from a split row in createHolder and has nothing to fill in.
        if (holder == null) {
            return;
        }

        final LuSettingItem itemData = mDataList.get(position);
        if (itemData == null) {
            return;
        }

        if (itemData.celltype == LuSettingItem.LuSettingItemType_switch) {

            LuSwitcherItemViewHolde switcherHolde = (LuSwitcherItemViewHolde) holder;
            switcherHolde.titleTextView.setText(mTitleMap.get(itemData.cellid));
            switcherHolde.showBottomLine(itemData.bHasBottomLine);
            // Set on every bind, so the click listener always reads the cell this holder currently
            // shows.
            switcherHolde.switcherButton.setTag(itemData.cellid);

            switch (itemData.cellid){
                case g_sleep_enable_cell:{
                    switcherHolde.setOn(sleepControlModel.enableTimer());
                }
                break;
                case g_sleep_control_cell:{
                    switcherHolde.setOn(sleepControlModel.isSleeping());
                    // The header image follows the same isSleeping flag as the switch and changes
                    // only when this row is bound.
                    iv_sleep_state.setImageResource(sleepControlModel.isSleeping() ? R.mipmap.sleep_state_night : R.mipmap.sleep_state_day);
                }
                break;
                default:
                break;
            }
        } else if (itemData.celltype == LuSettingItem.LuSettingItemType_general) {

            LuGeneralItemViewHolde generalHolder = (LuGeneralItemViewHolde) holder;
            generalHolder.titleTextView.setText(mTitleMap.get(itemData.cellid));
            // timer types: 1 day, 0 night, 2 custom
            int type = sleepControlModel.timerType();
            // A timer type outside 0 to 2 leaves the detail text unchanged.
            if (type == 1){
                generalHolder.detailTextView.setText(R.string.device_setting_sleep_timer_day);
            }
            else if (type == 0){
                generalHolder.detailTextView.setText(R.string.device_setting_sleep_timer_night);
            }
            else if (type == 2){
                generalHolder.detailTextView.setText(R.string.lu_download_search_custom);
            }
        }
    }

    /**
     * Only the timer-settings row opens a screen, passing the device id under the same "devid" key
     * this activity reads; other rows do nothing on tap.
     */
    public void itemClickedAction(int position) {
        final LuSettingItem itemData = mDataList.get(position);
        if (itemData == null) {
            return;
        }

        if (itemData.cellid.equals(g_sleep_setting_cell)){
            Bundle bundle = new Bundle();
            bundle.putString("devid", mCamModel.devId);
            LuUtils.gotoActivity(m_context, LuSleepTimerControlActivity.class, bundle);
        }
    }

    /**
     * Leaves the screen through willReturnBack, which also unregisters the data-center listener.
     */
    @Override
    public void onLuDialogManuleCancel(int type) {
        willReturnBack();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_sleep_control_setting;
    }
}
