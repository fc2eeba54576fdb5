/*
 * Lets the user choose QR code or voice pairing, then opens the Wi-Fi info screen. The choice is
 * stored in LuResetDeviceActivity.g_config_wifi_type (1 for QR code, 3 for voice), which
 * doConfigWiFi later reads to pick the next screen; QR code is selected at first. Each resume
 * clears g_config_devid, and a positive result from the chain is passed back and closes this
 * screen.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnelio.mykj.Activity.AddDevice.LuResetDeviceActivity;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.liteos.LuLiteosNetConfigTypeView;
import com.smarx.notchlib.NotchScreenManager;

public class LuLiteosSelectConfigTypeActivity extends LuBasicActivity {

    @BindView(R.id.qrcode_view)
    LuLiteosNetConfigTypeView qrcode_view;

    @BindView(R.id.voice_view)
    LuLiteosNetConfigTypeView voice_view;

    @Override
    protected int getContentView() {
        return R.layout.activity_liteos_select_config_type;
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

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, including the return from a cancelled attempt, so a device id
        // from an earlier pass through the flow is dropped.
        LuResetDeviceActivity.g_config_devid = null;
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        qrcode_view.setContentInfo(R.string.config_type_qrcode_title, R.string.config_type_qrcode_detail, R.mipmap.icon_sao);
        qrcode_view.setBackgroundImageResid(R.mipmap.bg_sao);
        qrcode_view.setChecked(true);

        voice_view.setContentInfo(R.string.config_type_voice_title, R.string.config_type_voice_detail, R.mipmap.icon_sheng);
        voice_view.setBackgroundImageResid(R.mipmap.bg_sheng);
        voice_view.setChecked(false);

        // Keeps the static type in step with the preselected view; without this, a value left from
        // an earlier flow, such as 3, would open the voice screen while QR code is shown as
        // checked.
        LuResetDeviceActivity.g_config_wifi_type = 1;
    }

    public void confirmBtnAction(View view) {
        // The type is not passed along; the Wi-Fi info screen reads it from the static field when
        // it finishes.
        LuUtils.gotoActivityForResult(this, LuLiteosInputWiFiInfoActivity.class, null, LuResetDeviceActivity.g_config_result_code);
    }

    @OnClick({
            R.id.qrcode_view, R.id.voice_view
    })
    public void selectConfigType(View view) {
        switch (view.getId()) {
            case R.id.qrcode_view:
                LuResetDeviceActivity.g_config_wifi_type = 1;
                qrcode_view.setChecked(true);
                voice_view.setChecked(false);
                break;
            case R.id.voice_view:
                LuResetDeviceActivity.g_config_wifi_type = 3;
                qrcode_view.setChecked(false);
                voice_view.setChecked(true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestcode, int result_code, Intent data) {
        super.onActivityResult(requestcode, result_code, data);
        LuLog.d(TAG, "onActivityResult requestcode = " + requestcode + " result code = " + result_code);
        if (requestcode ==  LuResetDeviceActivity.g_config_result_code) {
            // Only positive codes close this screen; RESULT_OK (-1) and RESULT_CANCELED (0) leave
            // it open so the user can pick again.
            if (result_code > 0) {
                setResult(result_code);
                finish();
            }
        }
    }
}
