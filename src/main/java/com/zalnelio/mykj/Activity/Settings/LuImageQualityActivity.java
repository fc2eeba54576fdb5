/*
 * Shows one camera's live video beside five sliders for its image color settings, which are
 * brightness, saturation, hue, contrast and sharpness, and reads and writes those settings through
 * device commands. onCreate finds the camera model from the "devid" intent extra, and
 * setupSubviews then opens the video stream on channel 0. On the first resume a loading dialog is
 * shown and a GET of /Images/1/Color is sent. The "Color" reply arrives in
 * didReceiveNotificationForName, fills colorModel and refreshes the sliders. Releasing any slider,
 * or pressing reset, sends a PUT built from colorModel.saveParam(), and the "ResponseStatus" reply
 * closes the dialog and shows whether the save worked.
 */
package com.zalnelio.mykj.Activity.Settings;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_ImageColorModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.smarx.notchlib.NotchScreenManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LuImageQualityActivity extends LuBasicActivity implements LuDataCenter.LuDataCenterInterface{

    @BindView(R.id.contrast_textview)TextView contrastTextview;

    @BindView(R.id.bright_textview)TextView brightTextview;
    @BindView(R.id.sharp_textview)TextView sharpTextview;
    @BindView(R.id.saturation_textview)TextView saturationTextview;
    @BindView(R.id.hue_textview)TextView hueTextview;

    @BindView(R.id.contrast_seekbar)SeekBar contrastSeekbar;
    @BindView(R.id.bright_seekbar)SeekBar brightSeekbar;
    @BindView(R.id.sharp_seekbar)SeekBar sharpSeekbar;
    @BindView(R.id.saturation_seekbar)SeekBar saturationSeekbar;
    @BindView(R.id.hue_seekbar)SeekBar hueSeekbar;

    /**
     * Holds the values the sliders edit, and serializes them for each PUT; reloadData does nothing
     * while its colorInfo is null.
     */
    zalnelio_ImageColorModel colorModel;

    @BindView(R.id.monitor_view) Monitor mMonitor;

    /**
     * Its devId addresses every command and stream call, and filters incoming notifications.
     */
    public LuCameraModel mCamModel = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_setting_image_quality));
        //刘海屏
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        //沉浸式状态栏
        translucentStatusBar();
        String devid = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);
        colorModel = new zalnelio_ImageColorModel(m_context);
        setupSubviews();
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so device replies reach this screen; willReturnBack clears it
        // again.
        LuDataCenter.getInstance().setInterface(this);
        // The flag makes the settings request go out only on the first resume, not each time the
        // screen returns.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
            mDialog.showLoad(m_context, this, 0, -1, null,true);
            loadDeviceInfo();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void willReturnBack() {
        LuDataCenter.getInstance().setInterface(null);
        // Mirrors setupSubviews in reverse: the listener registered for channel 0 is removed, then
        // stream "0" is closed.
        DevicesManage.getInstance().unregAVListener(mCamModel.devId, 0, mMonitor);
        DevicesManage.getInstance().closeVideoStream(mCamModel.devId, "0");
        super.willReturnBack();
    }
    @Override
    protected int getContentView() {
        return R.layout.activity_lu_image_quality;
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        brightSeekbar.setOnSeekBarChangeListener(mSeekbarListener);
        saturationSeekbar.setOnSeekBarChangeListener(mSeekbarListener);
        hueSeekbar.setOnSeekBarChangeListener(mSeekbarListener);
        contrastSeekbar.setOnSeekBarChangeListener(mSeekbarListener);
        sharpSeekbar.setOnSeekBarChangeListener(mSeekbarListener);

        mMonitor = findViewById(R.id.monitor_view);
        mMonitor.setDID(mCamModel.devId);
        mMonitor.setMchannel(0);
        DevicesManage.getInstance().regAVListener(mCamModel.devId, 0, mMonitor);
        // Stream "0" matches setMchannel(0) above and the closeVideoStream call in willReturnBack.
        DevicesManage.getInstance().openVideoStream(mCamModel.devId, "0","1",null);
        reloadData();
    }
    /**
     * Copies each model value into its slider and its label. setProgress also fires
     * onProgressChanged, which writes the same value back into the model; no PUT is sent, because
     * only onStopTrackingTouch sends one.
     */
    public void reloadData() {
        // Returns early until a "Color" reply has set colorInfo.
        if (colorModel.colorInfo == null) {
            return;
        }
        brightSeekbar.setProgress(colorModel.brighness());
        brightTextview.setText(colorModel.brighness()+"");

        saturationSeekbar.setProgress(colorModel.saturation());
        saturationTextview.setText(colorModel.saturation()+"");

        hueSeekbar.setProgress(colorModel.hue());
        hueTextview.setText(colorModel.hue()+"");

        contrastSeekbar.setProgress(colorModel.contrast());
        contrastTextview.setText(colorModel.contrast()+"");

        sharpSeekbar.setProgress(colorModel.sharpness());
        sharpTextview.setText(colorModel.sharpness()+"");
    }
    public void loadDeviceInfo(){
        DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Images/1/Color", "");
    }
    @Override
    public void didReceiveNotificationForName(String name, String dev, JSONObject capacityEx) {
        // The data center interface is shared by all devices, so replies for any other device are
        // ignored.
        if (!dev.equals(mCamModel.devId)) {
            return;
        }
        LuLog.d(TAG, "name: " + name + " capacity: " + capacityEx);
        if (name.equals("Color")) {
            try {
                // If "xml" or "capacity" is missing, the stack trace is printed, but the dialog
                // still closes and the sliders show whatever the model already holds.
                colorModel.setColorInfo(capacityEx.getString("xml"), capacityEx.getJSONObject("capacity"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mDialog.close();
            reloadData();
        } else if (name.equals("ResponseStatus")) {
            try {
                JSONObject capacity = capacityEx.getJSONObject("capacity");
                String requestURL = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");
                // Only replies to requests under "/Images/" close the dialog. Status "0" counts as
                // saved, and any other code counts as failed.
                if (requestURL.startsWith("/Images/")){
                    mDialog.close();
                    if (statusCode.equals("0")){
                        showMessage(m_context, R.string.global_save_succeed);
                    }
                    else {
                        showMessage(m_context, R.string.global_save_failed);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLuDialogManuleCancel(int index) {
        willReturnBack();
    }

    /**
     * Sets all five values to 50 in both the model and the sliders, then sends one PUT. The
     * programmatic setProgress calls do not end in onStopTrackingTouch, so no second request
     * follows.
     */
    public void resetBtnAction(View sender) {
        colorModel.setBrighness(50);
        colorModel.setSharpness(50);
        colorModel.setContrast(50);
        colorModel.setHue(50);
        colorModel.setSaturation(50);

        brightSeekbar.setProgress(50);
        sharpSeekbar.setProgress(50);
        contrastSeekbar.setProgress(50);
        hueSeekbar.setProgress(50);
        saturationSeekbar.setProgress(50);

        mDialog.showLoad(m_context, null, 0, -1, null);
        // The request is a method line, a blank line (CRLF CRLF) and then the body.
        String request = "PUT /Images/1/Color\r\n\r\n" +  colorModel.saveParam();
        DevicesManage.getInstance().cmd902(mCamModel.devId, request, "");
    }

    /**
     * One listener serves all five sliders and picks the field to change from the slider's view
     * id.
     */
    SeekBar.OnSeekBarChangeListener mSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int selected, boolean fromUser) {
            LuLog.d(TAG, "........onProgressChanged........." + selected);
            switch (seekBar.getId()) {
                case R.id.contrast_seekbar: //对比度
                    contrastTextview.setText( "" + selected);
                    colorModel.setContrast(selected);
                    break;
                case R.id.bright_seekbar:
                    brightTextview.setText("" + selected);
                    colorModel.setBrighness(selected);
                    break;
                case R.id.sharp_seekbar:  //锐度
                    sharpTextview.setText("" + selected);
                    colorModel.setSharpness(selected);
                    break;
                case R.id.saturation_seekbar:
                    saturationTextview.setText("" + selected);
                    colorModel.setSaturation(selected);
                    break;
                case R.id.hue_seekbar:
                    hueTextview.setText("" + selected);
                    colorModel.setHue(selected);
                    break;
                default:

                    break;
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mDialog.showLoad(m_context, null, 0, -1, null);
            String request = "PUT /Images/1/Color\r\n\r\n" +  colorModel.saveParam();
            DevicesManage.getInstance().cmd902(mCamModel.devId, request, "");
        }
    };

}
