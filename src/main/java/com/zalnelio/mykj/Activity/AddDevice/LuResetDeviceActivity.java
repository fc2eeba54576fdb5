/*
 * Starts device setup by showing reset guide images for the device type chosen earlier. Its static
 * fields hold the state the whole add-device flow shares: device type, Wi-Fi config method, SSID,
 * password, device id, and the request code every screen in the chain uses. Later screens read and
 * write these fields directly, so their values depend on the order in which the screens run.
 * Confirming opens LuResetWaitFlashActivity, and a result of exactly 1 coming back up the chain
 * closes this screen too.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

public class LuResetDeviceActivity extends LuBasicActivity {
    public static final int LuResetDevtype_h3 = 0;
    public static final int LuResetDevtype_h5d = 1;
    public static final int LuResetDevtype_h6a = 2;
    public static final int LuResetDevtype_h2dd = 3;
    public static final int LuResetDevtype_h3d = 4;
    public static final int LuResetDevtype_other = 5;

    /**
     * Chooses which reset guide images this screen and LuResetWaitFlashActivity show; the default,
     * other, leaves the layout's images in place.
     */
    public static int    g_config_device_type = LuResetDevtype_other;
    public static String g_config_device_pwd  = "admin";
    public static int    g_config_wifi_type   = 1;      // 1 - qrcode  2 - ap mode  3 - ble

    /**
     * Request code for every startActivityForResult in the chain; each screen finishes when a
     * result for this code comes back positive.
     */
    public static int    g_config_result_code = 1111;

    public static String g_config_devid;
    public static String g_config_wifi_ssid;
    public static String g_config_wifi_pwd;
    public static String g_ap_wifiname;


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
        // Runs on every resume, including a return from a child screen, so a new attempt starts
        // without a device id, SSID, password or AP name left over from the last one.
        g_config_devid = null;
        g_config_wifi_ssid = null;
        g_config_wifi_pwd = null;
        g_ap_wifiname = null;
    }

    @Override
    public void setupSubviews() {
        ImageView step1 = findViewById(R.id.iv_step_1);
        ImageView step2 = findViewById(R.id.iv_step_2);

        // Only five types have images; any other value leaves both step images as they are in the
        // layout.
        if (g_config_device_type == LuResetDevtype_h3) {
            step1.setImageResource(R.mipmap.h3_reset_step_1);
            step2.setImageResource(R.mipmap.h3_reset_step_2);
        }
        else if (g_config_device_type == LuResetDevtype_h6a) {
            step1.setImageResource(R.mipmap.h6a_reset_step_1);
            step2.setImageResource(R.mipmap.h6a_reset_step_2);
        }
        else if (g_config_device_type == LuResetDevtype_h5d) {
            step1.setImageResource(R.mipmap.h5d_reset_step_1);
            step2.setImageResource(R.mipmap.h5d_reset_step_2);
        }
        else if (g_config_device_type == LuResetDevtype_h2dd) {
            step1.setImageResource(R.mipmap.h2dd_reset_step_1);
            step2.setImageResource(R.mipmap.h2dd_reset_step_2);
        }
        else if (g_config_device_type == LuResetDevtype_h3d) {
            step1.setImageResource(R.mipmap.h3d_reset_step_1);
            step2.setImageResource(R.mipmap.h3d_reset_step_2);
        }
    }

    public void confirmBtnAction(View view) {
        LuUtils.gotoActivityForResult(this, LuResetWaitFlashActivity.class, null, g_config_result_code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LuLog.d(TAG, "onActivityResult requestcode = "+requestCode+" result code = "+resultCode);
        if (requestCode == g_config_result_code && resultCode > 0) {
            // Only result 1 closes this screen; other positive codes leave it open.
            if (resultCode == 1) {
                // result message to parent.
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_reset_device;
    }
}
