/*
 * Lets the user change either the account login password or one device's access password, picked
 * by the isLoginPwd intent extra. confirmBtnAction checks the fields, shows the loading dialog and
 * starts the change on a worker thread. For the account, the result code comes back through
 * mUIHandler to handleMessage. For a device, no value is returned; the outcome arrives as a
 * broadcast that the inner receiver handles, so that receiver is registered only in device mode.
 */
package com.zalnelio.mykj.Activity.Login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import butterknife.BindView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuCustomTextEditView;
import com.smarx.notchlib.NotchScreenManager;

public class LuModifyLoginPwdActivity extends LuBasicActivity {
    @BindView(R.id.oldpwd_editview)
    LuCustomTextEditView mOldPwdView = null;
    @BindView(R.id.newpwd_editview)
    LuCustomTextEditView mPasswordView = null;
    @BindView(R.id.confirmpwd_editview)
    LuCustomTextEditView mConfirmPwdView = null;

    /**
     * Set only when the launching intent carries a devid extra; the device-password path and the
     * receiver read its fields, so device mode needs that extra.
     */
    LuCameraModel mCamModel = null;
    /**
     * Created and registered only in device mode; stays null when changing the login password.
     */
    private LuGlobalIntentReceiver mGlobalReceiver = null;

    /**
     * Message code the login-path worker posts to mUIHandler; handleMessage acts on no other code.
     */
    private static final int g_modify_pwd_result_msg = 1;
    public final static int _access_pwd_min_length = 4;

