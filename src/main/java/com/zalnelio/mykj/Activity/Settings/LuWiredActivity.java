/*
 * Shows and edits one camera's network card settings (DHCP, IP address, mask, gateway, two DNS
 * servers, MAC) as a list of setting rows. onCreate finds the camera model from the "devid" extra,
 * builds the rows and registers a broadcast receiver. The first onResume shows a loading dialog
 * and requests the card info and network config, and the RET_GET_NETCFG broadcast for this device
 * closes that dialog and rebuilds the rows. Text fields and the DHCP chooser write straight into
 * the camera's net card model. Save checks the five addresses and sends a PUT command, and a
 * ResponseStatus notification for that path leads through handleMessage to a reconnect, a success
 * dialog and a return with result 1.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTextEditItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_NetCardInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's callback, building and filling each row's view holder in
 * createHolder/updateHolder, and as the data center listener that receives command responses in
 * didReceiveNotificationForName.
 */
public class LuWiredActivity
        extends LuBasicActivity
        implements LuSettingAdapter.LuSettingAdapterCallback,
        LuDataCenter.LuDataCenterInterface {
    // cell id definition:
    private final String g_dhdp_cell = "g_dhdp_cell";
    private final String g_ip_address_cell = "g_ip_address_cell";
    private final String g_mask_cell = "g_mask_cell";
    private final String g_gateway_cell = "g_gateway_cell";
    private final String g_dns_cell = "g_dns_cell";
    private final String g_dns2_cell = "g_dns2_cell";
    private final String g_mac_cell = "g_mac_cell";
    private final String g_save_cell = "g_save_cell";
    /**
     * One id is shared by every separator row; it has no entry in mTitleMap, and createHolder
     * returns null for separator rows, so updateHolder skips them.
     */
    private final String g_general_split_cell = "g_general_split_cell";

    // msg
    static final int g_ipinfo_save_result_msg = 110;
    /**
     * Step 1 does its release or reconnect work on a worker thread and then posts step 2 after
     * 4000 ms, so step 2's dialog work runs on the handler's thread.
     */
    static final int g_config_wifi_result_step1_msg = 111;
    static final int g_config_wifi_result_step2_msg = 112;

    /**
     * Filled by LuWiredActivity_ViewBinding from R.id.listview.
     */
    @BindView(R.id.listview)
    ListView mListView;

    private LuSettingAdapter mListAdapter = null;
    /**
     * Rows in display order; a list position from the adapter or a click indexes straight into
     * this list, so its order must match what reloadData builds.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Cell id to localized title, filled once by initTitleMap and read when rows are bound.
     */
    private Map<String, String> mTitleMap = new HashMap<>();

    public LuCameraModel mCamModel = null;
    /**
     * The camera model's own net card object, not a copy made here: the text watchers and the DHCP
     * dialog write into it, and saveParam reads from it when saving.
     */
    zalnelio_NetCardInfoModel wiredModel;

    // 接收 GET_NETCFG 广播，并且刷新数据-------------------------------------------------------------------------
    ArrayList<APListVO> wifilist = new ArrayList<>();
    /**
     * Null while no receiver is registered; registerReceiver uses this to avoid registering twice.
     */
    private LuGlobalIntentReceiver mGlobalReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(this.getString(R.string.device_setting_wireless));
        ((LuActionBar) mActionBar).setNormalRightBtnText(getString(R.string.global_refresh));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        // 初始化对象
        String devId = getIntent().getStringExtra("devid");
        this.mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);
        wiredModel = this.mCamModel.wirelessModel;
        this.wiredModel.curType = 0;
        // setupSubviews must run first because it creates mListAdapter, which reloadData hands the
        // row list to.
        this.setupSubviews();
        this.reloadData();
        // The receiver is registered here, before the first onResume sends the requests, so the
        // RET_GET_NETCFG reply that closes the loading dialog has a listener.
        this.registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so ResponseStatus notifications reach this screen;
        // willReturnBack clears it again.
        LuDataCenter.getInstance().setInterface(this);
        // Only the first appearance loads device info; later resumes keep the rows and model
        // values already shown.
        if (mIsFirstAppear) {
            this.mIsFirstAppear = false;
            mDialog.showLoad(m_context, this, 0, -1, null, true);
            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    public void willReturnBack() {
        // Detach before leaving so later notifications no longer reach this activity.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        this.mListAdapter = new LuSettingAdapter(m_context);
        this.mListAdapter.setInterface(this);
        this.mListView.setAdapter(this.mListAdapter);
        // Only the DHCP row reacts to a click; itemClickedAction ignores the other cell ids.
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        // Titles are filled before the rows are built so the first bind already finds them.
        initTitleMap();
        reloadData();
    }

    private void registerReceiver() {
        if (mGlobalReceiver != null) {
            return;
        }
        // register network config broadcasts
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        filter.addAction("com.welteren.gcd10000.RET_GET_AP_LIST");
        filter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
        // The flags overload of registerReceiver is used from API 26; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= 26)
            m_context.registerReceiver(mGlobalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            m_context.registerReceiver(mGlobalReceiver, filter);
    }

    private void unregisterReceiver() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so the call is wrapped and the field is reset either way.
        try {
            m_context.unregisterReceiver(mGlobalReceiver);
        } catch (Exception e) {
        }
        mGlobalReceiver = null;
    }

    public void reloadData() {
        // Rebuilds every row from scratch under the list's lock. The hiplus OEM gets an extra
        // leading separator, so there the save button sits at index 9 of 10 rows instead of index
        // 8 of 9.
        synchronized (this.mDataList) {
            this.mDataList.clear();
            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, this.g_general_split_cell, false));
            }
            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, this.g_dhdp_cell, true));
            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, this.g_ip_address_cell, true));
            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, this.g_mask_cell, true));
            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, this.g_gateway_cell, true));
            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, this.g_dns_cell, true));
            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, this.g_dns2_cell, true));
            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, this.g_mac_cell, true));
            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, this.g_general_split_cell, false));
            this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, this.g_save_cell, false));
            // The adapter receives this same list object, so positions it reports match mDataList.
            this.mListAdapter.setDataList(this.mDataList);
        }
    }

    public void initTitleMap() {
        mTitleMap.put(g_dhdp_cell, getString(R.string.device_setting_wired_dpcp));
        mTitleMap.put(g_ip_address_cell, getString(R.string.device_setting_wired_ip_address));
        mTitleMap.put(g_mask_cell, getString(R.string.device_setting_wired_mask));
        mTitleMap.put(g_gateway_cell, getString(R.string.device_setting_wired_gateway));
        mTitleMap.put(g_dns_cell, getString(R.string.device_setting_wired_dns));
        mTitleMap.put(g_dns2_cell, getString(R.string.device_setting_wired_dns2));
        mTitleMap.put(g_mac_cell, getString(R.string.device_setting_wired_mac));
        mTitleMap.put(g_save_cell, getString(R.string.global_confirm));
    }

    public void loadDeviceInfo() {
        // 获取网卡信息和网络配置
        DevicesManage.getInstance().getNetcardInfo(mCamModel.devId);
        DevicesManage.getInstance().getNetcfg(mCamModel.devId);
    }


    @Override
    public void didReceiveNotificationForName(String name, String devid, JSONObject capacity) {
        // Notifications for other devices are ignored.
        if (!devid.equals(this.mCamModel.devId)) {
            return;
        }
        LuLog.d(TAG, "name: " + name + " capacity: " + capacity);
        if (name.equals("ResponseStatus")) {
            try {
                // If "capacity", "requestURL" or "statusCode" is missing, the JSONException is
                // only printed and the loading dialog is not closed here.
                JSONObject rs = capacity.getJSONObject("capacity");
                String requestURL = rs.getString("requestURL");
                String statusCode = rs.getString("statusCode");
                // Only replies to the IP address PUT sent by saveBtnAction matter. With statusCode
                // "0" message 110 fires 6000 ms later; any other code closes the dialog at once
                // and shows the save failure.
                if (requestURL.startsWith("/Network/Interfaces/1/IPAddress")) {
                    if (statusCode.equals("0")) {
                        mUIHandler.sendEmptyMessageDelayed(g_ipinfo_save_result_msg, 6 * 1000);
                    } else {
                        mDialog.close();
                        showMessage(this.m_context, R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The reconnect runs on a new thread while the success dialog is shown; pressing OK
            // sets result 1 and leaves the screen.
            case g_ipinfo_save_result_msg: {
                mDialog.close();
                //重新连接设备
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuDataCenter.getInstance().reconnectDevice(mCamModel.devId);
                    }
                }).start();

                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.global_save_succeed), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        setResult(1);
                        willReturnBack();
                    }

                    @Override
                    public void didClickedCancel() {
                    }
                });
            }
            break;
            case g_config_wifi_result_step1_msg: {
                // AP模式下释放所有连接，否则重新连接设备
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // In AP mode every connection is released; otherwise only this camera is
                        // reconnected.
                        if (wiredModel.isAPMode) {
                            DevicesManage.getInstance().deinitAll();
                        } else {
                            LuDataCenter.getInstance().reconnectDevice(mCamModel.devId);
                        }
                        mUIHandler.sendEmptyMessageDelayed(g_config_wifi_result_step2_msg, 4000);
                    }
                }).start();
            }
            break;
            case g_config_wifi_result_step2_msg: {
                // Mirrors step 1: AP mode re-initialises everything and auto-reconnects all
                // devices; otherwise step 1 already reconnected this camera.
                if (wiredModel.isAPMode) {
                    DevicesManage.getInstance().initAll();
                    LuDataCenter.getInstance().autoReconnectDevices(true);
                }
                // The dialog is closed whether or not AP mode applied.
                mDialog.close();
                // 到设置成功就返回
                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.global_save_succeed), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        setResult(1);
                        willReturnBack();
                    }

                    @Override
                    public void didClickedCancel() {
                    }
                });
            }
            break;
        }
    }

    /**
     * Only RET_GET_NETCFG for this camera changes the screen; the other three registered actions
     * fall to the default branch, which just logs their extras.
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                    String did = intent.getStringExtra("DID");
                    // Broadcasts without a "DID" extra or for another device are ignored.
                    if (did != null && did.equals(mCamModel.devId)) {
                        // 获取 WIFI 信息
                        if(wiredModel.wirelessInfo != null && wiredModel.wirelessInfo.getMac() != null ) {
                            DevicesManage.getInstance().getWifiInfo(mCamModel.devId, wiredModel.wirelessInfo.getMac());
                        }
                        // close dialog
                        mDialog.close();
                        // refresh table
                        reloadData();
                    }
                    break;
                default:
                    LuLog.d(TAG, "----------action begin " + intent.getAction());
                    // Each extra is read with getString, so values stored under another type are
                    // logged as null.
                    Set<String> keyset = intent.getExtras().keySet();
                    Iterator iterator = keyset.iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        try {
                            Object value = intent.getExtras().getString(key);
                            LuLog.d(TAG, key + " = " + value);
                        } catch (Exception e) {
                            LuLog.d(TAG, "conver failed: " + key);
                        }
                    }
                    LuLog.d(TAG, "----------action end----------");
                    break;
            }
        }
    }


    @Override
    public Object createHolder(int pos, View convertView) {
        // The holder type follows the row's celltype; separator rows and any other type get null,
        // which updateHolder returns on.
        LuSettingItem item = this.mDataList.get(pos);
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde theHolder = new LuGeneralItemViewHolde(m_context, convertView);
            return theHolder;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_righttext) {
            LuTextEditItemViewHolde theHolder = new LuTextEditItemViewHolde(convertView);
            // The watcher captures this row's item, so each field writes only to the model setter
            // matching its cell id.
            theHolder.editTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    LuLog.d(TAG, ".................." + s.toString());
                    // Typing is dropped while the model has no current net info loaded.
                    if (wiredModel.currentNetInfo() == null) return;
                    String txt = s.toString();
                    if (item.cellid.equals(g_ip_address_cell)) {
                        wiredModel.setIpaddress(txt);
                    } else if (item.cellid.equals(g_mask_cell)) {
                        wiredModel.setNetmask(txt);
                    } else if (item.cellid.equals(g_gateway_cell)) {
                        wiredModel.setGateway(txt);
                    } else if (item.cellid.equals(g_dns_cell)) {
                        wiredModel.setDns1(txt);
                    } else if (item.cellid.equals(g_dns2_cell)) {
                        wiredModel.setDns2(txt);
                    }
                }
            });
            return theHolder;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde theHolder = new LuCornerButtonItemViewHolde(convertView);
            theHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveBtnAction();
                }
            });
            return theHolder;
        }
        return null;
    }

    @Override
    public void updateHolder(int pos, Object holder) {
        if (holder == null) {
            return;
        }
        LuSettingItem item = this.mDataList.get(pos);
        if (item == null) {
            return;
        }
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde theHolder = (LuGeneralItemViewHolde) holder;
            // Title, bottom line and an empty detail are set before the null check, so rows still
            // show their titles before device data arrives.
            theHolder.detailTextView.setText("");
            theHolder.showBottomLine(item.bHasBottomLine);
            theHolder.titleTextView.setText(this.mTitleMap.get(item.cellid));
            theHolder.setIconImageResid(-1);
            if (wiredModel.currentNetInfo() == null) return;
            switch (item.cellid) {
                case g_dhdp_cell:
                    theHolder.detailTextView.setText(wiredModel.dhcpStr());
                    break;
                case g_mac_cell:
                    theHolder.detailTextView.setText(wiredModel.mac());
                    break;
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_righttext) {
            LuTextEditItemViewHolde theHolder = (LuTextEditItemViewHolde) holder;
            theHolder.showBottomLine(item.bHasBottomLine);
            theHolder.titleTextView.setText(this.mTitleMap.get(item.cellid));
            // The hint is cleared on every bind, even when no data is loaded yet.
            theHolder.editTextView.setHint(null);
            if (wiredModel.currentNetInfo() == null) return;
            // Each bind first makes the field editable in the normal color; with DHCP on, only IP,
            // mask and gateway are then locked and greyed, while both DNS fields stay editable.
            theHolder.editTextView.setEnabled(true);
            theHolder.editTextView.setTextColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
            if (item.cellid.equals(g_ip_address_cell)) {
                theHolder.editTextView.setText(wiredModel.ipaddress());
                if (wiredModel.dhcp()) {
                    theHolder.editTextView.setEnabled(false);
                    theHolder.editTextView.setTextColor(ContextCompat.getColor(m_context, R.color.generalDetailTextColor));
                }
            } else if (item.cellid.equals(g_mask_cell)) {
                theHolder.editTextView.setText(wiredModel.netmask());
                if (wiredModel.dhcp()) {
                    theHolder.editTextView.setEnabled(false);
                    theHolder.editTextView.setTextColor(ContextCompat.getColor(m_context, R.color.generalDetailTextColor));
                }
            } else if (item.cellid.equals(g_gateway_cell)) {
                theHolder.editTextView.setText(wiredModel.gateway());
                if (wiredModel.dhcp()) {
                    theHolder.editTextView.setEnabled(false);
                    theHolder.editTextView.setTextColor(ContextCompat.getColor(m_context, R.color.generalDetailTextColor));
                }
            } else if (item.cellid.equals(g_dns_cell)) {
                theHolder.editTextView.setText(wiredModel.dns1());
            } else if (item.cellid.equals(g_dns2_cell)) {
                theHolder.editTextView.setText(wiredModel.dns2());
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde theHolder = (LuCornerButtonItemViewHolde) holder;
            theHolder.confirmButton.setText(this.mTitleMap.get(item.cellid));
        }
    }

    /**
     * Positions come from the list view, so they index mDataList directly.
     */
    public void itemClickedAction(int pos) {
        LuSettingItem item = this.mDataList.get(pos);
        if (item == null) {
            return;
        }
        switch (item.cellid) {
            case g_dhdp_cell: {
                List<String> infos = Arrays.asList(
                        getString(R.string.device_setting_wired_dpcp_on),
                        getString(R.string.device_setting_wired_dpcp_off));
                // Preselects the current state: DHCP on picks index 0 ("on"), off picks index 1.
                String select = infos.get(wiredModel.dhcp() ? 0 : 1);
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(
                        this.m_context,
                        this.mTitleMap.get(item.cellid),
                        infos,
                        select).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int sender_tag, int idx) {
                        // update model data
                        wiredModel.setDhcp(idx == 0 ? true : false);
                        // refresh this item data
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
            break;
        }
    }

    // 点击保存功能
    void saveBtnAction() {
        // The keyboard is hidden first so the model holds the last typed text before it is
        // checked.
        hideKeyboard();
        //1. 检查格式是否正确
        if (!LuUtils.isValidIP(wiredModel.ipaddress())) {
            showMessage(this.m_context, getString(R.string.device_setting_wired_invalid) + getString(R.string.device_setting_wired_ip_address));
            return;
        }
        if (!LuUtils.isValidIP(wiredModel.netmask())) {
            showMessage(this.m_context, getString(R.string.device_setting_wired_invalid) + getString(R.string.device_setting_wired_mask));
            return;
        }
        if (!LuUtils.isValidIP(wiredModel.gateway())) {
            showMessage(this.m_context, getString(R.string.device_setting_wired_invalid) + getString(R.string.device_setting_wired_gateway));
            return;
        }
        if (!LuUtils.isValidIP(wiredModel.dns1())) {
            showMessage(this.m_context, getString(R.string.device_setting_wired_invalid) + getString(R.string.device_setting_wired_dns));
            return;
        }
        if (!LuUtils.isValidIP(wiredModel.dns2())) {
            showMessage(this.m_context, getString(R.string.device_setting_wired_invalid) + getString(R.string.device_setting_wired_dns2));
            return;
        }

        // This loading dialog is closed later by the ResponseStatus handling, either at once on
        // failure or when message 110 fires.
        mDialog.showLoad(m_context, null, 0, -1, null);
        // 2. 开始保存
        String tmp = "PUT /Network/Interfaces/1/IPAddress\r\n\r\n" + wiredModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, tmp, "");
    }

    /**
     * Hides the keyboard, shows the loading dialog again and re-requests device info; the
     * RET_GET_NETCFG reply closes the dialog and rebuilds the rows.
     */
    @Override
    public void willEnterEditMode(boolean isEdit) {
        hideKeyboard();// 隐藏输入框
        mDialog.showLoad(m_context, this, 0, -1, null, true);
        // 重新请求一下网卡信息
        loadDeviceInfo();
    }

    // LuDialogInterface
    @Override
    public void onLuDialogManuleCancel(int sender_tag) {
        // Cancelling the loading dialog leaves the screen, and willReturnBack also detaches the
        // data center listener.
        this.willReturnBack();
    }
}
