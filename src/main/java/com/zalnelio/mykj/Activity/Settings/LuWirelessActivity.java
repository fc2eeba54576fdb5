/*
 * Shows one camera's wireless network settings as a settings list and lets the user change them.
 * The rows are card type, mode, connected SSID, DHCP, five editable IP fields, MAC, one row per
 * scanned access point and a manual-entry row. On the first resume it sends two requests to the
 * device. A broadcast chain then fetches the Wi-Fi info, including a random value, and the AP
 * list, whose reply closes the loading dialog and rebuilds the rows. Typing in the IP rows writes
 * into the camera's shared wireless model; willEnterEditMode validates it and sends a PUT whose
 * status returns through the data center callback. Choosing an access point sends new credentials,
 * and on success the UI handler runs a timed two-step reconnect.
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
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTextEditItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_NetCardInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBase64;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zalnelio.mykj.View.LuTextfieldDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's row builder, through createHolder and updateHolder, and as the data center
 * listener while registered in onResume. All row lookups go by index into mDataList.
 */
public class LuWirelessActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private final String g_netcard_type_cell = "g_netcard_type_cell";

    /**
     * Each row id is both the cellid of a LuSettingItem and a key into mTitleMap, and updateHolder
     * and itemClickedAction switch on it.
     */
    private final String g_netmode_cell = "g_netmode_cell";
    private final String g_connected_cell = "g_connected_cell";

    private final String g_dhdp_cell = "g_dhdp_cell";
    private final String g_ip_address_cell = "g_ip_address_cell";
    private final String g_mask_cell = "g_mask_cell";
    private final String g_gateway_cell = "g_gateway_cell";
    private final String g_dns_cell = "g_dns_cell";
    private final String g_dns2_cell = "g_dns2_cell";

    private final String g_mac_cell = "g_mac_cell";
    private final String g_other_cell = "g_other_cell";
    /**
     * Shared by every split row; createHolder builds no holder for split rows, so the id has no
     * title entry.
     */
    private final String g_general_split_cell = "g_general_split_cell";   // only for the split line

    /**
     * Message codes for mUIHandler, handled in handleMessage; 110 follows a successful IP save
     * after 6000 ms.
     */
    static final int g_ipinfo_save_result_msg = 110;

    /**
     * Step 1 is queued 6000 ms after the device accepts new Wi-Fi settings, and step 2 is posted
     * 4000 ms after step 1's reconnect work.
     */
    static final int g_config_wifi_result_step1_msg = 111;
    static final int g_config_wifi_result_step2_msg = 112;

    @BindView(R.id.listview) ListView mListView;
    private LuSettingAdapter mListAdapter = null;
    /**
     * Rebuilt in place by reloadData under a lock on itself and handed to the adapter, so adapter
     * positions match indexes into this list.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String, String> mTitleMap = new HashMap<String, String>();

    /**
     * Taken from mCamModel.wirelessModel in onCreate, so edits made here change the camera model's
     * own object, not a copy.
     */
    zalnelio_NetCardInfoModel wirelessModel;
    public LuCameraModel mCamModel = null;

    /**
     * Starts empty, so only the manual row shows until the AP list reply replaces it; the tags on
     * access point rows are indexes into this list.
     */
    ArrayList<APListVO> wifilist = new ArrayList<APListVO>();


    /**
     * 内部类，继承自BroadcastReceiver
     */
    private LuGlobalIntentReceiver mGlobalReceiver = null;
    /**
     * Each case ignores broadcasts whose DID is not this camera. The replies form a chain: net
     * config leads to a Wi-Fi info request, Wi-Fi info leads to an AP list request, and the AP
     * list closes the loading dialog and redraws the rows.
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            switch(intent.getAction()) {
                case "com.welteren.gcd10000.RET_GET_NETCFG":{
                    if(intent.getStringExtra("DID").equals(mCamModel.devId)) {
                        // The Wi-Fi info request is keyed by the wireless card's MAC; without one,
                        // this receiver sends no further request.
                        if(wirelessModel.wirelessInfo.getMac()!=null) {
                            DevicesManage.getInstance().getWifiInfo(mCamModel.devId, wirelessModel.wirelessInfo.getMac());
                        }
                    }
                    break;
                }
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO":{
                    if(intent.getStringExtra("DID").equals(mCamModel.devId)) {
                        // Stores the reply's fields; the g_connected_cell row reads its ssid and
                        // doConfigWiFi reads its random value.
                        wirelessModel.setWiFiRandomInfo(intent);
                        DevicesManage.getInstance().getAPList(mCamModel.devId);
                    }
                    break;
                }
                case "com.welteren.gcd10000.RET_GET_AP_LIST":{
                    if(intent.getStringExtra("DID").equals(mCamModel.devId)) {
                        // Replaces the list with the one carried in the broadcast's apList extra;
                        // reloadData then makes one row per entry.
                        wifilist = (ArrayList<APListVO>) intent.getExtras().get("apList");
                        mDialog.close();
                        reloadData();
                    }
                    break;
                }
                case "com.welteren.gcd10000.RET_SET_WIFI_INFO":{
                    if(intent.getStringExtra("DID").equals(mCamModel.devId)) {
                        // Only the exact result "ok" counts as success; the loading dialog from
                        // doConfigWiFi stays open until step 2 closes it.
                        if(intent.getStringExtra("result").equals("ok")) {
                            // The 6000 ms delay gives the
                            // device time to apply the new Wi-Fi settings before the reconnect
                            // sequence starts.
                            mUIHandler.sendEmptyMessageDelayed(g_config_wifi_result_step1_msg,6000);
                        }else {
                            mDialog.close();
                            showMessage(m_context,R.string.global_save_failed);
                        }
                    }
                    break;
                }
                default:{
                    // Logs the action and each extra read as a string; a read that throws logs
                    // just the key.
                    LuLog.d(TAG, "----------action begin " + intent.getAction());
                    for (String key : intent.getExtras().keySet()) {
                        try {
                            LuLog.d(TAG, key + " = " + intent.getExtras().getString(key));
                        } catch (Exception e) {
                            LuLog.d(TAG, "conver failed: " + key);
                        }
                    }
                    LuLog.d(TAG, "----------action end----------");
                    break;
                }
            }
        }
    }
    private void registerReceiver() {
        // Guards against registering a second receiver; unregisterReceiver clears the field so a
        // later call can register again.
        if (mGlobalReceiver!=null) return;

        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_AP_LIST");
        intentFilter.addAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");

        // From Android 8.0 the flags overload is used, with RECEIVER_NOT_EXPORTED so broadcasts
        // from other apps are not delivered.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            m_context.registerReceiver(mGlobalReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        }else {
            m_context.registerReceiver(mGlobalReceiver, intentFilter);
        }
    }
    private void unregisterReceiver() {
        // unregisterReceiver throws for a receiver that is not registered; the catch lets this run
        // when nothing was registered.
        try {
            m_context.unregisterReceiver(mGlobalReceiver);
        } catch (Exception ignored) {

        }
        mGlobalReceiver = null;
    }

    /**
     * Activity event
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_setting_wireless));

        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();


        // The devid extra picks the camera model; every request and every DID check below uses
        // mCamModel.devId.
        String devId = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);

        wirelessModel = mCamModel.wirelessModel;
        wirelessModel.curType=1;

        setupSubviews();
        reloadData();

        // Registered in onCreate, before onResume sends the first requests, so replies to them
        // reach the receiver.
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on every resume and cleared in willReturnBack, so ResponseStatus messages reach this
        // screen only while it is active.
        LuDataCenter.getInstance().setInterface(this);

        // Only the first resume shows the loading dialog and requests data; later resumes keep the
        // current rows and model.
        if(mIsFirstAppear) {
            mIsFirstAppear = false;
            mDialog.showLoad(m_context,this, 0, -1, null,true);
            loadDeviceInfo();
        }
    }
    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so late replies no longer touch the list or dialogs.
        unregisterReceiver();
        super.onDestroy();
    }
    @Override
    public void willReturnBack() {
        // Detached before leaving so the data center stops calling back into this activity.
        LuDataCenter.getInstance().setInterface(null);

        super.willReturnBack();
    }


    /**
     * Basic function
     */
    @Override
    public void setupSubviews() {
        super.setupSubviews();

        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // A click passes its position to itemClickedAction, which reads the row from mDataList.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        //Basic data
        initTitleMap();
        // The titles are filled first because updateHolder reads mTitleMap when the adapter draws
        // the rows.
        reloadData();
    }
    public void initTitleMap() {
        mTitleMap.put(g_netcard_type_cell, getString(R.string.device_setting_devinfo_net_type));

        mTitleMap.put(g_netmode_cell, getString(R.string.device_setting_wireless_netmode));
        mTitleMap.put(g_connected_cell, getString(R.string.device_setting_wireless_connected));

        mTitleMap.put(g_dhdp_cell, getString(R.string.device_setting_wired_dpcp));
        mTitleMap.put(g_ip_address_cell, getString(R.string.device_setting_wired_ip_address));
        mTitleMap.put(g_mask_cell, getString(R.string.device_setting_wired_mask));
        mTitleMap.put(g_gateway_cell, getString(R.string.device_setting_wired_gateway));
        mTitleMap.put(g_dns_cell, getString(R.string.device_setting_wired_dns));
        mTitleMap.put(g_dns2_cell, getString(R.string.device_setting_wired_dns2));

        mTitleMap.put(g_mac_cell, getString(R.string.device_setting_wired_mac));
        // Also the title of the manual row and of the credentials dialog; updateHolder replaces it
        // with the SSID on access point rows.
        mTitleMap.put(g_other_cell, getString(R.string.device_setting_wireless_manule));

    }



    /**
     * The reply to getNetcfg arrives as RET_GET_NETCFG and starts the receiver's chain; the
     * loading dialog from onResume closes when the AP list arrives.
     */
    public void loadDeviceInfo() {
        DevicesManage.getInstance().getNetcardInfo(mCamModel.devId);

        DevicesManage.getInstance().getNetcfg(mCamModel.devId);
    }

    @Override
    public void didReceiveNotificationForName( String messageName, String param1, JSONObject capacity) {

        // Messages for other devices are dropped; param1 must not be null, since equals is called
        // on it.
        if(!param1.equals(mCamModel.devId))
            return;

        LuLog.d(TAG, "name: " + messageName + " capacity: " + capacity);
        if(messageName.equals("ResponseStatus")) {
            try {
                JSONObject object = capacity.getJSONObject("capacity");
                String req_url = object.getString("requestURL");
                String statuscode = object.getString("statusCode");

                // Only replies to the wireless interface IP save are handled; startsWith also
                // matches a requestURL with a suffix after that path.
                if( req_url.startsWith("/Network/Interfaces/2/IPAddress") ) {

                    // Status "0" means success; the 6000 ms delay comes before the reconnect in
                    // handleMessage, and any other code closes the dialog with a failure message.
                    if(statuscode.equals("0")) {
                        mUIHandler.sendEmptyMessageDelayed(g_ipinfo_save_result_msg, 6000);
                    }
                    else {
                        mDialog.close();
                        showMessage(m_context,R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                // A reply missing capacity, requestURL or statusCode is only logged.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs the steps queued by the save paths; each success case closes the loading dialog and
        // shows a dialog whose OK sets result 1 and leaves the screen.
        switch (msg.what) {
            case g_ipinfo_save_result_msg: {
                mDialog.close();
                // The reconnect runs on its own thread, so the success dialog appears without
                // waiting for it.
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        LuDataCenter.getInstance().reconnectDevice(mCamModel.devId);
                    }
                }).start();
                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.global_save_succeed), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        //need back to the last activity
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

                // In AP mode the whole device layer is shut down; otherwise only this camera
                // reconnects. Step 2 is posted through mUIHandler after 4000 ms, so it runs on the
                // handler's thread, not this one.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(wirelessModel.isAPMode) {
                            DevicesManage.getInstance().deinitAll();
                        }else{
                            LuDataCenter.getInstance().reconnectDevice(mCamModel.devId);
                        }

                        mUIHandler.sendEmptyMessageDelayed(g_config_wifi_result_step2_msg,4000);
                    }
                }).start();

            }
            break;
            case g_config_wifi_result_step2_msg: {
                // Undoes step 1's deinitAll for AP mode by starting the device layer again and
                // turning automatic reconnects back on.
                if(wirelessModel.isAPMode) {
                    DevicesManage.getInstance().initAll();
                    LuDataCenter.getInstance().autoReconnectDevices(true);
                }
                mDialog.close();
                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.global_save_succeed), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        //need back to the last activity
                        setResult(1);
                        willReturnBack();
                    }

                    @Override
                    public void didClickedCancel() {
                    }
                });
            }
            break;

            default:
                break;
        }
    }


    /**
     * Delegate for ListView
     */
    public void reloadData() {
        // Built from scratch each time. The rows are: three info rows, split, DHCP, five editable
        // IP rows, MAC, split, the access point rows, the manual row, and a final split.
        synchronized (mDataList) {
            mDataList.clear();

            //Extra split line, only for hiplus
            if(LuUtils.g_current_oem==LuUtils.g_oem_hiplus) {
                // This leading row shifts every later position by one; all lookups go through
                // mDataList, so nothing depends on fixed positions.
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }

            {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,
                        g_netcard_type_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,
                        g_netmode_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,
                        g_connected_cell, true));

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));


                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,
                        g_dhdp_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext,
                        g_ip_address_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext,
                        g_mask_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext,
                        g_gateway_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext,
                        g_dns_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext,
                        g_dns2_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,
                        g_mac_cell, true));
            }

            // Without the leading split and with two access points, the layout is: rows 0 to 10
            // are the fixed rows and the first split, 11 is a split, 12 and 13 carry tags 0 and 1,
            // 14 is the manual row, and 15 is the final split, 16 rows in all.
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

            if(wifilist!=null&&wifilist.size()>0){
                for (int i=0; i<wifilist.size(); i++) {

                    LuSettingItem item = new LuSettingItem(LuSettingItem.LuSettingItemType_general,
                            g_other_cell, true);
                    item.setTag(i);//index into wifilist
                    mDataList.add(item);
                }
            }
            {
                LuSettingItem item = new LuSettingItem(LuSettingItem.LuSettingItemType_general,
                        g_other_cell, true);
                // Tag -1 marks the manual row; updateHolder keeps its default title with no icon,
                // and itemClickedAction opens the dialog with empty fields.
                item.setTag(-1);
                mDataList.add(item);
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

            mListAdapter.setDataList(mDataList);
        }
    }
    @Override
    public Object createHolder(int position, View resource) {
        // General rows get a title and detail holder and righttext rows get an editable one; any
        // other type, such as a split row, gets null, which updateHolder skips.
        LuSettingItem item = mDataList.get(position);
        if(item.celltype==LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde objectHolder = new LuGeneralItemViewHolde(m_context, resource);
            return objectHolder;
        }
        else if(item.celltype==LuSettingItem.LuSettingItemType_righttext) {
            LuTextEditItemViewHolde objectHolder = new LuTextEditItemViewHolde(resource);
            // Each keystroke is written straight into the model, so saving reads the typed values
            // without reading them back from the views. Nothing is written until the wireless info
            // has loaded. The row is read from the edit box tag set in updateHolder, so a reused
            // holder writes to the field of whatever row it shows now.
            objectHolder.editTextView.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    LuSettingItem item = (LuSettingItem) objectHolder.editTextView.getTag();
                    LuLog.d(TAG, ".................." + s.toString());
                    if(wirelessModel.wirelessInfo == null) {
                        return;
                    }

                    String strValue = s.toString();
                    if(item.cellid.equals(g_ip_address_cell)) {
                        wirelessModel.setIpaddress(strValue);
                    }
                    else if (item.cellid.equals(g_mask_cell)) {
                        wirelessModel.setNetmask(strValue);
                    }
                    else if (item.cellid.equals(g_gateway_cell)) {
                        wirelessModel.setGateway(strValue);
                    }
                    else if (item.cellid.equals(g_dns_cell)) {
                        wirelessModel.setDns1(strValue);
                    }
                    else if (item.cellid.equals(g_dns2_cell)) {
                        wirelessModel.setDns2(strValue);
                    }
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            return objectHolder;
        }
        return null;
    }
    @Override
    public void updateHolder(int position, Object holder) {
        if(holder == null)
            return;

        LuSettingItem item = mDataList.get(position);
        if(item == null)
            return;

        if(item.celltype==LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde objectHolder = (LuGeneralItemViewHolde)holder;
            // Every field is reset first because holders are reused; otherwise a row could keep an
            // earlier access point's title, icon or detail text.
            objectHolder.detailTextView.setText("");
            objectHolder.showBottomLine(item.bHasBottomLine);
            objectHolder.titleTextView.setText(mTitleMap.get(item.cellid));
            objectHolder.setIconImageResid(-1);

            // Until the wireless info arrives, general rows show only their titles.
            if(wirelessModel.wirelessInfo == null)
                return;

            switch (item.cellid) {
                case g_dhdp_cell: {
                    objectHolder.detailTextView.setText(wirelessModel.dhcpStr());
                }
                break;
                case g_mac_cell: {
                    objectHolder.detailTextView.setText(wirelessModel.mac());
                }
                break;
                case g_netcard_type_cell: {
                    String name =wirelessModel.netcardName();
                    objectHolder.detailTextView.setText(name);
                }
                break;
                case g_netmode_cell: {
                    String name =wirelessModel.apmodeDescrib();
                    objectHolder.detailTextView.setText(name);
                }
                break;
                case g_connected_cell: {
                    // The ssid comes from the Wi-Fi info reply; if it is missing or empty, the row
                    // shows the not-connected text.
                    String name =wirelessModel.wifiRandomInfo.get("ssid");
                    if(name==null||name.length()<=0){
                        name=m_context.getString(R.string.device_setting_wireless_notconnect);
                    }
                    objectHolder.detailTextView.setText(name);
                }
                break;
                case g_other_cell: {

                    // A tag of 0 or more is an access point index, and -1 is the manual row.
                    int tag = (int) item.getTag();
                    if(tag>=0) {
                        APListVO ap = wifilist.get(tag);
                        objectHolder.titleTextView.setText(ap.getSsid());

                        // The signal string is read as an integer and mapped to one of three
                        // icons: below 30 is level 1, 30 to 59 is level 2, and 60 or more is level
                        // 3, so "45" shows level 2.
                        int max = Integer.parseInt(ap.getSignal());
                        if(max<30){
                            objectHolder.setIconImageResid(R.mipmap.wifilevel_1);
                        }else if (max<60) {
                            objectHolder.setIconImageResid(R.mipmap.wifilevel_2);
                        }else {
                            objectHolder.setIconImageResid(R.mipmap.wifilevel_3);
                        }
                    }

                }
                break;
            }
        }
        else if(item.celltype==LuSettingItem.LuSettingItemType_righttext) {
            LuTextEditItemViewHolde objectHolder = (LuTextEditItemViewHolde)holder;
            objectHolder.showBottomLine(item.bHasBottomLine);
            objectHolder.titleTextView.setText(mTitleMap.get(item.cellid));
            // The hint is cleared for every edit row.
            objectHolder.editTextView.setHint(null);
            // The text watcher from createHolder reads this tag, so it is set before setText below.
            objectHolder.editTextView.setTag(item);

            if(wirelessModel.wirelessInfo == null)
                return;

            // Enabled state and color are reset for each row, since a reused holder may come from
            // a DHCP-locked row.
            objectHolder.editTextView.setEnabled(true);
            objectHolder.editTextView.setTextColor(ContextCompat.getColor(m_context, R.color.generalTextColor));

            if(item.cellid.equals(g_ip_address_cell)) {
                // setText fires the watcher from createHolder, which writes the same value back
                // into the model field for this row.
                objectHolder.editTextView.setText(wirelessModel.ipaddress());
                // With DHCP on, the IP, mask and gateway rows are shown greyed and cannot be
                // edited; the two DNS rows stay editable in both modes.
                if(wirelessModel.dhcp()) {
                    objectHolder.editTextView.setEnabled(false);
                    objectHolder.editTextView.setTextColor(ContextCompat.getColor(m_context, R.color.generalDetailTextColor));
                }
            }
            else if (item.cellid.equals(g_mask_cell)) {
                objectHolder.editTextView.setText(wirelessModel.netmask());
                if(wirelessModel.dhcp()) {
                    objectHolder.editTextView.setEnabled(false);
                    objectHolder.editTextView.setTextColor(ContextCompat.getColor(m_context, R.color.generalDetailTextColor));
                }
            }
            else if (item.cellid.equals(g_gateway_cell)) {
                objectHolder.editTextView.setText(wirelessModel.gateway());
                if(wirelessModel.dhcp()) {
                    objectHolder.editTextView.setEnabled(false);
                    objectHolder.editTextView.setTextColor(ContextCompat.getColor(m_context, R.color.generalDetailTextColor));
                }
            }
            else if (item.cellid.equals(g_dns_cell)) {
                objectHolder.editTextView.setText(wirelessModel.dns1());
            }
            else if (item.cellid.equals(g_dns2_cell)) {
                objectHolder.editTextView.setText(wirelessModel.dns2());
            }
        }
    }
    /**
     * Only the DHCP row and the access point or manual rows react to a click; other rows do
     * nothing.
     */
    public void itemClickedAction(int position) {
        LuSettingItem item = mDataList.get(position);
        if(item == null)
            return;

        switch (item.cellid) {
            case g_dhdp_cell: {
                // Index 0 is on and index 1 is off, so selecting 0 turns DHCP on.
                String[] array = new String[2];
                array[0] = getString(R.string.device_setting_wired_dpcp_on);
                array[1] = getString(R.string.device_setting_wired_dpcp_off);

                List<String> datalist = Arrays.asList(array);

                // The dialog opens with the model's current DHCP state selected.
                String setValue = datalist.get(0);
                if(!wirelessModel.dhcp())
                    setValue = datalist.get(1);

                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(item.cellid), datalist, setValue).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int tableviewid, int selected) {
                        wirelessModel.setDhcp(selected == 0);
                        // Redrawing runs updateHolder again, so the IP, mask and gateway rows lock
                        // or unlock at once.
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();

            } break;
            case g_other_cell: {

                String ssid=null;
                String pwd = null;

                int tag = (int) item.getTag();
                // An access point row fills in its SSID and any password stored earlier for that
                // SSID by doConfigWiFi; the manual row opens with both fields empty.
                if (tag >= 0) {
                    APListVO ap = wifilist.get(tag);
                    ssid =ap.getSsid();

                    pwd = LuDefaultSetting.getPasswordBySSID(m_context,ssid);
                }
                LuTextfieldDialog.Builder customBuilder = new LuTextfieldDialog.Builder(m_context
                        ,mTitleMap.get(item.cellid), null
                        , getString(R.string.device_setting_wireless_manule_name), ssid
                        , getString(R.string.device_setting_wireless_manule_pwd), pwd
                        , new LuTextfieldDialog.LuTextfieldDialogCallback() {
                    @Override
                    public boolean willSetValue(String ssid,String pwd) {
                        // An SSID of only spaces is refused and nothing is sent; a non-blank SSID
                        // is passed on untrimmed.
                        if(ssid.trim().length()==0) {
                            return false;
                        }

                        willConfigWiFi(ssid, pwd);
                        return true;
                    }
                });
                LuTextfieldDialog dialog = customBuilder.create();
                dialog.show();
            }
        }
    }

    public void willConfigWiFi(String ssid,String pwd) {

        // Password rules: an empty password asks for confirmation, showing the SSID and password;
        // lengths 1 to 7 are rejected; 8 or more go straight to doConfigWiFi. For example, "abc"
        // is rejected and "abcdefgh" is sent.
        if(pwd.length()==0) {
            String message = String.format(Locale.ENGLISH, "ssid: %s\npwd: %s\n%s", ssid, pwd, getString(R.string.device_setting_wireless_empty_warning));
            LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), message, new LuUtils.LuConfirmDialogInterface() {
                @Override
                public void didClickedOK() {
                    doConfigWiFi(ssid, pwd);
                }

                @Override
                public void didClickedCancel() {
                }
            });
        } else if (!(pwd.length()<1 || pwd.length()>=8)) {
            showMessage(m_context, getString(R.string.device_setting_wireless_invalid_pwd));
        } else
        {
            doConfigWiFi(ssid, pwd);
        }
    }
    public void doConfigWiFi(String ssid,String pwd) {

        // Only non-empty passwords are stored per SSID, for pre-filling the dialog next time.
        if(pwd.length()>0) {
            LuDefaultSetting.setPasswordToSSID(m_context, ssid, pwd);
        }

        String random = wirelessModel.wifiRandomInfo.get("random");
        // The device receives Base64 of random, a colon, and the password: with random "r1" and
        // password "abcdefgh", the encoded text is "r1:abcdefgh". The random value comes from the
        // RET_GET_WIFI_INFO reply.
        String password= LuBase64.getEncoder().encodeToString(((random+":"+pwd).getBytes()));

        // This loading dialog stays open until a RET_SET_WIFI_INFO failure or step 2 of the
        // reconnect closes it.
        mDialog.showLoad(m_context,null, 0, -1, null);
        DevicesManage.getInstance().setWifiInfo(mCamModel.devId, wirelessModel.mac(), ssid,random, password);
    }

    /**
     * Checks the five IP fields, as typed into the model, in a fixed order and stops at the first
     * invalid one with a message naming it. The check runs with DHCP on or off, so the greyed
     * values must also be valid.
     */
    @Override
    public void willEnterEditMode(boolean isEdited) {
        hideKeyboard();
        // Check the ip information before saving
        if(!LuUtils.isValidIP(wirelessModel.ipaddress())) {
            this.showMessage(m_context, getString(R.string.device_setting_wired_invalid)+getString(R.string.device_setting_wired_ip_address));
            return;
        }
        if(!LuUtils.isValidIP(wirelessModel.netmask())) {
            this.showMessage(m_context, getString(R.string.device_setting_wired_invalid)+getString(R.string.device_setting_wired_mask));
            return;
        }
        if(!LuUtils.isValidIP(wirelessModel.gateway())) {
            this.showMessage(m_context, getString(R.string.device_setting_wired_invalid)+getString(R.string.device_setting_wired_gateway));
            return;
        }
        if(!LuUtils.isValidIP(wirelessModel.dns1())) {
            this.showMessage(m_context, getString(R.string.device_setting_wired_invalid)+getString(R.string.device_setting_wired_dns));
            return;
        }
        if(!LuUtils.isValidIP(wirelessModel.dns2())) {
            this.showMessage(m_context, getString(R.string.device_setting_wired_invalid)+getString(R.string.device_setting_wired_dns2));
            return;
        }

        // Closed by the ResponseStatus handling in didReceiveNotificationForName, on failure or
        // after the delayed success step.
        mDialog.showLoad(m_context,null, 0, -1, null);
        // A text request with the method and path, a blank line, then the body from saveParam; the
        // path is the prefix that didReceiveNotificationForName matches.
        String req = "PUT /Network/Interfaces/2/IPAddress\r\n\r\n";
        req += wirelessModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, req, "");
    }


    /**
     * The selection index is ignored; any cancel leaves the screen through willReturnBack, which
     * also detaches the data center callback.
     */
    @Override
    public void onLuDialogManuleCancel(int selected) {
        willReturnBack();
    }

}
