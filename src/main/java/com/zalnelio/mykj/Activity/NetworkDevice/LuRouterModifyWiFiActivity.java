/*
 * Lets the user edit a router's Wi-Fi name and password and send them to the device. onCreate
 * finds the device from the "devid" intent extra, then setupSubviews hands a fixed row list from
 * reloadData to a LuSettingAdapter. The adapter calls back into createHolder to build each row's
 * holder and into updateHolder to fill it from the device. Text watchers copy the trimmed edit
 * text into mWifiName and mWifiPwd. The save button runs saveWiFiInfo, which checks those fields,
 * then on a worker thread writes them into the device's settingInfo JSON, sends it, and reports
 * the result on the UI thread.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTextEditItemViewHolde;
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

public class LuRouterModifyWiFiActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {
    /**
     * Row ids, stored as each LuSettingItem's cellid and matched in the switch statements; being
     * final fields set from literals makes them constant expressions, which Java requires for
     * switch case labels.
     */
    private final String g_wifi_name_cell = "g_wifi_name_cell";
    private final String g_wifi_pwd_cell = "g_wifi_pwd_cell";
    private final String g_general_save_cell = "g_general_save_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Row id to title text, filled by initTitleMap and read in updateHolder; only the two edit
     * rows have entries.
     */
    private Map<String, String> mTitleMap = new HashMap<>();

    /**
     * When true, the text watchers return early and mWifiName and mWifiPwd keep their last values.
     */
    boolean    ignoreTextChanged = false;
    /**
     * Trimmed text of the name and password rows, set only by the text watchers and read by
     * saveWiFiInfo.
     */
    String     mWifiName,mWifiPwd;
    /**
     * Device being edited; the save thread changes its settingInfo in place.
     */
    LuNetworkDevice mDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.network_router_setting_changewifi));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        String _devid = getIntent().getStringExtra("devid");
        // The "devid" extra picks which device this screen edits.
        mDevice = LuNetworkDeviceCenter.getInstance().camModelForDevID(_devid);

        // Runs after mDevice is set, because updateHolder reads mDevice when the rows are bound.
        setupSubviews();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        // The cast requires the list view to sit in a LinearLayout. Both side margins are set from
        // the same 15 dimension.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mListView.getLayoutParams();
        layoutParams.setMarginStart((int)getResources().getDimension(R.dimen.general_margin_15));
        layoutParams.setMarginEnd((int)getResources().getDimension(R.dimen.general_margin_15));
        mListView.setLayoutParams(layoutParams);

        mListAdapter = new LuSettingAdapter(m_context);
        // The callback is set before the adapter is attached, so every createHolder and
        // updateHolder call reaches this activity.
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        // Titles are loaded before the rows are handed to the adapter, so updateHolder finds them.
        initTitleMap();
        reloadData();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    private void initTitleMap() {
        mTitleMap.put(g_wifi_name_cell,getString(R.string.network_router_my_wifi_name));
        mTitleMap.put(g_wifi_pwd_cell,getString(R.string.network_router_my_wifi_pwd));
    }

    // cell types: 17 split, 8 text edit, 7 corner button
    private void reloadData(){
        // Clearing first means a repeated call rebuilds the five rows instead of adding more.
        mDataList.clear();

        // Rows in order: split, name, split, password, save button. That makes positions 0 to 4,
        // and createHolder and updateHolder index mDataList by those positions.
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell));

        // The third argument becomes the item's cardType, which createHolder passes to
        // LuTextEditItemViewHolde.
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_wifi_name_cell, 3004));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_wifi_pwd_cell, 3004));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_general_save_cell));

        mListAdapter.setDataList(mDataList);
    }



    /**
     * 功能:保存WiFi信息
     * */
    void saveWiFiInfo(){

        // The name is checked first; an empty name stops the save before any dialog or thread
        // starts.
        if (mWifiName.isEmpty()){
            showMessage(m_context,getString(R.string.network_ssid_empty));
            return;
        }

        // An empty password passes. A non-empty one needs at least 8 characters, so "abc1234" (7)
        // is rejected and "abc12345" (8) is accepted.
        if (!mWifiPwd.isEmpty() && mWifiPwd.length() < 8){
            showMessage(m_context,getString(R.string.device_setting_wireless_invalid_pwd));
            return;
        }

        // The loading dialog stays up until the UI-thread runnable below closes it, whatever the
        // result.
        mDialog.showLoad(m_context,null,0,-1L,null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Called on this worker thread before settingInfo is edited and sent.
                LuNetworkDeviceCenter.getInstance().getRouterDeviceInfo();
                // Gives the put calls a JSON object to write into when the device has no
                // settingInfo yet.
                if (mDevice.settingInfo == null){
                    mDevice.settingInfo = new JSONObject();
                }

                try {
                    mDevice.settingInfo.put("ssidName",mWifiName);
                    mDevice.settingInfo.put("ssidPwd",mWifiPwd);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                // A return of 0 counts as success in the branch below; any other value shows the
                // failure message.
                int iRet = LuNetworkDeviceCenter.getInstance().setRouerInfoForDevice(mDevice);
                // Closing the dialog and showing the message are view work, so they are posted
                // back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        if (iRet == 0){
                            showMessage(m_context,R.string.global_save_succeed);
                        }else{
                            showMessage(m_context,R.string.global_save_failed);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public Object createHolder(int typeNum, View parentView) {
        // typeNum is used directly as a position in mDataList.
        LuSettingItem item = mDataList.get(typeNum);
        if (item.celltype == LuSettingItem.LuSettingItemType_righttext) {
            LuTextEditItemViewHolde Holder = new LuTextEditItemViewHolde(m_context,parentView, item.cardType);
            Holder.showBottomLine(false);
            // Only the password row masks its text.
            switch (item.cellid){
                case g_wifi_name_cell:
                    Holder.setSecret(false);
                    break;

                case g_wifi_pwd_cell:
                    Holder.setSecret(true);
                    break;
            }

            Holder.editTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The row is captured from createHolder, so each watcher updates only its own
                    // field.
                    if (ignoreTextChanged)return;
                    switch (item. cellid){
                        case g_wifi_name_cell:
                            // Trimming drops surrounding spaces, so "  home  " is stored as
                            // "home".
                            mWifiName = s.toString().trim();
                            break;

                        case g_wifi_pwd_cell:
                            mWifiPwd = s.toString().trim();
                            break;
                    }
                }
            });

            return Holder;
        }

        // The save row's button is the only trigger for saveWiFiInfo.
        if (item.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde Holder = new LuCornerButtonItemViewHolde(parentView);
            Holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveWiFiInfo();
                }
            });
            return Holder;
        }

        // Split rows get no holder from this callback.
        return null;
    }

    @Override
    public void updateHolder(int typeNum, Object updateItem) {
        // Rows without a holder (the split rows) are skipped.
        if (updateItem == null) return;

        LuSettingItem item = mDataList.get(typeNum);
        if (item == null)return;

        if (item.celltype == LuSettingItem.LuSettingItemType_righttext) {
            LuTextEditItemViewHolde Holder = (LuTextEditItemViewHolde) updateItem;
            Holder.titleTextView.setText(mTitleMap.get(item.cellid));
            // Setting the text also fires the watcher from createHolder when that watcher is
            // already attached, which loads the device's current name and password into the
            // fields.
            switch (item.cellid){
                case g_wifi_name_cell:
                    // The right button is hidden on the name row and shown on the password row.
                    Holder.showRightBtn(false);
                    Holder.editTextView.setText(mDevice.wifiName());
                    break;

                case g_wifi_pwd_cell:
                    Holder.showRightBtn(true);
                    Holder.editTextView.setText(mDevice.wifiPwd());
                    break;
            }
        }

    }

    /**
     * Only looks up the tapped row; tapping a row triggers no other action.
     */
    private void itemClickedAction(int nPos) {
        LuSettingItem item = mDataList.get(nPos);
    }
}
