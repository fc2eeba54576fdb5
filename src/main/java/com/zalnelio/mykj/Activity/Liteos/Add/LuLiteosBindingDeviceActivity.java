/*
 * Adds a freshly configured camera to the user's device list. It finds the device by LAN search
 * unless an id is already known, reconnects and waits for an online state broadcast, logs in,
 * reads and writes back the device settings (command 512), fetches a push subkey (command 4), then
 * registers the camera on the server or only locally. Progress lives in mStep, changed through
 * setStep and checked, partly under addingLock, by the timerAction ticks, the state receiver, back
 * navigation and the retry threads. Worker threads report back through mUIHandler messages, which
 * open the result screen. The device id and password are shared with LuResetDeviceActivity through
 * its static fields, which this screen reads and overwrites.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.AddDevice.LuResetDeviceActivity;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.DataCenter.liteos.LuLiteosDeviceInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.linkwil.easycamsdk.DevListInfo;
import com.linkwil.easycamsdk.EasyCamApi;
import com.smarx.notchlib.NotchScreenManager;

import java.util.Locale;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LuDataCenterInterface so that, after setInterface(this) in showAddSucceedInfo,
 * subscription results arrive in didReceiveNotificationForName.
 */
public class LuLiteosBindingDeviceActivity extends LuBasicActivity implements LuDataCenter.LuDataCenterInterface {
    @BindView(R.id.tv_state)
    TextView tv_state;

    /**
     * Number of timerAction ticks before the attempt times out; with startTimer(1000) that is 120
     * periods of the timer.
     */
    private static final int countDownDurationTimer = 120;
    /**
     * Message codes posted to mUIHandler from worker threads and dispatched in handleMessage on
     * the UI thread.
     */
    private static final int g_add_device_result_has_master_msg = 110;
    private static final int g_add_device_result_succeed_msg = 111;
    private static final int g_add_device_result_failed_msg = 112;
    private static final int g_did_subscrib_msg = 113;

    /**
     * Steps are compared with < and >= in willReturnBack and elsewhere, so a new step must keep
     * this numeric order.
     */
    private static final int LuLiteosAddDeviceStep_none = 0;
    private static final int LuLiteosAddDeviceStep_need_lan_search = 1;
    private static final int LuLiteosAddDeviceStep_doing_lan_search = 2;
    private static final int LuLiteosAddDeviceStep_connecting = 3;
    private static final int LuLiteosAddDeviceStep_login = 4;
    private static final int LuLiteosAddDeviceStep_binding = 5;

    /**
     * Held while the timer, the state receiver, back navigation and the move to the binding step
     * read or change mStep.
     */
    Object addingLock = new Object();
    /**
     * Counts timer ticks from the start of this screen and is never reset.
     */
    int countDown;
    int mStep = 0;

    private LuGlobalIntentReceiver mGlobalReceiver = null;

    /**
     * Taken from the shared static when the object is built, set again in onCreate and after a LAN
     * search match, and compared against incoming broadcasts.
     */
    String devid = LuResetDeviceActivity.g_config_devid;

    /**
     * Set only by doBackAction. Once it is true, setStep ignores changes, and the timer and retry
     * threads stop acting.
     */
    boolean isDestroyed = false;

    /**
     * Handle returned by logIn, used for every sendCommand. It is -1 after logoutDevice.
     */
    int loginHandler;

    LuLiteosDeviceInfoModel devInfoModel = new LuLiteosDeviceInfoModel();

