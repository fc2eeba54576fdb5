/*
 * Collects the Wi-Fi name and password a device should join, then passes them to the pairing
 * screen the user chose. On first start it checks both location permissions and either explains
 * why they are needed or goes straight to the permission check; once access is granted,
 * permissionSucceed fills the name field with the connected network and the password stored for
 * it. confirmBtnAction checks the input, with extra prompts for a name ending in "_5G" and for an
 * empty password, and doConfigWiFi writes the pair into static fields of LuResetDeviceActivity
 * before opening the QR code or voice screen picked by g_config_wifi_type. A positive result from
 * that screen is passed back and closes this one.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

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

import com.zalnelio.mykj.Activity.AddDevice.LuResetDeviceActivity;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.Tools.SettingPageUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.smarx.notchlib.NotchScreenManager;

import permissions.dispatcher.PermissionRequest;

public class LuLiteosInputWiFiInfoActivity extends LuBasicActivity {

    @BindView(R.id.ssid_editview)
    EditText mSSIDEdittext;

    @BindView(R.id.pwd_editview)
    EditText mPwdEdittext;

    @BindView(R.id.show_pwd_btn)
    ImageButton showPwdBtn;

    /**
     * Set once the dialog's OK button has started a system request; after that, a rationale flag
     * of false means the user blocked further prompts, so OK goes to the settings page instead.
     */
    private boolean mPermissionRequested = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_liteos_input_wifi_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_add_binding_title));
        ((LuActionBar)mActionBar).setClearBackground();
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar(false);

        setupSubviews();
    }

    /**
     * Cancel in this dialog closes the screen, so the user can only stay here by going through one
     * of the two OK paths.
     */
    private void showNeedPermission() {
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                getString(R.string.need_gps_permission_by_wifiname_android),
                getString(R.string.global_cancel), getString(R.string.global_goto), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        // Before the first request from here, or if a rationale may be shown, the
                        // system prompt can still appear. Otherwise only the settings page
                        // can grant access, which is opened with request code 3000.
                        if (!mPermissionRequested || ActivityCompat.shouldShowRequestPermissionRationale(LuLiteosInputWiFiInfoActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                            mPermissionRequested = true;
                            LuLog.e("mainActivity", "RequestPower: 没有权限，向用户请求权限");
                            LuLiteosInputWiFiInfoActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(LuLiteosInputWiFiInfoActivity.this);
                        } else {
                            LuLog.e("mainActivity", "RequestPower: 没有权限，且不再询问");
                            SettingPageUtils.GoToSetting(LuLiteosInputWiFiInfoActivity.this, 3000);
                        }
                    }

                    @Override
                    public void didClickedCancel() {
                        finish();
                    }
                });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Only on the first start does a missing fine or coarse permission show the explanation
        // dialog before any system prompt. Later starts, such as coming back from the settings
        // page or from the Wi-Fi settings opened by changeSSIDAction, run the check directly so
        // the name field is refreshed.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            if (LuUtils.lacksPermission(m_context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    LuUtils.lacksPermission(m_context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showNeedPermission();
            } else {
                LuLiteosInputWiFiInfoActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
            }
        } else {
            LuLiteosInputWiFiInfoActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
        }
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
    }

    /**
     * Both fields are read as typed. An empty name stops with a message; a name like "Home_5G"
     * asks for confirmation first, while "Home" goes straight to doWillConfigWiFi.
     */
    public void confirmBtnAction(View view) {
        final String ssid = mSSIDEdittext.getText().toString();
        final String pwd = mPwdEdittext.getText().toString();

        if (ssid.length() == 0) {
            showMessage(m_context, getString(R.string.device_setting_wireless_manule_name));
            return;
        }

        // endsWith is case-sensitive, so "home_5g" does not trigger the prompt.
        if (ssid.endsWith("_5G")) {
            LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                    getString(R.string.device_add_config_wifi_is_5g),
                    getString(R.string.global_cancel), getString(R.string.global_continue), new LuUtils.LuConfirmDialogInterface() {
                        @Override
                        public void didClickedOK() {
                            doWillConfigWiFi(ssid, pwd);
                        }

                        // Cancelling leaves everything as it is so the user can edit the name.
                        @Override
                        public void didClickedCancel() {

                        }
                    });
        } else {
            doWillConfigWiFi(ssid, pwd);
        }
    }

    /**
     * Password length decides the path: 0 asks the user to confirm an open network, 1 to 7
     * characters is rejected with a message, and 8 or more proceeds. For example, "abc" (3) shows
     * the invalid-password message and "abcdefgh" (8) calls doConfigWiFi.
     */
    public void doWillConfigWiFi(final String ssid, final String pwd) {
        if (pwd.length() == 0) {
            LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip),
                    getString(R.string.device_setting_wireless_empty_warning),
                    getString(R.string.global_cancel), getString(R.string.global_continue), new LuUtils.LuConfirmDialogInterface() {
                        @Override
                        public void didClickedOK() {
                            doConfigWiFi(ssid, pwd);
                        }

                        @Override
                        public void didClickedCancel() {

                        }
                    });
        } else if ((pwd.length() >= 1) && (pwd.length() < 8)) {
            showMessage(m_context, R.string.device_setting_wireless_invalid_pwd);
        } else {
            doConfigWiFi(ssid, pwd);
        }
    }
    /**
     * A non-empty password is saved under its SSID so permissionSucceed can fill it in again
     * later. Any g_config_wifi_type other than 1 or 3 opens no screen.
     */
    public void doConfigWiFi(String g_config_wifi_ssid, String g_config_wifi_pwd) {
        if (g_config_wifi_pwd.length() > 0) {
            LuDefaultSetting.setPasswordToSSID(m_context, g_config_wifi_ssid, g_config_wifi_pwd);
        }

        // These static fields must be set before the next activity starts, because
        // LuLiteosQRCodeConfigWiFiActivity reads them in setupSubviews during its onCreate.
        LuResetDeviceActivity.g_config_wifi_ssid = g_config_wifi_ssid;
        LuResetDeviceActivity.g_config_wifi_pwd = g_config_wifi_pwd;

        if (LuResetDeviceActivity.g_config_wifi_type == 1) {
            LuUtils.gotoActivityForResult(this, LuLiteosQRCodeConfigWiFiActivity.class, null, LuResetDeviceActivity.g_config_result_code);
        } else if (LuResetDeviceActivity.g_config_wifi_type == 3) {
            LuUtils.gotoActivityForResult(this, LuLiteosVoiceConfigActivity.class, null, LuResetDeviceActivity.g_config_result_code);
        }
    }

    public void changeSSIDAction(View view) {
        LuUtils.toWiFiSetting(m_context);
    }

    /**
     * Starts as false, and each tap of the eye button flips it through setSecret.
     */
    private boolean mIsSecret = false;
    public void showPwdAction(View view) {
        setSecret(!mIsSecret);
    }

    /**
     * true masks the password and shows the closed-eye icon; false shows plain text and the
     * open-eye icon.
     */
    public void setSecret(boolean bl) {
        mIsSecret = bl;
        if (mIsSecret == false) {
            //明文显示密码
            mPwdEdittext.setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance());
            showPwdBtn.setImageResource(R.mipmap.login_eye_open);
        } else {  //密文显示密码
            mPwdEdittext.setTransformationMethod(
                    PasswordTransformationMethod.getInstance());
            showPwdBtn.setImageResource(R.mipmap.login_eye_off);
        }
        //设置光标所在的位置
        CharSequence charSequence = mPwdEdittext.getText();
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }

    /**
     * Only a positive result for g_config_result_code is forwarded: it becomes this screen's
     * result and the screen closes, so the chain of screens unwinds to its starter. Zero and
     * negative codes, which include Android's RESULT_CANCELED (0) and RESULT_OK (-1), keep the
     * user here.
     */
    @Override
    protected void onActivityResult(int requestcode, int result_code, Intent data) {
        super.onActivityResult(requestcode, result_code, data);
        LuLog.d(TAG, "onActivityResult requestcode = " + requestcode + " result code = " + result_code);
        if (requestcode ==  LuResetDeviceActivity.g_config_result_code) {
            if (result_code > 0) {
                setResult(result_code);
                finish();
            }
        }
    }

    /**
     * Runs once both location permissions are held. If no connected SSID is returned, both fields
     * keep their current text. The password is whatever was saved under that name, for example by
     * doConfigWiFi.
     */
    public void permissionSucceed() {
        LuLog.d(TAG, "permissionSucceed");
        String ssid = LuUtils.getConnectedSSID(m_context);
        if (ssid != null) {
            mSSIDEdittext.setText(ssid);

            String pwd = LuDefaultSetting.getPasswordBySSID(m_context, ssid);
            mPwdEdittext.setText(pwd);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        LuLiteosInputWiFiInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Asks the system straight away, with no extra explanation of its own.
     */
    public void permissionShowRationable(PermissionRequest request) {
        LuLog.d(TAG, "permissionShowRationable");
        request.proceed();
    }

    /**
     * Both denial callbacks reopen the explanation dialog, whose OK button uses
     * mPermissionRequested to choose between another request and the settings page.
     */
    public void permissionDenied() {
        LuLog.d(TAG, "permissionDenied");
        showNeedPermission();
    }

    public void permissionAskAgain() {
        LuLog.d(TAG, "permissionAskAgain");
        showNeedPermission();
    }
}
