/*
 * Shows a list of AI functions for one camera: a separator and a single cry-detection row.
 * onCreate looks up the camera model from the "devid" extra, then setupSubviews attaches the
 * adapter and click listener and builds the rows. The adapter draws each row through createHolder
 * and updateHolder, which read mDataList and mTitleMap. Tapping the cry-detection row opens
 * LuCryDetectConfigActivity with the same device id.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuAIFunctionsActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {

    /**
     * Row ids that key mTitleMap and are matched in itemClickedAction; the split id has no title.
     */
    private final String g_cry_detect_cell = "g_cry_detect_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    /**********************************************************************************************/
    // Views
    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String, String> mTitleMap = new HashMap<>();
    public LuCameraModel mCamModel = null;

    /**********************************************************************************************/
    // Override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_ai));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        Intent intent = getIntent();
        String devID = intent.getStringExtra("devid");
        // The model is only read in itemClickedAction to pass its devId on.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devID);

        setupSubviews();
        reloadData();

    }

    /**********************************************************************************************/
    // Internal

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });
        // Titles are filled before reloadData so updateHolder finds them.
        initTitleMap();
        reloadData();
    }

    public void reloadData() {
        synchronized (mDataList) {
            mDataList.clear();
            // Rows are always [split, cry detection], so position 1 is the tappable row.
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_cry_detect_cell, true));
            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap() {
        mTitleMap.put(g_cry_detect_cell, getString(R.string.device_setting_ai_cry));
    }


    /**********************************************************************************************/
    // LuSettingAdapterCallback

    @Override
    public Object createHolder(int pos, View view) {
        LuSettingItem cellItem = mDataList.get(pos);
        // Separator rows get no holder; updateHolder returns early on null.
        if (cellItem.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, view);
        }
        return null;
    }

    @Override
    public void updateHolder(int pos, Object obj) {
        if (obj == null) {
            return;
        }
        LuSettingItem cellItem = mDataList.get(pos);
        if (cellItem == null) {
            return;
        }

        if (cellItem.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holder = (LuGeneralItemViewHolde)obj;
            // The detail is blanked because this row shows only a title, and list rows reuse
            // views.
            holder.detailTextView.setText("");
            holder.showBottomLine(cellItem.bHasBottomLine);
            String title = mTitleMap.get(cellItem.cellid);
            holder.titleTextView.setText(title);
        }
    }

    public void itemClickedAction(int row) {
        LuSettingItem cellItem = mDataList.get(row);
        if (cellItem == null) {
            return;
        }

        // Only the cry-detection row opens a screen; the separator tap does nothing.
        if (cellItem.cellid.equals(g_cry_detect_cell)) {
            Bundle bundle = new Bundle();
            // The next screen gets the device id under the same "devid" key this screen reads.
            bundle.putString("devid", mCamModel.devId);
            LuUtils.gotoActivity(m_context, LuCryDetectConfigActivity.class, bundle);
        }
    }

}
