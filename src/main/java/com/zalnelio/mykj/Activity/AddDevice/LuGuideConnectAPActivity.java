/*
 * Guides the user to join the device's own access point, whose Wi-Fi name starts with "ZWAP_",
 * before binding. Each onStart re-reads the connected SSID and switches the status text, icon and
 * button label, so returning from the system Wi-Fi settings refreshes the screen. Confirm either
 * opens those settings or records the AP name and device id in LuResetDeviceActivity's static
 * fields. It then starts LuBindingDeviceActivity for a result, and this screen passes any positive
 * code back before finishing.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

public class LuGuideConnectAPActivity extends LuBasicActivity{//引导连接AP
    @BindView(R.id.state_textview)
    TextView mStateTextview;
    @BindView(R.id.confirm_button)
    Button mConfirmBtn;
    @BindView(R.id.state_imageview)
    ImageView mStateImgView;
    @BindView(R.id.guide_textview)
    TextView mGuideTextview;

    private boolean isConnectedAP = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_binding_title));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        setupSubviews();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_guide_connect_ap;
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkDeviceWithTip();
    }

    @Override
    public void setupSubviews(){
        super.setupSubviews();
        // The same prefix fills the instruction text and is the one isAPWiFiName tests, so the two
        // stay in step.
        mGuideTextview.setText(String.format(getString(R.string.ap_config_connect_ap_tip),"ZWAP_"));
    }

    public boolean isAPWiFiName(String wifiName){
        return wifiName.startsWith("ZWAP_");
    }

    public void checkDeviceWithTip(){
        String ssid = LuUtils.getConnectedSSID(m_context);
        isConnectedAP = isAPWiFiName(ssid);
        if (isConnectedAP){
            mStateTextview.setText("WiFi: " + ssid);
            mConfirmBtn.setText(R.string.global_next);
            mStateImgView.setImageResource(R.mipmap.config_checked);
        } else {
            mStateTextview.setText(R.string.ap_config_connect_ap_noconnect);
            mConfirmBtn.setText(R.string.ap_config_connect_ap_connect);
            mStateImgView.setImageResource(R.mipmap.ap_guide_warning);
        }
    }

    public void confirmBtnAction(View view) {
        // The SSID is read again rather than trusting isConnectedAP, since the connection can
        // change between onStart and the tap.
        String ssid = LuUtils.getConnectedSSID(m_context);
        if (isAPWiFiName(ssid)){
            LuResetDeviceActivity.g_ap_wifiname = ssid;
            // The device id is the text after the first underscore. For "ZWAP_1234", indexOf gives
            // 4, so substring(5) yields "1234".
            LuResetDeviceActivity.g_config_devid = ssid.substring(ssid.indexOf("_")+1);
            LuUtils.gotoActivityForResult(this,LuBindingDeviceActivity.class,null,LuResetDeviceActivity.g_config_result_code);
        } else {
            LuUtils.toWiFiSetting(m_context);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LuLog.d(TAG,"onActivityResult requestcode = " + requestCode + " result code = " + resultCode );
        // A zero code, such as a cancel, leaves the user here to retry. A positive code closes
        // this screen and passes the same code upward.
        if (requestCode == LuResetDeviceActivity.g_config_result_code && resultCode > 0){
            setResult(resultCode);
            finish();
        }
    }
}
