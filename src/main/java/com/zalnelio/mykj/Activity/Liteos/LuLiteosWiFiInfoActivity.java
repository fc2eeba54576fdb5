/*
 * Shows a read-only list with the camera's Wi-Fi name and signal quality taken from devInfoModel.
 * reloadData lays out two split rows and two general rows, and createHolder gives a holder only to
 * the general rows. updateHolder writes each general row's title from mTitleMap and its value for
 * the row's cell id. didLoadDeviceInfo rebuilds the rows so newly loaded values are shown.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.R;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuLiteosWiFiInfoActivity extends LuLiteosSettingBasicActivity
        implements LuSettingAdapter.LuSettingAdapterCallback {

    /**
     * Cell ids are constants, so they serve as switch case labels in updateHolder and as keys into
     * mTitleMap.
     */
    static final String g_wifi_name_cell = "g_wifi_name_cell";
    static final String g_wifi_signal_cell = "g_wifi_signal_cell";
    /**
     * Shared by both split rows; it has no title and gets no holder.
     */
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView;
    private LuSettingAdapter mListAdapter = null;

    private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();
    private Map<String, String> mTitleMap = new HashMap<String, String>();


    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.liteos_setting_wifi));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        setupSubviews();
    }

    public void setupSubviews() {
        // The cast relies on the list sitting in a LinearLayout; general_margin_15 is applied as
        // start and end margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.general_margin_15));
        layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.general_margin_15));
        mListView.setLayoutParams(layoutParams);

        // The adapter is created and linked to this callback before reloadData passes it rows.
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
        reloadData();
    }

    private void initTitleMap() {
        mTitleMap.put(g_wifi_name_cell, getString(R.string.liteos_wifi_name));
        mTitleMap.put(g_wifi_signal_cell, getString(R.string.liteos_wifi_signal));
    }

    /**
     * Order is split, Wi-Fi name, split, signal, so the general rows sit at indices 1 and 3 and
     * the splits at 0 and 2.
     */
    private void reloadData() {
        mDataList.clear();

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_general, g_wifi_name_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_general, g_wifi_signal_cell, false));
        mListAdapter.setDataList(this.mDataList);
    }

    @Override
    public void didLoadDeviceInfo() {
        reloadData();
    }

    @Override
    public Object createHolder(final int index, View convertView) {
        LuSettingItem item = mDataList.get(index);
        if (item.celltype == LuSettingItem.LuSettingItemType_corner_general) {
            LuGeneralItemViewHolde holder = new LuGeneralItemViewHolde(m_context, convertView, true);
            return holder;
        }
        return null;
    }

    @Override
    public void updateHolder(int index, Object holder) {
        if (holder == null)
            return;
        LuSettingItem item = mDataList.get(index);
        if (item == null)
            return;
        if (item.celltype == LuSettingItem.LuSettingItemType_corner_general) {
            LuGeneralItemViewHolde hd = (LuGeneralItemViewHolde) holder;
            hd.titleTextView.setText(mTitleMap.get(item.cellid));
            // Clears the detail first, so a recycled holder whose cell id matches no case shows
            // empty text rather than an old value.
            hd.detailTextView.setText("");
            hd.showBottomLine(item.bHasBottomLine);

            switch (item.cellid) {
                case g_wifi_name_cell:
                    hd.detailTextView.setText(devInfoModel.wifiname);
                    break;
                case g_wifi_signal_cell:
                    // Quality is shown as a percent string, e.g. a wifiQuality of 73 is displayed
                    // as 73%.
                    hd.detailTextView.setText(devInfoModel.wifiQuality + "%");
                    break;
            }
        }
    }

    public void itemClickedAction(int idx) {
        LuSettingItem item = mDataList.get(idx);
    }

}
