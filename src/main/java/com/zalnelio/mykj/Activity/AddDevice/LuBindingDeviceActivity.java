/*
 * Runs the last stage of adding a camera: it waits for the device to come online, optionally
 * pushes the chosen Wi-Fi credentials to it, then registers it locally or with the server and
 * opens a result screen. A timer started in onCreate drives the process through timerAction and
 * gives up after 120 ticks. A broadcast receiver feeds device-state, auth, network-config,
 * Wi-Fi-info and HTTP-config events into the step held in mStep. The timer and the event handlers
 * read and change mStep under addingLock. Results from callbacks and worker threads are posted to
 * mUIHandler, and handleMessage turns them into showAddSucceedInfo or showAddFailedInfo. The
 * device id, Wi-Fi type, SSID and password all come from static fields of LuResetDeviceActivity.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import butterknife.BindView;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuBluetoothLeManager;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBase64;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuBindingDeviceStateView;
import com.zalnelio.mykj.View.LuDonutProgress;
import com.smarx.notchlib.NotchScreenManager;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class LuBindingDeviceActivity extends LuBasicActivity {
    /**
     * Message codes posted to mUIHandler: has_master carries a lookup status in arg1 and a JSON
     * object in obj, succeed carries a status in arg1 and the alias in obj, and failed carries the
     * message text in obj.
     */
    private static final int g_add_device_result_has_master_msg = 110;
    private static final int g_add_device_result_succeed_msg = 111;
    private static final int g_add_device_result_failed_msg = 112;
    /**
     * Step values are ordered, and willReturnBack relies on that by comparing against binding.
     * Steps 1 to 3 are only entered when the Wi-Fi type is 2, step 4 waits for the device to
     * reconnect, and step 5 means binding is under way and the screen can no longer be left.
     */
    private static final int LuAddDeviceStep_none = 0;
    private static final int LuAddDeviceStep_wait_ap_online = 1;
    private static final int LuAddDeviceStep_ap_wait_wifi_info = 2;
    private static final int LuAddDeviceStep_ap_config_wifi = 3;
    private static final int LuAddDeviceStep_connecting = 4;
    private static final int LuAddDeviceStep_binding = 5;
    /**
     * Number of timer ticks before the attempt fails; progress is countDown * 100 / 120, so after
     * 30 ticks the ring shows 25%.
     */
    private static final int countDownDurationTimer = 120;

    /**
     * Ticks counted since the timer started; this class never resets it.
     */
    int countDown;

    @BindView(R.id.donut_progress)
    LuDonutProgress mProgressView;
    @BindView(R.id.connect_router_view)
    LuBindingDeviceStateView mConnectRouterView;
    @BindView(R.id.bind_device_view)
    LuBindingDeviceStateView mBindDeviceView;
    @BindView(R.id.connect_device_view)
    LuBindingDeviceStateView mConnectDeviceView;

    /**
     * Guards step checks and transitions shared by the timer, the broadcast receiver and the HTTP
     * worker threads.
     */
    Object addingLock = new Object();
    /**
     * Starts at none so that the first timer tick is what begins connecting to the device.
     */
    int mStep = LuAddDeviceStep_none;
    private LuGlobalIntentReceiver mGlobalReceiver = null;
    /**
     * Taken from the shared static when the activity is built and replaced when the QR-code
     * broadcast arrives; incoming events whose device id differs from it are dropped.
     */
    String devid = LuResetDeviceActivity.g_config_devid;
    /**
     * MAC of the device's wireless interface. It is found in the network-config reply and reused
     * when the Wi-Fi settings are sent, so that reply must come first.
     */
    String wirelessMac = null;

    /**
     * Shared BLE manager, used only when the Wi-Fi type is 3.
     */
    LuBluetoothLeManager mBLEManager = LuBluetoothLeManager.shareInstance();

    @Override
    protected int getContentView() {
        return R.layout.activity_binding_device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_binding_title));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        setupSubviews();
        registerReceiver();

        // The timer is started before any device work, because its first tick moves the step out
        // of none.
        startTimer(1000);
        // wifi type 3: credentials are sent over Bluetooth LE
        if (LuResetDeviceActivity.g_config_wifi_type == 3) {
            mBLEManager.connectAndWrite(LuResetDeviceActivity.g_config_wifi_ssid, LuResetDeviceActivity.g_config_wifi_pwd);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // BLE is only used for Wi-Fi type 3, so only that type disconnects when the screen stops.
        if (LuResetDeviceActivity.g_config_wifi_type == 3) {
            mBLEManager.disconnectBle();
        }
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        this.mConnectRouterView.setTitle(R.string.device_add_binding_config);
        this.mBindDeviceView.setTitle(R.string.device_add_binding_binding);
        this.mConnectDeviceView.setTitle(R.string.device_add_binding_connecting);
        this.mConnectRouterView.setState(LuBindingDeviceStateView.LuBindingState.LuBindingState_doing);
    }

    @Override
    public void willReturnBack() {
        synchronized (this.addingLock) {
            if (this.mStep < LuAddDeviceStep_binding) {
                LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.ap_config_connect_exit_tip), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        if (mStep >= LuAddDeviceStep_binding) {
                            LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_add_binding_cannot_exit), null);
                        }
                        else {
                            doBackAction();
                        }
                    }

                    @Override
                    public void didClickedCancel() {

                    }
                });
            }
            else {
                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_add_binding_cannot_exit), null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (LuResetDeviceActivity.g_config_wifi_type == 3) {
            mBLEManager.onDestroy();
        }
    }

    private void doBackAction() {
        // The receiver and the timer are torn down first so that late events and ticks cannot act
        // on a finishing screen. Clearing the shared device id stops the next attempt from reusing
        // it, and result code 1 reports the cancel to the caller.
        unregisterReceiver();
        stopTimer();
        mStep = LuAddDeviceStep_none;
        setResult(1);
        LuResetDeviceActivity.g_config_devid = null;
        finish();
    }

    /**
     * Does nothing when a receiver is already registered, so only one receiver is ever active. On
     * API 26 and above, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
     */
    private void registerReceiver() {
        if (mGlobalReceiver != null)
            return;
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("LuDeviceStateUpdateIntentAction");
        filter.addAction("com.welteren.gcd10000.RET_AUTH");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
        filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
        filter.addAction("g_qrcodeFindDeviceIntentAction");
        if (Build.VERSION.SDK_INT >= 26) {
            m_context.registerReceiver(mGlobalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            m_context.registerReceiver(mGlobalReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        // Exceptions are swallowed because this can run after the receiver was already removed,
        // for example on a result screen followed by Back.
        try {
            m_context.unregisterReceiver(mGlobalReceiver);
        }
        catch (Exception e) {
        }
        mGlobalReceiver = null;
    }

    /**
     * Used when no user is logged in. The alias comes from an existing model, else from the middle
     * part of a three-part id (e.g. "AB-123456-CD" gives "123456"), else the whole id. A new local
     * model with user "admin" and an empty password is then stored, and success is posted with
     * status 200 so handleMessage takes the success branch.
     */
    private void addLocalDevice(String devID) {
        LuCameraModel model = LuDataCenter.getInstance().camModelForDevID(devID);
        String alias = "";
        if (model != null) {
            alias = model.camAlias;
        }
        else {
            String[] sss = devID.split("-");
            if (sss.length == 3) {
                alias = sss[1];
            }
            else {
                alias = devID;
            }
        }
        model = new LuCameraModel();
        model.init(m_context, devID, alias, "admin", "", 1);
        LuDataCenter.getInstance().addCamera2Local(model);

        Message msg = new Message();
        msg.what = g_add_device_result_succeed_msg;
        msg.arg1 = 200;
        msg.obj = alias;
        mUIHandler.sendMessage(msg);
    }

    private void handleAuthIntent(Intent intent) {
        // Called on the receiver's thread. An auth event in step none means the attempt has not
        // started or has already ended, so it is ignored.
        synchronized (addingLock) {
            if (mStep == LuAddDeviceStep_none) {
                return;
            }
            // wifi type 2: AP config, auth results are ignored until the device is back on the router
            if (LuResetDeviceActivity.g_config_wifi_type == 2 &&
                    (mStep == LuAddDeviceStep_wait_ap_online || mStep == LuAddDeviceStep_ap_wait_wifi_info || mStep == LuAddDeviceStep_ap_config_wifi)) {
                return;
            }
            String devID = intent.getStringExtra("DID");
            if (!devID.equals(devid))
                return;

            // Without a login the device is only saved on the phone and no server call is made.
            if (!LuDataCenter.getInstance().isLogined()) {
                addLocalDevice(devid);
                return;
            }

            String devDeviceShared = intent.getStringExtra("DeviceShared");
            String devAutoBind = intent.getStringExtra("AutoBind");
            // When the device reports itself as shared or auto-bound, its bind config is requested
            // first; the reply comes back as an HTTP-config broadcast and is handled by
            // handleHttpIntent.
            if ((devDeviceShared != null && devDeviceShared.equals("1")) || (devAutoBind != null && devAutoBind.equals("1"))) {
                DevicesManage.getInstance().cmd902(devid, "GET /System/DeviceBindConfig HTTP/1.1", "");
            }
            else if (devDeviceShared != null && devDeviceShared.equals("1")) {
                setStep(LuAddDeviceStep_binding);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuDataCenter.getInstance().checkDeviceMaster(devid, new LuDataCenter.LuHttpRequestCallback() {
                            @Override
                            public void result(int status, Object data) {
                                if (status == 200) {
                                    int master_status = (int)data;
                                    if (master_status == 1 || master_status == 2) {
                                        LuDataCenter.getInstance().getDeviceMasterInfo(devid, new LuDataCenter.LuHttpRequestCallback() {
                                            @Override
                                            public void result(int status, Object data) {
                                                Message msg = new Message();
                                                msg.what = g_add_device_result_has_master_msg;
                                                msg.arg1 = status;
                                                msg.obj = data;
                                                mUIHandler.sendMessage(msg);
                                            }
                                        });
                                    }
                                    else if (master_status == 3) {
                                        String alias = devid;
                                        LuCameraModel model = LuDataCenter.getInstance().camModelForDevID(devid);
                                        if (model != null) {
                                            alias = model.camAlias;
                                        }
                                        else {
                                            String[] sss = devid.split("-");
                                            if (sss.length == 3) {
                                                alias = sss[1];
                                            }
                                        }
                                        status = LuDataCenter.getInstance().addCamera2Server(devid, alias, "admin", "", 1, true);
                                        if (status == 200) {
                                            LuDataCenter.getInstance().changeDevice2Master(devid);
                                        }
                                        Message msg = new Message();
                                        msg.what = g_add_device_result_succeed_msg;
                                        msg.arg1 = status;
                                        msg.obj = alias;
                                        mUIHandler.sendMessage(msg);
                                    }
                                    else if (master_status == 4) {
                                        Message msg = new Message();
                                        msg.what = g_add_device_result_failed_msg;
                                        msg.arg2 = 1;
                                        msg.obj = "主人再次添加设备吗？不可能吧？";
                                        mUIHandler.sendMessage(msg);
                                    }
                                }
                                else {
                                    Message msg = new Message();
                                    msg.what = g_add_device_result_failed_msg;
                                    msg.arg2 = 1;
                                    msg.obj = getString(R.string.global_net_error);
                                    mUIHandler.sendMessage(msg);
                                }
                            }
                        });
                    }
                }).start();
            }
            else {
                // Ordinary bind: moving to binding and stopping the timer means the timeout can no
                // longer report failure. addCamera2Server returns its status directly, so it runs
                // on a worker thread and its result is posted back.
                setStep(LuAddDeviceStep_binding);
                stopTimer();
                String alias = devid;
                LuCameraModel model = LuDataCenter.getInstance().camModelForDevID(devid);
                if (model != null) {
                    alias = model.camAlias;
                }
                else {
                    String[] sss = devid.split("-");
                    if (sss.length == 3) {
                        alias = sss[1];
                    }
                }
                // A final copy of the alias is needed because the anonymous Runnable captures it.
                String finalAlias = alias;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int ret = LuDataCenter.getInstance().addCamera2Server(devid, finalAlias, "admin", "", 1, true);
                        Message msg = new Message();
                        msg.what = g_add_device_result_succeed_msg;
                        msg.arg1 = ret;
                        msg.obj = finalAlias;
                        mUIHandler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    private void handleHttpIntent(Intent intent) {
        // Runs on a worker thread started by the receiver and holds addingLock across the blocking
        // unbindDevice call, so other handlers wait until it finishes.
        synchronized (this.addingLock) {
            if (LuResetDeviceActivity.g_config_wifi_type == 2 &&
                    (mStep == LuAddDeviceStep_wait_ap_online || mStep == LuAddDeviceStep_ap_wait_wifi_info || mStep == LuAddDeviceStep_ap_config_wifi)) {
                return;
            }
            String deviceId = intent.getStringExtra("deviceId");
            if (!deviceId.equals(devid)) {
                return;
            }
            String httpStr = intent.getStringExtra("http");
            // Only replies with an XML body are processed. Everything before the first '<' (the
            // request and header lines) is cut off, and a reply with no '<' is ignored.
            if (httpStr.contains("<")) {
                httpStr = httpStr.substring(httpStr.indexOf("<"));
                SAXReader reader = new SAXReader();
                try {
                    // External entity features are switched off on the SAX reader. If setting them
                    // fails, that is only logged and parsing still goes ahead.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                    e.printStackTrace();
                }
                Element root = null;
                try {
                    Document doc = reader.read(new ByteArrayInputStream(httpStr.getBytes()));
                    root = doc.getRootElement();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                // A parse error leaves root null, and the reply is then dropped without changing
                // the step.
                if (root == null) {
                    return;
                }
                String path = root.getName();
                // procElement turns the XML element into JSON; the DeviceBindConfig branch reads
                // SCodeValid and SCode from it.
                JSONObject responseJson = LuDataCenter.getInstance().procElement(root);
                if (path.equals("DeviceBindConfig")) {
                    // Moving to binding and stopping the timer here hands the outcome over to the
                    // server calls below, since timerAction only fails steps other than binding.
                    setStep(LuAddDeviceStep_binding);
                    stopTimer();
                    try {
                        boolean SCodeValid = responseJson.getBoolean("SCodeValid");
                        String SCode = responseJson.getString("SCode");
                        // A valid, non-empty code means the device has to be unbound with that
                        // code first. bindDevice runs only when that unbind returns 200; any other
                        // status posts a network-error failure.
                        if (SCodeValid && SCode.length() > 0) {
                            int ret = LuDataCenter.getInstance().unbindDevice(deviceId, SCode);
                            if (ret == 200) {
                                bindDevice(deviceId);
                            }
                            else {
                                Message msg = new Message();
                                msg.what = g_add_device_result_failed_msg;
                                msg.arg2 = 1;
                                msg.obj = getString(R.string.global_net_error);
                                mUIHandler.sendMessage(msg);
                            }
                        }
                        else {
                            // Without a usable code the server is asked for the master status.
                            // Values 1 or 2 fetch the master's details and report has-master, 3
                            // goes on to bind, 4 fails with a fixed message, and any other value
                            // fails with a message that includes the number.
                            LuDataCenter.getInstance().checkDeviceMaster(deviceId, new LuDataCenter.LuHttpRequestCallback() {
                                @Override
                                public void result(int status, Object data) {
                                    int master_status = (int)data;
                                    if (status == 200) {
                                        if (master_status == 1 || master_status == 2) {
                                            LuDataCenter.getInstance().getDeviceMasterInfo(deviceId, new LuDataCenter.LuHttpRequestCallback() {
                                                @Override
                                                public void result(int status, Object data) {
                                                    Message msg = new Message();
                                                    msg.what = g_add_device_result_has_master_msg;
                                                    msg.arg1 = status;
                                                    msg.obj = data;
                                                    mUIHandler.sendMessage(msg);
                                                }
                                            });
                                        }
                                        else if (master_status == 3) {
                                            bindDevice(deviceId);
                                        }
                                        else if (master_status == 4) {
                                            Message msg = new Message();
                                            msg.what = g_add_device_result_failed_msg;
                                            msg.arg2 = 1;
                                            msg.obj = "主人再次添加设备吗？不可能吧？";
                                            mUIHandler.sendMessage(msg);
                                        }
                                        else {
                                            Message msg = new Message();
                                            msg.what = g_add_device_result_failed_msg;
                                            msg.arg2 = 1;
                                            // For example, a master status of 7 produces a message
                                            // ending in "status=7".
                                            msg.obj = String.format(Locale.ENGLISH, "未知错误:status=%d", master_status);
                                            mUIHandler.sendMessage(msg);
                                        }
                                    }
                                    else {
                                        Message msg = new Message();
                                        msg.what = g_add_device_result_failed_msg;
                                        msg.arg2 = 1;
                                        msg.obj = getString(R.string.global_net_error);
                                        mUIHandler.sendMessage(msg);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = g_add_device_result_failed_msg;
                        msg.arg2 = 1;
                        msg.obj = getString(R.string.global_net_error);
                        mUIHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    public void bindDevice(String deviceId) {
        // The model is looked up by the activity's devid, while the fallback alias is split from
        // deviceId. With a model present its alias wins; otherwise "AB-123456-CD" gives "123456"
        // and any other form keeps the whole id.
        LuCameraModel model = LuDataCenter.getInstance().camModelForDevID(devid);
        String alias = deviceId;
        if (model != null) {
            alias = model.camAlias;
        }
        else {
            String[] sss = deviceId.split("-");
            if (sss.length == 3) {
                alias = sss[1];
            }
        }
        String finalAlias = alias;
        LuDataCenter.getInstance().bindDevid(devid, finalAlias, "admin", "", 1, new LuDataCenter.LuHttpRequestCallback() {
            @Override
            public void result(int status, Object data) {
                // On 200, the server's sCode is written to the device before success is reported.
                // If sCode is missing, the exception is only logged and nothing is posted.
                if (status == 200) {
                    JSONObject json = (JSONObject)data;
                    try {
                        String sCode = json.getString("sCode");
                        // The command is a request line, a blank CRLF line, and then the XML body;
                        // for example, sCode "abc" yields a body of <DeviceBindConfig
                        // Version="1.0"><SCode>abc</SCode></DeviceBindConfig>.
                        String str = "PUT /System/DeviceBindConfig\r\n\r\n" +
                                String.format(Locale.ENGLISH, "<DeviceBindConfig Version=\"1.0\"><SCode>%s</SCode></DeviceBindConfig>", sCode);
                        DevicesManage.getInstance().cmd902(deviceId, str, "");
                        Message msg = new Message();
                        msg.what = g_add_device_result_succeed_msg;
                        msg.arg1 = status;
                        msg.obj = finalAlias;
                        mUIHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Any status other than 200 from the bind request ends the attempt with the
                    // network-error text.
                    Message msg = new Message();
                    msg.what = g_add_device_result_failed_msg;
                    msg.obj = getString(R.string.global_net_error);
                    mUIHandler.sendMessage(msg);
                }
            }
        });
    }

    public void	showAddSucceedInfo(String desc) {
        // Stops event handling and clears the shared device id. For Wi-Fi type 2 it re-initialises
        // the device manager, then turns auto-reconnect back on, resets the step and stops the
        // timer. Finally it opens the result screen with isSucceed and the device id, using the
        // shared request code that onActivityResult checks.
        LuLog.i(TAG, "....showAddSucceedInfo...");
        unregisterReceiver();
        LuResetDeviceActivity.g_config_devid = null;
        if (LuResetDeviceActivity.g_config_wifi_type == 2) {
            DevicesManage.getInstance().deinitAll();
            DevicesManage.getInstance().initAll();
        }
        LuDataCenter.getInstance().autoReconnectDevices(true);
        setStep(LuAddDeviceStep_none);
        stopTimer();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSucceed", true);
        bundle.putString("devid", devid);
        LuUtils.gotoActivityForResult(this, LuBindResultActivity.class, bundle, LuResetDeviceActivity.g_config_result_code);
    }

    public void	showAddFailedInfo(String desc) {
        // Same teardown as on success, except that the device connection is dropped first and the
        // result screen gets no device id.
        LuLog.i(TAG, "....showAddFailedInfo...");
        unregisterReceiver();
        LuResetDeviceActivity.g_config_devid = null;
        LuDataCenter.getInstance().disConnectDevice(devid);
        if (LuResetDeviceActivity.g_config_wifi_type == 2) {
            DevicesManage.getInstance().deinitAll();
            DevicesManage.getInstance().initAll();
        }
        LuDataCenter.getInstance().autoReconnectDevices(true);
        setStep(LuAddDeviceStep_none);
        stopTimer();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSucceed", false);
        LuUtils.gotoActivityForResult(this, LuBindResultActivity.class, bundle, LuResetDeviceActivity.g_config_result_code);
    }

    @Override
    public void timerAction() {
        // The tick count and progress ring are updated before the lock is taken. Inside the lock,
        // the timeout is checked first, then the type-2 access-point flow, then the flow for other
        // types.
        ++countDown;
        int leftSeconds = countDownDurationTimer - countDown;
        LuLog.d(TAG, "-----binding device timer count left " + leftSeconds);
        mProgressView.setProgress(countDown * 100.0f / countDownDurationTimer);

        synchronized (addingLock) {
            // leftSeconds reaches 0 on tick 120, and stopping the timer there means at most one
            // timeout failure is posted.
            if (leftSeconds <= 0) {
                stopTimer();
                // Once binding has started, the result must come from the bind callbacks, so the
                // timeout stays silent.
                if (mStep != LuAddDeviceStep_binding) {
                    Message message = new Message();
                    message.what = g_add_device_result_failed_msg;
                    message.obj = getString(R.string.ap_config_connect_failed);
                    mUIHandler.sendMessage(message);
                }
            }
            else if (LuResetDeviceActivity.g_config_wifi_type == 2) {
                // First type-2 tick: the device state is reset and a reconnect is requested, and
                // the device-state broadcast then moves the flow on.
                if (mStep == LuAddDeviceStep_none) {
                    setStep(LuAddDeviceStep_wait_ap_online);
                    /*先设置状态为离线, 报Auth认证断开*/
                    LuDeviceStateCenter.getInstance().resetDeviceState(devid);
                    LuDataCenter.getInstance().reconnectDevice(devid);
                }
                else if (mStep == LuAddDeviceStep_ap_config_wifi) {
                    // Checked on every tick after the Wi-Fi settings were sent. Once the phone is
                    // no longer on the device's access point, the device is reconnected over the
                    // normal network.
                    if (!LuUtils.getConnectedSSID(m_context).equals(LuResetDeviceActivity.g_ap_wifiname)) {
                        setStep(LuAddDeviceStep_connecting);
                        /*先设置状态为离线, 报Auth认证断开*/
                        LuDeviceStateCenter.getInstance().resetDeviceState(devid);
                        LuDataCenter.getInstance().reconnectDevice(devid);
                    }
                }
            }
            else if (devid != null && mStep == LuAddDeviceStep_none){
                setStep(LuAddDeviceStep_connecting);
                /*先设置状态为离线, 报Auth认证断开*/
                LuDeviceStateCenter.getInstance().resetDeviceState(devid);
                LuDataCenter.getInstance().reconnectDevice(devid);
            }
        }
    }

    /**
     * Callers hold addingLock while the step is assigned, but the views are updated on the UI
     * thread. The Runnable reads mStep when it runs, so it shows the step current at that moment;
     * only connecting and binding change the views.
     */
    void setStep(int step) {
        mStep = step;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mStep == LuAddDeviceStep_connecting) {
                    mConnectRouterView.setState(LuBindingDeviceStateView.LuBindingState.LuBindingState_doing);
                }
                else if (mStep == LuAddDeviceStep_binding) {
                    mConnectRouterView.setState(LuBindingDeviceStateView.LuBindingState.LuBindingState_ok);
                    mBindDeviceView.setState(LuBindingDeviceStateView.LuBindingState.LuBindingState_doing);
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case g_add_device_result_has_master_msg:
                // With status 200 the master's account name is put into the message; if the
                // account field is missing, the error is only logged and no screen is opened.
                if (msg.arg1 == 200) {
                    JSONObject json = (JSONObject) msg.obj;
                    try {
                        String account = json.getString("account");
                        showAddFailedInfo(String.format(getString(R.string.device_add_has_master), account));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    showAddFailedInfo(getString(R.string.global_net_error));
                }
                break;

            case g_add_device_result_succeed_msg:
                if (msg.arg1 == 200) {
                    showAddSucceedInfo(String.format(getString(R.string.device_add_succeed), (String) msg.obj));
                }
                else {
                    showAddFailedInfo(getString(R.string.global_net_error));
                }
                break;

            case g_add_device_result_failed_msg:
                showAddFailedInfo((String) msg.obj);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LuLog.d(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        if (requestCode == LuResetDeviceActivity.g_config_result_code) {
            setResult(resultCode);
            finish();
        }
    }

    public void confirmBtnAction(View view) {

    }

    /**
     * Routes each broadcast action to its handler; everything except the QR-code and HTTP-config
     * cases works under addingLock.
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "LuDeviceStateUpdateIntentAction": {
                    // Device-state change. In wait_ap_online, state 3 moves on to
                    // ap_wait_wifi_info and asks for the network config, while state 2 schedules a
                    // reset and reconnect. After that, only the connecting step goes on to the
                    // retry below.
                    String devid = intent.getStringExtra("devid");
                    synchronized (addingLock) {
                        if (!devid.equals(LuBindingDeviceActivity.this.devid)) {
                            return;
                        }
                        int state = LuDeviceStateCenter.getInstance().stateForDevID(devid);
                        if (mStep == LuAddDeviceStep_wait_ap_online) {
                            if (state == 3) {
                                setStep(LuAddDeviceStep_ap_wait_wifi_info);
                                DevicesManage.getInstance().getNetcfg(LuBindingDeviceActivity.this.devid);
                            }
                            else if (state == 2) {
                                // The Handler binds to the receiver's thread looper, the main
                                // thread for a receiver registered without a handler, so the retry
                                // runs there after 100 ms.
                                new Handler(new Handler.Callback() {
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        LuDeviceStateCenter.getInstance().resetDeviceState(LuBindingDeviceActivity.this.devid);
                                        LuDataCenter.getInstance().reconnectDevice(LuBindingDeviceActivity.this.devid);
                                        return false;
                                    }
                                }).sendEmptyMessageDelayed(0, 100);
                            }
                        }

                        // Having just moved to ap_wait_wifi_info, the handler returns here, so the
                        // retry below applies only while connecting.
                        if (mStep != LuAddDeviceStep_connecting)
                            return;

                        if (state == 2) {
                            new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    LuDeviceStateCenter.getInstance().resetDeviceState(LuBindingDeviceActivity.this.devid);
                                    LuDataCenter.getInstance().reconnectDevice(LuBindingDeviceActivity.this.devid);
                                    return false;
                                }
                            }).sendEmptyMessageDelayed(0, 100);
                        }
                    }
                }
                break;

                case "com.welteren.gcd10000.RET_GET_NETCFG": {
                    // Network-config reply, used only in the type-2 ap_wait_wifi_info step. The
                    // first interface of type "wireless" supplies the MAC, and Wi-Fi info is
                    // requested for it. If no such interface exists, nothing more is sent until
                    // the timer expires.
                    synchronized (addingLock) {
                        if (LuResetDeviceActivity.g_config_wifi_type == 2 &&
                                mStep == LuAddDeviceStep_ap_wait_wifi_info) {
                            String deviceId = intent.getStringExtra("DID");
                            if (!deviceId.equals(devid))
                                return;

                            // The "network" extra is cast unchecked to a list of NetworkVO.
                            List<NetworkVO> infoList = (List<NetworkVO>) intent.getExtras().get("network");
                            for (NetworkVO network : infoList) {
                                if (network.getType().equals("wireless")) {
                                    wirelessMac = network.getMac();
                                    break;
                                }
                            }

                            if (wirelessMac != null) {
                                DevicesManage.getInstance().getWifiInfo(devid, wirelessMac);
                            }
                        }
                    }
                }
                break;

                case "com.welteren.gcd10000.RET_GET_WIFI_INFO": {
                    // Wi-Fi-info reply. The device's random value is combined with the password as
                    // "random:password" and Base64-encoded; for example, random "r1" and password
                    // "pw" give "r1:pw" and then "cjE6cHc=".
                    synchronized (addingLock) {
                        if (LuResetDeviceActivity.g_config_wifi_type == 2 &&
                                mStep == LuAddDeviceStep_ap_wait_wifi_info) {
                            String deviceId = intent.getStringExtra("DID");
                            if (!deviceId.equals(devid))
                                return;
                            String random = intent.getStringExtra("random");

                            // The step changes before the settings are sent, so from the next tick
                            // timerAction starts watching for the phone to leave the access point.
                            setStep(LuAddDeviceStep_ap_config_wifi);

                            String str = String.format(Locale.ENGLISH, "%s:%s", random, LuResetDeviceActivity.g_config_wifi_pwd);
                            String encode = LuBase64.getEncoder().encodeToString(str.getBytes());
                            DevicesManage.getInstance().setWifiInfo(devid, wirelessMac, LuResetDeviceActivity.g_config_wifi_ssid, random, encode);
                        }
                    }
                }
                break;

                case "com.welteren.gcd10000.RET_AUTH": {
                    // Auth results are handled right away on the receiver's thread.
                    handleAuthIntent(intent);
                }
                break;

                case "g_qrcodeFindDeviceIntentAction": {
                    // Takes over the device id found by the QR scan; this is what lets the timer's
                    // non-type-2 branch start.
                    devid = LuResetDeviceActivity.g_config_devid;
                }
                break;

                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    // HTTP-config replies go to a new thread because handleHttpIntent makes server
                    // calls that block until they return a status.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            handleHttpIntent(intent);
                        }
                    }).start();
                }
            }
        }
    }
}
