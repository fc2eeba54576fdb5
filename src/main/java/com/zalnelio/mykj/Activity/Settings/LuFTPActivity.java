/*
 * Shows one camera's FTP upload settings as a list, loads them from the device, lets the user edit
 * them and sends them back. onCreate finds the camera model from the "devid" extra and builds the
 * list. The first onResume shows a loading dialog and sends GET /Network/FTP. The device's replies
 * arrive through didReceiveNotificationForName, which fills the shared zalnelio_FTPInfoModel and
 * rebuilds the rows. Row holders write each switch, text edit and choice straight into that model,
 * and willEnterEditMode or the test button turn it into a PUT request; the status reply decides
 * whether a test request follows.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTextEditItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTipStringItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_FTPInfoModel;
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

/**
 * Serves two roles: it is the adapter callback that builds and fills the row holders, and it is
 * the data center listener that receives device replies.
 */
public class LuFTPActivity extends LuBasicActivity
        implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {

    @BindView(R.id.listview)
    ListView mListView;

    private LuSettingAdapter mListAdapter = null;
    /**
     * Rows in display order, rebuilt by reloadData. Adapter positions index into this list, so
     * createHolder, updateHolder and itemClickedAction must all read the same list.
     */
    private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();

    /**
     * Maps each cell id to its localized title, filled once in initTitleMap. The split cell has no
     * entry, so a lookup for it yields null.
     */
    private Map<String, String> mTitleMap = new HashMap<String, String>();

    public LuCameraModel mCamModel = null;

    /**
     * Holds the only working copy of the FTP settings. Every row reads from it and every edit
     * writes into it, and saveParam serializes it for the PUT request.
     */
    zalnelio_FTPInfoModel ftpInfoModel;

    /**
     * Cell ids identify rows and double as view tags. They are final String fields with literal
     * initializers, which makes them compile-time constants, so they can be used as switch case
     * labels below.
     */
    private final String g_enable_cell = "g_enable_cell";
    private final String g_server_cell = "g_server_cell";
    private final String g_port_cell = "g_port_cell";
    private final String g_username_cell = "g_username_cell";
    private final String g_password_cell = "g_password_cell";
    private final String g_passive_cell = "g_passive_cell";
    private final String g_save_dir_cell = "g_save_dir_cell";
    private final String g_upload_type_cell = "g_upload_type_cell";
    private final String g_status_cell = "g_status_cell";
    private final String g_send_test_ftp_cell = "g_send_test_ftp_cell";

    private final String g_tip_info_cell = "g_tip_info_cell";

    private final String g_general_split_cell = "g_general_split_cell";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_ftp));
        ((LuActionBar) mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        translucentStatusBar();

        String devId = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);

        ftpInfoModel = new zalnelio_FTPInfoModel(m_context);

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

        // Registers this activity as the reply listener on every resume; willReturnBack clears it
        // again.
        LuDataCenter.getInstance().setInterface(this);

        // Fetches only on the first appearance, so coming back to this screen keeps local edits
        // instead of overwriting them with a new fetch.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            // This loading dialog is closed when the "FTP" reply arrives in
            // didReceiveNotificationForName.
            mDialog.showLoad(m_context, LuFTPActivity.this, 0, -1, null, true);
            loadDeviceInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Unregisters before leaving so later device replies no longer reach this screen.
        LuDataCenter.getInstance().setInterface(null);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // Row taps are routed by position; only the upload type row does anything in
        // itemClickedAction.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                itemClickedAction(i);
            }
        });

        initTitleMap();
        reloadData();
    }

    public void reloadData() {
        synchronized (mDataList) {
            mDataList.clear();
            // This OEM gets an extra split section at the top.
            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            // With FTP enabled, the full form is shown: 11 rows, or 12 with the OEM split. With
            // FTP disabled, only the enable switch and a split are shown (2 rows, or 3 with the
            // OEM split).
            if (ftpInfoModel.enableFTP()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_server_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_port_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_username_cell, true));

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_password_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_save_dir_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_passive_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_upload_type_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_status_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_tip, g_tip_info_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_send_test_ftp_cell, true));
            } else {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_switch, g_enable_cell, true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            }
            // The adapter is given the same list instance that createHolder and updateHolder index
            // into.
            mListAdapter.setDataList(mDataList);
        }
    }

    public void initTitleMap() {
        mTitleMap.put(g_enable_cell, getString(R.string.device_setting_ftp_enable));
        mTitleMap.put(g_server_cell, getString(R.string.device_setting_ftp_server));
        mTitleMap.put(g_username_cell, getString(R.string.device_setting_ftp_username));
        mTitleMap.put(g_password_cell, getString(R.string.device_setting_ftp_password));
        mTitleMap.put(g_passive_cell, getString(R.string.device_setting_ftp_passive));
        mTitleMap.put(g_save_dir_cell, getString(R.string.device_setting_ftp_save_dir));
        mTitleMap.put(g_port_cell, getString(R.string.device_setting_ftp_port));
        mTitleMap.put(g_upload_type_cell, getString(R.string.device_setting_ftp_upload_type));
        mTitleMap.put(g_status_cell, getString(R.string.device_setting_ftp_status));
        mTitleMap.put(g_send_test_ftp_cell, getString(R.string.device_setting_ftp_test));

        mTitleMap.put(g_tip_info_cell, getString(R.string.device_setting_ftp_tip));
    }

    /**
     * Sends the request without waiting; the answer comes back asynchronously as an "FTP"
     * notification.
     */
    public void loadDeviceInfo() {
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Network/FTP", "");
    }

    /**
     * Ignores notifications for other devices. An "FTP" notification loads the settings, and a
     * "ResponseStatus" notification reports the result of an earlier PUT for either the save or
     * the test.
     */
    public void didReceiveNotificationForName(String name, String the_cam_id, JSONObject capacity) {
        if (the_cam_id.equals(mCamModel.devId) == false) {
            return;
        }

        LuLog.d(TAG, "name: " + name + " capacity: " + capacity);
        if (name.equals("FTP") == true) {
            try {
                // The payload carries the raw "xml" together with its parsed "capacity" object. If
                // either key is missing, the exception is printed, and the dialog still closes and
                // the list reloads with whatever the model already held.
                ftpInfoModel.setFtpInfo(capacity.getString("xml"), capacity.getJSONObject("capacity"));
            } catch (JSONException pE) {
                pE.printStackTrace();
            }

            mDialog.close();
            reloadData();
        }
        if (name.equals("ResponseStatus") == true) {
            try {
                JSONObject allValue = capacity.getJSONObject("capacity");
                String requestURL = allValue.getString("requestURL");
                String statusCode = allValue.getString("statusCode");
                // This is the reply to the save request sent by willEnterEditMode or by
                // sendTestFTPAction.
                if (requestURL.startsWith("/Network/FTP")) {
                    if (statusCode.equals("0") == true) {
                        try {
                            // On success, stores a deep copy of the settings just saved, made by a
                            // JSON string round trip, so later edits to ftpInfo don't change it.
                            // If the copy fails, the previous copy is kept.
                            ftpInfoModel.ftpInfoCopy = new JSONObject(ftpInfoModel.ftpInfo.toString());
                        } catch (Exception e) {

                        }
                        // In save-and-test mode the dialog stays open and the test request is
                        // sent. Its own reply then lands in the SendTestFTP branch below, which
                        // closes the dialog.
                        if (saveType == zalnelio_FTPSaveType_save_test) {
                            DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /System/SendTestFTP", "");
                        } else {
                            mDialog.close();
                            showMessage(m_context, R.string.global_save_succeed);
                        }
                    } else {
                        // Any status code other than "0" counts as a failed save.
                        mDialog.close();
                        showMessage(m_context, R.string.global_save_failed);
                    }
                } else if (requestURL.startsWith("/System/SendTestFTP")) {
                    if (statusCode.equals("0") == true) {
                        mDialog.close();
                        showMessage(m_context, R.string.device_setting_ftp_test_succeed);
                    } else {
                        mDialog.close();
                        showMessage(m_context, R.string.device_setting_ftp_test_failed);
                    }
                }
            } catch (JSONException pE) {
                pE.printStackTrace();
            }
        }
    }

    /**
     * Builds one holder per row type and attaches its listeners here. The listeners find their row
     * through tags that updateHolder sets, not through the captured item, so they follow whatever
     * row the holder currently shows.
     */
    @Override
    public Object createHolder(int position, View convertView) {
        final LuSettingItem item = mDataList.get(position);
        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, convertView);
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) {
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, convertView);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the cell id set in updateHolder. The new state is the inverse
                    // of the switch's current state: for example, a switch showing off stores
                    // true. reloadData then runs because turning FTP on or off changes which rows
                    // exist.
                    String cmd = (String) v.getTag();
                    boolean on = !holder.getOn();
                    switch (cmd) {
                        case g_enable_cell:
                            ftpInfoModel.setEnableFTP(on);
                            break;
                        case g_passive_cell:
                            ftpInfoModel.setIsPassive(on);
                            break;
                    }
                    reloadData();
                }
            });
            return holder;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_righttext) {
            final LuTextEditItemViewHolde holder = new LuTextEditItemViewHolde(convertView);
            // Sets an initial tag so edits made before the first updateHolder still reach the
            // right field.
            holder.editTextView.setTag(R.id.listview, item.cellid);
            // Each edit is written straight into the model, using the cellid of the row this
            // holder currently shows. updateHolder keeps that cellid in the edit box's tag.
            holder.editTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    LuLog.d(TAG, ".................." + s.toString());
                    String current = s.toString();
                    String cellid = (String) holder.editTextView.getTag(R.id.listview);
                    if (g_server_cell.equals(cellid)) {
                        ftpInfoModel.setServer(current);
                    } else if (g_port_cell.equals(cellid)) {
                        ftpInfoModel.setPort(current);
                    } else if (g_username_cell.equals(cellid)) {
                        ftpInfoModel.setUsername(current);
                    } else if (g_password_cell.equals(cellid)) {
                        ftpInfoModel.setPassword(current);
                    } else if (g_save_dir_cell.equals(cellid)) {
                        ftpInfoModel.setSaveDir(current);
                    }
                }
            });
            return holder;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_button) { /* 测试FTP */
            final LuCornerButtonItemViewHolde holder = new LuCornerButtonItemViewHolde(convertView);
            holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendTestFTPAction();
                }
            });
            return holder;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_tip) {
            return new LuTipStringItemViewHolde(convertView);
        }
        // Split rows get no holder, and updateHolder returns early for a null holder.
        return null;
    }

    /**
     * Fills a holder from the model. In each branch the title and bottom line are set before the
     * ftpInfo null check, so rows show their titles while data is still loading.
     */
    public void updateHolder(int position, Object holder) {
        if (holder == null) {
            return;
        }

        LuSettingItem item = mDataList.get(position);
        if (item == null) {
            return;
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde rholder = (LuGeneralItemViewHolde) holder;
            // Clears the detail text first so a reused holder does not keep another row's value.
            rholder.detailTextView.setText("");
            rholder.showBottomLine(item.bHasBottomLine);
            rholder.titleTextView.setText(mTitleMap.get(item.cellid));

            if (ftpInfoModel.ftpInfo == null) {
                return;
            }
            switch (item.cellid) {
                case g_upload_type_cell:
                    // uploadType() is an index into uploadTypeArr, and the label at that index is
                    // shown.
                    rholder.detailTextView.setText(ftpInfoModel.uploadTypeArr.get(ftpInfoModel.uploadType()));
                    break;
                case g_status_cell:
                    rholder.detailTextView.setText(ftpInfoModel.status());
                    break;
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_switch) { /* 开关按钮 */
            LuSwitcherItemViewHolde rholder = (LuSwitcherItemViewHolde) holder;
            rholder.titleTextView.setText(mTitleMap.get(item.cellid));
            rholder.showBottomLine(item.bHasBottomLine);
            // The switch's click listener reads this tag to know which setting it toggles.
            rholder.switcherButton.setTag(item.cellid);

            if (ftpInfoModel.ftpInfo == null) {
                return;
            }
            switch (item.cellid) {
                case g_enable_cell:
                    rholder.setOn(ftpInfoModel.enableFTP());
                    break;
                case g_passive_cell:
                    rholder.setOn(ftpInfoModel.isPassive());
                    break;
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_righttext) { /* 编辑框 */
            LuTextEditItemViewHolde rholder = (LuTextEditItemViewHolde) holder;
            rholder.showBottomLine(item.bHasBottomLine);
            rholder.titleTextView.setText(mTitleMap.get(item.cellid));
            // The tag is set before setText because setText fires the TextWatcher, which writes
            // the shown text into the model under the tagged cell id. For the server row, for
            // example, the current server value is written back to itself.
            rholder.editTextView.setTag(R.id.listview, item.cellid);
            rholder.editTextView.setHint(null);
            if (item.cellid.equals(g_server_cell)) {
                rholder.editTextView.setText(ftpInfoModel.server());
            } else if (item.cellid.equals(g_port_cell)) {
                rholder.editTextView.setText(ftpInfoModel.port());
            } else if (item.cellid.equals(g_username_cell)) {
                rholder.editTextView.setText(ftpInfoModel.username());
            } else if (item.cellid.equals(g_password_cell)) {
                // the stored password is not filled into the edit box; another row's text is cleared
                rholder.editTextView.setTag(R.id.listview, null);
                rholder.editTextView.setText("");
                rholder.editTextView.setTag(R.id.listview, item.cellid);
            } else if (item.cellid.equals(g_save_dir_cell)) {
                rholder.editTextView.setText(ftpInfoModel.saveDir());
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde rholder = (LuCornerButtonItemViewHolde) holder;
            // The button's label comes from the title map, just as the other rows' titles do.
            rholder.confirmButton.setText(mTitleMap.get(item.cellid));
        } else if (item.celltype == LuSettingItem.LuSettingItemType_tip) {
            LuTipStringItemViewHolde rholder = (LuTipStringItemViewHolde) holder;
            rholder.titleTextView.setText(mTitleMap.get(item.cellid));
        }
    }

    public void itemClickedAction(int position) {
        LuSettingItem item = mDataList.get(position);
        if (item == null) {
            return;
        }
        switch (item.cellid) {
            // Opens a single-choice dialog listing the upload types with the current type
            // preselected.
            case g_upload_type_cell: {
                final List<String> itemList = ftpInfoModel.uploadTypeArr;
                String title_str = mTitleMap.get(item.cellid);

                final String sel_string = ftpInfoModel.uploadTypeArr.get(ftpInfoModel.uploadType());

                LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, title_str, itemList, sel_string);
                LuChoiseItemDialog dialog = builder.create();
                dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
                    @Override
                    public void didSelectItem(int which, int index) {
                        // Choices at index 0 and 2 are rejected with a not-supported message, and
                        // the model is left unchanged.
                        if (index == 0 || index == 2) {
                            showMessage(m_context, R.string.global_notsupport);
                            return;
                        }
                        ftpInfoModel.setUploadType(index);
                        // Refreshes the visible rows without rebuilding the list, since the set of
                        // rows stays the same.
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
            break;
        }
    }

    /**
     * Decides what a successful save reply does: onlysave shows a message, and save_test goes on
     * to send the test request.
     */
    static final int zalnelio_FTPSaveType_onlysave = 0;
    static final int zalnelio_FTPSaveType_save_test = 1;
    int saveType = zalnelio_FTPSaveType_onlysave;

    /**
     * Saves the current settings. saveType is reset so that a successful reply only reports the
     * save.
     */
    @Override
    public void willEnterEditMode(boolean isEdit) {
        hideKeyboard();
        saveType = zalnelio_FTPSaveType_onlysave;
        mDialog.showLoad(m_context, null, 0, -1, null);
        // The request is a method and path line, a blank CRLF line, then the serialized settings
        // as the body.
        String send = "PUT /Network/FTP\r\n\r\n";
        send += ftpInfoModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, send, "");
    }

    /**
     * If the settings differ from the saved ones, the user is asked to save first. OK saves in
     * save_test mode so the test follows a successful save, and Cancel does nothing. Otherwise the
     * test request is sent directly.
     */
    private void sendTestFTPAction() {
        if (ftpInfoModel.hasChanged()) {
            LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.device_setting_ftp_test_needsave), new LuUtils.LuConfirmDialogInterface() {
                @Override
                public void didClickedOK() {
                    saveType = zalnelio_FTPSaveType_save_test;
                    mDialog.showLoad(m_context, null, 0, -1, null);
                    String send = "PUT /Network/FTP\r\n\r\n";
                    send += ftpInfoModel.saveParam();
                    DevicesManage.getInstance().cmd902(mCamModel.devId, send, "");
                }

                @Override
                public void didClickedCancel() {
                }
            });
        } else {
            mDialog.showLoad(m_context, null, 0, -1, null);
            DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /System/SendTestFTP", "");
        }
    }

    /**
     * Cancelling the loading dialog by hand leaves the screen.
     */
    @Override
    public void onLuDialogManuleCancel(int dialogId) {
        willReturnBack();
    }

}
