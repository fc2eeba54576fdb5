/*
 * Shows a single reset guide image for the device type chosen in LuResetDeviceActivity and leads
 * on to LuSelectConfigTypeActivity. Any positive result from the later screens is passed back to
 * its own caller.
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

public class LuResetWaitFlashActivity extends LuBasicActivity {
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
        // Only calls the base class; nothing is reset here, unlike in
        // LuResetDeviceActivity.onResume.
        super.onResume();
    }

    @Override
    public void setupSubviews() {
        // Types other than the five listed keep the layout's image in guide_imgview.
        ImageView step1 = findViewById(R.id.guide_imgview);

        if (LuResetDeviceActivity.g_config_device_type == LuResetDeviceActivity.LuResetDevtype_h3) {
            step1.setImageResource(R.mipmap.h3_reset_step_4);
        }
        else if (LuResetDeviceActivity.g_config_device_type == LuResetDeviceActivity.LuResetDevtype_h6a) {
            step1.setImageResource(R.mipmap.h6a_reset_step_4);
        }
        else if (LuResetDeviceActivity.g_config_device_type == LuResetDeviceActivity.LuResetDevtype_h5d) {
            step1.setImageResource(R.mipmap.h5d_reset_step_4);
        }
        else if (LuResetDeviceActivity.g_config_device_type == LuResetDeviceActivity.LuResetDevtype_h2dd) {
            step1.setImageResource(R.mipmap.h2dd_reset_step_4);
        }
        else if (LuResetDeviceActivity.g_config_device_type == LuResetDeviceActivity.LuResetDevtype_h3d) {
            step1.setImageResource(R.mipmap.h3d_reset_step_4);
        }
    }

    public void confirmBtnAction(View view) {
        // Uses the shared request code, so the positive result that ends setup can be passed back
        // here.
        LuUtils.gotoActivityForResult(this, LuSelectConfigTypeActivity.class, null, LuResetDeviceActivity.g_config_result_code);
    }

    public void helpBtnAction(View view) {
        // Shows the reset help text with only an OK choice; both callbacks are empty, so closing
        // the dialog changes nothing.
        LuUtils.showOnlyOKDialog(m_context, getString(R.string.ap_config_reset_abnormal), getString(R.string.ap_config_reset_abnormal_help), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedCancel() {

            }

            @Override
            public void didClickedOK() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LuLog.d(TAG, "onActivityResult requestcode = "+requestCode+" result code = "+resultCode);
        // Any positive result is passed on unchanged to the caller, LuResetDeviceActivity, which
        // finishes only on 1.
        if (requestCode == LuResetDeviceActivity.g_config_result_code && resultCode > 0) {
            // result message to parent.
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_reset_wait_flash;
    }
}
