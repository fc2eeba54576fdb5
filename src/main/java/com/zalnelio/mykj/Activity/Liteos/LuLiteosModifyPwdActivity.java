/*
 * Lets the user change the device's password from a three-field form. confirmBtnAction checks the
 * new password, shows a loading dialog, registers a one-shot result callback for command 0x202 and
 * sends the old and new passwords as JSON through EasyCamApi. mModifyPwdCallback then reads the
 * reply, closes the dialog and shows a message. On success it also saves the new password to
 * LuDataCenter and leaves the screen. The newPassword field carries the entered value from the
 * button action to the callback.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.linkwil.easycamsdk.EasyCamApi;
import com.smarx.notchlib.NotchScreenManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LuLiteosModifyPwdActivity extends  LuLiteosSettingBasicActivity {


    @BindView(R.id.edittext_old_pwd)
    EditText edittext_old_pwd;
    @BindView(R.id.edittext_new_pwd)
    EditText edittext_new_pwd;
    @BindView(R.id.edittext_confirm_pwd)
    EditText edittext_confirm_pwd;

    @Override
    protected int getContentView() {
        return  R.layout.activity_liteos_modify_pwd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_modify_pwd));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        setupSubviews();
    }

    @Override
    public void didLoadDeviceInfo() {

    }

    @Override
    public void setupSubviews() {

    }

    /**
     * Kept as a field, not a local, because the callback runs later and must save the same value;
     * each button press overwrites it.
     */
    String newPassword = null;
    public void confirmBtnAction(View v) {

        String oldPassword = edittext_old_pwd.getText().toString();
        newPassword = edittext_new_pwd.getText().toString();
        String confirmPassword = edittext_confirm_pwd.getText().toString();

        // Only the length is checked here, so "abc" is rejected and "abcd" passes. The old
        // password is sent unchecked.
        if (newPassword.length()<4) {
            showMessage(m_context, R.string.device_setting_pwd_invalid);
            return;
        }
        // Runs after the length check, so a short password that also mismatches gets only the
        // invalid-length message.
        if (!confirmPassword.equals(newPassword)) {
            showMessage(m_context, R.string.device_setting_pwd_not_match);
            return;
        }

        mDialog.showLoad(m_context, null, 0, -1, null);
        // The callback is registered before the command is sent so a fast reply is not missed.
        // 0x202 matches the cmdId in the JSON and the last argument of sendCommand.
        EasyCamApi.getInstance().addCommandResultCallback(mModifyPwdCallback, 0x202);

        // The secret string is only set when the model has one; otherwise the SDK keeps whatever
        // it had.
        if (mCamModel.encrypt != null){
            EasyCamApi.getInstance().SetSecretString(mCamModel.encrypt);
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("cmdId", 0x202);
            obj.put("oldPsw",oldPassword);
            obj.put("newPsw",newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String msg = obj.toString();
        // The length passed is the string's character count.
        EasyCamApi.getInstance().sendCommand(loginHandler, msg, msg.length(), 0x202);
    }

    /**
     * The callback removes itself first, so each registration handles exactly one reply.
     */
    EasyCamApi.CommandResultCallback mModifyPwdCallback = new EasyCamApi.CommandResultCallback() {
        @Override
        public void onCommandResult(int handle, int errCode, String data, int seq) {
            //remove callback
            EasyCamApi.getInstance().removeCommandResultCallback(mModifyPwdCallback);

            LuLog.d(TAG,"mCmdCallback, handle = " + handle + "errCode = " + errCode + " data = " + data + " seq = " + seq);

            // A negative errCode means the command itself failed, before any changePswRet is read.
            if (errCode < 0 ) {
                // The dialog and messages are UI, so this work is posted to the UI thread rather
                // than run on the callback's thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        showMessage(m_context, R.string.device_setting_pwd_modify_failed);
                    }
                });
            } else {
                // Stays at -1111 if the reply is not JSON or lacks changePswRet. That case falls
                // to the last branch and shows the generic failure message.
                int changePswRet = -1111;
                try {
                    JSONObject obj = new JSONObject(data);
                    changePswRet = obj.getInt("changePswRet");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // -1 is reported as a wrong-password failure, distinct from other nonzero codes.
                if (changePswRet == -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            showMessage(m_context,R.string.mine_userinfo_modify_pwd_falied_errowpwd);
                        }
                    });
                } else if (changePswRet == 0){
                    // The database update runs on its own thread. The dialog is closed and
                    // willReturnBack called only after the update finishes.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //登录用户密码发生改变，要更新数据库 password 包含两个字段
                            LuDataCenter.getInstance().updateCameraInfo(null,newPassword,newPassword,null,mCamModel.devId);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.close();
                                    showMessage(m_context, R.string.device_setting_pwd_modify_succeed);
                                    willReturnBack();
                                }
                            });
                        }
                    }).start();
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            showMessage(m_context, getString(R.string.device_setting_pwd_modify_failed));
                        }
                    });
                }
            }
        }
    };
}
