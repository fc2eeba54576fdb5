/*
 * Shows and edits one device's cry/scream detection settings as a settings list. onCreate takes
 * the camera model named by the "devid" intent extra and its cryDetectModel. On the first resume,
 * onResume registers with LuDataCenter and sends a GET for /AI/CryScreamDetect. The reply reaches
 * didReceiveNotificationForName, which re-reads the model and rebuilds the rows. LuSettingAdapter
 * calls createHolder and updateHolder to draw rows from mDataList. Switch and sensitivity edits
 * change only the in-memory model until willEnterEditMode sends it as a PUT, whose outcome comes
 * back as a ResponseStatus notification.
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
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_CryDetectInfoModel;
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

public class LuCryDetectConfigActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface{

    /**
     * These row ids are also used as case labels in createHolder, updateHolder and
     * itemClickedAction. That compiles only because each is a final field set from a string
     * literal, so they must stay that way.
     */
    private final String g_motion_enable_cell               = "g_motion_enable_cell";
    private final String g_motion_sensitivity_cell          = "g_motion_sensitivity_cell";
    /**
     * Both spacer rows share this id. It matches no case, and createHolder returns null for spacer
     * rows, so taps and binding ignore them.
     */
    private final String g_general_split_cell               = "g_general_split_cell";

    @BindView(R.id.listview)                           ListView mListView;
    private LuSettingAdapter mListAdapter = null;

    private List<LuSettingItem>      mDataList             = new ArrayList<>();
    /**
     * Maps a row id to its displayed title. initTitleMap fills it once, inside setupSubviews,
     * before any row is bound.
     */
    private Map<String, String>      mTitleMap             = new HashMap<>();

    public LuCameraModel mCamModel = null;

    /**
     * Holds the same object as mCamModel.cryDetectModel at the moment it was read. It may be null,
     * so most uses below check for that first.
     */
    zalnelio_CryDetectInfoModel cryDetectModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_ai_cry));
        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        Intent intent = this.getIntent();
        String devid = intent.getStringExtra("devid");

        // The result is dereferenced on the next line, so the "devid" extra must name a camera
        // that LuDataCenter knows.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        cryDetectModel = mCamModel.cryDetectModel;

        setupSubviews();
        reloadData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        LuDataCenter.getInstance().setInterface(this);

        // mIsFirstAppear limits the loading dialog and the GET to the first resume; later resumes
        // only register the listener again.
        if(mIsFirstAppear){
            mIsFirstAppear = false;
            // This activity is passed to the loading dialog, and onLuDialogManuleCancel below
            // leaves the screen when that dialog is cancelled.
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
        // Unregisters this activity from LuDataCenter before the base class leaves the screen.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        // The adapter must exist before reloadData runs, because reloadData hands it mDataList.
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

    // cell types: 0 general, 1 switcher, 17 split
    public void reloadData(){
        synchronized (mDataList){
            mDataList.clear();

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell,false));

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_motion_enable_cell,true));

            // The sensitivity row exists only while detection is enabled. For example, enabled
            // gives four rows (split, switch, sensitivity, split), and disabled gives three.
            if(null!=cryDetectModel && cryDetectModel.enable()){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_motion_sensitivity_cell,true));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell,false));

            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap(){
        mTitleMap.put(g_motion_enable_cell, getString(R.string.device_setting_ai_cry));
        mTitleMap.put(g_motion_sensitivity_cell, getString(R.string.device_setting_alarm_sensitivity));
    }

    /**
     * Passes the request line and an empty body to DevicesManage.cmd902. Nothing is returned here;
     * the reply is handled in didReceiveNotificationForName.
     */
    public void loadDeviceInfo(){
        String xml = "";
        String url = "GET /AI/CryScreamDetect";
        DevicesManage.getInstance().cmd902(mCamModel.devId, url,xml);
    }

    @Override
    public void didReceiveNotificationForName(String notiName, String devid, JSONObject capacity) {
        // Notifications for any other device are ignored.
        if(!devid.equals(mCamModel.devId)) return;

        LuLog.d(TAG,"name: " + notiName+ " capacity: " + capacity);

        if (notiName.equals("CryScreamDetect")){
            // Reads the camera model's field again rather than keeping the old reference, so the
            // screen uses whatever object the camera now holds.
            cryDetectModel = mCamModel.cryDetectModel;
            mDialog.close();
            reloadData();
        }else if(notiName.equals("ResponseStatus")){
            try {
                // The nested "capacity" object carries the URL and status of the request it
                // answers. A missing key throws JSONException, which is only printed.
                JSONObject requestStatus = capacity.getJSONObject("capacity");

                String requestUrl = requestStatus.getString("requestURL");
                String statusCode = requestStatus.getString("statusCode");

                // Any reply whose requestURL starts with /AI/CryScreamDetect ends the loading.
                // "unsupport" shows a tip whose OK leaves the screen, "0" reports a successful
                // save, and any other code reports a failed save.
                if(requestUrl.startsWith("/AI/CryScreamDetect")){
                    mDialog.close();
                    if(statusCode.equals("unsupport")){
                        LuUtils.showOnlyOKDialog(m_context,getString(R.string.global_tip),getString(R.string.global_notsupport),new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedOK() {
                                willReturnBack();
                            }

                            @Override
                            public void didClickedCancel() {

                            }
                        });
                    }else if(statusCode.equals("0")){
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
        // Builds a holder for a row: general rows get a plain holder, switch rows get a switcher
        // with a click handler, and spacer rows get null.
        LuSettingItem item = mDataList.get(position);

        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, cellView);
        }else if(item.celltype == LuSettingItem.LuSettingItemType_switch){
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, cellView);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row id comes from the tag that updateHolder stored on the button, so one
                    // listener serves whichever row the holder is currently bound to.
                    String cellid = (String) v.getTag();
                    // The new value is the inverse of what the switch shows now; for example, a
                    // switch shown off yields true.
                    boolean ison = !holder.getOn();
                    switch (cellid){
                        case g_motion_enable_cell:
                            if(null == cryDetectModel) break;
                            cryDetectModel.setEnable(ison);
                            break;
                        default:
                            break;
                    }
                    // Rebuilding the rows, rather than only redrawing them, makes the sensitivity
                    // row appear or disappear with the new enable value.
                    reloadData();
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if (holder == null) return;

        LuSettingItem item = mDataList.get(position);
        if (item == null) return;

        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde hld = (LuGeneralItemViewHolde) holder;
            // Blanked first so the detail text stays empty when the model or its configInfo is
            // missing and the method returns early.
            hld.detailTextView.setText("");
            hld.showBottomLine(item.bHasBottomLine);
            hld.titleTextView.setText(mTitleMap.get(item.cellid));

            if(null == cryDetectModel || null == cryDetectModel.configInfo) return;

            switch (item.cellid){
                case g_motion_sensitivity_cell:
                    // sensitive() is used as an index into sensitiveArr, so it must lie in
                    // 0..size-1. For example, a sensitive() of 1 shows the second label.
                    hld.detailTextView.setText(cryDetectModel.sensitiveArr.get(cryDetectModel.sensitive()));
                    break;
            }

        }else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            LuSwitcherItemViewHolde switcherViewHolde = (LuSwitcherItemViewHolde) holder;
            switcherViewHolde.titleTextView.setText(mTitleMap.get(item.cellid));
            switcherViewHolde.showBottomLine(item.bHasBottomLine);
            // The click handler in createHolder reads this tag back to learn which row was
            // toggled.
            switcherViewHolde.switcherButton.setTag(item.cellid);

            // Without loaded config, the switch gets its title but keeps whatever on/off state the
            // holder already had.
            if(null == cryDetectModel || null == cryDetectModel.configInfo) return;

            switch (item.cellid){
                case g_motion_enable_cell:
                    switcherViewHolde.setOn(cryDetectModel.enable());
                    break;
            }
        }
    }

    /**
     * Only the sensitivity row reacts to taps; switch and spacer ids match no case.
     */
    public void itemClickedAction(int position){
        LuSettingItem item = mDataList.get(position);
        if(item == null) return;

        switch (item.cellid){
            case g_motion_sensitivity_cell: {
                List<String> infos = this.cryDetectModel.sensitiveArr;
                String title = mTitleMap.get(item.cellid);
                 String selectedInfo = cryDetectModel.sensitiveArr.get(cryDetectModel.sensitive());
                // The dialog lists every sensitiveArr label, with the current label preselected.
                LuChoiseItemDialog dialog = new LuChoiseItemDialog.Builder(m_context, title, infos, selectedInfo).create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int tag, int choice) {
                        // The chosen index becomes the new sensitivity. notifyDataSetChanged is
                        // enough because the set of rows is unchanged, and nothing is sent to the
                        // device until save.
                        LuCryDetectConfigActivity.this.cryDetectModel.setSensitive(choice);
                        LuCryDetectConfigActivity.this.mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
            break;
        }
    }

    @Override
    public void willEnterEditMode(boolean isEdit) {
        this.hideKeyboard();
        if(null == cryDetectModel) return;
        mDialog.showLoad(m_context,null,0,-1, null);
        // The PUT request line and the saveParam() body are joined by a blank line (CRLF CRLF) and
        // sent as one string. The result arrives later as a ResponseStatus notification.
        String url = "PUT /AI/CryScreamDetect\r\n\r\n" + cryDetectModel.saveParam();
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
