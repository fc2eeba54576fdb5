/*
 * Lets the user pick one of three Wi-Fi configuration methods (QR code, AP mode, BLE) and records
 * the choice in LuResetDeviceActivity.g_config_wifi_type as 1, 2 or 3. The three
 * LuNetConfigTypeView options act as a single choice: selectConfigType checks one and unchecks the
 * others. Confirming opens LuBLEListActivity for BLE or LuInputWiFiInfoActivity for the other two,
 * and a positive result from there is passed back up.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuNetConfigTypeView;
import com.smarx.notchlib.NotchScreenManager;

public class LuSelectConfigTypeActivity extends LuBasicActivity {

    @BindView(R.id.qrcode_view)
    LuNetConfigTypeView qrcodeView;

    @BindView(R.id.ap_view)
    LuNetConfigTypeView apView;

    @BindView(R.id.ble_view)
    LuNetConfigTypeView bleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_binding_title));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        setupSubviews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears any device id from a previous attempt each time the screen resumes.
        LuResetDeviceActivity.g_config_devid = null;
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        // Each option gets its title, detail text and image before the default selection is
        // applied.
        qrcodeView.setContentInfo(R.string.config_type_qrcode_title, R.string.config_type_qrcode_detail, R.mipmap.config_type_qrcode);
        apView.setContentInfo(R.string.config_type_apmode_title, R.string.config_type_apmode_detail, R.mipmap.config_type_ap);
        bleView.setContentInfo(R.string.config_type_ble_title, R.string.config_type_ble_detail, R.mipmap.config_type_ap);
        qrcodeView.setChecked(true);
        apView.setChecked(false);
        bleView.setChecked(false);
        // QR code is the default: it is checked and stored as 1 whenever setupSubviews runs.
        LuResetDeviceActivity.g_config_wifi_type = 1;
    }

    public void confirmBtnAction(View view) {
        // Only 3 (BLE) goes to the BLE list; 1 and 2 both go to the Wi-Fi info screen.
        if (LuResetDeviceActivity.g_config_wifi_type==3) {
            LuUtils.gotoActivityForResult(this, LuBLEListActivity.class, null, LuResetDeviceActivity.g_config_result_code);
        }
        else {
            LuUtils.gotoActivityForResult(this, LuInputWiFiInfoActivity.class, null, LuResetDeviceActivity.g_config_result_code);
        }
    }

    @OnClick({R.id.qrcode_view, R.id.ap_view, R.id.ble_view})
    public void selectConfigType(View view) {
        int vid = view.getId();
        // Keeps the stored type and the checked view in step; an id outside the three cases
        // changes nothing.
        switch (vid) {
            case R.id.qrcode_view:
                LuResetDeviceActivity.g_config_wifi_type = 1;
                qrcodeView.setChecked(true);
                apView.setChecked(false);
                bleView.setChecked(false);
                break;
            case R.id.ap_view:
                LuResetDeviceActivity.g_config_wifi_type = 2;
                qrcodeView.setChecked(false);
                apView.setChecked(true);
                bleView.setChecked(false);
                break;
            case R.id.ble_view:
                LuResetDeviceActivity.g_config_wifi_type = 3;
                qrcodeView.setChecked(false);
                apView.setChecked(false);
                bleView.setChecked(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LuLog.d(TAG, "onActivityResult requestcode = "+requestCode+" result code = "+resultCode);
        // Positive results end this screen and pass the same code back; zero or a negative result
        // leaves it open with the current choice.
        if (requestCode == LuResetDeviceActivity.g_config_result_code && resultCode > 0) {
            // result message to parent.
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_select_config_type;
    }
}
