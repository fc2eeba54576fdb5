/*
 * Settings screen for one camera, picked by the "devid" extra, that shows a list of rows built
 * from the device's kind, model and capabilities. reloadData fills mDataList with LuSettingItem
 * rows. The adapter then calls back createHolder and updateHolder, which take titles and icons
 * from the maps that initTitleMap fills, and a tapped row goes through itemClickedAction to
 * another screen or a choice dialog. Alias, username and password edits are kept in pending fields
 * and written by willEnterEditMode. For LiteOS V2 cameras that are not online,
 * LuDeviceParamReceiver waits for state broadcasts, retries the connection once and loads device
 * info when the camera comes online.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.Login.LuModifyLoginPwdActivity;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuButtonItemViewHolder;
import com.zalnelio.mykj.Adapter.ListViewItems.LuGeneralItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTextEditItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuChoiseItemDialog;
import com.zalnelio.mykj.View.LuDialog;
import com.zalnelio.mykj.View.LuInputView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the adapter's callback, so it both builds and binds every row. It registers
 * itself with LuDataCenter on each resume. Each path in this class that leaves the screen goes
 * through willReturnBack, which undoes that registration, drops the receiver and, for LiteOS V2
 * cameras, the connection.
 */
public class LuRootSettingActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface {

    /**
     * Listener for camera removal. removeDeviceAlert calls it only after the delete has succeeded:
     * on the server when logged in, and locally otherwise.
     */
    public interface LuRootSettingActivityInterface {
        void didRemoveCamera(LuCameraModel camModel);
    }

    /**
     * Dialog type passed to mDialog.showIpt for the password prompt. onLuDialogCommit and
     * onLuDialogCancel compare the type they get against it, so they act only on that prompt and
     * ignore any other dialog the base class may show.
     */
    private static final int LuDialogType_invalidPassword = 110;
    /**
     * Used as the request code when the wired, wireless and system screens are opened for a
     * result. onActivityResult compares against it and closes this screen too when one of those
     * screens returns result code 1.
     */
    public static final int g_will_dismiss_result_code = 2022;

    /**
     * Static, so it is shared by every instance. willReturnBack resets it to null, which means a
     * listener set before this screen opens lasts for one visit and is dropped when the screen
     * leaves.
     */
    public static LuRootSettingActivityInterface mInterface = null;

    /**
     * QR image of the device id. It is rebuilt in each onCreate and drawn on the right button of
     * the device id row. Because it is static, it always holds the image made by the most recently
     * created screen.
     */
    public static Bitmap qrcodeBitmap = null;

    /**
     * Row ids. Each is a final String set from a literal, which makes it a constant that the
     * switch statements in afterTextChanged, updateHolder and itemClickedAction can use as a case
     * label. Each id is also the key into mTitleMap and mImageMap. These five ids are the text
     * rows at the top of every list.
     */
    private final String g_devid_cell     = "g_devid_cell";
    private final String g_alias_cell     = "g_alias_cell";
    private final String g_username_cell  = "g_username_cell";
    private final String g_user_pwd_cell  = "g_user_pwd_cell";
    private final String g_status_cell    = "g_status_cell";

    /**
     * Ids for the menu rows and the remove button. A new id needs entries in both maps in
     * initTitleMap and a case in itemClickedAction. Without them its row has no title to show and
     * does nothing when tapped.
     */
    private final String g_modify_pwd_cell     = "g_modify_pwd_cell";
    private final String g_video_param_cell    = "g_video_param_cell";
    private final String g_audio_param_cell    = "g_audio_param_cell";
    private final String g_alarm_cell      = "g_alarm_cell";
    private final String g_people_detect_cell = "g_people_detect_cell";
    private final String g_people_track_cell  = "g_people_track_cell";
    private final String g_alarm_voice_cell   = "g_alarm_voice_cell";
    private final String g_email_cell         = "g_email_cell";
    private final String g_ftp_cell           = "g_ftp_cell";
    private final String g_record_cell        = "g_record_cell";
    private final String g_record_v2_cell     = "g_record_v2_cell";
    private final String g_snap_cell          = "g_snap_cell";
    private final String g_alarm_snap_cell    = "g_alarm_snap_cell";
    private final String g_osd_cell           = "g_osd_cell";
    private final String g_wired_cell          = "g_wired_cell";
    private final String g_wireless_cell       = "g_wireless_cell";
    private final String g_sdcard_cell         = "g_sdcard_cell";
    private final String g_mirror_flip_cell   = "g_mirror_flip_cell";
    private final String g_image_quality_cell = "g_image_quality_cell";
    private final String g_infrared_cell      = "g_infrared_cell";
    private final String g_time_cell          = "g_time_cell";
    private final String g_system_cell        = "g_system_cell";
    private final String g_devinfo_cell       = "g_devinfo_cell";
    private final String g_ptz_cell           = "g_ptz_cell";
    private final String g_remove_device_cell = "g_remove_device_cell";
    private final String g_mosaic_cell        = "g_mosaic_cell";
    private final String g_other_users_cell   = "g_other_users_cell";
    private final String g_respirator_detect_cell = "g_respirator_detect_cell";
    private final String g_face_detect_cell = "g_face_detect_cell";
    private final String g_temperature_detect_cell = "g_temperature_detect_cell";

    private final String g_push_cell = "g_push_cell";
    private final String g_channel_list_cell = "g_channel_list_cell";
    private final String g_exception_cell = "g_exception_cell";
    private final String g_sleep_control_cell = "g_sleep_control_cell";
    private final String g_AI_cell = "g_AI_cell";
    private final String g_power_manage_cell = "g_power_manage_cell";
    private final String g_human_alarm_cell = "g_human_alarm_cell";
    private final String g_reboot_cell = "g_reboot_cell";
    private final String g_pir_detect_cell = "g_pir_detect_cell";
    private final String g_ai_analyze_cell = "g_ai_analyze_cell";
    private final String g_detect_set_cell = "g_detect_set_cell";
    /**
     * Shared by every separator row. No map holds it, createHolder gives separators no holder, and
     * itemClickedAction sends it to the default case, so separators show no title and do nothing
     * when tapped.
     */
    private final String g_general_split_cell = "g_general_split_cell";


    /**
     * The adapter gets mDataList through setDataList and calls back into this activity to create
     * and bind holders by position.
     */
    private ListView                    mListView    = null;
    private LuSettingAdapter            mListAdapter = null;

    /**
     * Rows of the current list in display order. The position passed to createHolder, updateHolder
     * and itemClickedAction is an index into this list. reloadData clears and refills it while
     * holding the lock on the list itself.
     */
    private List<LuSettingItem>         mDataList     = new ArrayList<>();
    /**
     * Title string and icon resource for each cell id, both filled once by initTitleMap. The -1
     * entries belong to text and button rows, whose binding in updateHolder never reads this map.
     */
    private Map<String, String>         mTitleMap     = new HashMap<>();
    private Map<String, Integer>        mImageMap     = new HashMap<>();
    /**
     * Maps a mirror mode string as the camera reports it to its label resource. updateHolder reads
     * it for the mirror row, and a mode missing here leaves that row's detail text blank.
     */
    private Map<String, Integer>        mirrorValueMap= new HashMap<>();

