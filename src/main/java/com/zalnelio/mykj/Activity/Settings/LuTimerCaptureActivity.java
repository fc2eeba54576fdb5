/*
 * Shows and edits a device's timed-capture settings as list rows: an SD-card switch with its
 * interval row, and an FTP switch with its interval row. onCreate finds the camera model from the
 * "devid" intent extra and creates an empty zalnelio_TimerCaptureModel. The first onResume shows a
 * loading dialog and sends a GET for the config through DevicesManage. Replies come back on
 * didReceiveNotificationForName, which fills the model and redraws, or reports a save result.
 * Switch taps and interval dialogs change only the model, and willEnterEditMode sends the model's
 * saveParam output to the device in a PUT request.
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
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_TimerCaptureModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuTextfieldDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuTimerCaptureActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {
    /**
     * Cell ids are final String fields set from literals, so they count as constants in the switch
     * cases below. They also serve as the keys into mTitleMap.
     */
    private final String g_save_sd_cell       = "g_save_sd_cell";
    private final String g_save_sd_space_cell = "g_save_sd_space_cell";

    private final String g_save_ftp_cell        = "g_save_ftp_cell";
    private final String g_save_ftp_space_cell  = "g_save_ftp_space_cell";

    /**
     * One id is shared by every separator row, and it has no title entry.
     */
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView;
    private LuSettingAdapter mListAdapter = null;
    /**
     * Rows are rebuilt in place by reloadData. createHolder, updateHolder and itemClickedAction
     * all read rows by list position.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String, String>  mTitleMap = new HashMap<>();

    /**
     * captureInfo stays null until the first TimedCaptureConfig reply, and updateHolder shows
     * titles only until then.
     */
    zalnelio_TimerCaptureModel captureModel;
    /**
     * Its devId filters incoming notifications and addresses every request.
     */
    public LuCameraModel mCamModel = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applayCustomActionBar(this.getString(R.string.device_setting_snap));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);

        //刘海屏需要适配
        NotchScreenManager.getInstance().setDisplayInNotch(this);

        // 透明状态栏
        translucentStatusBar();
        String devid = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        // A model built here holds no config until the device replies.
        captureModel = new zalnelio_TimerCaptureModel(m_context);
        // setupSubviews also ends by calling reloadData.
        this.setupSubviews();
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration repeats on every resume and is cleared in willReturnBack.
        LuDataCenter.getInstance().setInterface(this);

        // Only the first appearance fetches, so later resumes keep the unsaved edits in the model.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // The loading dialog stays up until a TimedCaptureConfig reply, or a ResponseStatus
            // for the config path, closes it.
            mDialog.showLoad(m_context, this, 0, -1L, null, true);

            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Unregisters before leaving so late replies no longer reach this activity.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        // The adapter calls back into createHolder and updateHolder for each row.
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });
        // Titles must be filled before any row is drawn.
        initTitleMap();
        reloadData();
    }

    public void reloadData(){
        // The list is locked while it is cleared and refilled. Switch taps and config replies both
        // trigger this rebuild.
        synchronized(mDataList) {
            mDataList.clear();

            // Only for this OEM does a separator lead the list, which shifts every later position
            // by one. Lookups read mDataList by position, so they follow the shift.
            if ( LuUtils.g_current_oem == LuUtils.g_oem_hiplus )
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

            // Without the leading separator the rows are: SD switch (0), SD interval (1),
            // separator (2), FTP switch (3), FTP interval (4), separator (5).
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_save_sd_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_save_sd_space_cell, true));

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_save_ftp_cell, true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_save_ftp_space_cell, true));

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

            // The adapter receives the same list object that is rebuilt here.
            mListAdapter.setDataList(mDataList);
        }
    }
    public void initTitleMap(){
        mTitleMap.put(g_save_sd_cell       , this.getString(R.string.device_setting_timersnap_save_sd));
        mTitleMap.put(g_save_sd_space_cell , this.getString(R.string.device_setting_timersnap_save_sd_space));
        mTitleMap.put(g_save_ftp_cell       , this.getString(R.string.device_setting_timersnap_save_ftp));
        mTitleMap.put(g_save_ftp_space_cell , this.getString(R.string.device_setting_timersnap_save_ftp_space));
    }
    public void loadDeviceInfo(){
        // The handler below treats a TimedCaptureConfig notification as the answer to this GET.
        DevicesManage.getInstance().cmd902(mCamModel.devId,"GET /Snapshot/TimedCaptureCfg","");
    }

    //------------- LuDataCenter.didReceiveNotificationForName
    @Override
    public void didReceiveNotificationForName(String name, String ip, JSONObject capacity) {
        // Notifications whose ip differs from this device's id are ignored.
        if ( !ip.equals(mCamModel.devId) )
            return;

        LuLog.d(TAG, "name: "+ name +" capacity: "+ capacity);
        if (name.equals("TimedCaptureConfig")) {
            try {
                // The payload's "xml" string and "capacity" object feed the model. If either key
                // is missing, the exception is only printed, and the dialog still closes below.
                captureModel.setCaptureInfo(capacity.getString("xml"),capacity.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDialog.close();
            reloadData();
        }else  if (name.equals("ResponseStatus")) {
            try {
                JSONObject jsContent = capacity.getJSONObject("capacity");
                String requestUrl = jsContent.getString("requestURL");
                String statusCode = jsContent.getString("statusCode");
                // Only status replies for the config path are handled here.
                if (requestUrl.startsWith("/Snapshot/TimedCaptureCfg")) {
                    mDialog.close();
                    // An "unsupport" status shows a not-supported tip, and pressing OK leaves the
                    // screen.
                    if (statusCode.equals("unsupport")) {
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.global_notsupport), new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedOK() {
                                LuTimerCaptureActivity.this.willReturnBack();;
                            }

                            @Override
                            public void didClickedCancel() {
                            }
                        });
                    } else if (statusCode.equals("0")) {
                        // 保存成功
                        showMessage(m_context, R.string.global_save_succeed);
                    } else {
                        // Any status other than "unsupport" or "0" is reported as a failed save.
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                // If a status reply lacks one of these keys, the exception is only printed and the
                // loading dialog is not closed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object createHolder(int position, View view) {
        // The holder type follows the row's celltype. Separator rows fall through and get null,
        // which updateHolder skips.
        LuSettingItem item = mDataList.get(position);
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, view);
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            final LuSwitcherItemViewHolde  holder = new LuSwitcherItemViewHolde(m_context, view);
            // The listener is attached once per holder and finds its row through the button tag
            // set in updateHolder. A reused holder therefore acts on whichever row it currently
            // shows.
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cellid = (String)v.getTag();
                    // The new value is the inverse of the switch's shown state. reloadData then
                    // redraws every row from the model.
                    boolean newValue = !holder.getOn();
                    switch (cellid) {
                        case g_save_sd_cell:        captureModel.setEnableSDCapture(newValue); break;
                        case g_save_ftp_cell:       captureModel.setEnableFTPCapture(newValue); break;
                    }
                    reloadData();
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holdObj) {
        // Separator rows have a null holder.
        if (holdObj == null) {
            return;
        }
        LuSettingItem item = mDataList.get(position);
        if (item == null) {
            return;
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde holder = (LuGeneralItemViewHolde) holdObj;
            // The detail text is cleared first so a reused holder never shows a stale value, even
            // before the config arrives.
            holder.detailTextView.setText("");
            holder.showBottomLine(item.bHasBottomLine);
            holder.titleTextView.setText(mTitleMap.get(item.cellid));

            if ( captureModel.captureInfo == null ) {
                return;
            }

            switch (item.cellid) {
                // Concatenating with an empty string turns the interval into text before it is
                // passed to setText.
                case g_save_sd_space_cell:  holder.detailTextView.setText(""+ captureModel.SDCaptureTime()); break;
                case g_save_ftp_space_cell: holder.detailTextView.setText(""+ captureModel.FTPCaptureTime()); break;
            }

        } else  if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde  holder = (LuSwitcherItemViewHolde)holdObj;
            holder.titleTextView.setText(mTitleMap.get(item.cellid));
            holder.showBottomLine(item.bHasBottomLine);
            // The tag tells the shared click listener which cell this switch belongs to.
            holder.switcherButton.setTag(item.cellid);

            // Until the config loads, a switch keeps whatever state its holder last had.
            if ( captureModel.captureInfo == null ) {
                return;
            }

            switch (item.cellid) {
                case g_save_sd_cell:       holder.setOn(captureModel.enableSDCapture());break;
                case g_save_ftp_cell:      holder.setOn(captureModel.enableFTPCapture());break;
            }
        }
    }

    /**
     * Only the two interval rows react to taps. Switch and separator ids match no case.
     */
    public void itemClickedAction(int position){
        LuSettingItem item = mDataList.get(position);
        if (item == null)
            return;

        switch (item.cellid) {
            case g_save_sd_space_cell:  {
                // Opens a text dialog prefilled with the current SD interval, with the accepted
                // range in seconds as its hint.
                LuTextfieldDialog.Builder builder = new LuTextfieldDialog.Builder(m_context, mTitleMap.get(item.cellid), "(10~86400s)", null, ""+ captureModel.SDCaptureTime(),
                        new LuTextfieldDialog.LuTextfieldDialogCallback() {
                            @Override
                            public boolean willSetValue(String value, String extra) {
                                int intervalTime;
                                try {
                                    // Empty or non-numeric input becomes -1 and fails the range
                                    // check. For example, "5" and "90000" are rejected, while "10"
                                    // and "86400" are accepted.
                                    intervalTime = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    intervalTime = -1;
                                }
                                if ( intervalTime < 10 || intervalTime > 86400 ) {
                                    showMessage(m_context,getString(R.string.device_setting_timersnap_save_sd_space_invalid));
                                    // Returning false tells the dialog that the value was
                                    // rejected.
                                    return false;
                                } else {
                                    // Only the model changes here. The device gets the new value
                                    // when the save request is sent.
                                    captureModel.setSDCaptureTime(intervalTime);
                                    mListAdapter.notifyDataSetChanged();
                                    return true;
                                }
                            }
                        });
                LuTextfieldDialog dialog = builder.create();
                builder.usernameEditText.setInputType(3);
                dialog.show();
            } break;
            // Same flow as the SD interval, but it reads and writes the FTP interval.
            case g_save_ftp_space_cell: {
                LuTextfieldDialog.Builder builder = new LuTextfieldDialog.Builder(m_context, mTitleMap.get(item.cellid), "(10~86400s)", null, ""+ captureModel.FTPCaptureTime(),
                        new LuTextfieldDialog.LuTextfieldDialogCallback() {
                            @Override
                            public boolean willSetValue(String value, String extra) {
                                int intervalTime;
                                try {
                                    intervalTime = Integer.parseInt(value);
                                } catch (NumberFormatException e) {
                                    intervalTime = -1;
                                }
                                if ( intervalTime < 10 || intervalTime > 86400 ) {
                                    showMessage(m_context,getString(R.string.device_setting_timersnap_save_ftp_space_invalid));
                                    return false;
                                } else {
                                    captureModel.setFTPCaptureTime(intervalTime);
                                    mListAdapter.notifyDataSetChanged();
                                    return true;
                                }
                            }
                        });
                LuTextfieldDialog dialog = builder.create();
                builder.usernameEditText.setInputType(3);
                dialog.show();
            } break;
        }
    }

    @Override
    public void willEnterEditMode(boolean bSaveMode) {
        this.hideKeyboard();
        // The loading dialog stays until a ResponseStatus for the config path closes it.
        mDialog.showLoad(m_context, null, 0, -1L, null);

        // The request is the method line, a blank line, and then the model's saveParam text as the
        // body.
        String xml = "PUT /Snapshot/TimedCaptureCfg\r\n\r\n";
        xml +=  captureModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, xml,"");
    }

    @Override
    public void onLuDialogManuleCancel(int btnIdx) {
        // Leaving through willReturnBack also unregisters from LuDataCenter.
        this.willReturnBack();
    }
}
