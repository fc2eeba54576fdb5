/*
 * Shows one camera's PIR detection settings as a list: an enable switch, plus a sensitivity row
 * while detection is enabled. onCreate looks up the camera model from the "devid" extra and builds
 * the rows. On first appearance, onResume shows a loading dialog and asks the device for its
 * PeopleDetectV1 and PIRDetect configs. Replies arrive through didReceiveNotificationForName,
 * which rebuilds the rows or reports the save result. The list adapter draws rows through
 * createHolder and updateHolder, which read mDataList and mTitleMap; edits change the models in
 * memory until willEnterEditMode sends them back with PUT requests.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.content.Intent;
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
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PIRDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PeopleDetectInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuAIAnalyzeConfigActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {

    /**
     * Row ids that key mTitleMap, tag the switch button and pick the branch in updateHolder and
     * itemClickedAction; the split id marks separator rows and has no title.
     */
    private final String g_enable_cell = "g_enable_cell";
    private final String g_sensitivity_cell = "g_sensitivity_cell";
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
    /**
     * Rows in display order; list positions index straight into it, and the adapter is handed this
     * same list.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>();
    private Map<String, String> mTitleMap = new HashMap<>();
    /**
     * Resolved once in onCreate; both detect models are taken from it there, and pirDetectModel is
     * read from it again on each PirDetect notification.
     */
    public LuCameraModel mCamModel = null;
    zalnelio_PIRDetectInfoModel pirDetectModel;
    zalnelio_PeopleDetectInfoModel peopleDetectModel;

    /**
     * Put into every request path, so with 1 the PIR read is "GET /Pictures/1/PIRDetect HTTP/1.1".
     */
    int channelID = 1;


    /**********************************************************************************************/
    // Override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_ai_analyze));
        LuActionBar luActionBar = (LuActionBar)mActionBar;
        // The right action-bar button shows a save icon.
        luActionBar.setNormalRightBtnSrc(R.mipmap.setting_save);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        Intent intent = getIntent();
        String devID = intent.getStringExtra("devid");
        // The device id comes from the "devid" intent extra; later requests and notification
        // filtering use the model's devId.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devID);
        pirDetectModel = mCamModel.pirDetectModel;
        peopleDetectModel = mCamModel.peopleDetectModel;

        setupSubviews();
        reloadData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume so data-center notifications reach
        // didReceiveNotificationForName; willReturnBack clears it.
        LuDataCenter.getInstance().setInterface(this);
        // Device config is fetched only on the first appearance, not on each later resume.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // This dialog is closed by a PirDetect notification or a PIRDetect ResponseStatus.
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
        // Unregisters before leaving so notifications stop reaching this screen.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    /**********************************************************************************************/
    // Internal

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        mListAdapter = new LuSettingAdapter(m_context);
        // The adapter calls back into createHolder and updateHolder for each row.
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });
        // Titles must be in place before rows are built, or updateHolder shows null titles.
        initTitleMap();
        reloadData();
    }

    public void reloadData() {
        // The list is cleared and rebuilt in full on each call while its lock is held.
        synchronized (mDataList) {
            mDataList.clear();
            // Only for the hiplus OEM a separator row leads the list.
            if(LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_cell, true));
            // The sensitivity row exists only while PIR detection is on. Enabled gives [switch,
            // sensitivity, split] and disabled gives [switch, split], with a leading split added
            // for hiplus.
            if(pirDetectModel != null && pirDetectModel.enable()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_sensitivity_cell, true));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));

            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap() {
        mTitleMap.put(g_enable_cell, getString(R.string.device_setting_pir_detect));
        mTitleMap.put(g_sensitivity_cell, getString(R.string.device_setting_pir_detect_distance));
    }

    /**********************************************************************************************/
    // API
    public void loadDeviceInfo() {
        // Both reads are sent without waiting; results come back as notifications, and only the
        // names PirDetect and ResponseStatus are handled below.
        DevicesManage.getInstance().cmd902(mCamModel.devId, String.format(Locale.ENGLISH,"GET /Pictures/%d/PeopleDetectV1 HTTP/1.1",channelID),"");
        DevicesManage.getInstance().cmd902(mCamModel.devId, String.format(Locale.ENGLISH,"GET /Pictures/%d/PIRDetect HTTP/1.1",channelID),"");
    }

    /**********************************************************************************************/
    // LuDataCenter Interface
    @Override
    public void didReceiveNotificationForName(String pushName, String devid,JSONObject capacityJson) {
        // Notifications for other devices are ignored.
        if (!devid.equals(mCamModel.devId)) {
            return;
        }
        LuLog.d(TAG,"name: "+pushName +" capacity: "+capacityJson);
        if(pushName.equals("PirDetect")) {
            // Takes the PIR model from the camera model again, then closes loading and rebuilds
            // the rows so the sensitivity row matches the enable state.
            pirDetectModel = mCamModel.pirDetectModel;
            mDialog.close();
            reloadData();
        } else if(pushName.equals("ResponseStatus")) {
            try {
                // Expects {"capacity":{"requestURL":…,"statusCode":…}}; a missing key throws
                // JSONException, which is only logged and leaves the dialog open.
                JSONObject Status = capacityJson.getJSONObject("capacity");
                String requestURL = Status.getString("requestURL");
                String statusCode = Status.getString("statusCode");
                // Only PIRDetect replies, such as "/Pictures/1/PIRDetect", close the dialog, so
                // the PeopleDetectV1 reply does not end the wait.
                if(requestURL.startsWith("/Pictures") && requestURL.endsWith("/PIRDetect")) {
                    mDialog.close();
                    // A status code of "0" counts as saved; any other value reports failure.
                    if(statusCode.equals("0")) {
                        LuAIAnalyzeConfigActivity.this.showMessage(m_context, R.string.global_save_succeed);
                    } else {
                        LuAIAnalyzeConfigActivity.this.showMessage(m_context, R.string.global_save_failed);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**********************************************************************************************/
    // LuSettingAdapterCallback

    @Override
    public Object createHolder(int pos, View view) {
        LuSettingItem cellItem = mDataList.get(pos);
        // The holder class follows the row type; separator rows get null, which updateHolder
        // skips.
        if (cellItem.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, view);
        } else if (cellItem.celltype == LuSettingItem.LuSettingItemType_switch) {
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, view);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the row id set in updateHolder, so it picks which setting is
                    // toggled.
                    String type = (String)view.getTag();
                    // The new state is the opposite of what the switch currently shows.
                    boolean bOpen = !holder.getOn();
                    switch (type) {
                        case g_enable_cell: {
                            pirDetectModel.setEnable(bOpen);
                            break;
                        }
                    }
                    // Rebuilding the rows makes the sensitivity row appear or vanish with the new
                    // enable state.
                    reloadData();
                }
            });
            return holder;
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
            // Cleared first because list rows reuse their views, and a reused view could otherwise
            // keep an old detail.
            holder.detailTextView.setText("");
            holder.showBottomLine(cellItem.bHasBottomLine);
            String title = mTitleMap.get(cellItem.cellid);
            holder.titleTextView.setText(title);

            // Until the config has loaded, only titles are drawn.
            if(pirDetectModel == null || pirDetectModel.configInfo == null) {
                return;
            }

            switch (cellItem.cellid) {
                case g_sensitivity_cell: {
                    // sensitive() indexes sensitiveArr, so a value of 2 shows the third label.
                    holder.detailTextView.setText(pirDetectModel.sensitiveArr.get(pirDetectModel.sensitive()));
                    break;
                }
            }

        } else if (cellItem.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde holder = (LuSwitcherItemViewHolde)obj;
            holder.titleTextView.setText(mTitleMap.get(cellItem.cellid));
            holder.showBottomLine(cellItem.bHasBottomLine);
            // The click listener in createHolder reads this tag.
            holder.switcherButton.setTag(cellItem.cellid);
            if(pirDetectModel == null || pirDetectModel.configInfo == null) {
                return;
            }
            switch (cellItem.cellid) {
                case g_enable_cell:
                    holder.setOn(pirDetectModel.enable());
                    break;
            }
        }
    }

    public void itemClickedAction(int row) {
        LuSettingItem cellItem = mDataList.get(row);
        if (cellItem == null) {
            return;
        }

        // Only the sensitivity row reacts to a row tap; the switch row works through its button
        // listener.
        switch (cellItem.cellid) {
            case g_sensitivity_cell: {
                List<String> arr = pirDetectModel.sensitiveArr;
                // The current label is passed in as the preselected choice.
                String configValue = pirDetectModel.sensitiveArr.get(pirDetectModel.sensitive());
                LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(cellItem.cellid),arr,configValue);
                LuChoiseItemDialog dialog = builder.create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int section, int row) {
                        // The chosen index becomes the new sensitivity, and the redraw updates the
                        // detail text; nothing is sent until willEnterEditMode.
                        pirDetectModel.setSensitive(row);
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
                break;
            }
        }
    }

    @Override
    public void willEnterEditMode(boolean isEdit) {
        hideKeyboard();
        // Loading stays open until a PIRDetect ResponseStatus arrives.
        mDialog.showLoad(m_context, null, 0, -1, null);
        // People detection is switched off together with PIR detection
        if(pirDetectModel.enable() == false) {
            peopleDetectModel.setEnable(false);
            // Each request is a request line, a blank line, then the model's saveParam body.
            String peopleDetectCfgParams = String.format(Locale.ENGLISH,"PUT /Pictures/%d/PeopleDetectV1 HTTP/1.1",channelID) + "\r\n\r\n" + peopleDetectModel.saveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, peopleDetectCfgParams,"");
        }

        // The PIR config is sent every time; its ResponseStatus closes the dialog and shows the
        // save result.
        String pirDetectCfgParams = String.format(Locale.ENGLISH,"PUT /Pictures/%d/PIRDetect HTTP/1.1",channelID) + "\r\n\r\n" + pirDetectModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, pirDetectCfgParams,"");
    }

    /**********************************************************************************************/
    // LuCustomProgressDialog
    @Override
    public void onLuDialogManuleCancel(int dialogid) {
        // Cancelling the loading dialog leaves the screen and unregisters the listener.
        willReturnBack();
    }

}