    /**
     * The camera shown. It is looked up in onCreate and read by nearly every method, so it must be
     * set before anything else runs. changeMirrorType and changePTZSpeed write to it directly,
     * without waiting for the device to answer.
     */
    public  LuCameraModel               mCamModel    = null;


    /**
     * Registered only on the first resume of a LiteOS V2 camera that is not online. Both
     * willReturnBack and onDestroy unregister it, and willReturnBack also nulls the field so the
     * second unregister is skipped.
     */
    private LuDeviceParamReceiver mParamReceiver = null;
    private JSONObject mDevStatusJson = null;
    private String mFirmwareVersion = "";
    private boolean isDestroyed = false;
    /**
     * Connection attempts in the current wait. It is set to 1 before each connect sequence, and
     * the receiver increments it on each state 2, which allows exactly one retry before the screen
     * gives up.
     */
    int connectCount = 0;
    /**
     * Gates the receiver. It is true while a connection to this camera is awaited and is cleared
     * once the camera reports online, after which broadcasts are ignored.
     */
    boolean bWaitOnline;
    /**
     * isFromLiveview comes from the intent; when it is true, willReturnBack leaves a LiteOS V2
     * connection open. ignoreTextChanged is raised by updateHolder while it fills text fields, so
     * the watcher skips those changes.
     */
    boolean isFromLiveview = false;
    boolean ignoreTextChanged = false;


    /**
     * isOffline comes from the intent. For cameras that are not LiteOS V2, it cuts the list down
     * to the text rows and remove. The three strings hold pending edits; they start as the model's
     * values and are compared with it in willEnterEditMode to decide what to save.
     */
    boolean isOffline;
    String mCameraAlias;
    String mUserName;
    String mUserPwd;


    /**
     * Reads the device id, takes the model and its credentials, builds the QR image and the mirror
     * labels, and then builds the list. The model lookup must come before setupSubviews because
     * initTitleMap and reloadData both read mCamModel, and the mirror labels must be in place
     * before any mirror row binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_setting));
        ((LuActionBar) mActionBar).setNormalRightBtnSrc(R.mipmap.setting_save);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        this.translucentStatusBar();

        Intent intent = getIntent();
        String devid = intent.getStringExtra("devid");

        // The model's alias, username and password are read right after the lookup, so "devid"
        // must name a camera that LuDataCenter already knows.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        mCameraAlias = mCamModel.camAlias;
        mUserName = mCamModel.username;
        mUserPwd = mCamModel.camPwd;

        // Both flags are false when the extra is missing, which gives the full list and a
        // disconnect on leave for LiteOS V2 cameras.
        isOffline = intent.getBooleanExtra("isOffline", false);
        isFromLiveview = intent.getBooleanExtra("isFromLiveview", false);

        // Kept in the static field so every rebind of the device id row reuses the same image
        // rather than encoding it again.
        qrcodeBitmap = LuUtils.createQrcode(m_context, devid);
        // The keys are the same four values that changeMirrorType offers and sends. Each maps to
        // the label that updateHolder shows as the mirror row's detail.
        mirrorValueMap.put("center", R.string.device_setting_mirror_center);
        mirrorValueMap.put("left-right", R.string.device_setting_mirror_left_right);
        mirrorValueMap.put("up-down", R.string.device_setting_mirror_up_down);
        mirrorValueMap.put("disable", R.string.device_setting_mirror_disable);

        // setupSubviews already ends with reloadData, so the list is built there and built again
        // on the next line. For an unchanged model both builds give the same rows.
        setupSubviews();
        reloadData();
    }

    /**
     * Registers this screen with LuDataCenter on every resume, because willReturnBack clears that
     * registration. On the first appearance, a LiteOS V2 camera that is not online gets a loading
     * dialog, a connect request and the receiver that waits on it; any other camera has its info
     * requested at once. Later resumes only rebuild the list, so detail texts follow the current
     * model.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LuDataCenter.getInstance().setInterface(this);
        if (mIsFirstAppear) {
            // Cleared at once, so each later resume takes the rebuild branch below.
            mIsFirstAppear = false;
            if (mCamModel.isLiteosV2Device() && !mCamModel.isOnline()) {
                reloadData();
                mDialog.showLoad(m_context, null,0,-1,getString(R.string.global_connecting));
                // The wait is armed before connecting so that the receiver acts on the first
                // update. connectCount 1 counts this first attempt.
                bWaitOnline = true;
                connectCount = 1;
                // The receiver is registered before connectDevice is called, so no state broadcast
                // sent after the call can be missed.
                mParamReceiver = new LuDeviceParamReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("LuDeviceStateUpdateIntentAction");
                m_context.registerReceiver(mParamReceiver, filter);

                LuDataCenter.getInstance().connectDevice(mCamModel.devId);
            } else {
                loadDeviceInfo();
            }
        } else {
            reloadData();
        }
    }

    /**
     * Unregisters the receiver if willReturnBack has not already done so. The empty catch absorbs
     * the error that unregistering a receiver that is no longer registered would raise.
     */
    @Override
    protected void onDestroy() {
        if (mParamReceiver != null) {
            try {
                m_context.unregisterReceiver(mParamReceiver);
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }

    /**
     * Exit path for the screen. It marks the screen as leaving, drops the static listener, the
     * LuDataCenter registration and the receiver, and disconnects a LiteOS V2 camera unless the
     * screen was opened from live view. It then hands over to the base class.
     */
    @Override
    public void willReturnBack() {
        isDestroyed = true;
        mInterface = null;
        LuDataCenter.getInstance().setInterface(null);

        if (mParamReceiver != null) {
            try {
                m_context.unregisterReceiver(mParamReceiver);
            } catch (Exception e) {

            }
            // Nulled so that onDestroy skips its own unregister for the same receiver.
            mParamReceiver = null;
        }

        // When the screen came from live view, the LiteOS V2 connection is left as it is;
        // otherwise the camera is disconnected on leave.
        if (!isFromLiveview && mCamModel.isLiteosV2Device()) {
            LuDataCenter.getInstance().disConnectDevice(mCamModel.devId);
        }
        super.willReturnBack();
    }

    /**
     * Wires the list to the adapter with this activity as its callback and sends each tap, by
     * position, to itemClickedAction. initTitleMap must run before reloadData so that bound rows
     * find their titles and icons.
     */
    @Override
    public void setupSubviews() {
        super.setupSubviews();

        mListView = findViewById(R.id.listview);
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                itemClickedAction(pos);
            }
        });

        initTitleMap();

