/*
 * Shows one row per channel of the device named by the "devid" extra and marks the channels that
 * have a front-end device connected. onCreate looks up the camera model and builds the rows; the
 * first onResume shows a loading dialog and sends the channel-device query through DevicesManage.
 * The data center then calls didReceiveNotificationForName, which stores the reply in
 * channelDeviceInfo and rebuilds the rows. The adapter calls back into createHolder and
 * updateHolder, which read the same mDataList and channelDeviceInfo to fill each row.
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

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralTopItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuNVRChannelListActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback,
        LuDataCenter.LuDataCenterInterface
{
    /**
     * Title of the split rows; they carry no channel tag and get no view holder.
     */
    private final String g_general_split_cell     = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    /**
     * createHolder and updateHolder index this list by adapter position, so it must hold the same
     * rows, in the same order, as the list last handed to the adapter.
     */
    private List<LuSettingItem> mDataList = new ArrayList();

    // 对应的DID - 相机对象
    public LuCameraModel  mCamModel   = null;

    // 接收网络配置广播的接收器
    private LuGlobalIntentReceiver mGlobalReceiver = null;

    /**
     * Keys come from each entry's "ChannelID". reloadData looks them up as one-based decimal
     * strings ("1", "2", …), so a channel shows as connected only when the device uses that form.
     */
    private JSONObject channelDeviceInfo = new JSONObject();   // 其key值为通道index, value为通道上连接的设备信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_setting_channel_list));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        String did = getIntent().getStringExtra("devid");
        // Later code uses mCamModel without null checks, so the extra must name a device the data
        // center knows.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(did);

        setupSubviews();
        // channelDeviceInfo is still empty here, so every channel starts as an idle row until the
        // device reply arrives.
        reloadData();

        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Needed for didReceiveNotificationForName to receive results; willReturnBack clears it
        // again.
        LuDataCenter.getInstance().setInterface(this);

        // The query runs only on the first appearance, not on every return to this screen.
        if(mIsFirstAppear)
        {
            mIsFirstAppear = false;
            // Closed by the DevConnectList handler or by the broadcast receiver; a manual cancel
            // goes to onLuDialogManuleCancel.
            mDialog.showLoad(m_context, this, 0, -1L, null, true);
            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Runs before super.onDestroy, while m_context is still usable.
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    protected int getContentView()
    {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    public void willReturnBack()
    {
        // Detaches this activity so the data center stops delivering notifications after the
        // screen is left.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews()
    {
        super.setupSubviews();

        mListAdapter = new LuSettingAdapter(m_context);
        // The adapter calls createHolder and updateHolder on this activity through this callback.
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        initTitleMap();
        reloadData();
    }

    public void initTitleMap()
    {

    }

    public void itemClickedAction(int position)
    {

    }

    /**
     * 接收器注册
     */
    private void registerReceiver()
    {
        // Guards against a second registration; the receiver is released only in onDestroy.
        if(mGlobalReceiver != null)
            return;

        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");

        // The flag overload of registerReceiver is used from API 26 on. The receiver is not
        // exported; the device SDK runs inside this app, so its broadcasts still reach it.
        if (android.os.Build.VERSION.SDK_INT >= 26)
            m_context.registerReceiver(mGlobalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            m_context.registerReceiver(mGlobalReceiver, filter);
    }


    /**
     * 取消接收器注册
     */
    private void unregisterReceiver()
    {
        // Android throws IllegalArgumentException for a receiver that is not registered; it is
        // swallowed so onDestroy always finishes.
        try
        {
            m_context.unregisterReceiver(mGlobalReceiver);
        }
        catch (Exception e) {}

        mGlobalReceiver = null;
    }

    /**
     * 重载数据源
     */
    public void reloadData()
    {
        // Locks the list while it is rebuilt.
        synchronized(mDataList)
        {
            mDataList.clear();

            // Only this OEM gets a leading section split.
            if(LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                LuSettingItem first_split = new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false);
                mDataList.add(first_split);
            }

            // Example: channelNum 4 with only "2" in channelDeviceInfo gives general "1", split,
            // general_top "2", split, general "3", split, general "4", split, which is 8 rows, or
            // 9 with the OEM's leading split.
            for (int i = 0; i < mCamModel.channelNum; i++) {
                String channelIdx = String.valueOf(i + 1);
                if(channelDeviceInfo != null && channelDeviceInfo.has(channelIdx)) {
                    LuSettingItem generalTopItem = new LuSettingItem(LuSettingItem.LuSettingItemType_general_top, channelIdx, false);
                    // The tag holds the channel number that updateHolder uses for the title and
                    // for the channelDeviceInfo lookup.
                    generalTopItem.setTag(channelIdx);
                    mDataList.add(generalTopItem);
                }
                else {
                    LuSettingItem generalItem = new LuSettingItem(LuSettingItem.LuSettingItemType_general, channelIdx, false);
                    generalItem.setTag(channelIdx);
                    mDataList.add(generalItem);
                }
                LuSettingItem split = new LuSettingItem(LuSettingItem.LuSettingItemType_split, g_general_split_cell, true);
                mDataList.add(split);
            }

            mListAdapter.setDataList(mDataList);
        }
    }

    /**
     *  加载通道连接的前端设备列表
     */
    public void loadDeviceInfo() {
        // The "DevConnectList" notification handled below carries the answer.
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/FrontConnectDevicetList", "");
    }

    @Override
    public void didReceiveNotificationForName(final String name, String did, final JSONObject object)
    {
        // 不是本设备的通知，就不处理了
        if(!did.equals(mCamModel.devId))
            return;

        if(name.equals("DevConnectList")) {
            try {
                JSONArray jsonArray = object.getJSONObject("capacity").getJSONArray("DevConnect");
                // A fresh object drops channels left over from an earlier reply. If "capacity" or
                // "DevConnect" is missing, the exception comes first and the old map stays. A
                // failure partway through the loop keeps only the entries added so far.
                channelDeviceInfo = new JSONObject();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject channelInfo = jsonArray.getJSONObject(i);
                    // A repeated ChannelID overwrites the earlier entry.
                    channelDeviceInfo.put(channelInfo.getString("ChannelID"), channelInfo);
                }
                LuLog.d(TAG, "capacity: " + channelDeviceInfo);
            }catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even when parsing failed, so the dialog always closes and the rows reflect
            // whatever was stored.
            mDialog.close();
            reloadData();
        }
    }

    @Override
    public void onLuDialogManuleCancel(int sender)
    {
        // Cancelling the loading dialog leaves the screen.
        willReturnBack();
    }

    /**
     * 接收GCD返回的命令执行结果
     *
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(intent.getAction())
            {
                case "com.welteren.gcd10000.RET_GET_NETCFG":      //获取到网络配置
                    // Only results for this screen's device close the dialog and reload.
                    if (mCamModel.devId.equals(intent.getStringExtra("DID"))) {
                        mDialog.close();
                        reloadData();
                    }
                    break;

                default:
                    LuLog.d(TAG, "----------action begin " + intent.getAction());
                    // Any other action only logs its extras; a value that can't be read as a
                    // string is logged as a conversion failure.
                    for( String key : intent.getExtras().keySet() )
                    {
                        try {
                            LuLog.d(TAG, key + " = " + intent.getExtras().getString(key));
                        } catch(Exception e) {
                            LuLog.d(TAG, "conver failed: " + key);
                        }
                    }

                    LuLog.d(TAG, "----------action end----------");
                    break;       }
        }
    }


    @Override
    public Object createHolder(int position, View convertView)
    {
        LuSettingItem item = mDataList.get(position);

        if(item.celltype == LuSettingItem.LuSettingItemType_general_top)
        {
            return new LuGeneralTopItemViewHolde(m_context, convertView);
        }
        else if(item.celltype == LuSettingItem.LuSettingItemType_general)
        {
            return new LuGeneralItemViewHolde(m_context, convertView);
        }

        // Split rows get no holder; updateHolder returns early for them.
        return null;
    }

    @Override
    public void updateHolder(int position, Object viewHolder)
    {
        if(viewHolder == null)
            return;

        LuSettingItem item = mDataList.get(position);
        if(item == null)
            return;

        if(item.celltype == LuSettingItem.LuSettingItemType_general_top)
        {
            LuGeneralTopItemViewHolde viewTyped = (LuGeneralTopItemViewHolde)viewHolder;

            // Rows are recycled through convertView, so the detail text is cleared before it is
            // filled.
            viewTyped.detailTextView.setText("");
            viewTyped.showBottomLine(item.bHasBottomLine);
            String channelId = (String)item.getTag();
            viewTyped.titleTextView.setText(getString(R.string.device_channel_name) + ": " + channelId);
            try {
                // Example: for channel "2" with {"IP": …} stored under "2", the detail shows that
                // IP and the value shows the online text in the highlight colour. A missing "IP"
                // key is caught, and the detail stays empty.
                if(channelDeviceInfo.has(channelId)) {
                    JSONObject deviceInfo = channelDeviceInfo.getJSONObject(channelId);
                    viewTyped.detailTextView.setVisibility(View.VISIBLE);
                    viewTyped.detailTextView.setText(deviceInfo.getString("IP"));
                    viewTyped.valueTextView.setText(R.string.device_setting_channel_list_online);
                    viewTyped.valueTextView.setTextColor(ContextCompat.getColor(m_context, R.color.theamHighlightColor));
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(item.celltype == LuSettingItem.LuSettingItemType_general)
        {
            // 未连接设备的通道，显示空闲状态
            LuGeneralItemViewHolde viewTyped = (LuGeneralItemViewHolde)viewHolder;

            viewTyped.showBottomLine(item.bHasBottomLine);
            String channelId = (String)item.getTag();
            viewTyped.titleTextView.setText(getString(R.string.device_channel_name) + ": " + channelId);

            // Channels with no entry in channelDeviceInfo show the idle text.
            viewTyped.detailTextView.setText(R.string.device_setting_channel_list_idle);
        }
    }
}
