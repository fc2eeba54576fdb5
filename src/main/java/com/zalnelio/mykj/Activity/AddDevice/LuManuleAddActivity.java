/*
 * Runs the manual add-device screen: a four-field form (alias, device ID, username, password)
 * whose save action checks the input and then starts one of two add flows. For IDs that
 * LuDataCenter reports as liteos devices, the flow logs in through EasyCamApi, requests device
 * parameters (cmdId 512) and then the push subkey (cmdId 4), logs out, and adds the camera to the
 * server or the local list. For other IDs it sets mStep to connecting, registers a broadcast
 * receiver and connects. The auth broadcast then leads to a local add, a bind-config exchange or a
 * server add. Worker threads and SDK callbacks report back by posting mUIHandler messages, which
 * handleMessage turns into the final dialog. The adding* fields and mStep hold the one device
 * being added and are shared by every path.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTextEditItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.DataCenter.liteos.LuLiteosDeviceInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.linkwil.easycamsdk.EasyCamApi;
import com.smarx.notchlib.NotchScreenManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Acts as the LuSettingAdapter callback that creates and fills row holders. It also acts as the
 * LuDataCenter listener, but only after a setInterface(this) call made during an add, which routes
 * the subscribe and P2PList notifications to didReceiveNotificationForName.
 */
public class LuManuleAddActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback, LuDataCenter.LuDataCenterInterface{

    @BindView(R.id.listview)
    ListView mListView ;
    private LuSettingAdapter mListAdapter = null ;
    /**
     * Each of these IDs is both the cellid of one row in mDataList and the key into mTitleMap and
     * mPlaceholdMap. saveBtnAction finds the rows by these IDs, not by fixed index.
     */
    private final String g_alias_cell        = "g_alias_cell" ;
    private final String g_DID_cell          = "g_DID_cell" ;
    private final String g_username_cell     = "g_username_cell" ;
    private final String g_password_cell     = "g_password_cell" ;
    private final String g_general_split_cell = "g_general_split_cell";
    /**
     * The same list instance is handed to the adapter in reloadData, and a row index here is the
     * adapter position used by createHolder and updateHolder.
     */
    private List<LuSettingItem> mDataList = new ArrayList<>() ;
    private Map<String,String> mTitleMap = new HashMap<>();
    private Map<String,String> mPlaceholdMap = new HashMap<>() ;

    private LuGlobalIntentReceiver mGlobalReceiver = null ;
    /**
     * While this is none, the state-update and auth broadcast handlers ignore everything.
     * handleHttpIntent accepts replies only while it is get_sscode. Each outcome resets it to none
     * so that late or repeated broadcasts are dropped.
     */
    LuAddDeviceStep mStep = LuAddDeviceStep.LuAddDeviceStep_none ;
    /**
     * Comes from the "devid" intent extra and may be null. updateHolder uses it to prefill the
     * DID, alias and password rows.
     */
    private String defaultDevid = null;

    /**
     * Set by saveBtnAction before any add flow starts. They are read later by broadcast handlers,
     * worker threads and SDK callbacks, so they describe the one device currently being added.
     */
    private String addingDevid;
    private String addingAlias;
    private String addingUsername;
    private String addingPwd;
    /**
     * Held by the state-update, auth and HTTP broadcast handlers so that only one of them at a
     * time checks and changes mStep for the device being added.
     */
    private Object addingLock = new Object();
    /**
     * Message codes posted to mUIHandler and dispatched in handleMessage on the UI thread.
     */
    private static final int g_add_device_result_has_master_msg = 0x6E;
    private static final int g_add_device_result_succeed_msg = 0x6F;
    private static final int g_add_device_result_failed_msg = 0x70;
    private static final int g_did_subscrib_msg = 0x71;
    /**
     * Handle returned by EasyCamApi.logIn. sendCommand and logOut use it; it stays -1 until a
     * login has been started.
     */
    int loginHandler = -1;
    /**
     * Filled from the cmdId 512 reply. Its devType of 1 selects add mode 8 instead of 6 for both
     * server and local adds.
     */
    LuLiteosDeviceInfoModel devInfoModel = new LuLiteosDeviceInfoModel();
    /**
     * Subkey read from the cmdId 4 reply. It stays null when that reply fails or has no "subkey",
     * and only a non-empty value triggers subscribing and storing.
     */
    String pushSubkey = null;

    private enum LuAddDeviceStep{
        LuAddDeviceStep_none ,
        LuAddDeviceStep_connecting ,
        LuAddDeviceStep_get_sscode,
    }

