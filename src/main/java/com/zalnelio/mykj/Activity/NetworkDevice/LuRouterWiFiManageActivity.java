/*
 * Shows a settings list with two switch rows, one turning the router's Wi-Fi on or off and one
 * hiding its network name, for the device found by the "devid" intent extra. The adapter calls
 * back into createHolder and updateHolder for each row; a switch tap starts a worker thread that
 * writes "ssidStatus" or "ssidHide" into the device's settingInfo JSON and sends it with
 * setRouerInfoForDevice. On a nonzero result the old value is put back and the list is handed to
 * the adapter again. mDevice is shared by the UI thread and these worker threads.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDevice;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.R;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuRouterWiFiManageActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {
    /**
     * Row ids serve as list item ids, switch-button tags and title map keys; being final with
     * constant values lets them act as case labels.
     */
    private final String g_wifi_switch_cell = "g_wifi_switch_cell";
    private final String g_wifi_hide_cell = "g_wifi_hide_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String, String> mTitleMap = new HashMap<>();

    LuNetworkDevice mDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(this.getString(R.string.network_router_wifi_manage));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        // The device found here is what every later row binding and save reads and changes.
        String fid = getIntent().getStringExtra("devid");
        mDevice = LuNetworkDeviceCenter.getInstance().camModelForDevID(fid);

        // Called only after mDevice is set, because setupSubviews ends in reloadData, which fills
        // the rows.
        setupSubviews();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        // The cast requires the list's parent in the layout to be a LinearLayout; any other parent
        // throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        lp.setMarginStart((int) this.getResources().getDimension(R.dimen.general_margin_15));
        lp.setMarginEnd((int) this.getResources().getDimension(R.dimen.general_margin_15));
        mListView.setLayoutParams(lp);

        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Whole-row clicks go here by position; switch taps are handled by the button listener set
        // in createHolder.
        mListView.setOnItemClickListener((adapterView, view, i, l) -> {
            itemClickedAction(i);
        });
        initTitleMap();
        reloadData();
    }

    private void initTitleMap() {
        mTitleMap.put(g_wifi_switch_cell, getString(R.string.network_router_setting_wifi_switch));
        mTitleMap.put(g_wifi_hide_cell, getString(R.string.network_router_setting_wifi_hide));
    }

    /**
     * Clears and refills the same list, so the rows always sit at indexes 0 (split), 1 (Wi-Fi
     * power) and 2 (hide), and the adapter's rowIndex values point into it.
     */
    private void reloadData() {
        mDataList.clear();
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_wifi_switch_cell, 3002));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_wifi_hide_cell, 3003));
        mListAdapter.setDataList(mDataList);
    }

    void saveWiFiPower(boolean bOpen) {
        // The loading dialog opened here is closed on the UI thread whether the save succeeds or
        // fails.
        mDialog.showLoad(m_context, null, 0, -1, null);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                LuNetworkDeviceCenter.getInstance().getRouterDeviceInfo();

                // With no settings yet, an empty object is created so the put below has a target;
                // it stays on mDevice even if the save fails.
                if (mDevice.settingInfo == null) {
                    mDevice.settingInfo = new JSONObject();
                }

                // Null when the key is absent, which the restore below relies on.
                final Object prevStatus = mDevice.settingInfo.opt("ssidStatus");
                try {
                    mDevice.settingInfo.put("ssidStatus", bOpen ? 1 : 0);
                } catch (JSONException e) {
                    // Rethrowing unchecked ends the worker thread before runOnUiThread, so the
                    // loading dialog would not be closed.
                    throw new RuntimeException(e);
                }

                int iRet = LuNetworkDeviceCenter.getInstance().setRouerInfoForDevice(mDevice);
                // Any nonzero result counts as failure; restoring the old value keeps mDevice
                // matching the state before the tap.
                if (iRet != 0) {
                    try {
                        // A null previous value removes the key again.
                        mDevice.settingInfo.put("ssidStatus", prevStatus);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        if (iRet == 0) {
                            showMessage(m_context, R.string.global_save_succeed);
                        } else {
                            showMessage(m_context, R.string.global_save_failed);
                            // Handing the list to the adapter again lets the rows be bound again
                            // from mDevice, whose value was just restored.
                            reloadData();
                        }
                    }
                });
            }
        })).start();
    }

    /**
     * Same flow as saveWiFiPower, but for the "ssidHide" key.
     */
    void saveHideWiFi(boolean bOpen) {
        mDialog.showLoad(m_context, null, 0, -1, null);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                LuNetworkDeviceCenter.getInstance().getRouterDeviceInfo();

                if (mDevice.settingInfo == null) {
                    mDevice.settingInfo = new JSONObject();
                }

                final Object prevHide = mDevice.settingInfo.opt("ssidHide");
                try {
                    mDevice.settingInfo.put("ssidHide", bOpen ? 1 : 0);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                int iRet = LuNetworkDeviceCenter.getInstance().setRouerInfoForDevice(mDevice);
                if (iRet != 0) {
                    try {
                        mDevice.settingInfo.put("ssidHide", prevHide);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        if (iRet == 0) {
                            showMessage(m_context, R.string.global_save_succeed);
                        } else {
                            showMessage(m_context, R.string.global_save_failed);
                            reloadData();
                        }
                    }
                });
            }
        })).start();
    }

    @Override
    public Object createHolder(int rowIndex, View view) {
        LuSettingItem item = mDataList.get(rowIndex);
        // Only switch rows get a holder; the split row gets null, which updateHolder ignores.
        if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, view, item.cardType);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read before the flip below: an off switch gives getOn false, so bTurnOn is
                    // true and saveWiFiPower(true) writes ssidStatus 1.
                    boolean bTurnOn = !holder.getOn();
                    //to save data
                    String identify = (String) view.getTag();
                    switch (identify){
                        case g_wifi_switch_cell:
                            saveWiFiPower(bTurnOn);
                            break;
                        case g_wifi_hide_cell:
                            saveHideWiFi(bTurnOn);
                            break;
                    }

                    // The switch flips right away while the save runs in the background; a
                    // failed save shows a message and flips it back.
                    holder.setOn(!holder.getOn());
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public void updateHolder(int rowIndex, Object holder) {
        // Null for non-switch rows, as returned by createHolder.
        if (holder == null) {
            return;
        }

        LuSettingItem item = mDataList.get(rowIndex);
        if (item == null) {
            return;
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde tempHolder = (LuSwitcherItemViewHolde) holder;
            // Only the two switch ids have titles in mTitleMap.
            tempHolder.titleTextView.setText(mTitleMap.get(item.cellid));
            tempHolder.switcherButton.setTag(item.cellid);

            // The switch state comes from the device's own getters rather than from the tap, so
            // binding again shows the stored value.
            switch (item.cellid) {
                case g_wifi_switch_cell:
                    tempHolder.setOn(mDevice.getSSIDStatus());
                    break;
                case g_wifi_hide_cell:
                    tempHolder.setOn(mDevice.getHideSSID());
                    break;
            }
        }
    }

    private void itemClickedAction(int position) {
        LuSettingItem item = mDataList.get(position);
    }
}
