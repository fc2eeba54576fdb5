package com.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.smarx.notchlib.NotchScreenManager;
import com.zalnelio.mykj.Activity.AddDevice.LuManuleAddActivity;
import com.zalnelio.mykj.Activity.Login.LuScanLoginVMSClientActivity;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.LuDeviceTempPasswordActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;

import java.util.EnumMap;
import java.util.Map;

import sim.phonecamera.PhoneCamera;

/**
 * QR scanner screen. It shows the camera's frames, decodes each one with the ZXing core and hands
 * the first code found on, depending on how the screen was started:
 * - extra isNetworkDevice=true (LuAdd4GRouterActivity): result code 110 with extra "devid" = the
 *   scanned text (the router UID), then closes;
 * - extra tipString given (LuMoreFragment, recover a device password): the tip is shown, and the
 *   scanned text is the secret: LuDeviceTempPasswordActivity with extra "secret";
 * - otherwise (add-camera tiles): a PC-client login code
 *   "vmslogin?datetime=<datetime>&cipherText=<cipherText>" opens LuScanLoginVMSClientActivity with
 *   extras "datetime" and "cipherText"; any other text is a camera ID (the device-share code is the
 *   plain DID) and opens LuManuleAddActivity with extra "devid".
 * The text formats of the recover-password code (the whole text is the secret) and of the PC-client
 * login code (above) are this screen's own choice, as the codes' makers are not part of the app.
 */
public class CaptureActivity extends LuBasicActivity {
    /** Result code for LuAdd4GRouterActivity, which reads only this code. */
    public static final int g_capture_network_device_result_code = 110;
    static final String g_vms_login_prefix = "vmslogin?";
    private static final int g_frame_interval_ms = 500;
    private static final int REQUEST_CAMERA_PERMISSION = 112;

    ImageView mPreviewImgView;
    TextView mTipTextView;

    boolean isNetworkDevice = false;
    String tipString = null;
    /** Set once a code was handed on, so later frames are ignored. */
    boolean didScan = false;

    private final MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected int getContentView() {
        return R.layout.activity_capture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.capture_title));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        isNetworkDevice = getIntent().getBooleanExtra("isNetworkDevice", false);
        tipString = getIntent().getStringExtra("tipString");

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);

        setupSubviews();
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        mPreviewImgView = findViewById(R.id.capture_preview_imgview);
        mTipTextView = findViewById(R.id.capture_tip_textview);
        if (tipString != null) {
            mTipTextView.setText(tipString);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LuUtils.lacksPermission(m_context, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        if (!didScan) {
            startTimer(g_frame_interval_ms);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: onResume runs again when the system dialog closes and starts the frames.
        if (requestCode == REQUEST_CAMERA_PERMISSION &&
                (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            showMessage(m_context, R.string.capture_no_camera_permission);
            finish();
        }
    }

    /**
     * One camera frame per tick: shown in the preview, then decoded.
     */
    @Override
    public void timerAction() {
        super.timerAction();
        if (didScan) {
            return;
        }
        Bitmap frame = PhoneCamera.takePicture();
        if (frame == null) {
            return;
        }
        mPreviewImgView.setImageBitmap(frame);
        String text = decodeFrame(frame);
        if (text != null) {
            didScan = true;
            stopTimer();
            handleScanResult(text);
        }
    }

    /**
     * The text of the code in the frame, or null when the frame holds none.
     */
    String decodeFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    void handleScanResult(String text) {
        LuLog.d(TAG, "scanned: " + text);
        text = text.trim();
        if (isNetworkDevice) {
            Intent intent = new Intent();
            intent.putExtra("devid", text);
            setResult(g_capture_network_device_result_code, intent);
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        if (tipString != null) {
            bundle.putString("secret", text);
            LuUtils.gotoActivity(m_context, LuDeviceTempPasswordActivity.class, bundle);
        }
        else if (text.startsWith(g_vms_login_prefix)) {
            // Fields split at their first '=', since a Base64 cipher text may end in '='.
            for (String field : text.substring(g_vms_login_prefix.length()).split("&")) {
                int pos = field.indexOf('=');
                if (pos > 0) {
                    bundle.putString(field.substring(0, pos), field.substring(pos + 1));
                }
            }
            LuUtils.gotoActivity(m_context, LuScanLoginVMSClientActivity.class, bundle);
        }
        else {
            bundle.putString("devid", text);
            LuUtils.gotoActivity(m_context, LuManuleAddActivity.class, bundle);
        }
        finish();
    }
}
