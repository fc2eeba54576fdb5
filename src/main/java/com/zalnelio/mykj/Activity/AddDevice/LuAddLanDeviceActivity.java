/*
 * Lists devices found on the local network and lets the user pick one to add by hand. onStart
 * starts a search through the ShakeManager singleton, giving it the handler, a search time and a
 * new Wi-Fi multicast lock, and onStop stops it. Each result reaches the handler as a JSON string
 * with "DID" and "ip". New, well-formed results that LuDataCenter does not already know are
 * appended to mLanDeviceList, and reloadData rebuilds the rows: one tip row, then one general row
 * per device. Tapping a device row opens LuManuleAddActivity with that DID and closes this screen.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.welteren.gcd10000.core.shake.ShakeManager;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTipStringItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LuAddLanDeviceActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {

    /**
     * Created in setupSubviews, so reloadData must not run before it.
     */
    private LuSettingAdapter mListAdapter = null;
    @BindView(R.id.listview)
    ListView mListView = null;
    /**
     * Rows handed to the adapter; rebuilt in full from mLanDeviceList by reloadData, and indexed
     * by list position in the click handler and the holder callbacks.
     */
    private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();
    /**
     * Parsed search results, in arrival order. Only the handler adds to it, and an entry is added
     * only if no entry with the same DID is already here.
     */
    private List<JSONObject> mLanDeviceList = new ArrayList<JSONObject>();
    /**
     * Replaced on every onStart and passed to ShakeManager along with the search settings.
     */
    WifiManager.MulticastLock mMulticastLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_online_lan));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        setupSubviews();
        reloadData();
    }

    /**
     * Left empty; setupSubviews calls it before the first reloadData.
     */
    public void initTitleMap() {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The search runs only while the activity is started; onStop ends it, so results are not
        // gathered in the background.
        startLanSearch();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLanSearch();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Position i indexes mDataList directly because the adapter is given that same list, so
        // position 0 is the tip row.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LuSettingItem item = mDataList.get(i);
                // Only device rows react, so tapping the tip row does nothing.
                if (item.celltype != LuSettingItem.LuSettingItemType_general) {
                    return;
                }
                Bundle bundle = new Bundle();
                // cellid of a device row holds the DID, which is passed on under the "devid" key.
                bundle.putString("devid", item.cellid);
                LuUtils.gotoActivity(m_context, LuManuleAddActivity.class, bundle);
                // Closing this screen ends the search through onStop.
                finish();
            }
        });
        initTitleMap();
        // Builds the tip row with a count of 0 so the list is not blank before any result arrives.
        reloadData();
    }

    public void reloadData() {
        // The row list is cleared and refilled while holding its own lock, so two rebuilds cannot
        // interleave on it.
        synchronized (mDataList) {
            mDataList.clear();
            // 4: 提示行, 0: 设备行
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_title, "section", false));
            for (JSONObject jsonObject : mLanDeviceList) {
                try {
                    // A missing key throws JSONException, and that entry is left out while the
                    // rest are still listed.
                    String did = jsonObject.getString("DID");
                    String ip = jsonObject.getString("ip");
                    LuSettingItem item = new LuSettingItem(LuSettingItem.LuSettingItemType_general, did, true);
                    // The IP goes in the tag, and updateHolder shows it as the row's detail text.
                    item.setTag(ip);
                    mDataList.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mListAdapter.setDataList(mDataList);
        }
    }

    private void startLanSearch() {
        ShakeManager.getInstance().setHandler(handler);
        // Passes 15000 as the search time.
        ShakeManager.getInstance().setSearchTime(15 * 1000);
        mMulticastLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createMulticastLock("myWifi");
        ShakeManager.getInstance().setLock(mMulticastLock);
        ShakeManager.getInstance().shaking();
    }

    private void stopLanSearch() {
        ShakeManager.getInstance().stopShaking();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 18: 搜索到局域网设备
            if (msg.what == 18) {
                final String obj = msg.obj.toString();
                if (TextUtils.isEmpty(obj)) {
                    return;
                }
                LuLog.d(LuAddLanDeviceActivity.this.TAG, "obj = " + obj);
                try {
                    JSONObject jsonObj = new JSONObject(obj);
                    String ip = jsonObj.getString("ip");
                    String did = jsonObj.getString("DID");
                    if (TextUtils.isEmpty(did) || TextUtils.isEmpty(ip)) {
                        return;
                    }
                    // The DID must split into exactly three parts on "-". For example,
                    // "AAA-000001-BBB" gives 3 parts and is kept, while "AAA000001" gives 1 part
                    // and is dropped.
                    String[] devicesegments = did.split("-");
                    if (devicesegments.length != 3) {
                        return;
                    }
                    boolean isInList = false;
                    // Linear scan by DID, so the same device announced again by a later reply is
                    // listed only once.
                    for (JSONObject jTemp : mLanDeviceList) {
                        String jTempDID = jTemp.getString("DID");
                        if (did.equals(jTempDID)) {
                            isInList = true;
                            break;
                        }
                    }
                    // A non-null model from LuDataCenter means the device is already known there,
                    // so it is not offered again.
                    if (!isInList && LuDataCenter.getInstance().camModelForDevID(did) == null) {
                        mLanDeviceList.add(jsonObj);
                        // reloadData updates the adapter, so it is run through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadData();

                            }
                        });
                    }
                } catch (Exception e) {
                    // Bad JSON or a missing key lands here. The message is logged and dropped, and
                    // the list is left unchanged.
                    LuLog.i(LuAddLanDeviceActivity.this.TAG, e.getMessage());
                }
            }

        }
    };

    @Override
    public Object createHolder(int location, View view) {
        LuSettingItem item = mDataList.get(location);
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, view);
        } else if (item.celltype == LuSettingItem.LuSettingItemType_split_title) {
            return new LuTipStringItemViewHolde(view);
        }
        return null;
    }

    @Override
    public void updateHolder(int location, Object holder) {
        if (holder == null) {
            return;
        }
        LuSettingItem item = mDataList.get(location);
        if (item == null) {
            return;
        }
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde mHolder = (LuGeneralItemViewHolde) holder;
            mHolder.showBottomLine(item.bHasBottomLine);
            mHolder.titleTextView.setText(item.cellid);
            mHolder.detailTextView.setText((String) item.getTag());
        } else if (item.celltype == LuSettingItem.LuSettingItemType_split_title) {
            LuTipStringItemViewHolde mHolder = (LuTipStringItemViewHolde) holder;
            // Fills the tip text with the number of devices, not the row count. For example, with
            // two devices mDataList has 3 rows but the format gets 2.
            mHolder.titleTextView.setText(String.format(getString(R.string.device_add_lansearch_tip), mLanDeviceList.size()));
        }

    }
}
