/*
 * Shows a QR code holding the Wi-Fi name and password to configure, then waits on UDP for the
 * device to answer. setupSubviews must run first: it builds the code text from the shared SSID and
 * password in LuResetDeviceActivity, the time-zone offset, a random key, the phone's IP and a
 * random port, and onCreate then listens on that port. A reply tagged with the key gives the
 * device id, which is stored in LuResetDeviceActivity.g_config_devid before binding moves on.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.UDPReceiverUtil;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBase64;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuScreenBrightUtils;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class LuQRCodeConfigWiFiActivity extends LuBasicActivity {
    public static final String g_qrcodeFindDeviceIntentAction = "g_qrcodeFindDeviceIntentAction";

    @BindView(R.id.qrcode_imgview)
    ImageView mQRCodeImgView;

    /**
     * Five-letter key put in the QR code as K; a UDP reply is accepted only if its part before
     * "&DID=" ends with it.
     */
    String randKey;
    /**
     * UDP port to listen on, chosen in setupSubviews; -1 until then.
     */
    int randPort = -1;

    private int mCurrentBright = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_binding_title));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        mCurrentBright = LuScreenBrightUtils.getScreenBrightness(m_context);
        LuLog.d(TAG, "current bright is " + mCurrentBright);

        setupSubviews();

        LuLog.d(TAG, "will start udp port "+randPort);
        UDPReceiverUtil.getInstance().searching(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Only what == UDP_SEARCH_END carries a received payload. It is used only while no device id
                // is recorded and matching has not already happened.
                if (message.what == UDPReceiverUtil.UDP_SEARCH_END) {
                    LuLog.d(TAG, "received: "+message.obj);
                    if (null != message.obj && null == LuResetDeviceActivity.g_config_devid && !ignoreUDPDevice) {
                        String data = (String)message.obj;

                        // Example: with randKey "ABCDE", the payload "xK=ABCDE&DID=dev01" splits
                        // into "xK=ABCDE" and "dev01", so dev01 becomes the device id; a payload
                        // without "&DID=" gives one part and is dropped.
                        String[] dataArr = data.split("&DID=");
                        if (dataArr.length >= 2) {
                            String did = dataArr[1];
                            if (dataArr[0].endsWith(randKey)) {
                                ignoreUDPDevice = true;

                                LuResetDeviceActivity.g_config_devid = did;
                                UDPReceiverUtil.getInstance().stopSearching();

                                // If confirmBtnAction already opened the binding screen, the id is
                                // broadcast (action g_qrcodeFindDeviceIntentAction, extra devid)
                                // instead of opening another one.
                                if (isBinding) {
                                    Intent intent = new Intent();
                                    intent.setAction(g_qrcodeFindDeviceIntentAction);
                                    intent.putExtra("devid", did);
                                    m_context.sendBroadcast(intent);
                                }
                                else {
                                    isBinding = true;
                                    LuUtils.gotoActivityForResult(LuQRCodeConfigWiFiActivity.this, LuBindingDeviceActivity.class, null, LuResetDeviceActivity.g_config_result_code);
                                }

                            }

                        }
                    }
                }
                return false;
            }
        }), randPort);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Full brightness (255) while the screen is visible; onStop puts back mCurrentBright,
        // which onCreate read before any change.
        LuScreenBrightUtils.setBrightness(this, 255);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LuScreenBrightUtils.setBrightness(this, mCurrentBright);
    }

    public void confirmBtnAction(View view) {
        // Marks binding as started, so a later matching UDP reply is broadcast rather than
        // starting another binding screen.
        isBinding = true;
        LuUtils.gotoActivityForResult(this, LuBindingDeviceActivity.class, null, LuResetDeviceActivity.g_config_result_code);
    }

    public boolean isBinding = false;
    @Override
    public void willReturnBack() {
        UDPReceiverUtil.getInstance().stopSearching();
        super.willReturnBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LuLog.d(TAG, "onActivityResult requestcode = "+requestCode+" result code = "+resultCode);
        // Any positive result from binding ends the search and passes the same code back; zero or
        // a negative result keeps this screen open.
        if (requestCode == LuResetDeviceActivity.g_config_result_code && resultCode > 0) {
            // result message to parent.
            UDPReceiverUtil.getInstance().stopSearching();
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Set on the first reply that matches randKey; replies after that are ignored.
     */
    boolean ignoreUDPDevice = false;

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        // Local UTC offset in minutes, including daylight saving at this moment; for example,
        // UTC+8 gives 480, which is sent as T.
        int tz = TimeZone.getDefault().getOffset(System.currentTimeMillis())/(60*1000);
        Random random = new SecureRandom();
        // Each letter is 'A' plus 0..24, so A through Y.
        randKey = String.format(Locale.ENGLISH, "%c%c%c%c%c", random.nextInt(25)+'A', random.nextInt(25)+'A', random.nextInt(25)+'A', random.nextInt(25)+'A', random.nextInt(25)+'A');

        String ip = LuUtils.getLocalIPAddress(m_context);
        String[] ipArray = ip.split("\\.");
        String ip2hex = String.format(Locale.ENGLISH, "%02X%02X%02X%02X", Integer.parseInt(ipArray[3]), Integer.parseInt(ipArray[2]), Integer.parseInt(ipArray[1]), Integer.parseInt(ipArray[0]));

        // Draws ports 0..49999 and moves 0..2000 up by 2000, so the result is 2000..49999; it
        // draws again on 5555 or 5556.
        do {
            randPort = random.nextInt(50000);
            if (randPort <= 2000) {
                randPort += 2000;
            }

            if (randPort != 5556&&randPort!=5555) {
                break;
            }
        }while (true);

        // Low byte first: port 12345 (0x3039) becomes "3930".
        String port2hex = String.format(Locale.ENGLISH, "%02X%02X",(randPort&0xFF), (((randPort>>8)&0xFF)));


        // The shared SSID and password must already be non-null here; getBytes uses the platform
        // default charset.
        byte[] encodedBytes = LuBase64.getEncoder().encode(LuResetDeviceActivity.g_config_wifi_ssid.getBytes());
        String ssidBase64 = new String(encodedBytes);

        encodedBytes = LuBase64.getEncoder().encode(LuResetDeviceActivity.g_config_wifi_pwd.getBytes());
        String pwdBase64 = new String(encodedBytes);
        String codeStr = String.format(Locale.ENGLISH, "S=%s&P=%s&T=%s&K=%s&A=%s+%s",ssidBase64,pwdBase64, Integer.toString(tz),randKey, ip2hex, port2hex);

        Bitmap bitmap = LuUtils.createQrcode(m_context, codeStr);
        if (bitmap != null) {
            mQRCodeImgView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_qrcode_config_wifi;
    }
}