    boolean isLoginPwd = false;
    @Override
    protected int getContentView() {
        return R.layout.activity_modify_login_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, so a launch without this extra changes the account login password.
        isLoginPwd = getIntent().getBooleanExtra("isLoginPwd",true);
        if ( isLoginPwd )
            applayCustomActionBar(getString(R.string.mine_userinfo_modify_pwd));
        else
            applayCustomActionBar(getString(R.string.device_setting_modify_pwd));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        String did = getIntent().getStringExtra("devid");
        if ( did != null ) {
            mCamModel = LuDataCenter.getInstance().camModelForDevID(did);
        }

        setupSubviews();

        // A device password change reports back as a broadcast rather than a return value, so only
        // this mode listens for it.
        if(!isLoginPwd){
            mGlobalReceiver = new LuGlobalIntentReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.welteren.gcd10000.RET_MODIFY_PWD");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Registered as not exported, so broadcasts sent by other apps do not reach this
                // receiver.
                m_context.registerReceiver(mGlobalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }else{
                m_context.registerReceiver(mGlobalReceiver, filter);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // In login mode nothing was registered, and unregistering an unknown receiver throws, so
        // the exception is swallowed.
        try {
            m_context.unregisterReceiver(mGlobalReceiver);
        }catch (Exception e){

        }

        super.onDestroy();
    }

    @Override
    public void setupSubviews() {
        // All three fields get the same setup: no right icon, a lock icon on the left and masked
        // input.
        mOldPwdView.setHint(getString(R.string.device_setting_pwd_old));
        mOldPwdView.showRightIcon(false);
        mOldPwdView.setLeftIcon(R.mipmap.login_icon_passw);
        mOldPwdView.setSecret(true);

        mPasswordView.setHint(getString(R.string.device_setting_pwd_new));
        mPasswordView.showRightIcon(false);
        mPasswordView.setLeftIcon(R.mipmap.login_icon_passw);
        mPasswordView.setSecret(true);

        mConfirmPwdView.setHint(getString(R.string.device_setting_pwd_confirm));
        mConfirmPwdView.showRightIcon(false);
        mConfirmPwdView.setLeftIcon(R.mipmap.login_icon_passw);
        mConfirmPwdView.setSecret(true);
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == g_modify_pwd_result_msg) {
            mDialog.close();
            int errcode = msg.arg1;
            // 200 is the success code from changeUserPwdByOldPwd. The saved account is stored with
            // the new password, the session is logged out, and the main tab screen is flagged to
            // ask for login again and select the device segment.
            if (errcode == 200) {
                LuDefaultSetting.setAccountInfo(m_context, LuDataCenter.getInstance().account, mPasswordView.getText().trim());

                showMessage(m_context, getString(R.string.mine_userinfo_modify_pwd_succeed));
                LuDataCenter.getInstance().logout();
                TabbarMainActivity.isNeedCheckLogin = true;
                TabbarMainActivity.isNeedSelectDeviceSegment = true;
                LuUtils.gotoActivity(m_context, TabbarMainActivity.class, null);
            }
            else {
                // The second argument is true when the account has no '@', so errorForCode can
                // word the message for a non-email account.
                showMessage(m_context, LuDataCenter.getInstance().errorForCode(msg.arg1, !LuDataCenter.getInstance().account.contains("@")));
            }
        }
    }

    public void confirmBtnAction(View sender) {
        // Inputs are trimmed, so surrounding spaces never count toward the length checks; the old
        // password is passed on without any check.
        final String oldpwd = mOldPwdView.getText().trim();
        final String pwd = mPasswordView.getText().trim();
        String confirmpwd = mConfirmPwdView.getText().trim();

        if ( isLoginPwd ) {
            // Login passwords need at least 6 characters, device passwords at least 4: for example
            // abcd passes the device check but is rejected here.
            if (pwd.length() < 6) {
                showMessage(m_context, getString(R.string.mine_userinfo_modify_pwd_invalid));
                return;
            } else if (!pwd.equals(confirmpwd)) {
                showMessage(m_context, getString(R.string.device_setting_pwd_not_match));
                return;
            }

            // The loading dialog stays open until handleMessage closes it.
            mDialog.showLoad(m_context, null, 0, -1L, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; the code is posted through mUIHandler because
                    // handleMessage updates views.
                    int ret = LuDataCenter.getInstance().changeUserPwdByOldPwd(oldpwd, pwd);
                    Message msg = new Message();
                    msg.what = g_modify_pwd_result_msg;
                    msg.arg1 = ret;

                    mUIHandler.sendMessage(msg);
                }
            }).start();
        }else{
            if (pwd.length() < _access_pwd_min_length) {
                showMessage(m_context, R.string.device_setting_pwd_invalid);
                return;
            } else if (!pwd.equals(confirmpwd)) {
                showMessage(m_context, getString(R.string.device_setting_pwd_not_match));
                return;
            }

            mDialog.showLoad(m_context, null, 0, -1L, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Returns nothing used here; the outcome arrives later as the RET_MODIFY_PWD
                    // broadcast, which is what closes the dialog.
                    DevicesManage.getInstance().modifyPwd(mCamModel.devId, mCamModel.username,oldpwd,pwd);
                }
            }).start();
        }
    }

    /* global intent receiver */

    class LuGlobalIntentReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            switch (action)
            {
                case "com.welteren.gcd10000.RET_MODIFY_PWD":
                {
                    String devid = intent.getStringExtra("DID");
                    String result = intent.getStringExtra("result");
                    // Broadcasts for other devices are ignored, and the dialog stays open.
                    if ( !devid.equals(mCamModel.devId) ) return;
                    if ( result.equals("ok") ) {
                        // The password saved for the camera is taken from the new-password field
                        // at the moment the result arrives.
                        final String pwd = mPasswordView.getText().trim();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Saving the password and reconnecting run on a worker thread; the
                                // dialog work then goes back to the UI thread.
                                LuDataCenter.getInstance().updateCameraInfo(null, pwd, null, null, mCamModel.devId);
                                LuDataCenter.getInstance().reconnectDevice(mCamModel.devId);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDialog.close();
                                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_setting_pwd_modify_succeed), new LuUtils.LuConfirmDialogInterface(){
                                            public void didClickedOK(){
                                                // The screen is left only after the user taps OK.
                                                willReturnBack();
                                            }
                                            public void didClickedCancel() {

                                            }
                                        });
                                    }
                                });
                            }
                        }).start();
                    }
                    else {
                        // Any result other than ok counts as a failure.
                        mDialog.close();
                        showMessage(m_context, R.string.device_setting_pwd_modify_failed);
                    }
                }
                break;
            }
        }
    }

}
