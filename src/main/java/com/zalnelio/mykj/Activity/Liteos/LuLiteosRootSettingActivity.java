/*
 * Device settings hub for one camera. onCreate finds the camera model from the "devid" extra and
 * builds its QR code. setupSubviews fills in the id, removes or restyles tiles, and hooks the QR
 * image to the share screen. Each tile click first checks that the device is online, then opens a
 * sub-screen with the devid. The reset tile runs a chain: confirm, then doResetDefault logs in,
 * onLoginResult sends the reset command, and onCommandResult logs out and on success calls
 * doResetDefaultSucceed. That last step removes the device from the server and returns to the
 * previous screen. The activity is registered for login and command results only between onStart
 * and onStop.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.Settings.LuRootSettingActivity;
import com.zalnelio.mykj.Activity.Settings.LuShareQRCodeActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.liteos.LuLiteosSettingItemView;
import com.linkwil.easycamsdk.EasyCamApi;
import com.smarx.notchlib.NotchScreenManager;

import org.json.JSONException;

/**
 * The activity is its own login and command-result callback. Any result delivered to it while it
 * is started goes to onLoginResult or onCommandResult.
 */
public class LuLiteosRootSettingActivity extends LuBasicActivity  implements EasyCamApi.LoginResultCallback, EasyCamApi.CommandResultCallback  {
    @BindView(R.id.tv_alias)
    TextView tv_alias;

    @Override
    protected int getContentView() {
        return R.layout.activity_liteos_root_setting;
    }

