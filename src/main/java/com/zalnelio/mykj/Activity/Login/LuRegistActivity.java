/*
 * Runs one screen for three flows, chosen by the static LuSelectServerActivity.g_registType:
 * register an account, reset a password, or delete an account. The user asks for a verification
 * code by email or by mobile, and the mobile path also needs an image code; a successful request
 * starts a 180-second countdown on the request button. The confirm button sends the form to the
 * matching action. Each action runs its LuDataCenter calls on a new thread and posts one Message
 * code to mUIHandler. handleMessage then closes the loading dialog, shows a message, and on
 * success sets a result code and finishes.
 */
package com.zalnelio.mykj.Activity.Login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuCustomTextEditView;
import com.smarx.notchlib.NotchScreenManager;

/**
 * 注册账户界面
 */

public class LuRegistActivity extends LuBasicActivity {

    /**
     * Static prefill shared by every instance. When it is non-null it is shown in the locked
     * account field, and an "@" in it chooses the email flow and hides the image-code row.
     */
    public static String defaultAccount;
    /**
     * Last image-code bitmap, kept static so a new instance reuses it instead of fetching again.
     * Every load overwrites it, including a load that falls back to the bundled error image.
     */
    public static Bitmap defaultIconImg;

    /**
     * Message codes sent from worker threads to mUIHandler and dispatched in handleMessage.
     * g_regist_ok_msg means the account was created but the automatic login or the device-list
     * load did not return 200.
     */
    private final static int g_regist_ok_msg = 1;
    private final static int g_regist_and_login_ok_msg = 2;
    private final static int g_regist_fail_msg = 3;
    private final static int g_reset_pwd_ok_msg = 4;
    private final static int g_delete_account_ok_msg = 5;
    private final static int g_delete_account_failed_msg = 6;

    /**
     * Checked after trim in both registration and password reset, so " abc12 " trims to 5
     * characters and is rejected.
     */
    public final static int _login_pwd_min_length = 6;

    @BindView(R.id.account_editview)
    LuCustomTextEditView mAccountView;

    @BindView(R.id.pwd_editview)
    LuCustomTextEditView mPasswordView;

    @BindView(R.id.confirm_pwd_editview)
    LuCustomTextEditView mConfirmPwdView;

    @BindView(R.id.identify_editview)
    LuCustomTextEditView mIdentifyView;

    @BindView(R.id.image_code_editview)
    LuCustomTextEditView mImageCodeView;

    @BindView(R.id.identify_button)
    Button mIdentifyBtn;

    @BindView(R.id.image_code_imageview)
    ImageView mImgCodeImageview;

    /**
     * Seconds counted since the last code request. A worker thread sets it to 0 before the
     * countdown starts, and each timer tick adds one.
     */
    private int waitSecond;
    /**
     * Cooldown length. The literal "180 s" label set on a successful request shows the same number
     * before the first tick.
     */
    private final static int _max_identify_wait_second = 180;

    @BindView(R.id.confirm_button)
    Button confirm_button;

    @Override
    protected int getContentView() {
        return R.layout.activity_regist;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title follows the static flow type; any other value leaves the custom action bar
        // unapplied.
        if(LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_regist){
            applayCustomActionBar(getString(R.string.account_login_regist));
        }else if(LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_recover_pwd){
            applayCustomActionBar(getString(R.string.account_login_recover_title));
        }else if(LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_delete_acount_verify){
            applayCustomActionBar(getString(R.string.delete_account));
        }
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LuLog.d(TAG,"is destroyed...");
    }