    /**
     * Filled from the command 4 reply. When null or empty, the subscription step is skipped and
     * the result screen opens at once.
     */
    String pushSubkey = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_liteos_binding_device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_binding_title));
        ((LuActionBar)mActionBar).setClearBackground();
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar(false);
        setupSubviews();

        // With a device id already known from an earlier screen, the search is skipped and the
        // device is reconnected at once. Otherwise the step stays at need_lan_search and the timer
        // ticks start searching.
        if (LuResetDeviceActivity.g_config_devid != null) {
            devid = LuResetDeviceActivity.g_config_devid;
            setStep(LuLiteosAddDeviceStep_connecting);
            // Reset and reconnect run off the UI thread. The state broadcast that follows moves
            // the flow on through the receiver.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LuDeviceStateCenter.getInstance().resetDeviceState(devid);
                    LuDataCenter.getInstance().reconnectDevice(LuResetDeviceActivity.g_config_devid);
                }
            }).start();
        } else {
            setStep(LuLiteosAddDeviceStep_need_lan_search);
        }

        registerReceiver();
        // Drives timerAction, which both retries the LAN search and enforces the 120-tick timeout.
        startTimer(1000);
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        tv_state.setText(R.string.device_add_binding_config);
    }

    @Override
    public void willReturnBack() {
        // Before binding, the user is asked to confirm leaving. At binding (step 5), leaving is
        // refused outright.
        synchronized (addingLock) {
            LuLog.i(TAG, "will return back mStep = " + mStep);
            if (mStep < LuLiteosAddDeviceStep_binding) {
                LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.ap_config_connect_exit_tip), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        // The step is checked again because login may have started while the
                        // dialog was open. For example, step 4 shows the cannot-exit tip instead
                        // of leaving.
                        if (mStep >= LuLiteosAddDeviceStep_login) {
                            LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_add_binding_cannot_exit), null);
                        } else {
                            doBackAction();
                        }
                    }

                    @Override
                    public void didClickedCancel() {

                    }
                });
            } else {
                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_add_binding_cannot_exit), null);
            }
        }
    }

    /**
     * Marks the screen destroyed first so threads still running cannot change the step. It clears
     * the shared device id so the next visit starts with a LAN search, and returns result code 1.
     */
    private void doBackAction() {
        isDestroyed = true;
        stopLanSearch();
        unregisterReceiver();
        stopTimer();
        // Assigned directly because setStep refuses changes once isDestroyed is set.
        mStep = 0;
        LuResetDeviceActivity.g_config_devid = null;
        setResult(1);
        finish();
    }

    private void registerReceiver() {
        // Prevents registering a second receiver.
        if (mGlobalReceiver != null) {
            return;
        }
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("LuDeviceStateUpdateIntentAction");
        // From API 26 the flags overload is used, and RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            m_context.registerReceiver(mGlobalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }else {
            m_context.registerReceiver(mGlobalReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        // unregisterReceiver throws if the receiver is not registered, for example when the
        // success path and back navigation both call this, so the exception is swallowed.
        try {
            m_context.unregisterReceiver(mGlobalReceiver);
        } catch (Exception e) {
        }
        mGlobalReceiver = null;
    }

    /**
     * Runs on a worker thread started by timerAction. It proceeds only from need_lan_search, and
     * switching to doing_lan_search makes later ticks skip while a search is under way.
     */
    void startLanSearch() {
        if (mStep != LuLiteosAddDeviceStep_need_lan_search) {
            return;
        }
        setStep(LuLiteosAddDeviceStep_doing_lan_search);
        // The device reports the CRC32 of its configured password as its token
        CRC32 crc = new CRC32();
        crc.update(LuResetDeviceActivity.g_config_device_pwd.getBytes());
        long crcValue = crc.getValue();
        // Hex without padding, upper-cased. A CRC of 0x1A2B3C4D gives "1A2B3C4D", while 0x00ABCDEF
        // gives "ABCDEF" because leading zeros are dropped. Tokens are upper-cased too, so the
        // match ignores case.
        String strCRC = String.format(Locale.ENGLISH, "%x", crcValue).toUpperCase();

        String broadAddr = LuUtils.getBroadcastAddress(m_context);
        LuLog.i(TAG, "开始局域网搜索: " + broadAddr);
        int ret = EasyCamApi.getInstance().startSearchDev(10000, broadAddr);
        LuLog.i(TAG, "搜索局域网接口返回.." + ret);
        // A negative return, a back press, or a step change while the search ran drops back to
        // need_lan_search so the next tick retries.
        if ((ret < 0) || isDestroyed || mStep != LuLiteosAddDeviceStep_doing_lan_search) {
            setStep(LuLiteosAddDeviceStep_need_lan_search);
            return;
        }
        DevListInfo[] devList = EasyCamApi.getInstance().getDevList();
        int count = devList == null ? 0 : devList.length;
        for (int i = 0; i < count; i++) {
            DevListInfo info = devList[i];
            LuLog.i(TAG, String.format(Locale.ENGLISH, "devType: %s, uid: %s, devName: %s, fwVer: %s, token: %s",
                    info.devType, info.uid, info.devName, info.fwVer, info.token));
            LuLog.i(TAG, "crc = " + crcValue + " strCRC = " + strCRC);
            // The first device whose token matches wins. Its uid goes through removeRSForLiteosID
            // before being stored as the shared id.
            if (strCRC.equals(info.token.toUpperCase())) {
                LuResetDeviceActivity.g_config_devid = LuDataCenter.removeRSForLiteosID(info.uid);
                devid = LuResetDeviceActivity.g_config_devid;
                setStep(LuLiteosAddDeviceStep_connecting);
                LuDeviceStateCenter.getInstance().resetDeviceState(devid);
                LuDataCenter.getInstance().reconnectDevice(LuResetDeviceActivity.g_config_devid);
                break;
            }
        }
        // No match leaves the step at need_lan_search, so the next timer tick searches again.
        if (LuResetDeviceActivity.g_config_devid == null) {
            setStep(LuLiteosAddDeviceStep_need_lan_search);
        }
    }

    void stopLanSearch() {
        EasyCamApi.getInstance().stopSearchDev();
    }

    /**
     * The one-shot callback is added before logIn so the result cannot be missed, and it removes
     * itself. On failure, a worker thread logs out, waits one second and retries only while still
     * at the login step. The only limit on retries is the timer timeout.
     */
    void loginDevice() {
        setStep(LuLiteosAddDeviceStep_login);
        EasyCamApi.getInstance().addLogInResultCallback(
                new EasyCamApi.LoginResultCallback() {
                    @Override
                    public void onLoginResult(int handle, int result, int errType, int errCode, int ioCtrlType) {
                        EasyCamApi.getInstance().removeLogInResultCallback(this);
                        if (result == 0) {
                            loadDeviceInfo();
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    logoutDevice();
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (isDestroyed || mStep != LuLiteosAddDeviceStep_login) {
                                        return;
                                    }
                                    loginDevice();
                                }
                            }).start();
                        }
                    }
                },
                0
        );
        // The returned handle is stored for the later commands and for logout.
        loginHandler = EasyCamApi.getInstance().logIn(LuResetDeviceActivity.g_config_devid, LuResetDeviceActivity.g_config_device_pwd, LuUtils.getBroadcastAddress(m_context), 0, 0, 0, 0, 0x7, 15);
    }

    public void logoutDevice() {
        // The -1 sentinel makes repeated calls do nothing after the first logout.
        if (loginHandler >= 0) {
            EasyCamApi.getInstance().logOut(loginHandler);
            loginHandler = -1;
        }
    }

    /**
     * Sends command 512 and waits for its reply. rc stays -1 unless the transport result is 0 and
     * the JSON "result" is non-negative. On success, the settings are written back with the
     * phone's time zone and the subkey is requested. Otherwise the same logout, wait and re-login
     * retry as in loginDevice runs.
     */
    void loadDeviceInfo() {
        EasyCamApi.getInstance().addCommandResultCallback(
                new EasyCamApi.CommandResultCallback() {
                    @Override
                    public void onCommandResult(int handle, int result, String data, int cmdID) {
                        EasyCamApi.getInstance().removeCommandResultCallback(this);
                        LuLog.d(TAG, "loadDeviceInfo, handle = " + handle + "errCode = " + result + " data = " + data + " seq = " + cmdID);
                        int rc = -1;
                        JSONObject jsonData = null;
                        if (result == 0) {
                            try {
                                JSONObject jRet = new JSONObject(data);
                                jsonData = jRet;
                                rc = jRet.getInt("result");
                                jRet.getInt("cmdId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (rc >= 0) {
                            try {
                                // A failure here is only logged; the save below still runs with
                                // whatever the model holds.
                                devInfoModel.init(m_context, jsonData);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (rc >= 0) {
                            long currentTimeSecond = System.currentTimeMillis() / 1000;
                            int timeZone = DateUtil.getTimeZoneDiffSec();
                            // The time zone from DateUtil is placed in the model before saveParam
                            // serialises it.
                            devInfoModel.timeZone = timeZone;
                            String json = devInfoModel.saveParam();
                            // No callback is registered for this save, so its reply is not awaited
                            // before the subkey request.
                            EasyCamApi.getInstance().sendCommand(loginHandler, json, json.length(), 0);
                            loadCameraSubkey();
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    logoutDevice();
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (isDestroyed || mStep != LuLiteosAddDeviceStep_login) {
                                        return;
                                    }
                                    loginDevice();
                                }
                            }).start();
                        }
                    }
                },
                512
        );
        // 13 is the character count of the literal {"cmdId":512}. Changing the literal means
        // updating the length.
        EasyCamApi.getInstance().sendCommand(loginHandler, "{\"cmdId\":512}", 13, 512);
    }

    /**
     * A failed or unparsable reply still moves on to binding, with pushSubkey left null. The step
     * changes under the lock so the timer and back navigation see binding, and the add itself runs
     * on a worker thread because it may call the server.
     */
    void loadCameraSubkey() {
        EasyCamApi.getInstance().addCommandResultCallback(
                new EasyCamApi.CommandResultCallback() {
                    @Override
                    public void onCommandResult(int handle, int result, String data, int cmdID) {
                        EasyCamApi.getInstance().removeCommandResultCallback(this);
                        LuLog.d(TAG, "loadCameraSubkey, handle = " + handle + "errCode = " + result + " data = " + data + " seq = " + cmdID);
                        if (result == 0) {
                            try {
                                JSONObject data2 = new JSONObject(data);
                                pushSubkey = data2.getString("subkey");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        synchronized (addingLock) {
                            setStep(LuLiteosAddDeviceStep_binding);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // With a logged-in account the camera goes to the server;
                                // otherwise it is saved locally only.
                                if (LuDataCenter.getInstance().isLogined()) {
                                    addDevice2Server(LuResetDeviceActivity.g_config_devid);
                                } else {
                                    addLocalDevice(LuResetDeviceActivity.g_config_devid);
                                }
                            }
                        }).start();
                    }
                }
                , 4
        );
        // 11 is the character count of {"cmdId":4}.
        EasyCamApi.getInstance().sendCommand(loginHandler, "{\"cmdId\":4}", 11, 4);
    }

    /**
     * The alias comes from an existing model, or else the middle part of a three-part id
     * ("AAA-123456-BCD" gives "123456"), or else the whole id. The camera type is 8 when devType
     * is 1 and 6 otherwise.
     */
    void addDevice2Server(String devId) {
        LuCameraModel model = LuDataCenter.getInstance().camModelForDevID(devid);
        String camAlias;
        if (model != null) {
            camAlias = model.camAlias;
        } else {
            String[] parts = devId.split("-");
            if (parts.length == 3) {
                camAlias = parts[1];
            } else {
                camAlias = devId;
            }
        }
        int camType = 6;
        if (devInfoModel.devType == 1) {
            camType = 8;
        }
        int ret = LuDataCenter.getInstance().addCamera2Server(devId, camAlias, LuResetDeviceActivity.g_config_device_pwd, LuResetDeviceActivity.g_config_device_pwd, camType, true);
        // Both codes take the success path. 2202 also sends alias and password again through
        // updateCameraInfo.
        if ((ret == 200) || (ret == 2202)) {
            LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(devId);
            camModel.setPushSubkey(m_context, pushSubkey);
            if (ret == 2202) {
                LuDataCenter.getInstance().updateCameraInfo(camAlias, LuResetDeviceActivity.g_config_device_pwd, LuResetDeviceActivity.g_config_device_pwd, null, LuResetDeviceActivity.g_config_devid);
            }
            if (pushSubkey != null && pushSubkey.length() > 0) {
                LuDataCenter.getInstance().updateAttribute("pushSubkey", pushSubkey, camModel);
            }
            Message message = new Message();
            message.what = g_add_device_result_succeed_msg;
            message.arg1 = 200;
            message.obj = camAlias;
            // Posted to the UI thread because this runs on a worker thread; arg1 200 selects the
            // success branch in handleMessage.
            mUIHandler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = g_add_device_result_failed_msg;
            message.obj = getString(R.string.global_net_error);
            mUIHandler.sendMessage(message);
        }
    }

    /**
     * Same alias and type rules as addDevice2Server, but the model is built and stored locally,
     * and success is always reported.
     */
    void addLocalDevice(String devId) {
        LuCameraModel model = LuDataCenter.getInstance().camModelForDevID(devid);
        String camAlias;
        if (model != null) {
            camAlias = model.camAlias;
        } else {
            String[] parts = devId.split("-");
            if (parts.length == 3) {
                camAlias = parts[1];
            } else {
                camAlias = devId;
            }
        }
        int camType = 6;
        if (devInfoModel.devType == 1) {
            camType = 8;
        }
        LuCameraModel camModel = new LuCameraModel();
        camModel.init(m_context, devId, camAlias, LuResetDeviceActivity.g_config_device_pwd, LuResetDeviceActivity.g_config_device_pwd, camType);
        LuDataCenter.getInstance().addCamera2Local(camModel);
        if (pushSubkey != null && pushSubkey.length() > 0) {
            camModel.setPushSubkey(m_context, pushSubkey);
        }
        Message message = new Message();
        message.what = g_add_device_result_succeed_msg;
        message.arg1 = 200;
        message.obj = camAlias;
        mUIHandler.sendMessage(message);
    }

    /**
     * Stops the timer, receiver and device session. With a subkey, it subscribes on a worker
     * thread, and the result screen opens when g_did_subscrib_msg arrives.
     */
    public void showAddSucceedInfo(String content) {
        stopTimer();
        unregisterReceiver();
        logoutDevice();
        if (pushSubkey != null && pushSubkey.length() > 0) {
            LuDataCenter.getInstance().setInterface(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LuDataCenter.getInstance().getShangYunSPSInfoForDevid(LuResetDeviceActivity.g_config_devid);
                    // On true, nothing is posted here; the message comes from
                    // didReceiveNotificationForName once the subscription result is notified.
                    boolean succeed = LuDataCenter.getInstance().subscribForDID(LuResetDeviceActivity.g_config_devid, pushSubkey);
                    if (!succeed) {
                        mUIHandler.sendEmptyMessage(g_did_subscrib_msg);
                    }
                }
            }).start();
        } else {
            doBindSuccess();
        }
    }

    void doBindSuccess() {
        // Opens the result screen with the shared request code; onActivityResult then finishes
        // this screen with that screen's result.
        setStep(LuLiteosAddDeviceStep_none);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSucceed", true);
        bundle.putString("devid", devid);
        LuUtils.gotoActivityForResult(LuLiteosBindingDeviceActivity.this, LuLiteosBindResultActivity.class, bundle, LuResetDeviceActivity.g_config_result_code);
    }

    public void showAddFailedInfo(String content) {
        stopTimer();
        unregisterReceiver();
        logoutDevice();
        setStep(LuLiteosAddDeviceStep_none);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSucceed", false);
        LuUtils.gotoActivityForResult(LuLiteosBindingDeviceActivity.this, LuLiteosBindResultActivity.class, bundle, LuResetDeviceActivity.g_config_result_code);
    }

    @Override
    public void didReceiveNotificationForName(String name, String devid, JSONObject content) {
        // Ignores notifications once the shared id is cleared. Either outcome leads to
        // doBindSuccess; only the OK case marks the model subscribed.
        if (LuResetDeviceActivity.g_config_devid == null) {
            return;
        }
        LuLog.d(TAG, "name = " + name + " capacity " + content);
        if (name.equals("SubscribResultOK")) {
            LuDataCenter.getInstance().camModelForDevID(LuResetDeviceActivity.g_config_devid).isSubscribed = true;
            mUIHandler.sendEmptyMessage(g_did_subscrib_msg);
        } else if (name.equals("SubscribResultFail")) {
            mUIHandler.sendEmptyMessage(g_did_subscrib_msg);
        }
    }

    @Override
    public void timerAction() {
        // Each tick adds one. At tick 120, remainCount is 0, the timer stops and failure is
        // reported unless binding was reached. Earlier ticks at need_lan_search each start a
        // search thread.
        countDown += 1;
        int remainCount = countDownDurationTimer - countDown;
        LuLog.d(TAG, "-----binding device timer count left " + remainCount);
        synchronized (addingLock) {
            if (isDestroyed) {
                return;
            }
            if (remainCount <= 0) {
                stopTimer();
                // At the binding step the server or local add reports its own result, so no
                // timeout failure is sent.
                if (mStep != LuLiteosAddDeviceStep_binding) {
                    Message message = new Message();
                    message.what = g_add_device_result_failed_msg;
                    message.obj = getString(R.string.ap_config_connect_failed);
                    mUIHandler.sendMessage(message);
                }
            } else if (mStep == LuLiteosAddDeviceStep_need_lan_search) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startLanSearch();
                    }
                }).start();
            }
        }
    }

    /**
     * Ignored after isDestroyed. The label is set on the UI thread from mStep as it is when the
     * runnable runs, so quick changes show the latest step.
     */
    void setStep(int step) {
        if (isDestroyed) {
            return;
        }
        mStep = step;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Steps 0 to 2 show the config text, 3 and 4 the connecting text, and 5 the
                // binding text.
                if ((mStep == LuLiteosAddDeviceStep_none) || (mStep == LuLiteosAddDeviceStep_need_lan_search) || (mStep == LuLiteosAddDeviceStep_doing_lan_search)) {
                    tv_state.setText(R.string.device_add_binding_config);
                } else if ((mStep == LuLiteosAddDeviceStep_connecting) || (mStep == LuLiteosAddDeviceStep_login)) {
                    tv_state.setText(R.string.device_add_binding_connecting);
                } else if (mStep == LuLiteosAddDeviceStep_binding) {
                    tv_state.setText(R.string.device_add_binding_binding);
                }
            }
        });
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case g_add_device_result_has_master_msg:
                if (msg.arg1 == 200) {
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    try {
                        String master = jsonObject.getString("account");
                        showAddFailedInfo(String.format(getString(R.string.device_add_has_master), master));                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showAddFailedInfo(getString(R.string.global_net_error));
                }
                break;
            case g_add_device_result_succeed_msg:
                if (msg.arg1 == 200) {
                    showAddSucceedInfo(String.format(getString(R.string.device_add_succeed), (String)msg.obj));
                } else {
                    showAddFailedInfo(getString(R.string.global_net_error));
                }
                break;
            case g_add_device_result_failed_msg:
                showAddFailedInfo((String)msg.obj);
                break;
            case g_did_subscrib_msg:
                doBindSuccess();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LuLog.d(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        // Passes the result screen's code back to the caller and closes this screen.
        if (requestCode == LuResetDeviceActivity.g_config_result_code) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Reacts only to state updates for this screen's device while the step is connecting.
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String devid = null;
            switch (action) {
                case "LuDeviceStateUpdateIntentAction":
                    devid = intent.getStringExtra("devid");
                    synchronized (addingLock) {
                        if (devid == null || !devid.equals(LuLiteosBindingDeviceActivity.this.devid)) {
                            return;
                        }
                        if (mStep != LuLiteosAddDeviceStep_connecting) {
                            return;
                        }
                        // Online moves on to login. Offline schedules another reset and reconnect
                        // after 100 ms, so the cycle repeats until the device is online or the
                        // step changes.
                        boolean isOnline = LuDeviceStateCenter.getInstance().liteosStateForDevid(devid);
                        if (isOnline) {
                            loginDevice();
                        } else {
                            // Handler(Callback) uses the looper of the thread running onReceive,
                            // so the reconnect runs there after the delay.
                            Handler handler = new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    LuDeviceStateCenter.getInstance().resetDeviceState(LuLiteosBindingDeviceActivity.this.devid);
                                    LuDataCenter.getInstance().reconnectDevice(LuLiteosBindingDeviceActivity.this.devid);
                                    return false;
                                }
                            });
                            handler.sendEmptyMessageDelayed(0, 100);
                        }
                    }
                    break;
            }
        }
    }
}
