/*
 * Shows one device's disk or SD card details and offers to format it. The camera comes from the
 * "devid" extra; DVR, NVR and HVR devices are treated as disk devices, which chooses the screen
 * title and the name-row title. The first resume sends a "GET /Disk" request, the "DiskList"
 * notification from the data center is parsed into diskInfoModel, and the list is rebuilt. While
 * the model reports a format in progress, each rebuild schedules another request a second later.
 * The format button asks for confirmation, sends the format call, and then waits for a matching
 * "ResponseStatus" notification or for the format dialog's timeout.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_DiskInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动 ：设备管理 磁盘信息
 */
public class LuDiskInfoActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback,
        LuDataCenter.LuDataCenterInterface {
    // 定义 所有 cell id
    private final String g_disk_name_cell = "g_disk_name_cell";
    private final String g_total_capacity_cell = "g_total_capacity_cell";
    private final String g_free_capacity_cell = "g_free_capacity_cell";
    private final String g_status_cell = "g_status_cell";
    private final String g_format_btn_cell = "g_format_btn_cell";
    private final String g_general_split_cell = "g_general_split_cell";
    /**
     * Distinct from the id 0 loading dialog of onResume, so onLuDialogTimeOut can tell the format
     * wait apart.
     */
    private static final int g_format_dialog = 110; //格式化的 LoadingDialog id
    @BindView(R.id.listview)
    ListView mListView; // 列表

    private LuSettingAdapter mListAdapter; //列表Adapter
    private List<LuSettingItem> mDataList = new ArrayList<>();//列表 数据源

    private Map<String, String> mTitleMap = new HashMap<>(); // 每个cell对应的标题
    public LuCameraModel mCamModel = null;    //摄像机 Model
    /**
     * updateHolder leaves the detail texts empty while this model's diskInfo is null.
     */
    zalnelio_DiskInfoModel diskInfoModel; //磁盘信息模型

    /**
     * Set by willReturnBack; after that, data-center notifications are ignored.
     */
    boolean isCanceled = false; //该界面UI 是否已经销毁

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String devId = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);

        diskInfoModel = new zalnelio_DiskInfoModel(m_context);
        // Must be set before the action bar title is chosen and before setupSubviews, whose
        // initTitleMap picks the name title from it.
        diskInfoModel.isDVR = mCamModel.isDVRDevice() || mCamModel.isNVRDevice() || mCamModel.isHVRDevice();
        // 设置导航条标题
        applayCustomActionBar(getString(diskInfoModel.isDVR ? R.string.device_setting_disk : R.string.device_setting_sdcard));
        NotchScreenManager.getInstance().setDisplayInNotch(this);//全面屏
        translucentStatusBar();

        setupSubviews();
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LuDataCenter.getInstance().setInterface(this);
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // Shown only on the first resume. The DiskList reply closes it, and
            // onLuDialogManuleCancel leaves the screen.
            mDialog.showLoad(m_context, this, 0, -1l, null, true);
            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 返回
     */
    @Override
    public void willReturnBack() {
        isCanceled = true;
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
     * 刷新界面
     */
    public void reloadData() {
        synchronized (mDataList) {
            mDataList.clear();
            // cell 类型: 0 普通, 7 圆角按钮, 17 分隔
            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_disk_name_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_total_capacity_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_free_capacity_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_status_cell, true));
            // Rows are an optional hiplus separator, then the name, total, free and status rows,
            // then the format button: 5 rows, or 6 with the separator.
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_format_btn_cell, true));
            mListAdapter.setDataList(mDataList);
        }
        // While a format is in progress, each rebuild schedules a new disk request 1000 ms later.
        // Its DiskList reply calls reloadData again, so polling repeats each second until the
        // model stops reporting formatting.
        if (diskInfoModel.isFormating()) { // 如果当前磁盘正在格式化, 延时刷新
            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    loadDeviceInfo();
                    return false;
                }
            }).sendEmptyMessageDelayed(0,1000);
        }
    }

    /**
     * 初始化 每个cell 标题
     */
    public void initTitleMap() {
        mTitleMap.put(g_disk_name_cell, getString(diskInfoModel.isDVR ? R.string.device_setting_disk_dvr_name : R.string.device_setting_disk_name));
        mTitleMap.put(g_total_capacity_cell, getString(R.string.device_setting_disk_total_space));
        mTitleMap.put(g_free_capacity_cell, getString(R.string.device_setting_disk_free_space));
        mTitleMap.put(g_status_cell, getString(R.string.device_setting_disk_status));
        mTitleMap.put(g_format_btn_cell, getString(R.string.device_setting_disk_format));
    }

    /**
     * cell 点击事件
     * @param position
     */
    public void itemClickedAction(int position) {
        LuSettingItem model = mDataList.get(position);
    }

    /**
     * 获取 磁盘信息
     */
    public void loadDeviceInfo() {
        // The reply comes back as a DiskList notification, handled in
        // didReceiveNotificationForName.
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Disk", "");
    }

    @Override
    public void didReceiveNotificationForName(String name, String devID, JSONObject p) {
        // Notifications for other devices, or ones that arrive after the screen has started
        // leaving, are dropped.
        if (!devID.equals(mCamModel.devId) || isCanceled) {
            return;
        }
        LuLog.d(TAG, "name: "+name+" capacity: "+p);
        if (name.equals("DiskList")) {
            try {
                // The reply carries raw XML under "xml" and a JSON object under "capacity". On a
                // parse error the stack trace is printed, but the dialog is still closed and the
                // list rebuilt.
                diskInfoModel.setDiskInfo(p.getString("xml"), p.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDialog.close();
            reloadData();
        }

        if (name.equals("ResponseStatus"))  {
            try {
                JSONObject capacity = p.getJSONObject("capacity");
                String requestURL = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");
                // Only a format-call response that arrives while this screen waits on its own
                // format request counts; after a timeout isFormating is false, so a late response
                // is ignored.
                if (requestURL.startsWith("/Record/Format/Call") && isFormating) { //磁盘格式化结果
                    isFormating = false;
                    // Status code "0" is success: the loading dialog stays open and a new disk
                    // request follows, whose DiskList reply closes it. Any other code closes the
                    // dialog and shows the failure message.
                    if (statusCode.equals("0")) { //磁盘格式化成功, 加载磁盘信息
                        loadDeviceInfo();
                    } else {
                        mDialog.close();
                        showMessage(m_context, R.string.device_setting_disk_format_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public Object createHolder(int position, View cellView) {
        LuSettingItem settingCell =  mDataList.get(position);
        // General rows get a plain holder and the button row a corner-button holder whose click
        // starts formatting; any other type, such as a separator, gets null.
        if (settingCell.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holder = new LuGeneralItemViewHolde(m_context, cellView);
            return holder;
        }
        else if (settingCell.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde holder = new LuCornerButtonItemViewHolde(cellView);
            holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    formatBtnAction();
                }
            });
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
            vh.detailTextView.setText("");
            vh.showBottomLine(model.bHasBottomLine);
            vh.titleTextView.setText(mTitleMap.get(model.cellid));
            // Titles are set before this check, so without disk info the rows show their titles
            // with empty details.
            if (diskInfoModel.diskInfo == null) {  return; }
            switch (model.cellid) {
                case g_disk_name_cell:
                    vh.detailTextView.setText(diskInfoModel.name());
                    break;
                case g_total_capacity_cell:
                    vh.detailTextView.setText(diskInfoModel.totalCapacity());
                    break;
                case g_free_capacity_cell:
                    vh.detailTextView.setText(diskInfoModel.freeCapacity());
                    break;
                case g_status_cell:
                    vh.detailTextView.setText(diskInfoModel.status());
                    break;
                default:
                    break;
            }
        }
        else if (model.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde vh = (LuCornerButtonItemViewHolde) holder;
            vh.confirmButton.setText(mTitleMap.get(model.cellid));
        }
    }

    /**
     * Set when formatting is confirmed, and cleared by the matching response or the dialog
     * timeout. It is separate from diskInfoModel.isFormating(), which drives the polling in
     * reloadData.
     */
    private boolean isFormating = false;
    void formatBtnAction() {
        // Until disk info has loaded successfully, the button only shows the model's status text
        // as a message.
        if (!diskInfoModel.isLoadOK) {
            showMessage(m_context,diskInfoModel.status());return;
        }
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.device_setting_disk_format_confirm), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                // The format dialog, with timeout value 30000, opens before the PUT request is
                // sent; the response or the timeout ends the wait.
                isFormating = true;
                mDialog.showLoad(m_context, LuDiskInfoActivity.this, g_format_dialog, 30000l, null);
                DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /Record/Format/Call", "");
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }

    @Override
    public void onLuDialogTimeOut(int i) {
        // Failure is reported only when the format dialog times out while still waiting; clearing
        // the flag makes a later format response be ignored. Other dialogs go straight to the base
        // handling.
        if (i == g_format_dialog && isFormating) {
            isFormating = false;
            LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_setting_disk_format_failed), null);
        }
        super.onLuDialogTimeOut(i);
    }

    @Override
    public void onLuDialogManuleCancel(int dialog_id) {
        // Cancelling a loading dialog by hand leaves the screen through willReturnBack.
        willReturnBack();
    }
}