    @Override
    public void didReceiveNotificationForName(String name, String devid, JSONObject jsonObject) {
        if (!devid.equals(addingDevid)){
            LuLog.e(TAG,"devid = "+devid+" addingDevid = "+addingDevid);
            return;
        }
        LuLog.d(TAG, "name = "+name+" capacity "+jsonObject);
        if (name.equals("SubscribResultOK")){
            LuCameraModel cameraModel = LuDataCenter.getInstance().camModelForDevID(addingDevid);
            cameraModel.setSubscribed(m_context, true);
            mUIHandler.sendEmptyMessage(g_did_subscrib_msg);
        } else if (name.equals("SubscribResultFail")){
            mUIHandler.sendEmptyMessage(g_did_subscrib_msg);
        } else if (name.equals("P2PList")){
            LuCameraModel cameraModel = LuDataCenter.getInstance().camModelForDevID(addingDevid);
            isSupportPush(cameraModel.supportPush, addingDevid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_online_manule)) ;
        ((LuActionBar)mActionBar).setNormalRightBtnText(getString(R.string.global_save));

        /**
         * 设置允许使用异性全面屏
         */
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        // Read before setupSubviews so that the first binding pass of the rows can already prefill
        // from it.
        defaultDevid = getIntent().getStringExtra("devid");
        setupSubviews();
        // setupSubviews has already called reloadData, so this second call clears and rebuilds the
        // same rows.
        this.reloadData();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver is only registered from saveBtnAction, and removing it here means
        // broadcasts arriving after the screen stops are missed. It is not registered again on
        // return until the next save.
        this.unregisterReceiver();
    }
    @Override
    public void setupSubviews() {
        super.setupSubviews();
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        // The title and placeholder maps must be filled before reloadData hands rows to the
        // adapter, because updateHolder reads them when binding.
        this.initTitleMap();
        reloadData();
    }

    private void registerReceiver(){
        // Repeated saves reuse the receiver already registered instead of registering a second
        // one.
        if (mGlobalReceiver != null)
            return;
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter filter = new IntentFilter() ;
        filter.addAction("LuDeviceStateUpdateIntentAction");
        filter.addAction("com.welteren.gcd10000.RET_AUTH");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            m_context.registerReceiver(mGlobalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            m_context.registerReceiver(mGlobalReceiver, filter);
        }
    }
    private void unregisterReceiver(){
        // Any exception, such as the one raised when the receiver was never registered because no
        // save ran, is swallowed. The field is then cleared so registerReceiver can register
        // afresh.
        try{
            m_context.unregisterReceiver(mGlobalReceiver);
        }catch (Exception exception){
        }
        mGlobalReceiver = null;
    }

