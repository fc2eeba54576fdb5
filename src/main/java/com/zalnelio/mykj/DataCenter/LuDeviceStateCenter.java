/*
 * Tracks a connection state code per device ID and tells the app about changes through broadcasts
 * carrying the device ID and a changed flag. Contact callbacks from DevicesManage enter through
 * updateContactState, which moves a connecting device to the wait-for-parameters state and
 * requests its info. updateState records every transition under m_Lock, broadcasts it, and starts
 * or clears per-device connect counters. A once-per-second timer on the main looper advances those
 * counters in timerAction, forces a device offline after the timeout or after waiting too long for
 * parameters, and stops itself when no counters remain. initDeviceStateCenter must supply a
 * Context before any state update, broadcast or timer start.
 */
package com.zalnelio.mykj.DataCenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LuDeviceStateCenter {

    private static final String TAG = "LuDeviceStateCenter";

    // 设备连接超时时间40s（定时器每秒计数一次）
    static final int _connect_timeout_second = 40;

    /**
     * Single shared instance returned by getInstance, so every caller shares its maps and its
     * timer.
     */
    private static final LuDeviceStateCenter g_devStateCenter = new LuDeviceStateCenter();

    /**
     * Device ID to one of the LuDeviceState_ codes; an ID with no entry reads as offline in
     * stateForDevID and isOnlineForDevID.
     */
    private Map<String, Integer> stateByDevIDDictM = new HashMap();
    private Map<String, Boolean> liteosStateByDevIDDictM = new HashMap();

    /**
     * Ticks spent connecting, per device; timerAction keeps the timer running while this map has
     * any entry and stops it when the map is empty.
     */
    private Map<String, Integer> connectCountDict = new HashMap<>();
    /**
     * Ticks spent waiting for parameters, checked only for devices where isLiteosDevice is false;
     * updateState drops the entry on every transition.
     */
    private Map<String, Integer> waitParamCountDict = new HashMap<>();
    /**
     * Guards the state, LiteOS and counter maps across the timer, the callback threads and the
     * readers.
     */
    private Object m_Lock = new Object();

    Context m_context = null;

    private Handler mTimerHandler = null;
    private boolean isStartTimer = false;
    private TimerRunnable mRunnable = null;

    public static LuDeviceStateCenter getInstance(){
        return g_devStateCenter;
    }

    public void initDeviceStateCenter(Context context){
        m_context = context;
    }

    /**
     * Only state 1 or 2 has any effect, and state 1 is ignored unless the device is currently
     * connecting, so repeated online callbacks do not query the device again.
     */
    public void updateContactState(int state, String devid){

        // state ==1 ：设备上线，获取设备信息或调用verification 进行验证
        // state ==2 ：设备异常，更新为离线状态
        LuLog.d(TAG, devid + " updateContactState: " + state);
        if (state == 1) {
            if (stateForDevID(devid) == LuDeviceState_connecting) {

                updateState(LuDeviceState_wait_param, devid);
                // Set after updateState because updateState removes this entry; swapping the two
                // lines would leave no count for timerAction to read.
                waitParamCountDict.put(devid, 0);

                // Devices already known to LuDataCenter get info and capability requests; other
                // devices go straight to verification.
                if (LuDataCenter.getInstance().camModelForDevID(devid) != null) {
                    LuLog.d(TAG, "列表中的设备上线，获取基本属性...");
                    DevicesManage.getInstance().getDeviceInfo(devid);
                    DevicesManage.getInstance().getDeviceCap(devid);
                }
                else{
                    LuLog.d(TAG, "非 列表中的设备上线，直接较验权限...");
                    DevicesManage.getInstance().verification(devid,
                            "admin", "");
                }
            }
        }
        else if (state == 2) {
            updateState(LuDeviceState_offline , devid);
        }
    }

    /**
     * Online, password-error and no-auth are broadcast only when they differ from the old state;
     * any other state is broadcast every time, with changed telling whether it moved. Example:
     * offline followed by offline sends changed=false, and online followed by online sends
     * nothing.
     */
    public void updateState(int state ,  String devid){
       
        synchronized (m_Lock) {

            // 移除等待参数计数
            waitParamCountDict.remove(devid);

            int beforeState = LuDeviceState_offline;
             if (stateByDevIDDictM.containsKey(devid)) {
                 beforeState = stateByDevIDDictM.get(devid);
             }
             stateByDevIDDictM.put(devid, state);

             // 新的设备状态是否为正常状态
            boolean isUpdate = (state == LuDeviceState_online ||
                    state == LuDeviceState_pwd_error ||
                    state == LuDeviceState_no_auth);

             if (isUpdate && beforeState != state) {
                 // 如果设备状态为正常状态，旧状态与新状态不相等，则发送通知
                 Intent intent = new Intent();
                 intent.setAction(g_LuDeviceStateUpdateIntentAction);
                 intent.putExtra("devid", devid);
                 intent.putExtra("changed", true);
                 m_context.sendBroadcast(intent);
             }else if (!isUpdate){
                 // 非正常状态时（可能在断开链接的情况下）则发送通知
                 Intent intent = new Intent();
                 intent.setAction(g_LuDeviceStateUpdateIntentAction);
                 intent.putExtra("devid", devid);
                 intent.putExtra("changed", beforeState == state ? false : true);
                 m_context.sendBroadcast(intent);
             }

             // An existing counter is kept rather than reset, so a device that goes back to
             // connecting keeps its earlier count against the 40-tick limit.
             if (state == LuDeviceState_connecting) {
                 if (!connectCountDict.containsKey(devid))
                 {
                     connectCountDict.put(devid, 0);
                 }

                 startTimer();
             }
             else if (state == LuDeviceState_offline ||
                     state == LuDeviceState_online ||
                     state == LuDeviceState_pwd_error ||
                     state == LuDeviceState_invalid_id ||
                     state == LuDeviceState_no_auth)
             {
                 if (state == LuDeviceState_offline) {
                     int connectCount = 0;
                     if (connectCountDict.containsKey(devid)) {
                         connectCount = connectCountDict.get(devid);
                     }

                     // Offline before the timeout retries: with a count of 12, reconnectDevice is
                     // called and the counter stays; with 0, meaning no tick has passed yet, the
                     // counter is dropped and nothing is retried.
                     if (connectCount > 0 && connectCount < _connect_timeout_second) {
                         LuDataCenter.getInstance().reconnectDevice(devid);
                     }
                     else {
                         connectCountDict.remove(devid);
                     }
                 }
                 else {
                     connectCountDict.remove(devid);
                 }
             }
         }
    }

    /**
     * Broadcasts a changed notice for the device without touching any stored state.
     */
    public void updateSleepState(String devid){
        // 发送通知
        Intent intent = new Intent();
        intent.setAction(g_LuDeviceStateUpdateIntentAction);
        intent.putExtra("devid", devid);
        intent.putExtra("changed", true);
        m_context.sendBroadcast(intent);
    }

    /**
     * Treats password-error and no-auth as online too, the same states updateState counts as
     * reached.
     */
    public boolean isOnlineForDevID(String devid){

        synchronized (m_Lock) {
            int state = LuDeviceState_offline;
            if (stateByDevIDDictM.containsKey(devid)){
                state = stateByDevIDDictM.get(devid);
            }
            return  (state == LuDeviceState_online ||
                    state == LuDeviceState_pwd_error ||
                            state == LuDeviceState_no_auth);
        }
    }

    public int stateForDevID(String devid){

        synchronized (m_Lock) {
            int state = LuDeviceState_offline;
            if (stateByDevIDDictM.containsKey(devid)){
                state = stateByDevIDDictM.get(devid);
            }
            return state;
        }
    }

    public void resetDeviceState(String devid){
        stateByDevIDDictM.clear();
        connectCountDict.remove(devid);
    }

    /**
     * Stores the LiteOS flag and broadcasts changed=true. When the device went offline, it calls
     * reconnectDevice one second later on a new thread, so the sleep neither holds m_Lock nor
     * blocks the caller.
     */
    public void updateLiteosState(boolean isOnline, String devID){
        synchronized (m_Lock) {
            liteosStateByDevIDDictM.put(devID, isOnline);

            Intent intent = new Intent();
            intent.setAction(g_LuDeviceStateUpdateIntentAction);
            intent.putExtra("devid", devID);
            intent.putExtra("changed", true);
            m_context.sendBroadcast(intent);

            if (!isOnline) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        LuDataCenter.getInstance().reconnectDevice(devID);
                    }
                }).start();
            }
        }
    }

    /**
     * A device with no recorded LiteOS state reads as false.
     */
    public boolean liteosStateForDevid(String devid){
        synchronized (m_Lock) {
            boolean state = false;
            if (liteosStateByDevIDDictM.containsKey(devid)) {
                state = liteosStateByDevIDDictM.get(devid);
            }
            return state;
        }
    }

    public String errorForDevid(String devid){

        int state = stateForDevID(devid);
        return errorForState(state);
    }

    /**
     * Maps a state code to localized status text, including online and connecting; any code
     * outside 0 to 6 returns null.
     */
    public String errorForState(int state){

        String error = null;
        if (state == LuDeviceState_pwd_error) {
            error = m_context.getString(R.string.global_invalid_pwd);
        }
        else if (state == LuDeviceState_no_auth) {
            error = m_context.getString(R.string.global_no_auth);
        }
        else if (state == LuDeviceState_offline) {
            error = m_context.getString(R.string.global_offline);
        }
        else if (state == LuDeviceState_invalid_id) {
            error = m_context.getString(R.string.global_invalid_id);
        }
        else if (state == LuDeviceState_connecting ||
                state == LuDeviceState_wait_param) {
            error = m_context.getString(R.string.global_connecting);
        }
        else if (state == LuDeviceState_online) {
            error = m_context.getString(R.string.global_online);
        }

        return error;
    }

    /**
     * Reposts itself 1000 ms after each run. stopTimer nulls mTimerHandler, so a stop made inside
     * timerAction ends the chain at the check below.
     */
    private class TimerRunnable implements Runnable{
        @Override
        public void run() {
            // 每隔1s执行
            timerAction();
            if (mTimerHandler != null){
                mTimerHandler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * The handler is bound to the main looper, so timerAction runs on the main thread. Posting
     * only when mRunnable is null keeps repeated calls from starting a second chain.
     */
    public void startTimer(){
        if (mTimerHandler == null) {
            mTimerHandler = new Handler(m_context.getMainLooper());
        }

        if (mRunnable == null) {
            mRunnable = new TimerRunnable();
            mTimerHandler.postDelayed(mRunnable, 1000);
        }
    }

    public void stopTimer() {

        isStartTimer = false;
        LuLog.d(TAG, "stopTimer...");
        if (mRunnable != null){
            LuLog.d(TAG, "stopTimer...22");
            mTimerHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            mTimerHandler = null;
        }
    }

    /**
     * Each tick, under m_Lock, raises every connect counter by one. The loop walks a copy of the
     * keys because entries are removed inside it.
     */
    public void timerAction(){

        synchronized (m_Lock) {

            ArrayList<String> keyLists = new ArrayList(connectCountDict.keySet());
            for (String devid : keyLists) {
                int connectCount = connectCountDict.get(devid) + 1;

                LuLog.d(TAG, devid + " timer action..." + connectCount);
                // The new thread waits for m_Lock until this tick ends. Because the counter is
                // already removed, updateState's offline branch sees a count of 0 and does not
                // reconnect.
                if (connectCount >= _connect_timeout_second) {
                    connectCountDict.remove(devid);

                    // 异步线程去断开连接
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            updateState(LuDeviceState_offline, devid);
                        }
                    }).start();
                } else {
                    int state = stateForDevID(devid);
                    if (!LuDataCenter.getInstance().isLiteosDevice(devid)) {
                        if (state == LuDeviceState_wait_param) {
                            int waitParamCount = waitParamCountDict.get(devid);
                            // The count starts at 0 and rises each tick, so the eighth tick finds
                            // 7 and forces offline. The connect counter is still below 40 then, so
                            // that offline call triggers a reconnect.
                            if (waitParamCount > 6) {
                                // 获取6次后，没有回调上线，当断线处理
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateState(LuDeviceState_offline, devid);
                                    }
                                }).start();
                            } else {
                                waitParamCountDict.put(devid, waitParamCount + 1);
                            }
                        }
                    }
                    connectCountDict.put(devid, connectCount);
                }
            }

            // The timer stops itself here once no device is being counted; the next connecting
            // state restarts it through startTimer.
            if (connectCountDict.size() == 0) {
                stopTimer();
            }
        }
    }

    /**
     * State codes stored in stateByDevIDDictM; every broadcast uses
     * g_LuDeviceStateUpdateIntentAction as its action.
     */
    public static final int LuDeviceState_connecting = 0;
    public static final int LuDeviceState_wait_param = 1;
    public static final int LuDeviceState_offline = 2;
    public static final int LuDeviceState_online = 3;
    public static final int LuDeviceState_pwd_error = 4;
    public static final int LuDeviceState_invalid_id = 5;
    public static final int LuDeviceState_no_auth = 6;
    public static final String g_LuDeviceStateUpdateIntentAction = "LuDeviceStateUpdateIntentAction";
}
