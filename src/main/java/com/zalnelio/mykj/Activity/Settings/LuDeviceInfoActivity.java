/*
 * Shows one camera's information as a list: alias, model, network type and firmware, followed by
 * either IP, mask, gateway and DNS or, for 4G devices, the IMEI. onCreate looks up the camera
 * model from the "devid" extra, builds the list and registers a broadcast receiver. The first
 * onResume shows a loading dialog and sends the device queries. Rows are LuSettingItem entries in
 * mDataList whose cell ids key titles in mTitleMap, and the adapter calls back createHolder and
 * updateHolder to fill each row from the camera model. When this device's network-config reply
 * broadcast arrives, the dialog closes and the list is rebuilt with the fresh values.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 活动 ：设备管理 设备信息
 */
public class LuDeviceInfoActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback,
        LuDataCenter.LuDataCenterInterface {
    // 定义 所有 cell id
    private final String g_alias_cell = "g_alias_cell";
    /**
     * Each cell id is both the key into mTitleMap and a switch label in updateHolder, so a new row
     * needs an entry in reloadData, initTitleMap and that switch.
     */
    private final String g_model_type_cell = "g_model_type_cell";
    private final String g_net_type_cell = "g_net_type_cell";
    private final String g_firmware_cell = "g_firmware_cell";
    private final String g_ip_cell = "g_ip_cell";
    private final String g_mask_cell = "g_mask_cell";
    private final String g_gateway_cell = "g_gateway_cell";
    private final String g_dns_cell = "g_dns_cell";
    private final String g_imei_cell = "g_imei_cell";
    /**
     * Used for both the optional leading and the trailing separator rows; separators get no
     * holder, so this id has no title.
     */
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView; // 列表

    private LuSettingAdapter mListAdapter; //列表Adapter
    private List<LuSettingItem> mDataList = new ArrayList<>();//列表 数据源

    /**
     * Filled by initTitleMap from string resources, except the IMEI title, which is a literal.
     */
    private Map<String, String> mTitleMap = new HashMap<>(); // 每个cell对应的标题
    /**
     * Looked up in onCreate from the "devid" extra; reloadData, loadDeviceInfo, updateHolder and
     * the receiver all dereference it without a null check, so the extra must name a device the
     * data center knows.
     */
    public LuCameraModel mCamModel = null;    //摄像机 Model

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_devinfo));
        NotchScreenManager.getInstance().setDisplayInNotch(this);//全面屏
        translucentStatusBar();
        String devId = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);
        // setupSubviews creates the adapter and calls reloadData itself, so it must run after
        // mCamModel is set; the reloadData call that follows rebuilds the same rows again.
        setupSubviews();
        reloadData();
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Becomes the data center's listener on each resume; willReturnBack clears it again.
        LuDataCenter.getInstance().setInterface(this);
        // mIsFirstAppear limits the loading dialog and the queries to the first resume. The
        // network-config broadcast closes the dialog, and onLuDialogManuleCancel leaves the
        // screen.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            mDialog.showLoad(m_context, this, 0, -1l, null, true);
            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * 返回
     */
    @Override
    public void willReturnBack() {
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    /**
     * 初始化布局
     */
    @Override
    public void setupSubviews() {
        super.setupSubviews();
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemClickedAction(i);
            }
        });
        initTitleMap();
        reloadData();
    }

    /**
     * 初始化 每个cell 标题
     */
    public void initTitleMap() {
        mTitleMap.put(g_alias_cell, getString(R.string.device_setting_devinfo_alias));
        mTitleMap.put(g_model_type_cell, getString(R.string.device_setting_devinfo_model_type));
        mTitleMap.put(g_net_type_cell, getString(R.string.device_setting_devinfo_net_type));
        mTitleMap.put(g_firmware_cell, getString(R.string.device_setting_devinfo_firmware));
        mTitleMap.put(g_ip_cell, getString(R.string.device_setting_devinfo_ip));
        mTitleMap.put(g_mask_cell, getString(R.string.device_setting_devinfo_mask));
        mTitleMap.put(g_gateway_cell, getString(R.string.device_setting_devinfo_gateway));
        mTitleMap.put(g_dns_cell, getString(R.string.device_setting_devinfo_dns));
        mTitleMap.put(g_imei_cell, "IMEI");
    }

    /**
     * 刷新界面
     */
    public void reloadData() {
        // Clearing and refilling happen under the list's lock, so another synchronized rebuild
        // cannot interleave with this one.
        synchronized (mDataList) {
            mDataList.clear();
            // cell 类型: 0 普通, 17 分隔
            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                // The leading separator, drawn without a bottom line, appears only for the hiplus
                // OEM build.
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_alias_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_model_type_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_net_type_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_firmware_cell, true));
            // Example: a non-4G camera gets alias, model, net type, firmware, IP, mask, gateway,
            // DNS and the closing separator, which is 9 rows, or 10 with the hiplus separator; a
            // 4G camera gets the four common rows, IMEI and the separator, which is 6 rows, or 7.
            if (!mCamModel.is4GDevice()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_ip_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_mask_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_gateway_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_dns_cell, true));
            } else {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_imei_cell, true));
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, true));

            mListAdapter.setDataList(mDataList);
        }
    }

    /**
     * cell 点击事件
     * @param position
     */
    public void itemClickedAction(int position) {

    }

    /**
     * 获取 设备信息
     */
    public void loadDeviceInfo() {
        // 4G devices get an extra raw request for 4G card info; the IMEI row shows
        // cardInfoModel.imei() once that model is non-null.
        if (mCamModel.is4GDevice()) {
            DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Network/Interfaces/3/4GCardInfo", "");
        }
        // The three standard queries are sent for every device. Their replies arrive later, and
        // here only the network-config reply, delivered by broadcast, triggers a list rebuild.
        DevicesManage.getInstance().getDeviceInfo(mCamModel.devId);
        DevicesManage.getInstance().getNetcardInfo(mCamModel.devId);
        DevicesManage.getInstance().getNetcfg(mCamModel.devId);
    }

    @Override
    public void didReceiveNotificationForName(String name, String devID, JSONObject p) {
        if (!devID.equals(mCamModel.devId)) {
            return;
        }
    }

    @Override
    public Object createHolder(int position, View cellView) {
        // Only general rows get a holder; separator rows return null, which updateHolder then
        // skips.
        if (mDataList.get(position).celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holder = new LuGeneralItemViewHolde(m_context, cellView);
            return holder;
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if (holder == null) {
            return;
        }
        LuSettingItem model = mDataList.get(position);
        if (model == null) {
            return;
        }

        if (model.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde vh = (LuGeneralItemViewHolde) holder;
            // The detail text is cleared first, so a row whose source value is missing, for
            // example because network info is null, shows an empty detail.
            vh.detailTextView.setText("");
            vh.showBottomLine(model.bHasBottomLine);
            vh.titleTextView.setText(mTitleMap.get(model.cellid));
            // The current network info is read once per general row and may be null; the IP, mask,
            // gateway and DNS cases check it before use.
            NetworkVO nVO = mCamModel.wirelessModel.currentNetInfo();
            switch (model.cellid) {
                case g_alias_cell:
                    vh.detailTextView.setText(mCamModel.camAlias);
                    break;
                case g_model_type_cell:
                    vh.detailTextView.setText(mCamModel.deviceInfo.get("model"));
                    break;
                case g_firmware_cell:
                    vh.detailTextView.setText(mCamModel.deviceInfo.get("version"));
                    break;
                case g_net_type_cell:
                    if (mCamModel.is4GDevice()) {
                        vh.detailTextView.setText("4G");
                    } else {
                        // Non-4G devices show the wired or wireless label chosen by isWireless,
                        // passed as a string resource id.
                        vh.detailTextView.setText(mCamModel.wirelessModel.isWireless ? 
                                R.string.device_setting_devinfo_net_type_wireless : R.string.device_setting_devinfo_net_type_wired);
                    }
                    break;
                case g_ip_cell:
                    if (nVO != null) {
                        vh.detailTextView.setText(nVO.getIp());
                    }
                    break;
                case g_mask_cell:
                    if (nVO != null) {
                        vh.detailTextView.setText(nVO.getNetmask());
                    }
                    break;
                case g_gateway_cell:
                    if (nVO != null) {
                        vh.detailTextView.setText(nVO.getGw());
                    }
                    break;
                case g_dns_cell:
                    if (nVO != null) {
                        vh.detailTextView.setText(nVO.getDns1() + "," + nVO.getDns2());
                    }
                    break;
                case g_imei_cell:
                    if (mCamModel.cardInfoModel != null) {
                        vh.detailTextView.setText(mCamModel.cardInfoModel.imei());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLuDialogManuleCancel(int dialog_id) {
        willReturnBack();
    }

    /**
     * 全局广播接收者
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Only a network-config reply whose "DID" matches this camera closes the loading
                // dialog and rebuilds the list; replies for other devices are ignored.
                case "com.welteren.gcd10000.RET_GET_NETCFG":
                {
                    String deviceID = intent.getStringExtra("DID");
                    if (mCamModel.devId.equals(deviceID)) {
                        mDialog.close();
                        reloadData();
                    }
                }
                break;
                
                // Any other action only logs each extra as a string between begin and end markers;
                // a key whose value fails to read as a string is logged as a failed conversion.
                default:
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

    /**
     * Non-null means registered; registerReceiver returns early in that case, so the receiver is
     * not added twice before an unregister.
     */
    private LuGlobalIntentReceiver mGlobalReceiver = null;
    private void registerReceiver() {
        if (mGlobalReceiver != null) {
            return;
        }
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        // Before Android O the two-argument form is used; from O on it registers with
        // RECEIVER_NOT_EXPORTED, so other apps cannot send it broadcasts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            m_context.registerReceiver(mGlobalReceiver, intentFilter);
        }
        else {
            m_context.registerReceiver(mGlobalReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }
    private void unregisterReceiver() {
        try {
            // Any exception is swallowed, such as the one for a receiver that was never
            // registered, and the field is reset so a later registerReceiver can add it again.
            m_context.unregisterReceiver(mGlobalReceiver);
        } catch (Exception e) {}
        mGlobalReceiver = null;
    }
}
