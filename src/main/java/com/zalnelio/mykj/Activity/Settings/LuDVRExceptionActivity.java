/*
 * Shows and edits a device's exception alarm settings as beep and email switches grouped under
 * four headings. onCreate looks up the camera model for the "devid" extra and creates its own
 * zalnelio_DVRExceptionModel. On the first resume, a GET for /System/Exception is sent, and the
 * "exception" notification feeds the returned xml and capacity into the model before the rows are
 * redrawn. LuSettingAdapter calls createHolder and updateHolder to draw the fixed rows in
 * mDataList. Switch taps change only the model, and willEnterEditMode sends it as a PUT whose
 * outcome arrives as a ResponseStatus notification.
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
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTipStringItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_DVRExceptionModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.View.LuActionBar;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuDVRExceptionActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface{

    /**
     * These row ids also serve as case labels in the switch statements below. That compiles only
     * because each is a final field initialised from a string literal.
     */
    private final String g_hdd_error_beep_cell                      = "g_hdd_error_beep_cell";
    private final String g_hdd_error_email_cell                     = "g_hdd_error_email_cell";
    private final String g_tilegal_access_beep_cell                 = "g_tilegal_access_beep_cell";
    private final String g_tilegal_access_email_cell                = "g_tilegal_access_email_cell";
    private final String g_brokenline_beep_cell                     = "g_brokenline_beep_cell";
    private final String g_hdd_full_beep_cell                       = "g_hdd_full_beep_cell";
    private final String g_hdd_full_email_cell                      = "g_hdd_full_email_cell";


    private final String g_general_split_cell               = "g_general_split_cell";

    @BindView(R.id.listview)                           ListView mListView;
    private LuSettingAdapter mListAdapter = null;

    private List<LuSettingItem>      mDataList             = new ArrayList<>();
    private Map<String, String>      mTitleMap             = new HashMap<>();

    public LuCameraModel mCamModel = null;
    /**
     * This model is owned by the activity, not read from mCamModel. Its exceptionInfo stays null
     * until the first "exception" notification has been applied.
     */
    zalnelio_DVRExceptionModel exceptionModel;

    int globalTimecount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_exception));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        Intent intent = this.getIntent();
        String devid = intent.getStringExtra("devid");

        // mCamModel.devId is used in every request and notification check, so the "devid" extra
        // must name a known camera.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        exceptionModel = new zalnelio_DVRExceptionModel(m_context);

        setupSubviews();
        reloadData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        LuDataCenter.getInstance().setInterface(this);

        // Only the first resume shows the loading dialog and requests the settings; every resume
        // registers this activity with LuDataCenter again.
        if(mIsFirstAppear){
            mIsFirstAppear = false;
            // The dialog receives this activity, so cancelling it reaches onLuDialogManuleCancel,
            // which leaves the screen.
            mDialog.showLoad(m_context,this,0,-1, null,true);
            loadDeviceInfo();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Unregisters from LuDataCenter before the base class leaves the screen.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        // The adapter must exist before reloadData, which hands it mDataList.
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        initTitleMap();
        reloadData();

    }

    // cell types: 1 switcher, 4 tip string
    public void reloadData(){
        synchronized (mDataList){
            mDataList.clear();

            // The row list is fixed at eleven rows: four heading rows, each followed by its
            // switches (3 + 3 + 2 + 3). A heading row carries its localized heading text as
            // cellid, and updateHolder displays that text directly.
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_title, getString(R.string.device_setting_exception_hdd_error),true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_hdd_error_beep_cell,true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_hdd_error_email_cell,true));

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_title, getString(R.string.device_setting_exception_tilegal_access),true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_tilegal_access_beep_cell,true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_tilegal_access_email_cell,true));

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_title, getString(R.string.device_setting_exception_brokenline),true));
            // This group has only a beep switch and no email switch.
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_brokenline_beep_cell,true));

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_title, getString(R.string.device_setting_exception_hdd_full),true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_hdd_full_beep_cell,true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_hdd_full_email_cell,true));

            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap(){
        // All beep rows share one title and all email rows share another, so only the row id and
        // the heading above tell the groups apart.
        mTitleMap.put(g_hdd_error_beep_cell, getString(R.string.device_setting_alarm_audio_alarm));
        mTitleMap.put(g_hdd_error_email_cell, getString(R.string.device_setting_alarm_send_email));

        mTitleMap.put(g_tilegal_access_beep_cell, getString(R.string.device_setting_alarm_audio_alarm));
        mTitleMap.put(g_tilegal_access_email_cell, getString(R.string.device_setting_alarm_send_email));

        mTitleMap.put(g_brokenline_beep_cell, getString(R.string.device_setting_alarm_audio_alarm));

        mTitleMap.put(g_hdd_full_beep_cell, getString(R.string.device_setting_alarm_audio_alarm));
        mTitleMap.put(g_hdd_full_email_cell, getString(R.string.device_setting_alarm_send_email));
    }

    /**
     * Sends the request line with an empty body through cmd902; the reply is handled in
     * didReceiveNotificationForName.
     */
    public void loadDeviceInfo(){
        String xml = "";
        String url = "GET /System/Exception";
        DevicesManage.getInstance().cmd902(mCamModel.devId, url,xml);
    }

    @Override
    public void didReceiveNotificationForName(String notiName, String devid, JSONObject capacity) {
        // Notifications for other devices are ignored.
        if(!devid.equals(mCamModel.devId)) return;

        LuLog.d(TAG,"name: " + notiName+ " capacity: " + capacity);

        if (notiName.equals("exception")){
            try {
                // The xml string and the nested capacity object both go to setExceptionInfo. If
                // either key is missing, JSONException skips that call, but the dialog is still
                // closed and the rows rebuilt.
                String xml = capacity.getString("xml");
                JSONObject obj = capacity.getJSONObject("capacity");
                exceptionModel.setExceptionInfo(xml,obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mDialog.close();
            reloadData();
        }else if(notiName.equals("ResponseStatus")){
            try {
                JSONObject responseStatus = capacity.getJSONObject("capacity");
                String requestUrl = responseStatus.getString("requestURL");
                String statusCode = responseStatus.getString("statusCode");
                // Matches any requestURL ending in System/Exception, for example
                // "/System/Exception". Status "0" is reported as saved, and any other code as
                // failed.
                if(requestUrl.endsWith("System/Exception")){
                    mDialog.close();
                    if(statusCode.equals("0")){
                        showMessage(m_context,R.string.global_save_succeed);
                    }else {
                        showMessage(m_context,R.string.global_save_failed);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public Object createHolder(int position, View cellView) {
        LuSettingItem item = mDataList.get(position);

        // Switch rows get a switcher whose click handler writes the toggled value through the
        // model setter chosen by row id. Heading rows get a tip-string holder, and any other type
        // gets null, which updateHolder skips.
        if(item.celltype == LuSettingItem.LuSettingItemType_switch){
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, cellView);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row id that updateHolder stored as the button's tag, so the same
                    // listener works after the holder is rebound to another row.
                    String cellid = (String) v.getTag();
                    // The new value is the inverse of the switch's shown state; for example, shown
                    // on gives false.
                    boolean ison = !holder.getOn();
                    switch (cellid){
                        case g_hdd_error_beep_cell:
                            exceptionModel.setHddErrorBeep(ison);
                            break;
                        case g_hdd_error_email_cell:
                            exceptionModel.setHddErrorEmail(ison);
                            break;

                        case g_tilegal_access_beep_cell:
                            exceptionModel.setTilegalAccessBeep(ison);
                            break;
                        case g_tilegal_access_email_cell:
                            exceptionModel.setTilegalAccessEmail(ison);
                            break;

                        case g_brokenline_beep_cell:
                            exceptionModel.setBrokenlineBeep(ison);
                            break;

                        case g_hdd_full_beep_cell:
                            exceptionModel.setHddFullBeep(ison);
                            break;
                        case g_hdd_full_email_cell:
                            exceptionModel.setHddFullEmail(ison);
                            break;

                        default:
                            break;
                    }
                    // Rebuilding the list redraws every switch from the model, so the tapped
                    // switch shows the value just stored.
                    reloadData();
                }
            });
            return holder;
        }else if (item.celltype == LuSettingItem.LuSettingItemType_split_title) {
            return new LuTipStringItemViewHolde(cellView);
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if (holder == null) return;

        LuSettingItem item = mDataList.get(position);
        if (item == null) return;

        if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde switcherViewHolde = (LuSwitcherItemViewHolde) holder;
            switcherViewHolde.titleTextView.setText(mTitleMap.get(item.cellid));
            switcherViewHolde.showBottomLine(item.bHasBottomLine);
            // The click handler in createHolder reads this tag to pick the model setter.
            switcherViewHolde.switcherButton.setTag(item.cellid);

            // Until the device reply fills exceptionInfo, the switch's state is not set from the
            // model.
            if(null == exceptionModel.exceptionInfo) return;

            switch (item.cellid){
                case g_hdd_error_beep_cell:
                    switcherViewHolde.setOn(exceptionModel.hddErrorBeep());
                    break;
                case g_hdd_error_email_cell:
                    switcherViewHolde.setOn(exceptionModel.hddErrorEmail());
                    break;

                case g_tilegal_access_beep_cell:
                    switcherViewHolde.setOn(exceptionModel.tilegalAccessBeep());
                    break;
                case g_tilegal_access_email_cell:
                    switcherViewHolde.setOn(exceptionModel.tilegalAccessEmail());
                    break;

                case g_brokenline_beep_cell:
                    switcherViewHolde.setOn(exceptionModel.brokenlineBeep());
                    break;

                case g_hdd_full_beep_cell:
                    switcherViewHolde.setOn(exceptionModel.hddFullBeep());
                    break;
                case g_hdd_full_email_cell:
                    switcherViewHolde.setOn(exceptionModel.hddFullEmail());
                    break;

                    default:
                        break;
            }
        }else if (item.celltype == LuSettingItem.LuSettingItemType_split_title) {
            LuTipStringItemViewHolde hld = (LuTipStringItemViewHolde) holder;
            // For heading rows, cellid is the heading text itself.
            hld.titleTextView.setText(item.cellid);
        }

    }

    public void itemClickedAction(int position){
        LuSettingItem item = mDataList.get(position);
    }

    @Override
    public void willEnterEditMode(boolean isEdit) {
        this.hideKeyboard();
        // exceptionModel is assigned in onCreate, so no null check guards it here.
        mDialog.showLoad(m_context,null,0,-1, null);
        // The request line and the saveParam() body are joined by a blank line (CRLF CRLF). The
        // outcome comes back as a ResponseStatus notification for System/Exception.
        String url = "PUT /System/Exception\r\n\r\n" + exceptionModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, url,"");
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    public void onLuDialogManuleCancel(int tag) {
        willReturnBack();
    }


}
