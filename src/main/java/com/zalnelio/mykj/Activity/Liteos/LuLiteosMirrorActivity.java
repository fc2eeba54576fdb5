/*
 * Shows the camera's live video and sends horizontal or vertical flip commands to it.
 * setupSubviews points the Monitor at the camera's devId, uses channel 0 and registers it as the
 * audio/video listener. willReturnBack unregisters it, closes the stream and clears the data
 * center interface before the base class handles leaving. Each flip button shows a loading dialog,
 * registers a one-shot callback for its command id (515 or 516) and sends {"cmdId": id} over
 * loginHandler. The reply only decides between a "save failed" and a "save succeeded" message.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.linkwil.easycamsdk.EasyCamApi;
import com.smarx.notchlib.NotchScreenManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LuLiteosMirrorActivity extends LuLiteosSettingBasicActivity {

    @BindView(R.id.monitor_view)
    Monitor mMonitor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.liteos_setting_flip));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        //set TitleBar translucent
        translucentStatusBar();

        setupSubviews();
        // openVideo is set only after setupSubviews has registered the monitor.
        openVideo = true;
    }

    @Override
    public void willReturnBack() {
        // The listener is unregistered for the same devId and channel 0 used in setupSubviews, and
        // the stream is closed before super.willReturnBack runs.
        LuDataCenter.getInstance().setInterface(null);
        DevicesManage.getInstance().unregAVListener(mCamModel.devId, 0, mMonitor);
        DevicesManage.getInstance().easyCamCloseStream(mCamModel.devId);
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        // The base setup runs first, and mCamModel.devId must be available by then.
        super.setupSubviews();
        mMonitor.setDID(mCamModel.devId);
        // Channel 0 here must match the channel passed to unregAVListener in willReturnBack.
        mMonitor.setMchannel(0);
        DevicesManage.getInstance().regAVListener(mCamModel.devId, 0, mMonitor);
    }

    /**
     * 加载设备信息完成
     */
    @Override
    public void didLoadDeviceInfo() {

    }

    //水平翻转
    public void hFlipBtnAction(View v) {
        mDialog.showLoad(m_context, null, 0, -1, null);

        // The callback is registered before the command is sent, and it removes itself on its
        // first reply.
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {

            @Override
            public void onCommandResult(int handle, int nErrorID, String r_msg, int cmdId) {
                EasyCamApi.getInstance().removeCommandResultCallback(this);

                LuLog.d(TAG, "mCmdCallback, handle = " + handle + "errCode = " + nErrorID + " data = " + r_msg + " seq = " + cmdId);
                // Only the sign of the error code matters: a negative value means failure, and the
                // reply text is logged but not parsed.
                if (nErrorID < 0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            showMessage(m_context, R.string.global_save_failed);
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        showMessage(m_context, R.string.global_save_succeed);
                    }
                });
            }
        }, 515);
        // The secret string is set after the callback is registered but before sendCommand, and
        // only when the model has one.
        if (mCamModel.encrypt != null) {
            EasyCamApi.getInstance().SetSecretString(mCamModel.encrypt);
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmdId", 515);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = obj.toString();
        // The length passed is the JSON string's char count, and 515 matches the callback's
        // command id.
        EasyCamApi.getInstance().sendCommand(loginHandler, json, json.length(), 515);
    }

    //垂直翻转
    public void vFlipBtnAction(View v) {
        mDialog.showLoad(m_context, null, 0, -1, null);

        // This follows the same flow as hFlipBtnAction, using command id 516.
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {

            @Override
            public void onCommandResult(int handle, int nErrorID, String r_msg, int cmdId) {
                EasyCamApi.getInstance().removeCommandResultCallback(this);

                LuLog.d(TAG, "mCmdCallback, handle = " + handle + "errCode = " + nErrorID + " data = " + r_msg + " seq = " + cmdId);
                if (nErrorID < 0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            showMessage(m_context, R.string.global_save_failed);
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        showMessage(m_context, R.string.global_save_succeed);
                    }
                });
            }
        }, 516);
        if (mCamModel.encrypt != null) {
            EasyCamApi.getInstance().SetSecretString(mCamModel.encrypt);
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("cmdId", 516);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = obj.toString();
        // 516 here must match the id the callback above was registered with.
        EasyCamApi.getInstance().sendCommand(loginHandler, json, json.length(), 516);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_liteos_mirror;
    }
}
