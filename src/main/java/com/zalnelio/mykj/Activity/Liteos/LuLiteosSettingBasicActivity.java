/*
 * Base for device setting screens: it logs in to a camera through EasyCamApi, fetches the device
 * information and hands it to subclasses through didLoadDeviceInfo. onCreate resolves the camera
 * model from the "devid" extra and installs a connection-break handler. onStart registers this
 * object for login and command results and starts the login on first appearance. A successful
 * login may open a stream, then a background thread sends the info command; its reply goes to
 * mCmdCallback, which fills devInfoModel and calls the hook on the UI thread. Failed logins offer
 * a retry, or for error -2 a password prompt whose answer is saved before logging in again.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.os.AsyncTask;
import android.os.Bundle;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.liteos.LuLiteosDeviceInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuDialog;
import com.zalnelio.mykj.View.LuInputView;
import com.linkwil.easycamsdk.EasyCamApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LuLiteosSettingBasicActivity extends LuBasicActivity implements EasyCamApi.LoginResultCallback, EasyCamApi.CommandResultCallback {

    /**
     * Looked up by device id in onCreate; later methods use it without a null check, so the extra
     * must name a known camera.
     */
    public LuCameraModel mCamModel = null;
    /**
     * Login handle from EasyCamApi; -1 means not logged in, and logoutDevice resets it to that
     * value.
     */
    public int loginHandler = -1;
    /**
     * Must be set before onStart triggers the first login to have any effect: it changes the login
     * flags and makes doLoginSucceed open a stream.
     */
    public boolean openVideo = false;
    public LuLiteosDeviceInfoModel devInfoModel = new LuLiteosDeviceInfoModel();
    private final int LuDialogType_invalidPassword = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String devId = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);

        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(new EasyCamApi.OnCameraRecvDataBrokenCallBack() {
            @Override
            public void recvDataBroken(int i, int i1, int i2) {
                // 注销
                EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may not be showing; any failure while closing it is ignored
                        // so the alert still appears.
                        try {
                            mDialog.close();
                        } catch (Exception ignored) {
                        }
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.liveview_connect_break), new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedOK() {
                                willReturnBack();
                            }

                            @Override
                            public void didClickedCancel() {

                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start and removed on every stop, so results that arrive while
        // stopped do not reach this activity.
        EasyCamApi.getInstance().addLogInResultCallback(this, 0);
        EasyCamApi.getInstance().addCommandResultCallback(this, 0);

        // The flag is cleared before logging in, so returning to the screen does not start a
        // second login.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            loginDevice();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyCamApi.getInstance().removeLogInResultCallback(this);
        EasyCamApi.getInstance().removeCommandResultCallback(this);
    }

    @Override
    public void onDestroy() {
        // Removes the info callback in case no reply ever came, because the callback removes
        // itself only when it is called.
        EasyCamApi.getInstance().removeCommandResultCallback(mCmdCallback);
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Clearing the break handler first stops a break reported during logout from raising the
        // dialog on a closing screen.
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);
        logoutDevice();
        super.willReturnBack();
    }

    public void loginDevice() {
        mDialog.showLoad(m_context, null, 0, -1L, getString(R.string.liveview_waking));
        // openVideo sets two of the flags to 1. The returned handle is stored so later commands
        // and logout refer to this session.
        loginHandler = EasyCamApi.getInstance().logIn(
                mCamModel.devId, mCamModel.camPwd, LuUtils.getBroadcastAddress(m_context),
                0, openVideo ? 1 : 0, openVideo ? 1 : 0, 0, 7, 0x000f
        );
    }

    EasyCamApi.CommandResultCallback mCmdCallback = new EasyCamApi.CommandResultCallback() {
        @Override
        public void onCommandResult(int handle, int errCode, String data, int seq) {
            // Removed on its first call, so each getDeviceInfo gets at most one reply; a retry
            // registers it again through the login path.
            EasyCamApi.getInstance().removeCommandResultCallback(mCmdCallback);
            // 获取设备信息
            LuLog.d(TAG, "mCmdCallback, handle = " + handle + "errCode = " + errCode + " data = " + data + " seq = " + seq);
            int result = -1, cmdId;
            JSONObject json = null;
            // result stays -1 when errCode is nonzero or the reply has no parseable result, and
            // that takes the failure branch; errCode 0 with data {"result":0,"cmdId":512} takes
            // the success branch.
            if (errCode == 0) {
                try {
                    json = new JSONObject(data);
                    result = json.getInt("result");
                    cmdId = json.getInt("cmdId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (result < 0) {// 获取失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.liteos_setting_load_failed), getString(R.string.global_cancel), getString(R.string.liveview_waking_try_again), new LuUtils.LuConfirmDialogInterface() {
                            @Override
                            public void didClickedCancel() {
                                willReturnBack();
                            }

                            @Override
                            public void didClickedOK() {
                                // Logs out before retrying, so the old handle is released and
                                // reset before the new login replaces it.
                                logoutDevice();
                                loginDevice();
                            }
                        });

                    }
                });
            } else {// 获取成功
                try {
                    // A JSON error here is only logged; didLoadDeviceInfo is still called with
                    // whatever the model holds.
                    devInfoModel.init(m_context, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        didLoadDeviceInfo();
                    }
                });
            }

        }
    };

    public void logoutDevice() {
        // Guarded so that repeated calls, such as a failure followed by leaving the screen, log
        // out only once.
        if (loginHandler >= 0) {
            EasyCamApi.getInstance().logOut(loginHandler);
            loginHandler = -1;
        }
    }

    public void doLoginSucceed() {
        if (openVideo){
            DevicesManage.getInstance().easyCamOpenStream(loginHandler,
                    mCamModel.devId, 1, 1);
        }
        // getDeviceInfo runs on a new thread, so the login callback returns without waiting for
        // the command to be sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDeviceInfo();
            }
        }).start();

    }

    public void doLoginFailedWithRet(int errorCode) {
        mDialog.close();
        int errMsgId;

        // Error -2 opens the password prompt instead of the generic retry dialog.
        if (errorCode == -2) {
            showPwdErrorAlert();
            return;
        }

        errMsgId = R.string.liveview_wake_device_failed;
        String message = getString(errMsgId);
        // Appends the code to the text: -5 gives the message followed by (-5). Locale.ENGLISH
        // keeps the number in ASCII digits.
        String showMsg = String.format(Locale.ENGLISH, "%s(%d)", message, errorCode);
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), showMsg, getString(R.string.global_cancel), getString(R.string.liveview_waking_try_again), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedCancel() {
                willReturnBack();
            }

            @Override
            public void didClickedOK() {
                loginDevice();
            }
        });
    }

    public void getDeviceInfo() {
        // Does nothing if a logout has already reset the handle.
        if (loginHandler < 0)
            return;
        // Registers under 0x200, which is 512, the same value as the cmdId in the request, and
        // does so before sending so the callback exists before any reply.
        EasyCamApi.getInstance().addCommandResultCallback(mCmdCallback, 0x200);
        EasyCamApi.getInstance().sendCommand(loginHandler, "{\"cmdId\":512}", 13, 0x200);
    }

    public void didLoadDeviceInfo(){
        LuLog.i(TAG, "didLoadDeviceInfo: 子类处理即可，不需要调用父类方法");
    }

    public void showPwdErrorAlert() {
        List<LuDialog.IptInFo> iptInFos = new ArrayList<>();
        iptInFos.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, getString(R.string.account_login_pwd_placehold), ""));
        mDialog.showIpt(m_context, this, LuDialogType_invalidPassword, mCamModel.camAlias, false, iptInFos);
    }


    @Override
    public void onLuDialogCommit(int tag) {
        if (tag == LuDialogType_invalidPassword) {
            // Reads the only input field and trims surrounding spaces from the password.
            final String pwd = mDialog.getIptStrs().get(0).trim();
            // With an account signed in, the update runs in the background behind a loading dialog
            // and passes the password in two argument positions; otherwise it is stored directly
            // on the UI thread with one. Either way the login is retried afterwards.
            if (LuDataCenter.getInstance().isLogined()) {
                // 尝试更新一下登录密码
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mDialog.showLoad(m_context, null, 0, -1L, null);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        LuDataCenter.getInstance().updateCameraInfo(null, pwd, pwd, null, LuLiteosSettingBasicActivity.this.mCamModel.devId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        mDialog.close();
                        loginDevice();
                    }
                }.execute();
            } else {
                LuDataCenter.getInstance().updateCameraInfo(null, pwd, null, null, mCamModel.devId);
                mDialog.close();
                loginDevice();
            }
        }
    }

    @Override
    public void onLuDialogCancel(int tag) {
        // Dismissing the password prompt leaves the screen, which also logs out.
        if (tag == LuDialogType_invalidPassword) {
            mDialog.close();
            willReturnBack();
        }
    }

    @Override
    public void onLoginResult(final int handle, final int errorCode, int notificationToken, int isCharging, int batPercent) {
        LuLog.e(TAG, "handle = "+handle+" errorCode = "+errorCode+" notificationToken = "+notificationToken+" isCharging = "+isCharging+" batPercent" + batPercent);
        // A failure is handled on the UI thread, logging out first and then showing the dialog. A
        // success continues on the delivering thread, since doLoginSucceed starts its own thread
        // for the command.
        if (errorCode != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logoutDevice();
                    doLoginFailedWithRet(errorCode);
                }
            });
        } else {
            doLoginSucceed();
        }
    }

    /**
     * Receives command replies through the registration made in onStart; the device info reply is
     * processed by mCmdCallback.
     */
    @Override
    public void onCommandResult(int handle, int errCode, String data, int seq) {
        LuLog.d(TAG, "onCommandResult, handle = " + handle + "errCode = " + errCode + " data = " + data + " seq = " + seq);
        int result = -1, cmdId;
        JSONObject json = null;
        if (errCode == 0) {
            try {
                json = new JSONObject(data);
                result = json.getInt("result");
                cmdId = json.getInt("cmdId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
