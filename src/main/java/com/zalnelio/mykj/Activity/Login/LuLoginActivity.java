/*
 * Login screen that signs in with an account and password, enters local mode, or sends the user to
 * LuSelectServerActivity to register or recover an account. onCreate fills in saved credentials,
 * reads a "devid" extra and an optional "spsFilePath" extra, and may log in at once depending on
 * LuDefaultSetting.getLastLoginState. loginBtnAction runs the login and the device-list load on a
 * worker thread and posts a g_login_result_msg. handleMessage turns that message into a
 * server-mode login and, when the devid is known, opens the matching live view. mWillAutoPlayDevid
 * links these steps and is cleared once an attempt ends; back must be pressed twice within two
 * seconds to exit.
 */
package com.zalnelio.mykj.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnelio.mykj.Activity.GunBall.LuTwoChannelLiveviewActivity;
import com.zalnelio.mykj.Activity.Liteos.LuLiteosLiveviewActivity;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.LuLiveviewActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuCustomTextEditView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.Map;

import org.json.JSONObject;

public class LuLoginActivity extends LuBasicActivity {
    public static String g_notificationDevid = null;
    /**
     * If set when this activity is created, onCreate resets it and opens registration at once, so
     * the jump happens once per set.
     */
    public static boolean g_autoJumpRegist = false;
    private Handler handler = new Handler();
    /**
     * Device id taken from the launching intent. It is cleared after every success or failure, so
     * a later manual login does not repeat the jump.
     */
    private String mWillAutoPlayDevid = null;
    /**
     * Read only when the "devid" extra is also present, and forwarded only to the Liteos live
     * view.
     */
    String pushSPSFilePath = null;

    @BindView(R.id.account_editview)
    LuCustomTextEditView mAccountView;

    @BindView(R.id.pwd_editview)
    LuCustomTextEditView mPasswordView;

    @BindView(R.id.location_btn)
    Button mLocationBtn;

    /**
     * True during the two-second window after the first back press; LuHandler resets it on
     * g_reset_exit_msg.
     */
    private boolean mWillBack = false;
    private final int g_reset_exit_msg = 1;
    private final LuHandler mHandler = new LuHandler();
    /**
     * Sent through mUIHandler and checked in this activity's handleMessage. g_reset_exit_msg only
     * goes through mHandler, so both may be 1.
     */
    private final static int g_login_result_msg = 1;

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        hideActionBar(true);

        setupSubviews();

        // 从外边唤起，则检查是否有 devid 需要进行播放
        mWillAutoPlayDevid = null;

        Intent intent = getIntent();
        if (intent != null ) {
            Bundle bundle = intent.getExtras();
            if ( bundle != null ) {
                for(String key : bundle.keySet()){
                    LuLog.d(TAG, "key "+key+" value = "+bundle.get(key));
                }
            }

            // spsFilePath is read only together with devid.
            if ( intent.hasExtra("devid") ) {
                mWillAutoPlayDevid = intent.getStringExtra("devid");
                if ( intent.hasExtra("spsFilePath") ) {
                    pushSPSFilePath = intent.getStringExtra("spsFilePath");
                }
            }
        }

        // 登录优化，如果上次登录成功就自动登录
        int prevLoginType = LuDefaultSetting.getLastLoginState(m_context);
        // Last state 1 logs in again at once with the prefilled credentials. Otherwise a devid
        // from the intent still forces a login: local mode when the last state was 2, server mode
        // for any other value. With no devid and a state other than 1, the screen waits for input.
        if ( prevLoginType == 1 ) {
            loginBtnAction(null);
        } else if ( mWillAutoPlayDevid != null ) {
            if ( prevLoginType == 2 ) {
                LuLog.d(TAG, "mWillAutoPlayDevid: " + mWillAutoPlayDevid + " login as local mode");
                localModeBtnAction(null);
            } else {
                LuLog.d(TAG, "mWillAutoPlayDevid: " + mWillAutoPlayDevid + " login as server mode");
                loginBtnAction(null);
            }
        }

