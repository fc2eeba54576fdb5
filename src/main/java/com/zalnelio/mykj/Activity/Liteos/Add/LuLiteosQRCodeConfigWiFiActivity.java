/*
 * Shows a QR code holding the Wi-Fi name, the Wi-Fi password and g_config_device_pwd as a small
 * JSON object, with the screen at full brightness while it is visible. The values come from static
 * fields of LuResetDeviceActivity that the Wi-Fi info screen sets. Confirm opens the binding
 * screen; a positive result from it stops the UDP search, is passed back and closes this screen.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.AddDevice.LuResetDeviceActivity;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.UDPReceiverUtil;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuScreenBrightUtils;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.smarx.notchlib.NotchScreenManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LuLiteosQRCodeConfigWiFiActivity extends LuBasicActivity {
    @BindView(R.id.qrcode_imgview)
    ImageView mQRCodeImgView;

    @Override
    protected int getContentView() {
        return R.layout.activity_liteos_qrcode_config_wifi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.device_add_binding_title));
        ((LuActionBar)mActionBar).setClearBackground();
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar(false);

        // The user's brightness is read here, before onStart raises it, so onStop can restore it.
        mCurrentBright = LuScreenBrightUtils.getScreenBrightness(m_context);
        LuLog.d(TAG, "current bright is " + mCurrentBright);

        setupSubviews();
    }

    int randPort = -1;
    String randKey;
    @Override
    protected void onStart() {
        super.onStart();
        // Full brightness is set on every start and undone in onStop, so returning to this screen
        // raises it again.
        LuScreenBrightUtils.setBrightness(this, 255);
    }

    /**
     * The default of 1 is replaced in onCreate before onStop can use it.
     */
    private int mCurrentBright = 1;
    @Override
    protected void onStop() {
        super.onStop();
        LuScreenBrightUtils.setBrightness(this, mCurrentBright);
    }

    public boolean isBinding = false;
    @Override
    public void willReturnBack() {
        // The UDP search is stopped before leaving through the back action.
        UDPReceiverUtil.getInstance().stopSearching();
        super.willReturnBack();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();

        // For example, SSID "Home" and password "abcdefgh" give an object with s=Home, p=abcdefgh
        // and t set to the device password. A null value leaves its key out, because
        // JSONObject.put with a null value removes that name.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("s", LuResetDeviceActivity.g_config_wifi_ssid);
            jObject.put("p", LuResetDeviceActivity.g_config_wifi_pwd);
            jObject.put("t", LuResetDeviceActivity.g_config_device_pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String qrcodestr = jObject.toString();
        // If createQrcode returns null, the image view keeps whatever the layout gave it.
        Bitmap bm = LuUtils.createQrcode(m_context, qrcodestr);
        if (bm != null) {
            mQRCodeImgView.setImageBitmap(bm);
        }
    }

    /**
     * Sets isBinding and opens the binding screen under the shared request code, so its result
     * comes back through onActivityResult.
     */
    public void confirmBtnAction(View view) {
        isBinding = true;

        LuUtils.gotoActivityForResult(this, LuLiteosBindingDeviceActivity.class, null, LuResetDeviceActivity.g_config_result_code);
    }

    @Override
    protected void onActivityResult(int requestcode, int result_code, Intent data) {
        super.onActivityResult(requestcode, result_code, data);
        LuLog.d(TAG, "onActivityResult requestcode = " + requestcode + " result code = " + result_code);
        if (requestcode ==  LuResetDeviceActivity.g_config_result_code) {
            // Zero and negative codes, including RESULT_OK (-1), keep this screen and leave the
            // search running.
            if (result_code > 0) {
                UDPReceiverUtil.getInstance().stopSearching();
                setResult(result_code);
                finish();
            }
        }
    }

}
