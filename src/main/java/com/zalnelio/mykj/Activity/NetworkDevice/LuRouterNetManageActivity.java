/*
 * Lets the user set a router's upload and download speed limits. onCreate finds the device from
 * the "devid" extra, and setupSubviews hands a fixed row list to a LuSettingAdapter. The adapter
 * calls createHolder to build each row and updateHolder to fill it with an icon, a title and the
 * device's current limit. Text watchers on the two speed rows copy the trimmed input into mUpSpeed
 * and mDownSpeed. The save button runs saveSpeedLimit, which checks both values, writes them as
 * integers into settingInfo on a worker thread, sends them to the device, and shows the result on
 * the UI thread.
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
import com.zalnelio.mykj.Adapter.ListViewItems.CardInternetSpeedItemViewHolder;
import com.zalnelio.mykj.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDevice;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuRouterNetManageActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {
    /**
     * Row ids used as case labels; as final fields set from literals they are the constant
     * expressions a switch needs.
     */
    private final String g_up_speed_cell = "g_up_speed_cell";
    private final String g_down_speed_cell = "g_down_speed_cell";
    private final String g_general_save_cell = "g_general_save_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String, String> mTitleMap = new HashMap<>();
    /**
     * Row id to icon resource, read and unboxed in updateHolder; only the two speed rows have
     * entries, and those are the only rows that reach that lookup.
     */
    private Map<String, Integer> mImageMap = new HashMap<>();

    boolean    ignoreTextChanged = false;
    /**
     * Trimmed text of the two speed rows, written only by the text watchers.
     */
    String     mUpSpeed,mDownSpeed;
    LuNetworkDevice mDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.network_router_network_manage));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        String _devid = getIntent().getStringExtra("devid");
        mDevice = LuNetworkDeviceCenter.getInstance().camModelForDevID(_devid);

        // Runs after mDevice is set, because updateHolder reads the current limits from it.
        setupSubviews();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mListView.getLayoutParams();
        layoutParams.setMarginStart((int)getResources().getDimension(R.dimen.general_margin_15));
        layoutParams.setMarginEnd((int)getResources().getDimension(R.dimen.general_margin_15));
        mListView.setLayoutParams(layoutParams);

        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        initTitleMap();
        // The title and icon maps are filled before the rows are handed to the adapter, so
        // updateHolder can read them.
        reloadData();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    private void initTitleMap() {
        mTitleMap.put(g_up_speed_cell,getString(R.string.network_router_setting_up_speed));
        mTitleMap.put(g_down_speed_cell,getString(R.string.network_router_setting_down_speed));

        mImageMap.put(g_up_speed_cell,R.mipmap.speed_up);
        mImageMap.put(g_down_speed_cell,R.mipmap.speed_down);
    }

    // cell types: 17 split, 31 internet speed, 7 corner button
    private void reloadData(){
        mDataList.clear();

        // Rows in order: split, upload, download, save. The positions 0 to 3 are what createHolder
        // and updateHolder use to index mDataList.
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell));

        // The upload and download rows get different card types (third argument), which are passed
        // to CardInternetSpeedItemViewHolder.
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_card_internet_speed, g_up_speed_cell, 3002));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_card_internet_speed, g_down_speed_cell, 3003));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_general_save_cell));

        mListAdapter.setDataList(mDataList);
    }



    /**
     * 功能:保存带宽限制
     * */
    void saveSpeedLimit(){

        // An empty field is saved as 0 instead of failing the number check.
        if (mUpSpeed.isEmpty())mUpSpeed = "0";
        if (mDownSpeed.isEmpty())mDownSpeed = "0";

        // Both values must pass LuUtils.isOnlyNumber before the dialog or thread starts.
        if (!LuUtils.isOnlyNumber(mUpSpeed) || !LuUtils.isOnlyNumber(mDownSpeed)){
            showMessage(m_context,getString(R.string.network_speed_suport_numbers));
            return;
        }

        mDialog.showLoad(m_context,null,0,-1L,null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Called on the worker thread before settingInfo is edited and sent.
                LuNetworkDeviceCenter.getInstance().getRouterDeviceInfo();
                if (mDevice.settingInfo == null){
                    mDevice.settingInfo = new JSONObject();
                }

                try {
                    // Values are stored as JSON integers, so the text "512" becomes 512 under
                    // limitUpSpeed.
                    mDevice.settingInfo.put("limitUpSpeed",Integer.parseInt(mUpSpeed));
                    mDevice.settingInfo.put("limitDownSpeed",Integer.parseInt(mDownSpeed));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                // 0 means success in the UI branch below; any other value shows the failure
                // message.
                int iRet = LuNetworkDeviceCenter.getInstance().setRouerInfoForDevice(mDevice);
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
        LuSettingItem item = mDataList.get(typeNum);
        if (item.celltype == LuSettingItem.LuSettingItemType_card_internet_speed) {
            CardInternetSpeedItemViewHolder CardHolder = new CardInternetSpeedItemViewHolder(m_context,parentView, item.cardType);

            // Each watcher keeps the item from this call, so it writes only its own row's field.
            CardHolder. et_vale.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // When ignoreTextChanged is true, edits leave mUpSpeed and mDownSpeed
                    // unchanged.
                    if (ignoreTextChanged)return;
                    switch (item. cellid){
                        case  g_up_speed_cell:
                            mUpSpeed = s.toString().trim();
                            break;
                        case g_down_speed_cell:
                            mDownSpeed = s.toString().trim();
                            break;
                    }
                }
            });

            return CardHolder;
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde Holder = new LuCornerButtonItemViewHolde(parentView);
            Holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSpeedLimit();
                }
            });
            return Holder;
        }

        // Split rows get no holder from this callback.
        return null;
    }

    @Override
    public void updateHolder(int typeNum, Object updateItem) {
        if (updateItem == null) return;

        LuSettingItem item = mDataList.get(typeNum);
        if (item == null)return;

        if (item.celltype == LuSettingItem.LuSettingItemType_card_internet_speed) {
            CardInternetSpeedItemViewHolder speedHolder = (CardInternetSpeedItemViewHolder) updateItem;
            // The unboxed map lookup needs an entry for this cellid; both speed rows have one.
            speedHolder.iv_icon.setImageResource(mImageMap.get(item.cellid));
            speedHolder.titleTextView.setText(mTitleMap.get(item.cellid));
            switch (item.cellid){
                case g_up_speed_cell:
                    // Appending "" turns the numeric limit into text. If the watcher from
                    // createHolder is already attached, this setText also fires it and loads the
                    // limit into mUpSpeed.
                    speedHolder.et_vale.setText(mDevice.getUploadSpeedLimit()+"");
                    break;

                case g_down_speed_cell:
                    speedHolder.et_vale.setText(mDevice.getDownloadSpeedLimit()+"");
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