    class LuGlobalIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Three actions are handled: device state changes, the device's auth result, and
            // HTTP-style config replies.
            switch (action){
                case "LuDeviceStateUpdateIntentAction":
                    String did = intent.getStringExtra("devid");
                    synchronized (addingLock) {
                        // Only acts for the device being added and while a connect flow is
                        // pending, which keeps stale broadcasts from closing a finished flow.
                        if (addingDevid == null || !did.equals(addingDevid) || mStep == LuAddDeviceStep.LuAddDeviceStep_none) {
                            return;
                        }
                        int cameraState = LuDeviceStateCenter.getInstance().stateForDevID(did);
                        // state 2: the device could not be reached
                        if (cameraState == 2) {
                            // Resetting the step first makes later auth or state broadcasts for
                            // this device fall through the guard.
                            mStep = LuAddDeviceStep.LuAddDeviceStep_none;
                            Message message = new Message();
                            message.what = g_add_device_result_failed_msg;
                            message.obj = getString(R.string.device_add_connect_failed);
                            // An arg2 of 0 means needFinish is false in handleMessage.
                            message.arg2 = 0;
                            mUIHandler.sendMessage(message);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    // The handler parses XML and makes blocking data-center calls such as
                    // unbindDevice, so it runs on its own thread instead of the receiver's.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handleHttpIntent(intent);
                        }
                    }).start();
                    break;
                case "com.welteren.gcd10000.RET_AUTH":
                    // Runs on the receiver's thread. It starts its own threads for the server
                    // paths, but the not-logged-in local add runs inline here.
                    handleAuthIntent(intent);
                    break;
            }
        }
    }
    /**
     * On the hiplus OEM a split-section row comes first and shifts every field row down by one,
     * which is why rows are later found by cellid. The whole rebuild holds the list's lock.
     */
    public void reloadData(){
        synchronized (mDataList) {
            mDataList.clear();

            if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus){
                LuSettingItem generalSplitItem = new LuSettingItem(LuSettingItem.LuSettingItemType_split_section ,g_general_split_cell,false) ;
                mDataList.add(generalSplitItem);
            }

            LuSettingItem cellItem = null ;
            //alias
            cellItem = new LuSettingItem(LuSettingItem.LuSettingItemType_righttext, g_alias_cell,  true);
            mDataList.add(cellItem);
            //did
            cellItem = new LuSettingItem(LuSettingItem.LuSettingItemType_righttext,  g_DID_cell,  true);
            mDataList.add(cellItem);
            //username
            cellItem = new LuSettingItem(LuSettingItem.LuSettingItemType_righttext,  g_username_cell,  true);
            mDataList.add(cellItem);
            //password
            cellItem = new LuSettingItem(LuSettingItem.LuSettingItemType_righttext,  g_password_cell,  true);
            mDataList.add(cellItem);

            mListAdapter.setDataList(mDataList);
        }
    }
    public void initTitleMap(){
        mTitleMap.put(g_alias_cell, getString(R.string.device_add_alias));
        mTitleMap.put(g_DID_cell, getString(R.string.device_add_did));
        mTitleMap.put(g_username_cell, getString(R.string.device_add_username));
        mTitleMap.put(g_password_cell, getString(R.string.device_add_password));

        mPlaceholdMap.put(g_alias_cell,getString(R.string.device_add_input_alias_placehold));
        mPlaceholdMap.put(g_DID_cell,getString(R.string.device_add_input_did_placehold));
        mPlaceholdMap.put(g_username_cell,getString(R.string.device_add_input_user_placehold));
        mPlaceholdMap.put(g_password_cell,getString(R.string.device_add_input_pwd_placehold));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    public Object createHolder(int row, View view) {
        LuSettingItem item = mDataList.get(row);

        if ( item.celltype ==  LuSettingItem.LuSettingItemType_righttext){
            LuTextEditItemViewHolde holder = new LuTextEditItemViewHolde(view);
            return holder;
        }
        return null;
    }
    @Override
    public void updateHolder(int row, Object vh) {
        if (vh == null){
            return;
        }

        LuSettingItem item = mDataList.get(row);
        if (item == null) {
            return;
        }

        if (item.celltype ==  LuSettingItem.LuSettingItemType_righttext){
            LuTextEditItemViewHolde holder = (LuTextEditItemViewHolde)vh;
            // Title and hint come from the maps keyed by the row's cellid, so a cellid missing
            // from the maps gets null text.
            holder.showBottomLine(item.bHasBottomLine);
            holder.titleTextView.setText(mTitleMap.get(item.cellid));
            holder.editTextView.setHint(mPlaceholdMap.get(item.cellid));

            // The prefills below only write when the field is empty, so text the user typed
            // survives when a row is rebound. The username defaults to "admin".
            if (item.cellid.equals(g_username_cell)){
                String usenameString = holder.editTextView.getText().toString();
                if (usenameString.isEmpty()){
                    holder.editTextView.setText("admin");
                }
            } else if (item.cellid.equals(g_DID_cell)){
                String devidString = holder.editTextView.getText().toString();
                // The DID is prefilled only when the field is empty and a default ID was passed
                // in; otherwise the field is left as it is.
                if ( !devidString.isEmpty() || defaultDevid == null ) {
                } else {
                    holder.editTextView.setText(defaultDevid);
                }
            } else if (item.cellid.equals(g_alias_cell)){
                String aliasString = holder.editTextView.getText().toString();
                if ( aliasString.isEmpty() && defaultDevid != null) {
                    // The alias is the middle part of a three-part ID. For example
                    // "AAA-123456-BCDEF" splits into three parts and gives "123456". IDs with any
                    // other dash count leave the alias empty.
                    String[] splitArr = defaultDevid.split("-");
                    if (splitArr.length == 3){
                        aliasString = splitArr[1];
                        holder.editTextView.setText(aliasString);
                    }
                }
            } else if (item.cellid.equals(g_password_cell)){
                String pwdString = holder.editTextView.getText().toString();
                // The password is prefilled with "admin" only when the default ID is a liteos
                // device.
                if ( pwdString.isEmpty() && defaultDevid != null){
                    if (LuDataCenter.getInstance().isLiteosDevice(defaultDevid)){
                        holder.editTextView.setText("admin");
                    }
                }
            }
        }
    }

    /**
     * Gets the row positions by cellid, reads each field from the tag of the matching list child
     * view, checks the values, and then starts either the liteos login flow or the
     * connect-and-wait-for-auth flow.
     */
    public void saveBtnAction() {
        {
            // These positions stay 0 when no row with that cellid is present.
            int alias_position = 0 ;
            int did_position = 0 ;
            int username_position = 0 ;
            int password_position = 0 ;
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).cellid.equals(g_alias_cell)) {
                    alias_position = i;
                } else if (mDataList.get(i).cellid.equals(g_DID_cell)) {
                    did_position = i;
                } else if (mDataList.get(i).cellid.equals(g_username_cell)) {
                    username_position = i;
                } else if (mDataList.get(i).cellid.equals(g_password_cell)){
                    password_position = i;
                }
            }
            //alias
            String alias = null;
            // Each value stays null when the child view at that position is missing or its tag is
            // not a text-edit holder, and the null then fails the emptiness checks below.
            View alias_holder_view = mListView.getChildAt(alias_position);
            if (alias_holder_view != null){
                if ((alias_holder_view.getTag() instanceof LuTextEditItemViewHolde)){
                    LuTextEditItemViewHolde aliasHolder = (LuTextEditItemViewHolde)alias_holder_view.getTag();
                    alias = aliasHolder.editTextView.getText().toString().trim();
                }
            }
            //did
            String did = null;
            View did_holder_view = mListView.getChildAt(did_position);
            if (did_holder_view != null){
                if ((did_holder_view.getTag() instanceof LuTextEditItemViewHolde)){
                    LuTextEditItemViewHolde didHolder = (LuTextEditItemViewHolde)did_holder_view.getTag();
                    did = didHolder.editTextView.getText().toString().trim();
                }
            }
            //username
            String username = null;
            View username_holder_view = mListView.getChildAt(username_position);
            if (username_holder_view != null){
                if ((username_holder_view.getTag() instanceof LuTextEditItemViewHolde)){
                    LuTextEditItemViewHolde usernameHolder = (LuTextEditItemViewHolde)username_holder_view.getTag();
                    username = usernameHolder.editTextView.getText().toString().trim();
                }
            }
            //password
            String password = null;
            View password_holder_view = mListView.getChildAt(password_position);
            if (password_holder_view != null){
                if ((password_holder_view.getTag() instanceof LuTextEditItemViewHolde)){
                    LuTextEditItemViewHolde passwordHolder = (LuTextEditItemViewHolde)password_holder_view.getTag();
                    password = passwordHolder.editTextView.getText().toString().trim();
                }
            }

            // The DID is required. It is passed through removeRSForLiteosID before anything else,
            // so the duplicate check, the alias fallback and the stored addingDevid all use the
            // converted ID.
            if (did == null || did.isEmpty()){
                showMessage(m_context, R.string.device_add_did_empty);
                return;
            }
            did = LuDataCenter.removeRSForLiteosID(did);
            LuCameraModel camera_model = LuDataCenter.getInstance().camModelForDevID(did);
            // An ID that already has a camera model stops the add here, with no state changed.
            if (camera_model != null){
                showMessage(m_context, R.string.device_add_camera_exist);
                return;
            }
            // An empty alias falls back to the ID. For example "AAA-123456-BCDEF" gives "123456",
            // while "ABC123456" has no three-part split and becomes the whole ID.
            if (alias == null || alias.isEmpty()) {
                String[] splitArr = did.split("-");
                if (splitArr.length == 3) {
                    alias = splitArr[1];
                }
                else {
                    alias = did;
                }
            }
            if (username == null || username.isEmpty()){
                showMessage(m_context, R.string.device_add_username_empty);
                return;
            }

            // This branch neither registers the receiver nor moves mStep off none, so the
            // broadcast handlers play no part. Results come only from EasyCamApi callbacks.
            if(LuDataCenter.getInstance().isLiteosDevice(did)){
                if (password == null || password.isEmpty()){
                    showMessage(m_context, R.string.account_login_pwd_placehold);
                    return;
                }

                addingDevid = did;
                addingAlias = alias;
                addingUsername = username;
                addingPwd = password;
                mDialog.showLoad(m_context, null, 0, -1L, null);
                addLiteosDevice();
            } else {
                mDialog.showLoad(m_context, null, 0, -1L, null);
                // mStep and the adding* fields are set before registerReceiver, so the first auth
                // or state broadcast already passes the handlers' guards.
                mStep = LuAddDeviceStep.LuAddDeviceStep_connecting;
                addingDevid = did;
                addingAlias = alias;
                addingUsername = username;
                addingPwd = password;
                registerReceiver();
                // V2 liteos IDs are started with connectDevice and all others with
                // reconnectDevice. The outcome arrives later as broadcasts.
                if (LuDataCenter.isLiteosV2Device(did)) {
                    LuDataCenter.getInstance().connectDevice(did);
                } else {
                    LuDataCenter.getInstance().reconnectDevice(did);
                }
            }
        }
    }
    @Override
    public void willEnterEditMode(boolean bBeginEdit) {
        this.saveBtnAction();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case g_add_device_result_failed_msg:
                String showMsg = (String)msg.obj;
                // An arg2 of 1 is the needFinish flag, and any other value, including the default
                // 0, means false.
                boolean needFinish = (msg.arg2 == 1) ? true : false;
                showAddFailedInfo(showMsg, needFinish);
                break;
            case g_add_device_result_succeed_msg:
                // arg1 carries the add status: 200 formats the success text with the alias from
                // obj, and anything else shows the network error.
                if (msg.arg1 == 200) {
                    String alias = (String)msg.obj;
                    String sucString = String.format(getString(R.string.device_add_succeed), alias);
                    showAddSucceedInfo(sucString);
                } else {
                    showAddFailedInfo(getString(R.string.global_net_error), true);
                }
                break;
            case g_add_device_result_has_master_msg:
                if (msg.arg1 == 200){
                    // obj is the JSONObject that getDeviceMasterInfo returned, and its "account"
                    // value is put into the has-master text.
                    JSONObject masterObj = (JSONObject)msg.obj;
                    try {
                        String master = masterObj.getString("account");
                        String hasMasterMsg = String.format(getString(R.string.device_add_has_master), master);
                        showAddFailedInfo(hasMasterMsg, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showAddFailedInfo(getString(R.string.global_net_error), true);
                }
                break;
            case g_did_subscrib_msg:
                // The empty subscribe message carries no fields, so the alias is taken from
                // addingAlias.
                String sucString = String.format(getString(R.string.device_add_succeed), addingAlias);
                doBindSuccess(sucString);
                break;
        }
    }

    /**
     * A liteos device with a non-empty subkey first registers this activity as listener and
     * subscribes on a worker thread. A false return finishes at once through g_did_subscrib_msg,
     * and a true return waits for the subscribe notification to do so. Every other case finishes
     * immediately.
     */
    public void showAddSucceedInfo(String info){
        if(LuDataCenter.getInstance().isLiteosDevice(addingDevid)) {
            if (pushSubkey != null && pushSubkey.length() > 0) {
                LuDataCenter.getInstance().setInterface(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuDataCenter.getInstance().getShangYunSPSInfoForDevid(addingDevid);
                        boolean bSub = LuDataCenter.getInstance().subscribForDID(addingDevid, pushSubkey);
                        if (!bSub) {
                            mUIHandler.sendEmptyMessage(g_did_subscrib_msg);
                        }
                    }
                }).start();
            }else{
                doBindSuccess(info);
            }
        }else{
            doBindSuccess(info);
        }
    }

    /**
     * V2 devices are disconnected before the reconnect, and other devices are only reconnected.
     * The loading dialog closes and the step resets before the OK dialog appears.
     */
    void doBindSuccess(String info){
        if (LuDataCenter.isLiteosV2Device(addingDevid)) {
            LuDataCenter.getInstance().disConnectDevice(addingDevid);
        }
        LuDataCenter.getInstance().reconnectDevice(addingDevid);

        mDialog.close();
        mStep = LuAddDeviceStep.LuAddDeviceStep_none;

        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), info, new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                // The OK button goes through the static TabbarMainActivity reference to switch to
                // the device list, then closes this screen.
                TabbarMainActivity.g_TabbarMainActivity.showDeviceListFragment(false);
                LuManuleAddActivity.this.finish();
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }

    /**
     * A V2 device is disconnected, the loading dialog closes and the step resets, so later
     * broadcasts are ignored. The failure text is then shown in an OK-only dialog.
     */
    public void showAddFailedInfo(String info, boolean needFinish){
        if (LuDataCenter.isLiteosV2Device(addingDevid)) {
            LuDataCenter.getInstance().disConnectDevice(addingDevid);
        }
        mDialog.close();
        mStep = LuAddDeviceStep.LuAddDeviceStep_none;

        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), info, new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                if (false) {
                    LuManuleAddActivity.this.finish();
                }
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }

    /**
     * Whole body holds addingLock. When no account is logged in, the device is added locally with
     * mode 9 for V2 IDs and mode 1 otherwise. When logged in and the intent reports DeviceShared
     * or AutoBind as "1", the step becomes get_sscode and DeviceBindConfig is requested.
     * handleHttpIntent then handles the reply.
     */
    private void handleAuthIntent(Intent intent){
        synchronized (addingLock) {
            String did = intent.getStringExtra("DID");
            if (addingDevid == null || !did.equals(addingDevid) || mStep == LuAddDeviceStep.LuAddDeviceStep_none) {
                return;
            }
            if (!LuDataCenter.getInstance().isLogined()) {
                int add_mode = 1;
                if (LuDataCenter.isLiteosV2Device(did)){
                    add_mode = 9;
                }
                addLocalDevice(add_mode, addingUsername, addingPwd);
                return;
            }
            String deviceShared = intent.getStringExtra("DeviceShared");
            String autoBind = intent.getStringExtra("AutoBind");
            if ((deviceShared != null && deviceShared.equals("1")) || (autoBind != null && autoBind.equals("1"))) {
                mStep = LuAddDeviceStep.LuAddDeviceStep_get_sscode;
                DevicesManage.getInstance().cmd902(did, "GET /System/DeviceBindConfig HTTP/1.1", "");
            } else if (deviceShared != null && deviceShared.equals("1")) {
                mStep = LuAddDeviceStep.LuAddDeviceStep_none;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuDataCenter.getInstance().checkDeviceMaster(did, new LuDataCenter.LuHttpRequestCallback() {
                            @Override
                            public void result(int code, Object result) {
                                if (code == 200) {
                                    int status = (Integer)result;
                                    if (status == 1 || status == 2) {
                                        mStep = LuAddDeviceStep.LuAddDeviceStep_none;
                                        LuDataCenter.getInstance().getDeviceMasterInfo(did, new LuDataCenter.LuHttpRequestCallback() {
                                            @Override
                                            public void result(int code, Object result) {
                                                Message message = new Message();
                                                message.what = g_add_device_result_has_master_msg;
                                                message.arg1 = code;
                                                message.obj = result;
                                                mUIHandler.sendMessage(message);
                                            }
                                        });
                                    } else if (status == 3){
                                        mStep = LuAddDeviceStep.LuAddDeviceStep_none;
                                        int add_mode = 1;
                                        if (LuDataCenter.isLiteosV2Device(did)){
                                            add_mode = 9;
                                        }
                                        int ret = LuDataCenter.getInstance().addCamera2Server(did, addingAlias, addingUsername, addingPwd, add_mode,true);
                                        if (ret == 200) {
                                            LuDataCenter.getInstance().changeDevice2Master(did);
                                        }
                                        if (LuDataCenter.isLiteosV2Device(did)){
                                            LuDataCenter.getInstance().setInterface(LuManuleAddActivity.this);
                                            DevicesManage.getInstance().cmd902(did, "GET /Network/P2PV2", "");
                                        } else {
                                            Message message = new Message();
                                            message.what = g_add_device_result_succeed_msg;
                                            message.arg1 = ret;
                                            message.obj = addingAlias;
                                            mUIHandler.sendMessage(message);
                                        }
                                    } else if (status == 4){
                                        mStep = LuAddDeviceStep.LuAddDeviceStep_none;
                                        Message message = new Message();
                                        message.what = g_add_device_result_failed_msg;
                                        message.obj = "主人再次添加设备吗？不可能吧？";
                                        message.arg2 = 1;
                                        mUIHandler.sendMessage(message);
                                    }
                                } else {
                                    mStep = LuAddDeviceStep.LuAddDeviceStep_none;
                                    Message message = new Message();
                                    message.what = g_add_device_result_failed_msg;
                                    message.obj = getString(R.string.global_net_error);
                                    message.arg2 = 1;
                                    mUIHandler.sendMessage(message);
                                }
                            }
                        });
                    }
                }).start();
            } else {
                // The step is reset before the thread starts, so a repeated auth broadcast is
                // dropped. A V2 device sends the P2PV2 request with this activity set as listener,
                // and its dialog then comes through the P2PList and subscribe notifications.
                // Others post ret as arg1, so a non-200 result shows the network error.
                mStep = LuAddDeviceStep.LuAddDeviceStep_none;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int add_mode = 1;
                        if (LuDataCenter.isLiteosV2Device(did)){
                            add_mode = 9;
                        }
                        int ret = LuDataCenter.getInstance().addCamera2Server(did, addingAlias, addingUsername, addingPwd, add_mode,true);
                        if (LuDataCenter.isLiteosV2Device(did)){
                            LuDataCenter.getInstance().setInterface(LuManuleAddActivity.this);
                            DevicesManage.getInstance().cmd902(did, "GET /Network/P2PV2", "");
                        } else {
                            Message message = new Message();
                            message.what = g_add_device_result_succeed_msg;
                            message.arg1 = ret;
                            message.obj = addingAlias;
                            mUIHandler.sendMessage(message);
                        }
                    }
                }).start();
            }
        }
    }
    /**
     * Runs on the worker thread from the receiver, under addingLock, and only while mStep is
     * get_sscode. Everything before the first '<' is dropped so only the XML body is parsed. For
     * example "HTTP/1.1 200 OK\r\n\r\n<DeviceBindConfig>…" is parsed from "<DeviceBindConfig". A
     * parse failure returns with the step unchanged, so a later reply can still be handled.
     */
    private void handleHttpIntent(Intent intent){
        synchronized (addingLock) {
            String did = intent.getStringExtra("deviceId");
            if (addingDevid == null || !did.equals(addingDevid) || mStep != LuAddDeviceStep.LuAddDeviceStep_get_sscode) {
                return;
            }
            String httpRequest = intent.getStringExtra("http");
            if (httpRequest.contains("<")) {
                String http = httpRequest.substring(httpRequest.indexOf("<"));
                SAXReader saxReader = new SAXReader();
                try {
                    // DOCTYPE declarations are refused by the parser. If the feature cannot be
                    // set, this is only logged and parsing goes on.
                    saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (SAXException e) {
                    e.printStackTrace();
                }
                Element root = null;
                try {
                    Document doc = saxReader.read(new ByteArrayInputStream(http.getBytes()));
                    root = doc.getRootElement();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                if (root == null) {
                    return;
                }
                String name = root.getName();
                JSONObject element_obj = null;
                element_obj = LuDataCenter.getInstance().procElement(root);
                // Only a DeviceBindConfig root is acted on. The step resets right away so
                // duplicate replies are ignored while the server calls run.
                if (name.equals("DeviceBindConfig")) {
                    mStep = LuAddDeviceStep.LuAddDeviceStep_none;
                    try {
                        boolean sCodeValid = element_obj.getBoolean("SCodeValid");
                        String sCode = element_obj.getString("SCode");
                        // A valid, non-empty SCode is first passed to unbindDevice, and a 200
                        // leads to bindDevice. Otherwise checkDeviceMaster decides: status 1 or 2
                        // fetches the master info, 3 binds, 4 and any other status post a failure
                        // with needFinish set.
                        if (sCodeValid && sCode.length() > 0){
                            int status = LuDataCenter.getInstance().unbindDevice(did, sCode);
                            if (status == 200) {
                                bindDevice(did);
                            } else {
                                Message message = new Message();
                                message.what = g_add_device_result_failed_msg;
                                message.obj = getString(R.string.global_net_error);
                                message.arg2 = 1;
                                mUIHandler.sendMessage(message);
                            }
                        } else {
                            LuDataCenter.getInstance().checkDeviceMaster(did, new LuDataCenter.LuHttpRequestCallback() {
                                @Override
                                public void result(int code, Object result) {
                                    int status = (Integer)result;
                                    if (code == 200) {
                                        if (status == 1 || status == 2) {
                                            LuDataCenter.getInstance().getDeviceMasterInfo(did, new LuDataCenter.LuHttpRequestCallback() {
                                                @Override
                                                public void result(int code, Object result) {
                                                    Message message = new Message();
                                                    message.what = g_add_device_result_has_master_msg;
                                                    message.arg1 = code;
                                                    message.obj = result;
                                                    mUIHandler.sendMessage(message);
                                                }
                                            });
                                        } else if (status == 3){
                                            bindDevice(did);
                                        } else if (status == 4){
                                            Message message = new Message();
                                            message.what = g_add_device_result_failed_msg;
                                            message.obj = "主人再次添加设备吗？不可能吧？";
                                            message.arg2 = 1;
                                            mUIHandler.sendMessage(message);
                                        } else {
                                            Message message = new Message();
                                            message.what = g_add_device_result_failed_msg;
                                            // Locale.ENGLISH keeps the %d digits ASCII whatever
                                            // the device locale is.
                                            message.obj = String.format(Locale.ENGLISH, "未知错误:status=%d", status);
                                            message.arg2 = 1;
                                            mUIHandler.sendMessage(message);
                                        }
                                    } else {
                                        Message message = new Message();
                                        message.what = g_add_device_result_failed_msg;
                                        message.obj = getString(R.string.global_net_error);
                                        message.arg2 = 1;
                                        mUIHandler.sendMessage(message);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A missing SCodeValid or SCode key is only logged, and no message is
                        // posted for the user.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Binds on the server with mode 9 for V2 IDs and 1 otherwise. On 200 the returned sCode is
     * written back to the device with a PUT. For example sCode "ab12" gives the body
     * <DeviceBindConfig Version="1.0"><SCode>ab12</SCode></DeviceBindConfig>.
     */
    public void bindDevice (String did) {
        int add_mode = 1;
        if (LuDataCenter.isLiteosV2Device(did)) {
            add_mode = 9;
        }
        LuDataCenter.getInstance().bindDevid(did, addingAlias, addingUsername, addingPwd, add_mode, new LuDataCenter.LuHttpRequestCallback() {
            @Override
            public void result(int code, Object result) {
                JSONObject resultInfo = (JSONObject)result;
                if (code == 200) {
                    try {
                        String sCode = resultInfo.getString("sCode");
                        resultInfo.getString("encrypt");
                        String request = "PUT /System/DeviceBindConfig\r\n\r\n".concat(String.format(Locale.ENGLISH, "<DeviceBindConfig Version=\"1.0\"><SCode>%s</SCode></DeviceBindConfig>", sCode));
                        DevicesManage.getInstance().cmd902(did, request, "");
                    } catch (JSONException e) {
                        // A JSONException here skips only the PUT; the success handling below
                        // still runs.
                        e.printStackTrace();
                    }
                    // V2 devices wait for the P2PV2 answer through the notification path, and
                    // others post success with the callback's code.
                    if (LuDataCenter.isLiteosV2Device(did)){
                        LuDataCenter.getInstance().setInterface(LuManuleAddActivity.this);
                        DevicesManage.getInstance().cmd902(did, "GET /Network/P2PV2", "");
                    } else {
                        Message message = new Message();
                        message.what = g_add_device_result_succeed_msg;
                        message.arg1 = code;
                        message.obj = addingAlias;
                        mUIHandler.sendMessage(message);
                    }
                } else {
                    Message message = new Message();
                    message.what = g_add_device_result_failed_msg;
                    message.obj = getString(R.string.global_net_error);
                    message.arg2 = 1;
                    mUIHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * The one-shot login callback is registered before logIn so the result cannot be missed, and
     * it removes itself on first call. errCode 0 moves on to loadDeviceInfo, -0x02 shows the
     * password-error text, and any other code shows connect-failed.
     */
    void addLiteosDevice(){
        LuLog.i(TAG, "添加低功耗设备：先登录设备");
        EasyCamApi.getInstance().addLogInResultCallback(new EasyCamApi.LoginResultCallback() {
            @Override
            public void onLoginResult(int handle, int errCode, int subErrCode, int maxChannel, int reserved) {
                EasyCamApi.getInstance().removeLogInResultCallback(this);
                if (errCode == 0){
                    LuLog.i(TAG, "添加低功耗设备：登录成功，获取设备参数");
                    loadDeviceInfo();
                } else {
                    LuLog.i(TAG, "添加低功耗设备：登录失败，提示错误信息");
                    Message message = new Message();
                    message.what =g_add_device_result_failed_msg;
                    if (errCode == -0x02){
                        message.obj = getString(R.string.device_pwd_error);
                    } else {
                        message.obj = getString(R.string.device_add_connect_failed);
                    }
                    mUIHandler.sendMessage(message);
                }
            }
        }, 0);
        String broadcastAddress = LuUtils.getBroadcastAddress(m_context);
        // Logs in with the device ID, the password and the local network's broadcast address. The
        // returned handle is kept for the later commands and logout.
        loginHandler = EasyCamApi.getInstance().logIn(addingDevid, addingPwd, broadcastAddress, 0, 0, 0, 0, 7, 15);
    }
    /**
     * Registers a callback for result ID 512, then sends cmdId 512. The model is filled only when
     * the reply parses and its "result" is 0 or more.
     */
    void loadDeviceInfo(){
        LuLog.i(TAG, "添加低功耗设备：执行加载设备参数信息");
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int errCode, String s, int resultID) {
                EasyCamApi.getInstance().removeCommandResultCallback(this);
                LuLog.d(TAG, "loadDeviceInfo, handle = "+handle+"errCode = "+errCode+" data = "+s+" seq = "+resultID);
                int result = -1;
                JSONObject deviceParams = null;
                if (errCode == 0) {
                    try{
                        deviceParams = new JSONObject(s);
                        result = deviceParams.getInt("result");
                        deviceParams.getInt("cmdId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (result >= 0){
                    try{
                        devInfoModel.init(m_context, deviceParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The next step depends only on errCode, so a zero errCode moves on to the subkey
                // even if parsing failed and devInfoModel stayed unfilled. On failure the logout
                // runs on its own thread before the failure message is posted.
                if (errCode == 0){
                    LuLog.i(TAG, "添加低功耗设备：加载设备参数成功，获取设备subkey");
                    loadCameraSubkey();
                } else {
                    LuLog.i(TAG, "添加低功耗设备：加载设备参数失败，先退出登录，再提示失败");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            EasyCamApi.getInstance().logOut(loginHandler);
                        }
                    }).start();
                    Message message = new Message();
                    message.what =g_add_device_result_failed_msg;
                    message.obj = getString(R.string.device_add_connect_failed);
                    mUIHandler.sendMessage(message);
                }
            }
        }, 512);
        EasyCamApi.getInstance().sendCommand(loginHandler, "{\"cmdId\":512}", 13, 512);
    }
    /**
     * Registers a callback for result ID 4, then sends cmdId 4. Every reply starts a background
     * logout first, so the connection is dropped whether or not the subkey was read.
     */
    void loadCameraSubkey(){
        LuLog.i(TAG, "添加低功耗设备：执行获取subkey");
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int errCode, String s, int resultID) {
                LuLog.i(TAG, "添加低功耗设备：获取subkey完成，先退出登录以断开连接");
                EasyCamApi.getInstance().removeCommandResultCallback(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EasyCamApi.getInstance().logOut(loginHandler);
                    }
                }).start();
                LuLog.d(TAG, "loadCameraSubkey, handle = "+handle+"errCode = "+errCode+" data = "+s+" seq = "+resultID);
                if (errCode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        pushSubkey = jsonObject.getString("subkey");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A logged-in account adds the device on the server. Without one the device is
                // stored locally with type 6, or 8 when devType is 1, and addingPwd is passed as
                // both username and password.
                if (LuDataCenter.getInstance().isLogined()){
                    LuLog.i(TAG, "添加低功耗设备：当前登录了账号，需要添加到服务器");
                    addDevice2Server();
                } else {
                    LuLog.i(TAG, "添加低功耗设备：当前未登录账号，需要添加到本地");
                    int deviceType = 6;
                    if (devInfoModel.devType == 1) {
                        deviceType = 8;
                    }
                    addLocalDevice(deviceType, addingPwd, addingPwd);
                }
            }
        }, 4);
        EasyCamApi.getInstance().sendCommand(loginHandler, "{\"cmdId\":4}", 11, 4);
    }
    /**
     * Runs on the SDK callback's thread and blocks on addCamera2Server. On 200 the subkey is
     * stored on the new camera model and, when non-empty, sent as its pushSubkey attribute. The
     * success message with arg1 200 leads to showAddSucceedInfo, which may subscribe.
     */
    void addDevice2Server(){
        int add_mode = devInfoModel.devType == 1 ? 8 : 6;
        LuDataCenter dataCenter = LuDataCenter.getInstance();
        int status = dataCenter.addCamera2Server(addingDevid, addingAlias, addingPwd, addingPwd, add_mode,true);
        if (status == 200){
            LuCameraModel cameraModel = LuDataCenter.getInstance().camModelForDevID(addingDevid);
            cameraModel.setPushSubkey(m_context,pushSubkey);
            if(pushSubkey != null && pushSubkey.length() > 0){
                // An empty or null subkey is kept on the model but not sent as an attribute.
                LuDataCenter.getInstance().updateAttribute("pushSubkey", pushSubkey,cameraModel);
            }
            Message message = new Message();
            message.what = g_add_device_result_succeed_msg;
            message.arg1 = 200;
            message.obj = addingAlias;
            mUIHandler.sendMessage(message);
        }else{
            Message message = new Message();
            message.what = g_add_device_result_failed_msg;
            message.obj = getString(R.string.global_net_error);
            mUIHandler.sendMessage(message);
        }
    }
    /**
     * Shared by the auth path, which passes mode 1 or 9 with the typed credentials, and the liteos
     * path, which passes mode 6 or 8. The subkey is saved only when non-empty. V2 devices then go
     * through the P2PV2 notification path, and others post success with status 200.
     */
    void addLocalDevice(int device_mode,String username,String password){
        LuCameraModel cameraModel = new LuCameraModel();
        cameraModel.init(m_context, addingDevid, addingAlias, username, password, device_mode);
        LuDataCenter.getInstance().addCamera2Local(cameraModel);
        if (pushSubkey != null && pushSubkey.length() > 0) {
            cameraModel.setPushSubkey(m_context,pushSubkey);
        }
        if (LuDataCenter.isLiteosV2Device(addingDevid)){
            LuDataCenter.getInstance().setInterface(LuManuleAddActivity.this);
            DevicesManage.getInstance().cmd902(addingDevid, "GET /Network/P2PV2", "");
        } else {
            Message message = new Message();
            message.what = g_add_device_result_succeed_msg;
            message.arg1 = 200;
            message.obj = addingAlias;
            mUIHandler.sendMessage(message);
        }
    }
    /**
     * isSupport is the camera's push support flag. Without push support the add finishes straight away.
     * With it, a false return from subscribForDID finishes it, and a true return leaves the finish
     * to the subscribe notification.
     */
    public void isSupportPush(boolean isSupport, String did){
        // Notifications for any device other than the one being added are ignored.
        if (addingDevid == null || !addingDevid.equals(did)){
            return;
        }
        if (isSupport){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LuCameraModel cameraModel = LuDataCenter.getInstance().camModelForDevID(did);
                    // Subscribes on a worker thread with the subkey stored on the camera model,
                    // not the pushSubkey field.
                    boolean bSub = LuDataCenter.getInstance().subscribForDID(did, cameraModel.pushSubkey);
                    if (!bSub) {
                        mUIHandler.sendEmptyMessage(g_did_subscrib_msg);
                    }
                }
            }).start();
        } else {
            mUIHandler.sendEmptyMessage(g_did_subscrib_msg);
        }
    }
}
