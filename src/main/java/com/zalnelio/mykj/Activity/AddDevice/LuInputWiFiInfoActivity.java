/*
 * Collects the Wi-Fi name and password that a device will be configured with, then starts the
 * screen for the chosen configuration mode. Location permission is needed to read the connected
 * SSID, so onStart goes through LuInputWiFiInfoActivityPermissionsDispatcher. The dispatcher calls
 * back permissionSucceed to prefill the fields, or permissionDenied or permissionAskAgain, both of
 * which show an explanation dialog. Confirm validates the input in three steps (confirmBtnAction,
 * doWillConfigWiFi, doConfigWiFi), any of which may pause for a dialog, then stores the values in
 * LuResetDeviceActivity's static fields. A positive result from the next screen is forwarded, and
 * this screen finishes.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.Tools.SettingPageUtils;
import com.smarx.notchlib.NotchScreenManager;

import permissions.dispatcher.PermissionRequest;

public class LuInputWiFiInfoActivity extends LuBasicActivity {//输入WiFi信息
    @BindView(R.id.ssid_editview)
    EditText mSSIDEdittext;
    @BindView(R.id.pwd_editview)
    EditText mPwdEdittext;
    @BindView(R.id.show_pwd_btn)
    ImageButton showPwdBtn;//显示密码的按钮

    /**
     * Tracks whether the password is masked. Each tap on the eye button flips it through
     * setSecret.
     */
    private boolean mIsSecret = false;
    /**
     * Set once a permission request has been made from the dialog, so a later OK can tell a first
     * request apart from a permanent denial.
     */
    private boolean mPermissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_binding_title));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        setupSubviews();
    }

    private void showNeedPermission(){
        // Cancel closes the screen. OK either asks for the permission again or opens the settings
        // page.
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.need_gps_permission_by_wifiname_android), getString(R.string.global_cancel)
                , getString(R.string.global_goto), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedCancel() {
                        finish();
                    }

                    @Override
                    public void didClickedOK() {
                        // Before the first request from here, or while the system would still show
                        // a rationale, asking again can prompt the user. Otherwise a request would
                        // get no prompt, so the settings page is opened instead.
                        if (!mPermissionRequested || ActivityCompat.shouldShowRequestPermissionRationale(LuInputWiFiInfoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            mPermissionRequested = true;
                            //没有权限，向用户请求权限
                            LuLog.e("mainActivity", "RequestPower: 没有权限，向用户请求权限");
                            LuInputWiFiInfoActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(LuInputWiFiInfoActivity.this);
                        } else {
                            //没有权限，且不再询问
                            LuLog.e("mainActivity", "RequestPower: 没有权限，且不再询问");
                            SettingPageUtils.GoToSetting(LuInputWiFiInfoActivity.this, 3000);
                        }
                    }
                });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // On the first start, the explanation dialog comes before any system prompt when either
        // location permission is missing. Later starts, such as returning from settings, go
        // straight to the check, which prefills the fields again once permission is held.
        if (mIsFirstAppear){
            mIsFirstAppear = false;
            if (   (LuUtils.lacksPermission(m_context,Manifest.permission.ACCESS_FINE_LOCATION) == false)
                    && (LuUtils.lacksPermission(m_context,Manifest.permission.ACCESS_COARSE_LOCATION) == false) ){
                LuInputWiFiInfoActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
            } else {
                showNeedPermission();
            }
        } else {
            LuInputWiFiInfoActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_input_wifi_info;
    }

    @Override
    public void setupSubviews(){
        super.setupSubviews();
    }

    public void confirmBtnAction(View view) {
        final String ssid = mSSIDEdittext.getText().toString();
        final String pwd = mPwdEdittext.getText().toString();
        // An empty SSID stops here with a prompt; the password is checked later.
        if (ssid.length() == 0){
            showMessage(m_context,getString(R.string.device_setting_wireless_manule_name));
            return;
        }

        // A name ending in "_5G" makes the user confirm before continuing. Cancel leaves the form
        // as it is.
        if (ssid.endsWith("_5G")){
            LuUtils.showConfirmDialog(m_context,getString(R.string.global_tip),getString(R.string.device_add_config_wifi_is_5g),getString(R.string.global_cancel),
                    getString(R.string.global_continue), new LuUtils.LuConfirmDialogInterface() {
                        @Override
                        public void didClickedCancel() {

                        }

                        @Override
                        public void didClickedOK() {
                            doWillConfigWiFi(ssid,pwd);
                        }
                    });
        } else {
            doWillConfigWiFi(ssid,pwd);
        }
    }
    public void doWillConfigWiFi(final String ssid,final String pwd){
        // Password rules: an empty password needs a confirmation, 1 to 7 characters are rejected,
        // and 8 or more proceed. For example, "abc" has length 3 and only shows the
        // invalid-password message.
        if (pwd.length() == 0){
            LuUtils.showConfirmDialog(m_context,getString(R.string.global_tip),getString(R.string.device_setting_wireless_empty_warning),getString(R.string.global_cancel),
                    getString(R.string.global_continue),new LuUtils.LuConfirmDialogInterface() {
                        @Override
                        public void didClickedCancel() {

                        }

                        @Override
                        public void didClickedOK() {
                            doConfigWiFi(ssid,pwd);
                        }
                    });
        } else if (pwd.length() >= 1 && pwd.length() < 8){
            showMessage(m_context,R.string.device_setting_wireless_invalid_pwd);
        } else {
            doConfigWiFi(ssid,pwd);
        }
    }
    public void doConfigWiFi(String ssid,String pwd){
        // Only a non-empty password is saved under the SSID. permissionSucceed later reads it back
        // to prefill the field.
        if (pwd.length() > 0){
            LuDefaultSetting.setPasswordToSSID(m_context,ssid,pwd);
        }
        LuResetDeviceActivity.g_config_wifi_ssid = ssid;
        LuResetDeviceActivity.g_config_wifi_pwd = pwd;

        // The mode value picks the next screen: 1 opens the QR-code screen, 2 the access-point
        // guide, and 3 binding directly. Any other value starts nothing. All three use
        // g_config_result_code so that onActivityResult can recognise the reply.
        if (LuResetDeviceActivity.g_config_wifi_type == 1){
            LuUtils.gotoActivityForResult(this, LuQRCodeConfigWiFiActivity.class,null,LuResetDeviceActivity.g_config_result_code);
        }else if (LuResetDeviceActivity.g_config_wifi_type == 2){
            LuUtils.gotoActivityForResult(this, LuGuideConnectAPActivity.class,null,LuResetDeviceActivity.g_config_result_code);
        }else if (LuResetDeviceActivity.g_config_wifi_type == 3){
            LuUtils.gotoActivityForResult(this, LuBindingDeviceActivity.class,null,LuResetDeviceActivity.g_config_result_code);
        }
    }
    public void changeSSIDAction(View view) {
        LuUtils.toWiFiSetting(m_context);
    }

    public void showPwdAction(View view) {
       setSecret(!mIsSecret);
    }
    /**
     * false shows the password as plain text with the open-eye icon; true masks it with the
     * closed-eye icon.
     */
    public void setSecret(boolean secret){
        mIsSecret = secret;
        if (!mIsSecret){
            mPwdEdittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdBtn.setImageResource(R.mipmap.login_eye_open);
        } else {
            mPwdEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdBtn.setImageResource(R.mipmap.login_eye_off);
        }

        // Moves the caret back to the end of the text, so typing continues after the last
        // character once the display mode changes.
        CharSequence text = mPwdEdittext.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LuLog.d(TAG,"onActivityResult requestcode = " + requestCode + " result code = " + resultCode );
        // A positive result code means the flow finished further on, so this screen passes it up
        // and closes. Zero keeps the form open.
        if (requestCode == LuResetDeviceActivity.g_config_result_code && resultCode > 0){
            setResult(resultCode);
            finish();
        }
    }
    // NOTE: Should be called if a permission is granted.
    public void permissionSucceed(){
        LuLog.d(TAG,"permissionSucceed");
        // A null SSID leaves both fields as they are. Otherwise the SSID fills the name field and
        // the password stored for that name fills the password field.
        String ssid = LuUtils.getConnectedSSID(m_context);
        if (ssid != null){
            mSSIDEdittext.setText(ssid);
            mPwdEdittext.setText(LuDefaultSetting.getPasswordBySSID(m_context,ssid));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        LuInputWiFiInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // NOTE: Should be called if a permission is requested repeatedly.
    public void permissionShowRationable(PermissionRequest request){
        LuLog.d(TAG,"permissionShowRationable");
        // Requests the permissions right away instead of showing a separate rationale.
        request.proceed();
    }
    // NOTE: Should be called if the user has denied access to the permission
    public void  permissionDenied(){
        LuLog.d(TAG,"permissionDenied");
        // Both denial paths reopen the same explanation dialog, whose OK branch decides between
        // asking again and opening settings.
        showNeedPermission();
    }

    // NOTE: Should be called if the user selected the 'never ask again' option and has denied access to a permission
    public void permissionAskAgain(){
        LuLog.d(TAG,"permissionAskAgain");
        showNeedPermission();
    }
}