    /**
     * Set in onCreate and used by every later method without a null check, so the devid extra has
     * to match a model known to LuDataCenter.
     */
    public LuCameraModel mCamModel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting));

        // 刘海屏全面屏设置
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        String devid = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        // 生成二维码
        LuRootSettingActivity.qrcodeBitmap = LuUtils.createQrcode(m_context, devid);
        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the alias on every resume means a changed camAlias shows when the user comes
        // back from a sub-screen.
        tv_alias.setText(mCamModel.camAlias);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and removed in onStop, so results that arrive while the activity is
        // stopped never reach it.
        EasyCamApi.getInstance().addLogInResultCallback(this, 0);
        EasyCamApi.getInstance().addCommandResultCallback(this, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EasyCamApi.getInstance().removeLogInResultCallback(this);
        EasyCamApi.getInstance().removeCommandResultCallback(this);
    }

    @Override
    public void setupSubviews() {
        View remoteAlarmView = findViewById(R.id.view_remove_alarm);
        // Only devType 8 keeps the remove-alarm tile. For any other type the tile is taken out of
        // the grid.
        if (mCamModel.devType != 8) {
            GridLayout gl_content = findViewById(R.id.gl_content);
            gl_content.removeView(remoteAlarmView);
        }


        ((TextView)findViewById(R.id.tv_devid)).setText(mCamModel.devId);

        // The colours and tile backgrounds below are applied only when the current OEM is hiplus.
        if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
            ((TextView)findViewById(R.id.tv_alias)).setTextColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
            ((TextView)findViewById(R.id.tv_devid)).setTextColor(ContextCompat.getColor(m_context, R.color.generalDetailTextColor));

            ((LuLiteosSettingItemView)findViewById(R.id.view_device_info)).setCustomBackground(m_context,R.drawable.liteos_device_info_bg);

            ((LuLiteosSettingItemView)findViewById(R.id.view_modify_pwd)).setCustomBackground(m_context,R.drawable.liteos_device_info_bg);
            ((LuLiteosSettingItemView)findViewById(R.id.view_motion)).setCustomBackground(m_context,R.drawable.liteos_motion_bg);
            ((LuLiteosSettingItemView)findViewById(R.id.view_time)).setCustomBackground(m_context,R.drawable.liteos_modify_pwd_bg);

            ((LuLiteosSettingItemView)findViewById(R.id.view_night_mode)).setCustomBackground(m_context,R.drawable.liteos_motion_bg);
            ((LuLiteosSettingItemView)findViewById(R.id.view_flip)).setCustomBackground(m_context,R.drawable.liteos_flip_bg);
            ((LuLiteosSettingItemView)findViewById(R.id.view_tip_and_light)).setCustomBackground(m_context,R.drawable.liteos_tip_and_light_bg);

            ((LuLiteosSettingItemView)findViewById(R.id.view_reset)).setCustomBackground(m_context,R.drawable.liteos_tip_and_light_bg);

            // The devType check is repeated because, after removeView, findViewById would not find
            // the tile and the cast call would fail.
            if (mCamModel.devType == 8) {
                ((LuLiteosSettingItemView)findViewById(R.id.view_remove_alarm)).setCustomBackground(m_context, R.drawable.liteos_tip_and_light_bg);
            }

            ((LuLiteosSettingItemView)findViewById(R.id.view_sdcard)).setCustomBackground(m_context,R.drawable.liteos_modify_pwd_bg);
            ((LuLiteosSettingItemView)findViewById(R.id.view_wifi)).setCustomBackground(m_context,R.drawable.liteos_wifi_bg);
        }

        // 设备二维码图片点击事件
        findViewById(R.id.iv_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 分享二维码
                Bundle bd = new Bundle();
                bd.putString("devid", mCamModel.devId);
                LuUtils.gotoActivity(m_context, LuShareQRCodeActivity.class, bd);
            }
        });
    }

    @OnClick({R.id.view_device_info, R.id.view_wifi, R.id.view_motion, R.id.view_sdcard, R.id.view_night_mode,
            R.id.view_modify_pwd, R.id.view_remove_alarm, R.id.view_tip_and_light, R.id.view_time,  R.id.view_reset, R.id.view_flip})
    public void itemClickedAction(View v) {
        // Every tile, including reset, needs the device to be online; otherwise the user gets a
        // toast and nothing opens.
        if(!LuDeviceStateCenter.getInstance().liteosStateForDevid(mCamModel.devId)) {
            showMessage(m_context, R.string.global_not_online);
            return;
        }

        // Each sub-screen gets the camera's id under the same "devid" key this activity read in
        // onCreate.
        Bundle bd = new Bundle();
        bd.putString("devid", mCamModel.devId);
        switch (v.getId()) {
            case R.id.view_device_info:
                // 设备信息
                LuUtils.gotoActivity(m_context, LuLiteosDeviceInfoActivity.class, bd);
                break;
            case R.id.view_wifi:
                // wi-fi信息
                LuUtils.gotoActivity(m_context, LuLiteosWiFiInfoActivity.class, bd);
                break;
            case R.id.view_motion:
                // 移动侦测
                LuUtils.gotoActivity(m_context, LuLiteosAlarmSettingActivity.class, bd);
                break;
            case R.id.view_sdcard:
                LuUtils.gotoActivity(m_context, LuLiteosDiskInfoActivity.class, bd);
                break;
            case R.id.view_night_mode:
                // 夜视模式
                LuUtils.gotoActivity(m_context, LuLiteosNightModeActivity.class, bd);
                break;
            case R.id.view_modify_pwd:
                // 修改设备密码
                LuUtils.gotoActivity(m_context, LuLiteosModifyPwdActivity.class, bd);
                break;
            case R.id.view_tip_and_light:
                // 提示音和指示灯城设置
                LuUtils.gotoActivity(m_context, LuLiteosVolumeActivity.class, bd);
                break;
            case R.id.view_flip:
                // 画面镜像
                LuUtils.gotoActivity(m_context, LuLiteosMirrorActivity.class, bd);
                break;
            case R.id.view_time:
                // 时区时间
                LuUtils.gotoActivity(m_context, LuLiteosTimezoneInfoActivity.class, bd);
                break;
            case R.id.view_reset:
                // reset to default
                LuUtils.showConfirmDialog(m_context, getString(R.string.liteos_reset_default_tip), getString(R.string.liteos_reset_default_msg), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        doResetDefault();
                    }
                    @Override
                    public void didClickedCancel() {
                    }
                });
                break;
            case R.id.view_remove_alarm:
                // 移除警告
                LuUtils.gotoActivity(m_context, LuLiteosRemoveAlarmActivity.class, bd);
                break;
        }
    }

    // ------------------- 恢复出厂设置 --------------------
    void doResetDefault() {
        // The loading dialog stays up until a login failure, a command failure or
        // doResetDefaultSucceed closes it.
        mDialog.showLoad(m_context, null, 0, -1, null);
        // Reset opens its own session with the stored password. The handle returned in
        // onLoginResult is used to send the command and is logged out in onCommandResult.
        EasyCamApi.getInstance().logIn(mCamModel.devId, mCamModel.camPwd, LuUtils.getBroadcastAddress(m_context), 0, 0, 0, 0, 7, 15);
    }

    @Override
    public void onLoginResult(int handle, int errorCode, int notificationToken, int isCharging, int batPercent) {
        LuLog.e(TAG, "handle = " + handle + " errorCode = " + errorCode  + " notificationToken = " + notificationToken 
                + " isCharging = " + isCharging  + " batPercent" + batPercent);
        // Any nonzero errorCode ends the reset: the dialog is closed, a wake-failure message is
        // shown, and no command is sent.
        if(errorCode != 0) {
            // 登录失败
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.close();
                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.liveview_wake_device_failed), null);
                }
            });

            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mCamModel.encrypt != null) {
                    EasyCamApi.getInstance().SetSecretString(mCamModel.encrypt);
                }
                // The seq of 0 matches the number this activity registered with in onStart.
                String commandStr = "{\"cmdId\":519}";
                EasyCamApi.getInstance().sendCommand(handle, commandStr, commandStr.length(), 0);
            }
        }).start();
    }

    @Override
    public void onCommandResult(int handle, int errCode, String data, int seq) {
        LuLog.d(TAG, "onCommandResult, handle = " + handle + "errCode = " + errCode  + " data = " + data  + " seq = " + seq);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Logout comes before the success work and runs for both outcomes, so the reset
                // session is closed either way.
                EasyCamApi.getInstance().logOut(handle);
                // 处理完数据后logout
                if(errCode == 0) {
                    doResetDefaultSucceed();
                }
            }
        }).start();

        if(errCode != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.close();
                    showMessage(m_context, R.string.global_operation_failed);
                }
            });
        }
    }

    /**
     * Runs on the worker thread from onCommandResult. The server delete is called there, and the
     * dialog work is posted to the UI thread.
     */
    void doResetDefaultSucceed() {
        // If serverInfo has no "id", getString throws JSONException. It is only printed, so
        // neither the server delete nor the dialogs run.
        try {
            // 从服务器移除
            LuDataCenter.getInstance().deleteDeviceFromServer(mCamModel.serverInfo.getString("id"), mCamModel.devId);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.close();
                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.liteos_reset_default_ok), new LuUtils.LuConfirmDialogInterface() {
                        @Override
                        public void didClickedOK() {
                            // 返回到上一界面
                            willReturnBack();
                        }

                        @Override
                        public void didClickedCancel() {
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