        reloadData();
    }


    /**
     * Fixed list for LiteOS V2 cameras that are also G4WS. It has five text rows, the menu rows in
     * four sections, and remove between separators. It differs from dataListForLiteosv2 only in
     * its second section: people detect and alarm voice take the place of PIR detect, AI analyze
     * and alarm. Like every list builder here it only appends, so reloadData clears the list
     * first.
     */
    void dataListForG4WSDevice() {
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_alias_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_username_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_user_pwd_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_devid_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_status_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_modify_pwd_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_people_detect_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_people_track_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_alarm_voice_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_audio_param_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_infrared_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_mirror_flip_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_power_manage_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_sdcard_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_osd_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_time_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_devinfo_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_cell_button,g_remove_device_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
    }

    /**
     * List for LiteOS V2 cameras that are not G4WS. Tapping its alarm row opens
     * LuPIRAlarmConfigActivity rather than the general alarm screen, because itemClickedAction
     * checks isLiteosV2Device.
     */
    void dataListForLiteosv2() {
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_alias_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_username_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_user_pwd_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_devid_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_status_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_modify_pwd_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_pir_detect_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_ai_analyze_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_alarm_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_people_track_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_audio_param_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_infrared_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_mirror_flip_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_power_manage_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_sdcard_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_osd_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_time_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_devinfo_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_cell_button,g_remove_device_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
    }

    /**
     * List for DVR, NVR and HVR devices. The record row is the v2 one or the old one depending on
     * supportRecordPlanV2, and the channel list row is left out for HVR. initTitleMap titles the
     * sd card row as a disk for these devices.
     */
    void dataListForMultiDevice() {
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_alias_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_username_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_user_pwd_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_devid_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_status_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_video_param_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_alarm_cell,true));
        if (mCamModel.supportRecordPlanV2()) {
            //支持新录像协议时使用g_record_v2_cell，不使用老协议的g_record_cell
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_record_v2_cell,true));
        } else {
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_record_cell,true));
        }
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_osd_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_infrared_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_sdcard_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_exception_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        if (!mCamModel.isHVRDevice()) {
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_channel_list_cell,true));
        }
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_devinfo_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_system_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_time_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_cell_button,g_remove_device_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
    }

    /**
     * List for the HI models named in reloadData. dataListForH5WDevice builds the same rows plus a
     * section with record v2 and sd card placed before the mirror section.
     */
    void dataListForHIDevice() {
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_alias_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_username_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_user_pwd_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_devid_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_status_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_modify_pwd_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_video_param_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_audio_param_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_alarm_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_alarm_voice_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_osd_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_mirror_flip_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_infrared_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_image_quality_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_time_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_system_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_devinfo_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_cell_button,g_remove_device_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
    }

    /**
     * List for the model "H5W". It adds record v2 without checking supportRecordPlanV2.
     */
    void dataListForH5WDevice() {
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_alias_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_username_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_user_pwd_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_devid_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_status_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_modify_pwd_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_video_param_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_audio_param_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_alarm_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_alarm_voice_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_osd_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_record_v2_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_sdcard_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_mirror_flip_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_infrared_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_image_quality_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_time_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_system_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_devinfo_cell,true));

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_cell_button,g_remove_device_cell,true));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
    }

    /**
     * Rebuilds the whole list under the lock on mDataList and hands it to the adapter. The first
     * match wins: LiteOS V2 (G4WS or not), then the offline flag, then DVR/NVR/HVR, then the HI
     * models, then H5W, and otherwise the capability list below. A LiteOS V2 camera gets its full
     * list even when isOffline is true, because that check comes first. Each branch ends with
     * setDataList and returns.
     */
    public void reloadData() {
        synchronized (this.mDataList) {
            this.mDataList.clear();

            // For the g_oem_hiplus build, every list starts with a separator row, placed ahead of
            // whichever branch follows.
            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
            }

            if (mCamModel.isLiteosV2Device()) {
                if (mCamModel.isG4WSDevice()) {
                    dataListForG4WSDevice();
                } else {
                    dataListForLiteosv2();
                }
                this.mListAdapter.setDataList(this.mDataList);
                return;
            }

            // An offline camera that is not LiteOS V2 gets only the five text rows and the remove
            // button, so no settings screen that needs the device can be opened from here.
            if (this.isOffline) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_alias_cell,true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_username_cell,true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_user_pwd_cell,true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_devid_cell,true));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_status_cell,true));

                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_cell_button,g_remove_device_cell,false));
                this.mListAdapter.setDataList(this.mDataList);
                return;
            }

            if (mCamModel.isDVRDevice() || mCamModel.isNVRDevice() || mCamModel.isHVRDevice()) {
                dataListForMultiDevice();
                this.mListAdapter.setDataList(this.mDataList);
                return;
            }

            // A model missing from deviceInfo, or a missing deviceInfo, becomes "". That matches
            // none of the names below and falls through to the capability list.
            String model;
            if (mCamModel.deviceInfo != null && mCamModel.deviceInfo.containsKey("model")) {
                model = mCamModel.deviceInfo.get("model");
            } else {
                model = "";
            }

            //特殊型号机器的列表
            if (model.equals("HI-05CIP5H") || model.equals("HI-IP3H") || model.equals("HI-IP5H") ||
                    model.equals("HI-IP5W") || model.equals("HI-IP6H") || model.equals("HI-IP8H")) {
                dataListForHIDevice();
                this.mListAdapter.setDataList(this.mDataList);
                return;
            }

            if (model.equals("H5W")) {
                dataListForH5WDevice();
                this.mListAdapter.setDataList(this.mDataList);
                return;
            }

            // Capability list. It has the same five text rows and remove button as the other
            // lists, with menu rows chosen by mCamModel's support flags. Support for face mask
            // detect or face recognition removes the alarm, mosaic, old record, timer snap,
            // wireless, sd card and mirror rows, but record v2 is still added when supported.
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_alias_cell,true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_username_cell,true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_user_pwd_cell,true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_devid_cell,true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_righttext_fixed,g_status_cell,true));

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));

            // The AI row leads the menu section only for cameras that support cry detect.
            if (mCamModel.supportCryDetect()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_AI_cell,true));
            }
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_modify_pwd_cell,true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_video_param_cell,true));

            if (mCamModel.supportAudioParam()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_audio_param_cell,true));
            }
            // Polygon region support gives the human alarm row in place of the plain alarm row,
            // and it also suppresses people detect below. Example: polygon region and people
            // detect both supported gives g_human_alarm_cell and no g_people_detect_cell. Without
            // polygon region, motion alarm support and neither face feature gives g_alarm_cell.
            if (mCamModel.supportPolygonRegion()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_human_alarm_cell,true));
            } else if(mCamModel.supportMotionAlarm() && !mCamModel.supportFaceMaskDetect() && !mCamModel.supportFaceReco()){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_alarm_cell,true));
            }
            if (mCamModel.supportAudioAlarm()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_alarm_voice_cell,true));
            }

            if (!mCamModel.supportPolygonRegion() && mCamModel.supportPeopleDetect()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_people_detect_cell,true));
            }
            if (mCamModel.supportPeopleTrack()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_people_track_cell,true));
            }
            if (!mCamModel.supportFaceMaskDetect() && !mCamModel.supportFaceReco()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_mosaic_cell,true));
            }
            if (mCamModel.supportEmail()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_email_cell,true));
            }
            if (mCamModel.supportFTP()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_ftp_cell,true));
            }

            if (mCamModel.supportFaceMaskDetect()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_respirator_detect_cell,true));
            }

            if (mCamModel.supportFaceReco()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_face_detect_cell,true));
            }

            if (mCamModel.supportFaceTemperatureDetect()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_temperature_detect_cell,true));
            }

            // Every camera on this path gets the alarm snap row; sleep control appears only when
            // supported.
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_alarm_snap_cell,true));
            if (mCamModel.supportSleepControl()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_sleep_control_cell,true));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
            // Record v2 is chosen whenever it is supported, even on face devices. The old record
            // row needs neither face feature, and its timer snap row also needs timer snap support
            // and a camera that is not 4G.
            if (mCamModel.supportRecordPlanV2()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_record_v2_cell,true));
            } else if (!mCamModel.supportFaceMaskDetect() && !mCamModel.supportFaceReco()){
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_record_cell,true));
                if (mCamModel.supportTimerSnap() && !mCamModel.is4GDevice()) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_snap_cell, true));
                }
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_osd_cell,true));


            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
            // 4G cameras get neither network row. Wireless also needs WiFi support and neither
            // face feature.
            if (mCamModel.supportWired() && !mCamModel.is4GDevice()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_wired_cell,true));
            }
            if (mCamModel.supportWiFi() && !mCamModel.is4GDevice() && !mCamModel.supportFaceMaskDetect() && !mCamModel.supportFaceReco()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_wireless_cell,true));
            }

            if (!mCamModel.supportFaceMaskDetect() && !mCamModel.supportFaceReco()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_sdcard_cell,true));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
            if (!mCamModel.supportFaceMaskDetect() && !mCamModel.supportFaceReco()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_mirror_flip_cell,true));
            }

            // Infrared is always shown on this path. Image quality is left out for gun-ball
            // cameras.
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_infrared_cell,true));
            if (!mCamModel.isGunBallDevice()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general, g_image_quality_cell, true));
            }

            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_time_cell,true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_system_cell,true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_devinfo_cell,true));
            // Power and PTZ rows close the section only when supported. The PTZ row shows the
            // speed and changes it through changePTZSpeed.
            if (mCamModel.supportPower()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_power_manage_cell,true));
            }
            if (mCamModel.supportPTZ()) {
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_general,g_ptz_cell,true));
            }

            // As in every list, the remove button sits between two separators.
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_cell_button,g_remove_device_cell,true));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section,g_general_split_cell,false));

            this.mListAdapter.setDataList(this.mDataList);
        }
    }

    /**
     * Fills the titles and icons once, keyed by cell id. It reads mCamModel, so it must run after
     * onCreate has looked the model up. Every id that a list builder can add needs an entry in
     * both maps.
     */
    public void initTitleMap() {
        mTitleMap.put(g_alias_cell, getString(R.string.device_add_alias));
        mTitleMap.put(g_username_cell, getString(R.string.device_add_username));
        mTitleMap.put(g_user_pwd_cell, getString(R.string.device_add_password));
        mTitleMap.put(g_devid_cell, getString(R.string.device_add_did));
        mTitleMap.put(g_status_cell, getString(R.string.device_setting_status));

        mTitleMap.put(g_modify_pwd_cell, getString(R.string.device_setting_modify_pwd));
        mTitleMap.put(g_video_param_cell, getString(R.string.device_setting_video_param));
        mTitleMap.put(g_audio_param_cell, getString(R.string.device_setting_audio_param));
        mTitleMap.put(g_alarm_cell, getString(R.string.device_setting_alarm));
        // The human alarm row reuses the alarm title and, below, the alarm icon.
        mTitleMap.put(g_human_alarm_cell, getString(R.string.device_setting_alarm));
        mTitleMap.put(g_people_detect_cell, getString(R.string.device_setting_human));
        mTitleMap.put(g_people_track_cell, getString(R.string.device_setting_human_follow));
        mTitleMap.put(g_alarm_voice_cell, getString(R.string.device_setting_alarm_voice));
        mTitleMap.put(g_email_cell, getString(R.string.device_setting_email));
        mTitleMap.put(g_ftp_cell, getString(R.string.device_setting_ftp));
        mTitleMap.put(g_record_cell, getString(R.string.device_setting_record));
        mTitleMap.put(g_record_v2_cell, getString(R.string.device_setting_record));
        mTitleMap.put(g_snap_cell, getString(R.string.device_setting_snap));
        mTitleMap.put(g_alarm_snap_cell, getString(R.string.device_setting_alarm_snap));
        mTitleMap.put(g_osd_cell, getString(R.string.device_setting_osd));
        mTitleMap.put(g_wired_cell, getString(R.string.device_setting_wired));
        mTitleMap.put(g_wireless_cell, getString(R.string.device_setting_wireless));
        // Multi-channel recorders title the storage row as a disk; all other cameras title it as
        // an sd card. The id is the same, so itemClickedAction opens LuDiskInfoActivity for both.
        if (mCamModel.isDVRDevice() || mCamModel.isNVRDevice() || mCamModel.isHVRDevice()) {
            mTitleMap.put(g_sdcard_cell, getString(R.string.device_setting_disk));
        } else {
            mTitleMap.put(g_sdcard_cell, getString(R.string.device_setting_sdcard));
        }
        mTitleMap.put(g_mirror_flip_cell, getString(R.string.device_setting_mirror));
        mTitleMap.put(g_infrared_cell, getString(R.string.device_setting_infrared));
        mTitleMap.put(g_time_cell, getString(R.string.device_setting_time));
        mTitleMap.put(g_system_cell, getString(R.string.device_setting_system));
        mTitleMap.put(g_devinfo_cell, getString(R.string.device_setting_devinfo));
        mTitleMap.put(g_ptz_cell, getString(R.string.device_setting_ptz));
        mTitleMap.put(g_remove_device_cell, getString(R.string.device_setting_remove));

        mTitleMap.put(g_image_quality_cell, getString(R.string.device_setting_image_quality));
        mTitleMap.put(g_mosaic_cell, getString(R.string.device_setting_mosaic));
        mTitleMap.put(g_other_users_cell, getString(R.string.device_setting_user));
        mTitleMap.put(g_respirator_detect_cell, getString(R.string.device_setting_respirator));
        mTitleMap.put(g_face_detect_cell, getString(R.string.device_setting_face_detect));
        mTitleMap.put(g_temperature_detect_cell, getString(R.string.device_setting_temperature));
        mTitleMap.put(g_push_cell, getString(R.string.device_setting_push));
        mTitleMap.put(g_channel_list_cell, getString(R.string.device_setting_channel_list));
        mTitleMap.put(g_exception_cell, getString(R.string.device_setting_exception));
        mTitleMap.put(g_sleep_control_cell, getString(R.string.device_setting_sleep_title));
        mTitleMap.put(g_AI_cell, getString(R.string.device_setting_ai));
        mTitleMap.put(g_power_manage_cell, getString(R.string.device_setting_power_manage));
        mTitleMap.put(g_reboot_cell, getString(R.string.device_setting_system_reboot));
        mTitleMap.put(g_pir_detect_cell, getString(R.string.device_setting_pir_detect));
        mTitleMap.put(g_ai_analyze_cell, getString(R.string.device_setting_ai_analyze));
        mTitleMap.put(g_detect_set_cell, getString(R.string.device_setting_detect_set));


        // -1 marks the text rows and the remove button. updateHolder binds those row types without
        // reading mImageMap.
        mImageMap.put(g_alias_cell, -1);
        mImageMap.put(g_username_cell, -1);
        mImageMap.put(g_user_pwd_cell, -1);
        mImageMap.put(g_devid_cell, -1);
        mImageMap.put(g_status_cell, -1);

        mImageMap.put(g_modify_pwd_cell, R.mipmap.setting_modify_pwd);
        mImageMap.put(g_video_param_cell, R.mipmap.setting_video_param);
        mImageMap.put(g_audio_param_cell, R.mipmap.setting_audio);
        mImageMap.put(g_alarm_cell, R.mipmap.setting_alarm);
        mImageMap.put(g_human_alarm_cell, R.mipmap.setting_alarm);
        mImageMap.put(g_people_detect_cell, R.mipmap.setting_human);
        mImageMap.put(g_people_track_cell, R.mipmap.setting_human);
        mImageMap.put(g_alarm_voice_cell, R.mipmap.setting_alarm_voice);
        mImageMap.put(g_email_cell, R.mipmap.setting_email);
        mImageMap.put(g_ftp_cell, R.mipmap.setting_ftp);
        mImageMap.put(g_record_cell, R.mipmap.setting_record);
        mImageMap.put(g_record_v2_cell, R.mipmap.setting_record);
        mImageMap.put(g_snap_cell, R.mipmap.setting_snap);
        mImageMap.put(g_alarm_snap_cell, R.mipmap.setting_alarm_capture);
        mImageMap.put(g_osd_cell, R.mipmap.setting_osd);
        mImageMap.put(g_wired_cell, R.mipmap.setting_wired);
        mImageMap.put(g_wireless_cell, R.mipmap.setting_wireless);
        mImageMap.put(g_sdcard_cell, R.mipmap.setting_sdcard);
        mImageMap.put(g_mirror_flip_cell, R.mipmap.setting_mirror);
        mImageMap.put(g_infrared_cell, R.mipmap.setting_infrared);
        mImageMap.put(g_time_cell, R.mipmap.setting_time);
        mImageMap.put(g_system_cell, R.mipmap.setting_system);
        mImageMap.put(g_devinfo_cell, R.mipmap.setting_device_info);
        mImageMap.put(g_ptz_cell, R.mipmap.setting_ptz_info);
        mImageMap.put(g_remove_device_cell, -1);

        mImageMap.put(g_image_quality_cell, R.mipmap.setting_image);
        mImageMap.put(g_mosaic_cell, R.mipmap.setting_mosaic);
        mImageMap.put(g_other_users_cell, R.mipmap.setting_user);
        mImageMap.put(g_respirator_detect_cell, R.mipmap.setting_facemask);
        mImageMap.put(g_face_detect_cell, R.mipmap.setting_facedetect);
        mImageMap.put(g_temperature_detect_cell, R.mipmap.setting_temperature);
        mImageMap.put(g_push_cell, R.mipmap.setting_push);
        mImageMap.put(g_channel_list_cell, R.mipmap.setting_channel);
        mImageMap.put(g_exception_cell, R.mipmap.setting_abnormal);
        mImageMap.put(g_sleep_control_cell, R.mipmap.setting_sleep);
        mImageMap.put(g_AI_cell, R.mipmap.icon_ai);
        mImageMap.put(g_power_manage_cell, R.mipmap.icon_dcgl);
        mImageMap.put(g_reboot_cell, R.mipmap.icon_dcgl);
        mImageMap.put(g_pir_detect_cell, R.mipmap.setting_alarm);
        mImageMap.put(g_ai_analyze_cell, R.mipmap.icon_ai);
        mImageMap.put(g_detect_set_cell, R.mipmap.icon_ai);
    }

    //////////////////////////////////////// Notification 处理
    public void loadDeviceInfo() {
        // Sends read requests for this camera and returns without waiting; replies are handled
        // outside this method. With one channel it asks for the mirror mode of channel "1" (built
        // as "" + 1), the PTZ config and the disk. With more channels it asks for the front device
        // list instead. Both paths then request the system time in two ways and the device info.
        if (mCamModel.channelNum == 1) {
            DevicesManage.getInstance().getMirrorMode(mCamModel.devId,""+mCamModel.channelNum);
            DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /PTZ/1/Config", "");
            DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Disk", "");

            DevicesManage.getInstance().getDeviceSysTime(mCamModel.devId);
            DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/Time", "");
            DevicesManage.getInstance().getDeviceInfo(mCamModel.devId);

        } else {
            DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/FrontConnectDevicetList", "");
            DevicesManage.getInstance().getDeviceSysTime(mCamModel.devId);
            DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/Time", "");
            DevicesManage.getInstance().getDeviceInfo(mCamModel.devId);
        }
    }

    /**
     * Only logs notifications from LuDataCenter. Nothing here reacts to the data that
     * loadDeviceInfo requested.
     */
    @Override
    public void didReceiveNotificationForName(String name, String devid, JSONObject param) {
        LuLog.i(TAG, "received name: " + name + " devid: " + devid);
    }


    //////////////////////////////////////// Dialog 回调
    void showPwdErrorAlert() {
        // Opens an input dialog titled with the camera alias, holding one text field with the
        // invalid password prompt. Its type, LuDialogType_invalidPassword, routes its buttons to
        // onLuDialogCommit and onLuDialogCancel. The receiver calls this when a LiteOS V2 camera
        // reports state 4.
        List<LuDialog.IptInFo> iptList = new ArrayList<>();
        iptList.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text,getString(R.string.global_invalid_pwd), ""));
        mDialog.showIpt(m_context, this, LuDialogType_invalidPassword, this.mCamModel.camAlias, false, iptList);
    }

    /**
     * Stores the typed password, trimmed, as the pending password and passes it to
     * updateCameraInfo with null for the other fields. Logged-in users update in the background
     * behind a loading dialog; otherwise the update runs on the UI thread. Both paths then rearm
     * the wait with connectCount 1 and reconnect a LiteOS V2 camera, so the receiver can run its
     * retry or prompt again.
     */
    @Override
    public void onLuDialogCommit(int type) {
        if (type == LuDialogType_invalidPassword) {
            // get(0) is the only field, the one that showPwdErrorAlert created.
            final String pwd = mDialog.getIptStrs().get(0).trim();
            mUserPwd = pwd;

            if (LuDataCenter.getInstance().isLogined()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mDialog.showLoad(m_context, null,0,-1,null);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        LuDataCenter.getInstance().updateCameraInfo(null, pwd, null, null, mCamModel.devId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void data) {
                        super.onPostExecute(data);
                        mDialog.close();

                        bWaitOnline = true;
                        connectCount = 1;
                        // Only LiteOS V2 cameras are reconnected here. The receiver ignores state
                        // 2 for other cameras anyway.
                        if (mCamModel.isLiteosV2Device()) {
                            LuDataCenter.getInstance().connectDevice(mCamModel.devId);
                        }
                    }
                }.execute();
            } else {
                LuDataCenter.getInstance().updateCameraInfo(null, pwd, null, null, mCamModel.devId);
                mDialog.close();

                bWaitOnline = true;
                connectCount = 1;
                if (mCamModel.isLiteosV2Device()) {
                    LuDataCenter.getInstance().connectDevice(mCamModel.devId);
                }
            }
        }
    }
    /**
     * Cancelling the password prompt closes it and leaves the screen; no new password is stored.
     */
    @Override
    public void onLuDialogCancel(int type) {
        if (type == LuDialogType_invalidPassword) {
            mDialog.close();
            willReturnBack();
        }
    }


    //////////////////////////////////////// 列表回调
    @Override
    public Object createHolder(int position, View convertView) {

        // Makes one holder per row type, picked from the row at this position: general rows, text
        // rows with their listeners, or the button row. Separators and any other type get null,
        // which updateHolder turns away at its first check.
        LuSettingItem item = mDataList.get(position);

        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            return new LuGeneralItemViewHolde(m_context, convertView);
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_righttext_fixed) {
            LuTextEditItemViewHolde holde = new LuTextEditItemViewHolde(convertView);

            // Attached once, when the holder is created. The holder is later rebound to other
            // rows, so the watcher and the button handler read the row id from the view's tag
            // rather than from this position.
            holde.editTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // updateHolder raises ignoreTextChanged while it fills the field, so its
                    // setText calls are not taken as user edits. Without this, binding a recycled
                    // holder would copy that row's text into the pending field chosen by the
                    // bound row's tag.
                    if (ignoreTextChanged) {
                        return;
                    }
                    // The switch uses the cell id of the row this holder is bound to now, read
                    // from the tag set in updateHolder. Device id and status rows fall through
                    // without storing anything.
                    switch ((String) holde.editTextView.getTag()) {
                        case g_alias_cell:
                            mCameraAlias = s.toString();
                            break;
                        case g_username_cell:
                            mUserName = s.toString();
                            break;
                        case g_user_pwd_cell:
                            mUserPwd = s.toString();
                            break;
                    }
                }
            });

            // Tap handler for the right button of text rows, routed by the tag that updateHolder
            // sets. The device id row opens the share QR screen and the status row asks
            // LuDataCenter to reconnect. updateHolder hides the button on the other text rows.
            holde.mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tag = (String) view.getTag();
                    if (tag.equals(g_devid_cell)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", mCamModel.devId);
                        LuUtils.gotoActivity(m_context, LuShareQRCodeActivity.class, bundle);
                    } else if (tag.equals(g_status_cell)) {
                        LuDataCenter.getInstance().reconnectDevice(mCamModel.devId);
                    }
                }
            });

            return holde;
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_cell_button) {
            return new LuButtonItemViewHolder(convertView);
        }

        return null;
    }

    /**
     * Binds row index to a holder that createHolder made, casting by the row's celltype, so holder
     * type and row type must match. General rows get a title, an icon and a detail value. Text
     * rows get tags, a transformation, text or hint, and an enabled state. The button row gets
     * only its title.
     */
    @Override
    public void updateHolder(int index, final Object convertView) {
        if (convertView == null) {
            return;
        }

        LuSettingItem item = mDataList.get(index);
        if (item == null) {
            return;
        }

        if (item.celltype == LuSettingItem.LuSettingItemType_general) {
            LuGeneralItemViewHolde theHolder = (LuGeneralItemViewHolde) convertView;
            // Cleared first because holders are reused. A row with no detail case would otherwise
            // keep the previous row's value.
            theHolder.detailTextView.setText("");
            theHolder.showBottomLine(item.bHasBottomLine);
            theHolder.titleTextView.setText(mTitleMap.get(item.cellid));
            theHolder.setIconImageResid(mImageMap.get(item.cellid));

            switch (item.cellid) {
                case g_devinfo_cell:
                    // No device info gives an empty detail; otherwise the row shows the "version"
                    // value.
                    theHolder.detailTextView.setText(mCamModel.deviceInfo != null ? mCamModel.deviceInfo.get("version") : "");
                    break;
                case g_ptz_cell:
                    // PTZ speed as text, so a speed of 5 shows "5".
                    theHolder.detailTextView.setText("" + mCamModel.ptzModel.speed());
                    break;
                case g_mirror_flip_cell:
                    // A null or unknown mirror mode finds no label, and the detail stays blank
                    // from the clear above.
                    Integer mirrorResId = mirrorValueMap.get(mCamModel.mirrorMode);
                    if (mirrorResId != null) {
                        theHolder.detailTextView.setText(mirrorResId);
                    }
                    break;
                case g_time_cell:
                    theHolder.detailTextView.setText(mCamModel.timeInfoModel.getTimeStr());
                    break;
                default:
                    break;
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_righttext_fixed) {
            // Raised for the whole block so that the watcher added in createHolder ignores every
            // setText below. It is lowered at the end.
            ignoreTextChanged = true;

            LuTextEditItemViewHolde holde = (LuTextEditItemViewHolde) convertView;

            holde.titleTextView.setText(mTitleMap.get(item.cellid));
            holde.showBottomLine(item.bHasBottomLine);

            // Tags are set before the text, so later user edits and button taps are routed to this
            // row's id.
            holde.mRightBtn.setTag(item.cellid);
            holde.editTextView.setTag(item.cellid);

            switch (item.cellid) {
                // The device id and status rows show their value as a hint with empty text and are
                // disabled. Their text stays empty, and the watcher's switch has no case for them.
                case g_devid_cell:
                    // Each text row sets its transformation, because a holder reused from the
                    // password row would otherwise still hide its characters.
                    holde.editTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    holde.showRightBtn(true);
                    holde.mRightBtn.setImageBitmap(qrcodeBitmap);
                    holde.editTextView.setText("");
                    holde.editTextView.setHint(mCamModel.devId);
                    holde.editTextView.setEnabled(false);
                    break;
                case g_status_cell:
                    holde.editTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    holde.showRightBtn(true);
                    holde.mRightBtn.setImageResource(R.mipmap.setting_status_refresh);
                    holde.editTextView.setText("");
                    // The status hint is LuDeviceStateCenter's error for this camera. It is read
                    // again on every rebind, for example after the refresh button triggers a
                    // reconnect and the list is rebuilt.
                    holde.editTextView.setHint(LuDeviceStateCenter.getInstance().errorForDevid(mCamModel.devId));
                    holde.editTextView.setEnabled(false);
                    break;
                case g_user_pwd_cell:
                    // Only the password row masks its text; its text direction follows the locale.
                    holde.editTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    holde.editTextView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
                    holde.showRightBtn(false);
                    holde.editTextView.setText(mUserPwd);
                    holde.editTextView.setHint(R.string.account_login_pwd_placehold);
                    holde.editTextView.setEnabled(true);
                    break;
                case g_alias_cell:
                    holde.editTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    holde.showRightBtn(false);
                    holde.editTextView.setText(mCameraAlias);
                    holde.editTextView.setHint(R.string.device_add_input_alias_placehold);
                    holde.editTextView.setEnabled(true);
                    break;
                case g_username_cell:
                    holde.editTextView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    holde.showRightBtn(false);
                    holde.editTextView.setText(mUserName);
                    holde.editTextView.setHint(R.string.device_add_input_user_placehold);
                    holde.editTextView.setEnabled(true);
                    break;
                default:
                    break;
            }
            // Lowered again so that typing after binding updates the pending fields.
            ignoreTextChanged = false;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_cell_button) {
            LuButtonItemViewHolder holder = (LuButtonItemViewHolder) convertView;
            holder.titleTextView.setText(mTitleMap.get(item.cellid));
        }
    }



    ///////////////////////////////////////////////////////////
    public void itemClickedAction(int index) {
        // Routes a tapped row by cell id. Most rows open their screen with the device id under
        // "devid"; the mirror and PTZ rows open choice dialogs, and remove asks for confirmation.
        // The alias, username, password, status and separator rows have no case and do nothing on
        // tap.
        LuSettingItem item = mDataList.get(index);
        if (item == null) {
            return;
        }

        Bundle bundle;
        switch (item.cellid) {
            // A tap on the device id row opens the same share screen as its right button.
            case g_devid_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuShareQRCodeActivity.class, bundle);
                break;
            case g_modify_pwd_cell:
                bundle = new Bundle();
                bundle.putBoolean("isLoginPwd", false);
                bundle.putString("devid",this.mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuModifyLoginPwdActivity.class, bundle);
                break;
            case g_video_param_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuVideoParamActivity.class, bundle);
                break;
            case g_osd_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuOSDInfoActivity.class, bundle);
                break;
            case g_mosaic_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuMosaicActivity.class, bundle);
                break;
            case g_sdcard_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuDiskInfoActivity.class, bundle);
                break;
            case g_wired_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                // Opened for a result with g_will_dismiss_result_code, so this screen closes too
                // if the child returns 1. Wireless and system below do the same.
                LuUtils.gotoActivityForResult(this, LuWiredActivity.class, bundle, LuRootSettingActivity.g_will_dismiss_result_code);
                break;
            case g_wireless_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivityForResult(this, LuWirelessActivity.class, bundle, LuRootSettingActivity.g_will_dismiss_result_code);
                break;
            case g_mirror_flip_cell:
                changeMirrorType();
                break;
            case g_infrared_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuIRCutActivity.class, bundle);
                break;
            case g_image_quality_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuImageQualityActivity.class, bundle);
                break;
            case g_time_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuTimeSettingActivity.class, bundle);
                break;
            case g_system_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivityForResult(this, LuSystemSettingActivity.class, bundle, LuRootSettingActivity.g_will_dismiss_result_code);
                break;
            case g_devinfo_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuDeviceInfoActivity.class, bundle);
                break;
            case g_ptz_cell:
                changePTZSpeed();
                break;
            case g_remove_device_cell:
                removeDeviceAlert();
                break;
            case g_audio_param_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuAudioParamActivity.class, bundle);
                break;
            case g_channel_list_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuNVRChannelListActivity.class, bundle);
                break;
            case g_alarm_cell:
                // LiteOS V2 cameras open the PIR alarm screen. The break inside the if skips the
                // general alarm screen below.
                if (mCamModel.isLiteosV2Device()) {
                    bundle = new Bundle();
                    bundle.putString("devid", mCamModel.devId);
                    LuUtils.gotoActivity(m_context, LuPIRAlarmConfigActivity.class, bundle);
                    break;
                }

                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuAlarmConfigActivity.class, bundle);
                break;
            case g_AI_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuAIFunctionsActivity.class, bundle);
                break;
            case g_pir_detect_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuPIRDetectConfigActivity.class, bundle);
                break;
            case g_ai_analyze_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuAIAnalyzeConfigActivity.class, bundle);
                break;
            case g_alarm_voice_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuAudioAlarmActivity.class, bundle);
                break;
            case g_alarm_snap_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuAlarmCaptureActivity.class, bundle);
                break;
            case g_email_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuEmailActivity.class, bundle);
                break;
            case g_ftp_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuFTPActivity.class, bundle);
                break;
            case g_snap_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuTimerCaptureActivity.class, bundle);
                break;
            case g_record_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuRecordInfoActivity.class, bundle);
                break;
            case g_sleep_control_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuSleepControlActivity.class, bundle);
                break;
            case g_people_detect_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuHumanDetecActivity.class, bundle);
                break;
            case g_people_track_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuHumanTrackActivity.class, bundle);
                break;
            case g_human_alarm_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuHumanAlarmDetecActivity.class, bundle);
                break;
            case g_exception_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuDVRExceptionActivity.class, bundle);
                break;
            case g_record_v2_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuRecordInfoV2Activity.class, bundle);
                break;
            case g_power_manage_cell:
                bundle = new Bundle();
                bundle.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuPowerManageActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    //////////////////////////////////////////////////////////
    public void changeMirrorType() {
        // Shows the four mirror modes in a choice dialog. describArr holds the labels and valueArr
        // the values, both in the same order, so the chosen index maps straight back to the value
        // to send.
        String[] temArray = new String[4];
        temArray[0] = m_context.getString(R.string.device_setting_mirror_disable);
        temArray[1] = m_context.getString(R.string.device_setting_mirror_center);
        temArray[2] = m_context.getString(R.string.device_setting_mirror_left_right);
        temArray[3] = m_context.getString(R.string.device_setting_mirror_up_down);
        final List<String> describArr = Arrays.asList(temArray);
        final List<String> valueArr = Arrays.asList("disable", "center", "left-right", "up-down");

        // Finds the index of the current mode. For "left-right" the loop stops at 2 and the
        // left-right label is preselected. If mirrorMode matches none of the values, the loop ends
        // at 4, and the empty string is passed as the preselection.
        int selectIndex = 0;
        for (selectIndex = 0; selectIndex < valueArr.size(); selectIndex++) {
            String value = valueArr.get(selectIndex);
            if (value.equals(mCamModel.mirrorMode)) {
                break;
            }
        }

        LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(g_mirror_flip_cell), describArr, selectIndex < describArr.size() ? describArr.get(selectIndex) : "");

        LuChoiseItemDialog dialog = builder.create();
        dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
            @Override
            public void didSelectItem(int group, int child) {
                // Sends the mode together with the channel number as a string, then updates the
                // model and redraws without waiting for the device, so the mirror row shows the
                // new label at once.
                String value = valueArr.get(child);
                DevicesManage.getInstance().setMirrorMode(LuRootSettingActivity.this.mCamModel.devId, "" + LuRootSettingActivity.this.mCamModel.channelNum, value);
                LuRootSettingActivity.this.mCamModel.mirrorMode = value;
                LuRootSettingActivity.this.mListAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    /**
     * Offers speeds 1 to 10 as the strings "1" to "10" and preselects the model's current speed as
     * text.
     */
    public void changePTZSpeed() {
        final List<String> describArr = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            describArr.add("" + i);
        }

        LuChoiseItemDialog.Builder builder = new LuChoiseItemDialog.Builder(m_context, mTitleMap.get(g_ptz_cell), describArr, "" + mCamModel.ptzModel.speed());

        LuChoiseItemDialog dialog = builder.create();
        dialog.setInterface(new LuChoiseItemDialog.LuChoiseItemDialogCallback() {
            @Override
            public void didSelectItem(int group, int child) {
                // Child index 0 gives "1", which is parsed back to the int 1. setSpeed runs before
                // saveParam, so the config sent next carries the new speed.
                LuRootSettingActivity.this.mCamModel.ptzModel.setSpeed(Integer.parseInt(describArr.get(child)));
                // A request line, a blank line and then the saved PTZ config as the body.
                String content = "PUT /PTZ/1/Config\r\n\r\n" + LuRootSettingActivity.this.mCamModel.ptzModel.saveParam();
                DevicesManage.getInstance().cmd902(LuRootSettingActivity.this.mCamModel.devId, content, "");
                LuRootSettingActivity.this.mListAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }



    /**
     * Asks for confirmation with a message naming the alias and the device id, then deletes the
     * camera. Logged-in users delete on the server in the background, and only a result of 200
     * counts as success. Otherwise the camera is deleted locally at once. Success on either path
     * tells mInterface, shows a message, sets result 1101 and leaves the screen.
     */
    void removeDeviceAlert() {
        // Locale.ENGLISH keeps the formatting independent of the user's locale, for example "<tip>
        // Porch(ABC123)？".
        String msg = String.format(Locale.ENGLISH, "%s %s(%s)？", getString(R.string.lu_setting_delete_device_tip), mCamModel.camAlias, mCamModel.devId);
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), msg, new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                if (LuDataCenter.getInstance().isLogined()) {
                    new AsyncTask<Void, Void, Integer>() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            mDialog.showLoad(m_context, null,0,-1,null);
                        }

                        @Override
                        protected Integer doInBackground(Void... voids) {
                            try {
                                // serverInfo without an "id" throws JSONException, which gives -1
                                // and the failure message below.
                                return LuDataCenter.getInstance().deleteDeviceFromServer(mCamModel.serverInfo.getString("id"), mCamModel.devId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return -1;
                            }
                        }


                        @Override
                        protected void onPostExecute(Integer result) {
                            super.onPostExecute(result);
                            mDialog.close();
                            // doInBackground returns either the server result or -1, never null,
                            // so this comparison can unbox the value.
                            if (result == 200) {
                                if (mInterface != null) {
                                    mInterface.didRemoveCamera(mCamModel);
                                }
                                showMessage(m_context,R.string.lu_setting_delete_device_ok);
                                setResult(1101);
                                willReturnBack();
                            } else {
                                showMessage(m_context,R.string.global_operation_failed);
                            }
                        }
                    }.execute();
                } else {
                    // The local delete runs on the UI thread, and its result is not checked before
                    // the success steps.
                    LuDataCenter.getInstance().deleteDeviceFromLocal(mCamModel.devId);
                    if (mInterface != null) {
                        mInterface.didRemoveCamera(mCamModel);
                    }
                    showMessage(m_context,R.string.lu_setting_delete_device_ok);
                    setResult(1101);
                    willReturnBack();
                }
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }


    /**
     * Saves pending edits to the camera. If the alias, username and password all match the model,
     * it only logs and returns, and the screen stays open. Otherwise all three are sent together,
     * and a reconnect follows only when the username or password changed. Example: only the alias
     * changed gives one update, no reconnect, then leave.
     */
    @Override
    public void willEnterEditMode(boolean isEditMode) {
        hideKeyboard();

        boolean bUpdateAlias = !mCameraAlias.equals(mCamModel.camAlias);
        boolean bUpdateUsername = !mUserName.equals(mCamModel.username);
        final boolean bUpdatePassword = !mUserPwd.equals(mCamModel.camPwd);

        if (!bUpdateAlias && !bUpdateUsername && !bUpdatePassword) {
            LuLog.e(TAG, "未修改参数");
            return;
        }



        // Logged in: the update and reconnect run on a worker thread behind a loading dialog.
        // Closing the dialog and leaving the screen are posted back to the UI thread, because both
        // touch views.
        if (LuDataCenter.getInstance().isLogined()) {
            mDialog.showLoad(m_context, null, 0, -1, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LuDataCenter.getInstance().updateCameraInfo(mCameraAlias, mUserPwd, mUserName, null, mCamModel.devId);
                    if (bUpdateUsername || bUpdatePassword) {
                        LuDataCenter.getInstance().reconnectDevice(mCamModel.devId);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            willReturnBack();
                        }
                    });
                }
            }).start();
        } else {
            // Not logged in: the update runs on the current thread, and leaving the screen is
            // still posted through runOnUiThread.
            LuDataCenter.getInstance().updateCameraInfo(mCameraAlias, mUserPwd, mUserName, null, mCamModel.devId);
            if (bUpdateUsername || bUpdatePassword) {
                LuDataCenter.getInstance().reconnectDevice(mCamModel.devId);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    willReturnBack();
                }
            });
        }
    }


    /**
     * Acts only on the request code used for the wired, wireless and system screens. A result code
     * of 1 closes this screen as well; any other result keeps it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LuRootSettingActivity.g_will_dismiss_result_code) {
            if (resultCode == 1) {
                willReturnBack();
            }
        }
    }

    /**
     * Layout for this screen. It must contain the listview id that setupSubviews looks up.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }


    public boolean isLoadedParamForCellid(String cellid) {
        return true;
    }

    /**
     * Handles device state broadcasts while a connection to this camera is awaited. It ignores
     * other actions, unknown devices, other cameras and any update that arrives while bWaitOnline
     * is false. State 2 on a LiteOS V2 camera retries once and then shows a failure dialog. State
     * 4 on LiteOS V2 opens the password prompt. Any other update with the camera online ends the
     * wait and loads device info.
     */
    class LuDeviceParamReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("LuDeviceStateUpdateIntentAction")) {
                String devid = intent.getStringExtra("devid");
                LuCameraModel model = LuDataCenter.getInstance().camModelForDevID(devid);
                if (model == null) {
                    return;
                }

                if (devid.equals(mCamModel.devId) == false) {
                    return;
                }

                if (bWaitOnline == false) {
                    return;
                }

                int state = LuDeviceStateCenter.getInstance().stateForDevID(devid);
                if (state == 2) {

                    // State 2 for a camera that is not LiteOS V2 is dropped without a retry.
                    if (!mCamModel.isLiteosV2Device()) {
                        return;
                    }

                    // Example: the wait starts at 1. The first state 2 raises it to 2 and
                    // reconnects; the second raises it to 3, closes the loading dialog and shows
                    // the failure dialog, whose OK leaves the screen.
                    connectCount ++;
                    if (connectCount <= 2) {
                        LuDataCenter.getInstance().connectDevice(mCamModel.devId);
                    } else {
                        mDialog.close();
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip),
                                getString(R.string.device_add_connect_failed), new LuUtils.LuConfirmDialogInterface() {
                                    @Override
                                    public void didClickedOK() {
                                        LuRootSettingActivity.this.willReturnBack();
                                    }

                                    @Override
                                    public void didClickedCancel() {
                                    }
                                });
                    }
                    return;
                }

                // The wait stays armed here, and onLuDialogCommit reconnects once a new password
                // is entered.
                if (state == 4 && mCamModel.isLiteosV2Device()) {
                    showPwdErrorAlert();
                    return;
                }

                // If the camera is still offline, the wait continues until the next broadcast.
                if (mCamModel.isOnline()) {
                    // Cleared first, so later broadcasts no longer reach loadDeviceInfo or the
                    // retry logic.
                    bWaitOnline = false;
                    loadDeviceInfo();
                    mDialog.close();
                    return;
                }
            }
        }
    }

}