    @Override
    public void setupSubviews() {

        mAccountView.setHint(getString(R.string.account_login_email_or_mobile_placehold));
        mAccountView.setLeftIcon(R.mipmap.login_icon_user);
        mAccountView.showRightIcon(false);
        // The account is display-only here, so defaultAccount is its only source; when that is
        // null the field stays empty.
        mAccountView.setEnable(false);
        String account = defaultAccount;
        if(account != null){
            mAccountView.setText(account);
        }

        mImageCodeView.setHint(getString(R.string.account_login_icon_identify_placehold));
        mImageCodeView.setLeftIcon(R.mipmap.login_icon_user);
        mImageCodeView.showRightIcon(false);

        mIdentifyView.setHint(getString(R.string.account_login_identify_placehold));
        mIdentifyView.setLeftIcon(R.mipmap.login_icon_user);
        mIdentifyView.showRightIcon(false);

        mPasswordView.setHint(getString(R.string.account_login_pwd_placehold));
        mPasswordView.setLeftIcon(R.mipmap.login_icon_passw);
        mPasswordView.setSecret(true);
        // The eye icon on the password field calls showPwdAction on both fields so they change
        // together. The confirm field hides its own icon, so this is the only way to toggle it.
        mPasswordView.setRightViewClickedListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordView.showPwdAction();
                mConfirmPwdView.showPwdAction();
            }
        });

        mConfirmPwdView.setHint(getString(R.string.account_login_pwd_confirm_placehold));
        mConfirmPwdView.setLeftIcon(R.mipmap.login_icon_passw);
        mConfirmPwdView.showRightIcon(false);
        mConfirmPwdView.setSecret(true);

        // Deleting needs only the code, so the password fields are hidden and the button is
        // relabelled; the password checks in the other two actions never run in this mode.
        if(LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_delete_acount_verify){
            mPasswordView.setVisibility(View.GONE);
            mConfirmPwdView.setVisibility(View.GONE);
            confirm_button.setText(R.string.delete_account);
        }

        // Email accounts need no image code, so the row is hidden. A mobile account or a null one
        // shows the row, using the cached bitmap if there is one and fetching otherwise.
        if(account != null && account.contains("@")){
            findViewById(R.id.image_code_layout).setVisibility(View.GONE);
        }else {
            Bitmap iconImg = LuRegistActivity.defaultIconImg;
            if(iconImg != null){
                mImgCodeImageview.setImageBitmap(iconImg);
            }else {
                loadImageIdentifyCode();
            }
        }
    }

    @Override
    public void timerAction() {
        super.timerAction();
        // Each tick adds one second. With the 1000 ms period set after a successful request, five
        // ticks give left = 180 - 5, shown as "175 s".
        waitSecond++;

        // View updates go through runOnUiThread so they run on the main thread, whatever thread
        // calls timerAction.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int left = _max_identify_wait_second - waitSecond;
                if(left > 0){
                    mIdentifyBtn.setText(left+" s");
                }else {
                    // At zero or below, the timer stops first so no further ticks arrive, and then
                    // the button is re-enabled with its original label.
                    stopTimer();
                    mIdentifyBtn.setEnabled(true);
                    mIdentifyBtn.setText(R.string.account_login_get_identify);
                }
            }
        });
    }

    @Override
    public void willReturnBack() {
        // The timer stops before the base class handles leaving, so no ticks reach the views of a
        // closing screen.
        stopTimer();
        super.willReturnBack();
    }

    private void loadImageIdentifyCode(){
        // The fetch runs on a new thread. A null result is replaced by the bundled error image, so
        // the ImageView always gets a bitmap, and the result is cached in the static field before
        // being posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap img = LuDataCenter.getInstance().getImageIdentifyCode();
                if(img == null){
                    img = BitmapFactory.decodeResource(getResources(), R.mipmap.image_identify_wrong);
                }
                defaultIconImg = img;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(defaultIconImg != null){
                            mImgCodeImageview.setImageBitmap(defaultIconImg);
                        }
                    }
                });
            }
        }).start();
    }

    public void imgCodeBtnAction(final View v){
        // Each tap fetches a new image code and replaces the cached one.
        loadImageIdentifyCode();
    }

    public void identifyBtnAction(final View v){

        // An "@" in the account chooses the email-code request with no image code; any other
        // account goes through the mobile-code request, which needs the image code.
        final String account = mAccountView.getText().trim();

        if(account.contains("@")){
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Maps the flow to a request type: 1 for registration, 2 for reset or delete.
                    // Any other g_registType keeps the default 1, and the mobile branch uses the
                    // same mapping.
                    int type = 1;
                    if(LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_regist){
                        type = 1;
                    }else if(LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_recover_pwd
                            || LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_delete_acount_verify){
                        type = 2;
                    }
                    final int iRet = LuDataCenter.getInstance().getEmailCode(account, type);
                    // Reset before the result is posted, so the countdown runs from 180 once the
                    // timer starts. It is also reset on failure, but the timer is not started
                    // then.
                    waitSecond = 0;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(iRet == 200){
                                mIdentifyBtn.setText("180 s");
                                mIdentifyBtn.setEnabled(false);
                                startTimer(1000);

                                showMessage(m_context, getString(R.string.account_login_get_email_identify_ok));
                            }else {

                                showMessage(m_context, LuDataCenter.getInstance().errorForCode(iRet));
                            }
                        }
                    });
                }
            }).start();
        }else {
            final String imgCode = mImageCodeView.getText().trim();
            // An empty image code stops the request and shows the input hint as the message.
            if(imgCode.length() == 0){
                showMessage(m_context, getString(R.string.account_login_icon_identify_placehold));
            }else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        int type = 1;
                        if(LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_regist){
                            type = 1;
                        }else if(LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_recover_pwd
                                || LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_delete_acount_verify){
                            type = 2;
                        }
                        final int iRet = LuDataCenter.getInstance().getMoblieCode(account, imgCode, type);
                        waitSecond = 0;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(iRet == 200){
                                    mIdentifyBtn.setText("180 s");
                                    mIdentifyBtn.setEnabled(false);
                                    startTimer(1000);

                                    showMessage(m_context, getString(R.string.account_login_get_identify_ok));
                                }else {
                                    // Mobile errors pass true, the same flag handleMessage passes
                                    // for accounts without "@", so both paths word errors the same
                                    // way.
                                    showMessage(m_context, LuDataCenter.getInstance().errorForCode(iRet, true));
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    public void confirmBtnAction(View v){

        // A g_registType other than 1, 2 or 3 makes the button do nothing.
        if(LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_regist){
            registAccountAction();
        }else if(LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_recover_pwd){
            recoverPwdAction();
        }else if(LuSelectServerActivity.g_registType == LuSelectServerActivity.g_registType_delete_acount_verify){
            deleteAccountAction();
        }
    }

    private void registAccountAction(){

        final String account = mAccountView.getText().trim();
        final String pwd = mPasswordView.getText().trim();
        final String confirmPwd = mConfirmPwdView.getText().trim();
        final String identify = mIdentifyView.getText().trim();

        // Validation runs on the UI thread before the dialog opens. The verification code itself
        // is not checked locally, so an empty code is sent to the server as is.
        if(pwd.length() < _login_pwd_min_length){
            showMessage(m_context, getString(R.string.account_login_invalid_pwd));
            return;
        }
        if(!pwd.equals(confirmPwd)){
            showMessage(m_context, getString(R.string.account_login_pwd_not_match));
            return;
        }

        // The loading dialog stays up until handleMessage closes it. Every branch of the worker
        // sends exactly one message, so each one leads to a close.
        mDialog.showLoad(m_context,null,0,-1,null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Chained calls: register, then log in, then load devices. Only three 200s produce
                // the combined success; a later failure still counts as registration only.
                int iRet = LuDataCenter.getInstance().registAccount(account,pwd,identify);
                if(iRet == 200){
                    iRet = LuDataCenter.getInstance().loginWithAccount(account,pwd);
                    if(iRet == 200){
                        iRet =  LuDataCenter.getInstance().loadDeviceList();
                        if(iRet == 200){
                            Message msg = new Message();
                            msg.what = g_regist_and_login_ok_msg;
                            msg.arg1 = iRet;
                            // Account and password are joined with "&&&&" for loginAsServerMode;
                            // arg1 carries the final 200.
                            msg.obj = account + "&&&&" + pwd;
                            mUIHandler.sendMessage(msg);
                        }else {
                            mUIHandler.sendEmptyMessage(g_regist_ok_msg);
                        }
                    }else {
                        mUIHandler.sendEmptyMessage(g_regist_ok_msg);
                    }
                }else {
                    Message msg = new Message();
                    msg.what = g_regist_fail_msg;
                    msg.arg1 = iRet;
                    // The account travels with the failure so the handler can pick the mobile or
                    // email error wording.
                    msg.obj = account;
                    mUIHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void recoverPwdAction(){

        final String account = mAccountView.getText().trim();
        final String pwd = mPasswordView.getText().trim();
        final String confirmPwd = mConfirmPwdView.getText().trim();
        final String identify = mIdentifyView.getText().trim();

        if(pwd.length() < _login_pwd_min_length){
            showMessage(m_context, getString(R.string.account_login_invalid_pwd));
            return;
        }
        if(!pwd.equals(confirmPwd)){
            showMessage(m_context, getString(R.string.account_login_pwd_not_match));
            return;
        }

        mDialog.showLoad(m_context,null,0,-1,null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed reset reuses g_regist_fail_msg, so it shares the same error display as
                // a failed registration.
                int iRet = LuDataCenter.getInstance().resetPwd(account,pwd,identify);
                if(iRet == 200){
                    mUIHandler.sendEmptyMessage(g_reset_pwd_ok_msg);
                }else {
                    Message msg = new Message();
                    msg.what = g_regist_fail_msg;
                    msg.arg1 = iRet;
                    msg.obj = account;
                    mUIHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void deleteAccountAction(){

        // Nothing is read or sent until the user presses OK; cancel does nothing.
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.delete_account_confirm), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                final String account = mAccountView.getText().trim();
                final String identify = mIdentifyView.getText().trim();
                mDialog.showLoad(m_context,null,0,-1,null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the code goes to the server, and the account is used only to word
                        // an error. Both 200 and 2102 count as success.
                        int iRet = LuDataCenter.getInstance().deleteAccountWithCode(identify);
                        if(iRet == 200 || iRet == 2102){
                            mUIHandler.sendEmptyMessage(g_delete_account_ok_msg);
                        }else {
                            Message msg = new Message();
                            msg.what = g_delete_account_failed_msg;
                            msg.arg1 = iRet;
                            msg.obj = account;
                            mUIHandler.sendMessage(msg);
                        }
                    }
                }).start();
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }

    /**
     * Runs on the handler's thread and maps each code to a result: 1001 for registration without
     * login and for a password reset, 1002 for registration with login, 1003 for a deletion.
     * Failure branches keep the screen open so the user can retry.
     */
    @Override
    public void handleMessage(Message msg) {
        LuLog.d(TAG,"result msg = "+msg.what);
        if(msg.what == g_regist_ok_msg){
            stopTimer();
            mDialog.close();
            showMessage(m_context, getString(R.string.account_regist_succeed));
            setResult(1001);
            finish();
        }else if(msg.what == g_regist_fail_msg){
            mDialog.close();
            String account = (String)msg.obj;
            // The second argument is true when the account has no "@", the same test setupSubviews
            // uses to choose the mobile flow.
            showMessage(m_context, LuDataCenter.getInstance().errorForCode(msg.arg1, !account.contains("@")));
        }else if(msg.what == g_regist_and_login_ok_msg){
            stopTimer();
            mDialog.close();

            // Applies the joined account and password, then flags a local device check and device
            // reconnection before the screen finishes.
            LuDataCenter.getInstance().loginAsServerMode((String)msg.obj);

            showMessage(m_context, getString(R.string.account_regist_succeed));
            TabbarMainActivity.isNeedCheckLocalDevice = true;
            LuDataCenter.getInstance().autoReconnectDevices(true);
            setResult(1002);
            finish();
        }else if(msg.what == g_reset_pwd_ok_msg){
            stopTimer();
            mDialog.close();
            showMessage(m_context, getString(R.string.mine_userinfo_modify_pwd_succeed));
            setResult(1001);
            finish();
        }else if(msg.what == g_delete_account_ok_msg){
            stopTimer();
            mDialog.close();
            showMessage(m_context, getString(R.string.delete_account_succeed));
            setResult(1003);
            finish();
        }else if(msg.what == g_delete_account_failed_msg){
            mDialog.close();
            String account = (String)msg.obj;
            showMessage(m_context, LuDataCenter.getInstance().errorForCode(msg.arg1, !account.contains("@")));
        }
    }
}
