/*
 * Fetches the alarm snapshot configuration from one device, shows its capture count as a list row,
 * lets the user pick a new count from a choice dialog, and sends the edited configuration back.
 * onCreate looks up the camera model from the "devid" extra and builds the list. The first
 * onResume registers this activity with LuDataCenter and sends a GET, and the "SnapshotConfig"
 * reply fills captureModel and rebuilds the rows. willEnterEditMode sends a PUT carrying
 * captureModel's XML, and the matching "ResponseStatus" reply closes the loading dialog and
 * reports success or failure.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_AlarmCaptureModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuAlarmCaptureActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface{

    @BindView(R.id.listview)
    ListView mListView;
    private LuSettingAdapter mListAdapter;

    private List<LuSettingItem> mDataList;
    private Map<String, String> mTitleMap;

    /**
     * Cell ids serve as keys into mTitleMap and as case labels in updateHolder and
     * itemClickedAction; being final String fields set from literals makes them constants that a
     * switch can use.
     */
    private final String g_capture_count_cell = "g_capture_count_cell";
    /**
     * Every split row shares this id and has no entry in mTitleMap.
     */
    private final String g_general_split_cell = "g_general_split_cell";

    public LuCameraModel mCamModel;

    /**
     * snapInfo stays null until the first SnapshotConfig reply, so updateHolder leaves the detail
     * text blank until then.
     */
    zalnelio_AlarmCaptureModel captureModel;

    public LuAlarmCaptureActivity() {
        mListView = null;
        mListAdapter = null;
        mDataList = new ArrayList<>();
        mTitleMap = new HashMap<>();
        mCamModel = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_setting_alarm_snap));
        ((LuActionBar) mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        String devid = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        captureModel = new zalnelio_AlarmCaptureModel(m_context);

        // setupSubviews must run before reloadData, because reloadData hands the rows to
        // mListAdapter, which setupSubviews creates.
        setupSubviews();
        reloadData();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so device replies reach didReceiveNotificationForName;
        // willReturnBack clears it again.
        LuDataCenter.getInstance().setInterface(this);
        // Only the first appearance shows the loading dialog and requests the config; later
        // resumes keep the already loaded captureModel.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // Passing this as the dialog listener means a manual cancel of this load reaches
            // onLuDialogManuleCancel and leaves the screen.
            mDialog.showLoad(m_context, this, 0, -1, null, true);
            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    public void setupSubviews() {
        super.setupSubviews();

        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                itemClickedAction(position);
            }
        });
        initTitleMap();
        reloadData();
    }

    /**
     * For the hiplus OEM the rows are split, capture count, split (3 rows); otherwise capture
     * count, split (2 rows).
     */
    public void reloadData() {
        synchronized (mDataList) {
            mDataList.clear();
            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_capture_count_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap() {
        mTitleMap.put(g_capture_count_cell, getString(R.string.device_setting_alarm_snap_count));
    }

    //-------------------------------DATA---------------------------------------
    public void loadDeviceInfo() {
        // The reply arrives in didReceiveNotificationForName under the name "SnapshotConfig".
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Snapshot/Config", "");
    }

    @Override
    public void didReceiveNotificationForName(String name, String devid, JSONObject capacity) {
        // Notifications for any other device are ignored.
        if(!devid.equals(mCamModel.devId)) return;
        LuLog.d(TAG, "name: " + name + " capacity: " + capacity);

        if (name.equals("SnapshotConfig")) {
            try {
                // If a key is missing, captureModel is left unchanged, but the dialog still closes
                // and the list still reloads.
                captureModel.setSnapInfo(capacity.getString("xml"), capacity.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDialog.close();
            reloadData();
        }
        if (name.equals("ResponseStatus")) {
            try {
                JSONObject jsonObject = capacity.getJSONObject("capacity");
                String url = jsonObject.getString("requestURL");
                String status = jsonObject.getString("statusCode");
                // Only replies to the snapshot config request close the dialog; a statusCode of
                // "0" counts as saved and any other value as failed.
                if (url.startsWith("/Snapshot/Config")) {
                    mDialog.close();
                    if (status.equals("0")) {
                        showMessage(m_context, R.string.global_save_succeed);
                    } else {
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //------------------------------TABLEVIEW------------------------------------

    @Override
    public Object createHolder(int position, View view) {
        // Only general rows get a holder; split rows get null, which updateHolder skips.
        if (mDataList.get(position).celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, view);
        } else {
            return null;
        }
    }

    @Override
    public void updateHolder(int position, Object convertHolder) {
        if (convertHolder == null) return;
        LuSettingItem model = mDataList.get(position);
        if (model == null) return;

        if (model.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde cConvertHolder = (LuGeneralItemViewHolde) convertHolder;
            // The detail text is cleared first, so a reused holder never keeps an old value while
            // snapInfo is still null.
            cConvertHolder.detailTextView.setText("");
            cConvertHolder.showBottomLine(model.bHasBottomLine);
            cConvertHolder.titleTextView.setText(mTitleMap.get(model.cellid));
            if (captureModel.snapInfo == null) return;

            switch (model.cellid) {
                case g_capture_count_cell:
                    cConvertHolder.detailTextView.setText("" + captureModel.captureCount());
                    break;

                default:
                    break;
            }
        }
    }

    public void itemClickedAction(int position) {
        LuSettingItem model = mDataList.get(position);
        if (model == null) return;
        switch (model.cellid) {
            case g_capture_count_cell:
                // The options are strings that didSelectItem parses with Integer.valueOf, so each
                // entry must be a numeric string; the current count is also passed as a string so
                // the dialog can match it.
                final List describArr = captureModel.captureCountArr;
                String value = "" + captureModel.captureCount();
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(model.cellid), describArr, value).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback()
                {
                    public void didSelectItem(int tag, int option) {
                        // This only changes the local model and redraws the row; the device keeps
                        // its old count until willEnterEditMode sends the PUT.
                        captureModel.setCaptureCount(Integer.valueOf((String) describArr.get(option)));
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;

            default:
                break;
        }
    }

    //------------------------------LuNavigationBar Callback------------------------------------
    public void willEnterEditMode(boolean bTitleVisible) {
        hideKeyboard();
        // No listener is passed here, so this dialog is closed only by the ResponseStatus handler.
        mDialog.showLoad(m_context, null, 0, -1, null);
        // The request is a request line and a blank line, then the XML from saveParam as the body.
        String request = "PUT /Snapshot/Config\r\n\r\n";
        String xml = captureModel.saveParam();
        request += xml;
        DevicesManage.getInstance().cmd902(mCamModel.devId, request, "");
    }

    @Override
    public void onLuDialogManuleCancel(int tag) {
        willReturnBack();
    }
}
