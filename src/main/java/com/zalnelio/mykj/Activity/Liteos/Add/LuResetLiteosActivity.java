/*
 * First step of adding a liteos device. It shows a reset guide image chosen from the "devtype"
 * intent extra and clears the shared config fields in LuResetDeviceActivity on each resume. Its
 * confirm button opens the config-type selection screen. A result of 1 from that chain is passed
 * back to the caller and closes this screen.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.AddDevice.LuResetDeviceActivity;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.liteos.LuLiteosTipInfoDialog;
import com.smarx.notchlib.NotchScreenManager;

//liteos 恢复出厂首页
public class LuResetLiteosActivity extends LuBasicActivity
{

    /**
     * Device type values expected in the "devtype" extra; they choose the guide image.
     */
    public static final int LuLiteosDevtype_doorbell = 0;
    public static final int LuLiteosDevtype_bullet = 1;
    public static final int LuLiteosDevtype_other = 2;

    @BindView(R.id.guide_imgview)
    ImageView guide_imgview;

    /**
     * Stays as other when the extra is missing, because getIntExtra then returns this same
     * default.
     */
    int devType = LuLiteosDevtype_other;

    @Override
    protected int getContentView()

    {
        return R.layout.activity_liteos_reset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_binding_title));
        ((LuActionBar) mActionBar).setClearBackground();
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar(false);
        // Read before setupSubviews, which depends on it to choose the image.
        devType = getIntent().getIntExtra("devtype", LuLiteosDevtype_other);
        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including a return from later screens, so the device id, Wi-Fi
        // name and password and AP name start empty for a new attempt; g_config_device_pwd is not
        // cleared here.
        LuResetDeviceActivity.g_config_devid = null;
        LuResetDeviceActivity.g_config_wifi_ssid = null;
        LuResetDeviceActivity.g_config_wifi_pwd = null;
        LuResetDeviceActivity.g_ap_wifiname = null;
    }

    @Override
    public void setupSubviews() {
        // A type outside 0 to 2 matches no branch and leaves the image given by the layout.
        if (devType == LuLiteosDevtype_other)
        {
            guide_imgview.setImageResource(R.mipmap.reset_guide_other);
        }
        else if (devType == LuLiteosDevtype_bullet)
        {
            guide_imgview.setImageResource(R.mipmap.reset_guide_bullet);
        }
        else if (devType == LuLiteosDevtype_doorbell)
        {
            guide_imgview.setImageResource(R.mipmap.reset_guide_doorbell);
        }
    }

    public void noflashBtnAction(View view)
    {
        // Builds a LuLiteosTipInfoDialog with the reset no-flash title and help text.
        LuLiteosTipInfoDialog doorbellSheet = new LuLiteosTipInfoDialog(m_context,
                getString(R.string.liteos_reset_noflash),
                getString(R.string.liteos_reset_noflash_help));
    }

    public void confirmBtnAction(View view)
    {
        // The request code is g_config_result_code, which onActivityResult checks.
        LuUtils.gotoActivityForResult(this, LuLiteosSelectConfigTypeActivity.class, null, LuResetDeviceActivity.g_config_result_code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LuLog.d(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        if (requestCode == LuResetDeviceActivity.g_config_result_code)
        {
            if (resultCode > 0) {
                // Only result 1 is passed up and closes this screen; other results leave the user
                // on the reset guide.
                if (resultCode == 1)
                {
                    setResult(resultCode);
                    finish();
                }
            }
        }
    }
}
