/*
 * Device-info settings screen listing the camera's alias and firmware version as two rows, each
 * after a split row. Tapping the alias opens a one-field text dialog prefilled with the current
 * alias. Committing it trims the text and, only when logged in, sends it to
 * `LuDataCenter.updateCameraInfo` on a background task behind a loading dialog, then refreshes the
 * list. `mCamModel`, `devInfoModel` and `mDialog` are used but not assigned here, so they must be
 * set before the rows are drawn or tapped.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuDialog;
import com.zalnelio.mykj.View.LuInputView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuLiteosDeviceInfoActivity extends LuLiteosSettingBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {

    /**
     * These ids are compile-time constants so they can serve as switch case labels in
     * `updateHolder` and `itemClickedAction`.
     */
    final static String g_alias_cell = "g_alias_cell";
    final static String g_model_type_cell = "g_model_type_cell";
    final static String g_firmware_cell = "g_firmware_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String, String> mTitleMap = new HashMap<>();

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applayCustomActionBar(this.getString(R.string.device_setting_devinfo));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        this.setupSubviews();
    }

    public void setupSubviews() {
        // The cast requires the list view's parent to be a `LinearLayout`.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.mListView.getLayoutParams();
        params.setMarginStart((int)this.getResources().getDimension(R.dimen.general_margin_15));
        params.setMarginEnd((int)this.getResources().getDimension(R.dimen.general_margin_15));
        this.mListView.setLayoutParams(params);

        this.mListAdapter = new LuSettingAdapter(this.m_context);
        this.mListAdapter.setInterface(this);

        this.mListView.setAdapter(this.mListAdapter);
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                itemClickedAction(position);
            }
        });

        // The titles must be filled before `reloadData`, because drawing a row looks up its title
        // in `mTitleMap`.
        this.initTitleMap();
        this.reloadData();
    }

    private void initTitleMap() {
        this.mTitleMap.put(this.g_alias_cell, this.getString(R.string.device_setting_devinfo_alias));
        this.mTitleMap.put(this.g_model_type_cell, this.getString(R.string.device_setting_devinfo_model_type));
        this.mTitleMap.put(this.g_firmware_cell, this.getString(R.string.device_setting_devinfo_firmware));
    }

    /**
     * Builds four rows: split, alias, split, firmware. No bottom line is shown on either detail
     * row.
     */
    private void reloadData() {
        this.mDataList.clear();

        this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, this.g_general_split_cell, false));
        LuSettingItem aliasitem = new LuSettingItem(LuSettingItem.LuSettingItemType_corner_general, this.g_alias_cell, false);
        this.mDataList.add(aliasitem);

        this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, this.g_general_split_cell, false));
        LuSettingItem firmwareitem = new LuSettingItem(LuSettingItem.LuSettingItemType_corner_general, this.g_firmware_cell, false);
        this.mDataList.add(firmwareitem);

        this.mListAdapter.setDataList(this.mDataList);
    }

    /**
     * Rebuilds the rows so the firmware row picks up newly loaded device info.
     */
    public void didLoadDeviceInfo() {
        this.reloadData();
    }

    // LuSettingAdapterCallback
    public Object createHolder(int pos, View itemView) {
        LuSettingItem item = this.mDataList.get(pos);
        if (item.celltype == LuSettingItem.LuSettingItemType_corner_general) {
            return new LuGeneralItemViewHolde(this.m_context, itemView, true);
        }
        // Split rows get no holder, and `updateHolder` returns early on null.
        return null;
    }

    public void updateHolder(int pos, Object h) {
        if (h == null) {
            return;
        }
        LuSettingItem item = this.mDataList.get(pos);
        if (null == item) {
            return;
        }
        if (item.celltype == LuSettingItem.LuSettingItemType_corner_general) {
            LuGeneralItemViewHolde holde = (LuGeneralItemViewHolde) h;

            holde.titleTextView.setText(this.mTitleMap.get(item.cellid));
            // Clears the detail text first, so a row with no matching case shows nothing instead
            // of leftover text.
            holde.detailTextView.setText("");
            holde.showBottomLine(item.bHasBottomLine);

            switch (item.cellid){
                case g_alias_cell:
                    // Fails if `mCamModel` is still null when the alias row is drawn.
                    holde.detailTextView.setText(this.mCamModel.camAlias);
                    break;

                case g_firmware_cell:
                    holde.detailTextView.setText(this.devInfoModel.frimwareVersion);
                    break;

                default:
                    break;
            }
        }
    }

    public void itemClickedAction(int p) {
        LuSettingItem item = this.mDataList.get(p);
        if (null == item) {
            return;
        }

        switch (item.cellid) {
            case g_alias_cell:
                List<LuDialog.IptInFo> indesArr = new ArrayList<LuDialog.IptInFo>();
                // The dialog gets one text field prefilled with the current alias, so
                // `getIptStrs().get(0)` in the commit handler is that field.
                indesArr.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, this.getString(R.string.setting_modify_alias_title), this.mCamModel.camAlias));
                this.mDialog.showIpt(this.m_context, this,
                        LuDialogType_editAlias, this.mTitleMap.get(g_alias_cell), false,
                        indesArr);
                break;

            default:
                break;
        }
    }

    /**
     * Tags the alias dialog so `onLuDialogCommit` can tell its commit apart from other dialogs.
     */
    private final int LuDialogType_editAlias = 2;

    @Override
    public void onLuDialogCommit(int dialogtype) {
        super.onLuDialogCommit(dialogtype);
        if (dialogtype == LuDialogType_editAlias) {
            final String alias = ((String) this.mDialog.getIptStrs().get(0)).trim();
            // When not logged in the edit is dropped without any message.
            if (LuDataCenter.getInstance().isLogined()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Runs on the UI thread before the background request starts.
                        mDialog.showLoad(m_context, null, 0, -1L, null);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The network update runs off the UI thread, sending the new alias with
                        // the stored camera password in both password slots and the device id.
                        LuDataCenter.getInstance().updateCameraInfo(alias, mCamModel.camPwd, mCamModel.camPwd, null, mCamModel.devId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void avoid) {
                        super.onPostExecute(avoid);
                        // Back on the UI thread: the loader closes and the list redraws from
                        // `mCamModel.camAlias`.
                        mDialog.close();
                        mListAdapter.notifyDataSetChanged();
                        showMessage(m_context, R.string.device_setting_pwd_modify_succeed);
                    }
                }.execute();
            }
        }
    }
}