        if ( g_autoJumpRegist ) {
            g_autoJumpRegist = false;
            registBtnAction(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the region label each time the screen returns to the front.
        checkCurrentRegion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LuLog.d(TAG, "is destroyed...");
    }

    @Override
    public void setupSubviews () {
        mAccountView.setHint(getString(R.string.account_login_username_placehold));
        mAccountView.setLeftIcon(R.mipmap.login_icon_user);
        mAccountView.showRightIcon(false);

        mPasswordView.setHint(getString(R.string.account_login_pwd_placehold));
        mPasswordView.setLeftIcon(R.mipmap.login_icon_passw);
        mPasswordView.setSecret(true);
        mPasswordView.setRightViewClickedListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordView.showPwdAction();
            }
        });

        // The saved account and password, when present, fill the fields that loginBtnAction reads.
        // This is what lets the auto-login in onCreate run right after setupSubviews.
        Map<String, String> accountInfo = LuDefaultSetting.getAccountInfo(m_context);
        if ( accountInfo != null ) {
            mAccountView.setText(accountInfo.get("account"));
            mPasswordView.setText(accountInfo.get("password"));
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows the confirmation and arms a 2000 ms reset. A second press inside
        // that window exits through LuBasicApplication and cancels the pending reset.
        if ( mWillBack ) {
            LuBasicApplication.shareInstance().exit();

            mWillBack = false;
            mHandler.removeMessages(g_reset_exit_msg);
        } else {
            mWillBack = true;
            showMessage(m_context, getString(R.string.global_exit_confirm));
            mHandler.sendEmptyMessageDelayed(g_reset_exit_msg, 2000);
        }
    }

    private void checkCurrentRegion () {
        mLocationBtn.setText(LuDataCenter.getInstance().serverRegion());
    }

    @OnClick(R.id.location_btn)
    public void showAreaDialog (View v) {
        // The callback is stored in a static field of LuCountrySelectActivity before that activity
        // starts. On selection it saves the region, updates the server info and refreshes the
        // label.
        LuCountrySelectActivity.mInterface = new LuCountrySelectActivity.LuCountrySelectActivityInterface() {
            @Override
            public void didSelectCountryInfo(JSONObject info) {
                LuDefaultSetting.setServerRegion(m_context, info);
                LuDataCenter.getInstance().updateServerInfo();
                checkCurrentRegion();
            }
        };

        LuUtils.gotoActivity(m_context, LuCountrySelectActivity.class, null);
    }

    @Override
    public void handleMessage (Message msg) {
        // 正常登录结果
        if ( msg.what == g_login_result_msg ) {
            // arg1 is 200 only when loginWithAccount and loadDeviceList both returned 200. If the
            // login succeeded but the device list failed, arg1 holds the list's code and the
            // failure branch runs. msg.obj ("account&&&&pwd") is set only when the login returned
            // 200.
            mDialog.close();

            if ( msg.arg1 == 200 ) {
                LuDataCenter.getInstance().loginAsServerMode((String) msg.obj);
                showMessage(m_context, getString(R.string.account_login_succeed));

                // Liteos devices get LuLiteosLiveviewActivity in calling mode plus the SPS path,
                // gun-ball devices get LuTwoChannelLiveviewActivity, and all others get
                // LuLiveviewActivity. With no devid, or an unknown one, TabbarMainActivity is
                // flagged to check local devices instead.
                if (mWillAutoPlayDevid != null && LuDataCenter.getInstance().camModelForDevID(mWillAutoPlayDevid) != null) {
                    LuCameraModel model = LuDataCenter.getInstance().camModelForDevID(mWillAutoPlayDevid);
                    if ( model != null ) {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", mWillAutoPlayDevid);

                        if (model.isLiteosDevice()) {
                            bundle.putBoolean("isCallingMode", true);
                            if ( pushSPSFilePath != null ) {
                                bundle.putString("spsFilePath", pushSPSFilePath);
                            }
                            LuUtils.gotoActivity(m_context, LuLiteosLiveviewActivity.class, bundle);
                        } else if (model.isGunBallDevice()) {
                            LuUtils.gotoActivity(m_context, LuTwoChannelLiveviewActivity.class, bundle);
                        } else {
                            LuUtils.gotoActivity(m_context, LuLiveviewActivity.class, bundle);
                        }
                    }
                } else {
                     TabbarMainActivity.isNeedCheckLocalDevice = true;
                }

                mWillAutoPlayDevid = null;
                LuDataCenter.getInstance().autoReconnectDevices(true);

                // 优化，如果登录成功了，则关闭此界面
                finish();
            } else {
                // A failure sets the saved login state to 0, so the next launch does not log in by
                // itself, and shows the data center's text for the code.
                mWillAutoPlayDevid = null;
                LuDefaultSetting.setLastLoginState(m_context, 0);
                showMessage(m_context, LuDataCenter.getInstance().errorForCode(msg.arg1));
            }
        }
    }

    public void loginBtnAction (View v) {
        // Both fields are trimmed, so an account of only spaces counts as empty; an empty password
        // is still sent.
        final String account = mAccountView.getText().trim();
        final String pwd = mPasswordView.getText().trim();

        if ( account.length() == 0 ) {
            showMessage(m_context, getString(R.string.account_login_invalid_username));
            mWillAutoPlayDevid = null;
        } else {
            // The loading dialog stays up until handleMessage closes it on the result message.
            mDialog.showLoad(m_context, this, 0, -1L, null);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Network calls run off the UI thread and return only through mUIHandler. The
                    // device list and router info are fetched only after a 200 login, and the
                    // outcome of getRouterDeviceInfo does not change the message.
                    int retCode = LuDataCenter.getInstance().loginWithAccount(account, pwd);
                    if ( retCode == 200 ) {
                        int code = LuDataCenter.getInstance().loadDeviceList();

                        LuNetworkDeviceCenter.getInstance().getRouterDeviceInfo();

                        Message msg = new Message();
                        msg.what = g_login_result_msg;
                        msg.arg1 = code;
                        msg.obj = account + "&&&&" + pwd;
                        mUIHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = g_login_result_msg;
                        msg.arg1 = retCode;
                        mUIHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    public void registBtnAction (View v) {
        // g_registType tells LuSelectServerActivity, and later LuInputAccountActivity, which flow
        // to run: 1 registers and 2 recovers.
        LuSelectServerActivity.g_registType = 1;

        Intent it = new Intent();
        it.setClass(m_context, LuSelectServerActivity.class);
        startActivityForResult(it, 200);
    }

    public void recoverBtnAction (View v) {
        LuSelectServerActivity.g_registType = 2;

        Intent it = new Intent();
        it.setClass(m_context, LuSelectServerActivity.class);
        startActivityForResult(it, 200);
    }

    public void localModeBtnAction (View v) {
        // Local mode uses no credentials and closes the login screen straight away.
        LuDataCenter.getInstance().loginAsLocalMode();
        LuDataCenter.getInstance().autoReconnectDevices(true);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result 1002 from the registration chain closes the login screen; 1001 or any other
        // result leaves it open.
        if ( requestCode == 200 ) {
            if ( resultCode == 1002 ) {
                finish();
            }
        }
    }

    /**
     * Serves only the back-press timer: a delayed g_reset_exit_msg ends the exit window.
     */
    private class LuHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ( msg.what == g_reset_exit_msg ) {
                mWillBack = false;
            }
        }

        /**
         * Wraps what in a new Message and sends it at once.
         */
        public void sendMessage (int what) {
            Message msg = new Message();
            msg.what = what;
            sendMessage( msg );
        }
    }
}
