/*
 * Sends the saved Wi-Fi name, Wi-Fi password and device password to a device as sound through
 * LinkWiFiConfigApi, and switches the screen between a sending state and a finished state. A tap
 * on the send button registers a play listener, resets playCount and starts the sound config.
 * After the second play-end callback, the listener stops the config on a background thread and
 * restores the UI on the main thread. isPlaying is shared by the click handler, the listener, back
 * navigation and onActivityResult, and each of them uses it to decide whether the UI still has to
 * be reset.
 */
package com.zalnelio.mykj.Activity.Liteos.Add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnelio.mykj.Activity.AddDevice.LuResetDeviceActivity;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.liteos.LuLiteosTipInfoDialog;
import com.smarx.notchlib.NotchScreenManager;
import com.velleno.p6slite.linkwill.sinvoice.LinkWiFiConfigApi;

import pl.droidsonroids.gif.GifImageView;

public class LuLiteosVoiceConfigActivity extends LuBasicActivity
{

    /**
     * Its click is routed to sendVoiceAction by the generated view binding.
     */
    @BindView(R.id.tv_send_voice)
    TextView tv_send_voice;

    @BindView(R.id.tv_state)
    TextView tv_state;

    @BindView(R.id.guide_imgview)
    ImageView guide_imgview;

    @BindView(R.id.iv_send_dound_gif)
    GifImageView iv_send_dound_gif;

    /**
     * True from the start of a send until the second play end, back navigation or a return from
     * the binding screen; it blocks a second send while one is running.
     */
    boolean isPlaying = false;

    /**
     * Counts play-end callbacks of the current send only, because it is reset to 0 before each
     * startSmartConfig.
     */
    int playCount = 0;

    @Override
    protected int getContentView()

    {
        return R.layout.activity_liteos_voice_config;
    }

    @Override
    public void setupSubviews() {
      
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applayCustomActionBar(getString(R.string.device_add_binding_title));
        ((LuActionBar) mActionBar).setClearBackground();
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar(false);
        setupSubviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void willReturnBack()
    {
        // Stops the sound config only while a send is running, then leaves through the base class.
        if (isPlaying) {
            LinkWiFiConfigApi.getInstance().stopSmartConfig();
            doPlaySound(false);
        }
        super.willReturnBack();
    }

    /**
     * Sets isPlaying and swaps the animated image, guide image and status text; it touches views,
     * so the listener posts it with runOnUiThread instead of calling it directly.
     */
    void doPlaySound(boolean playFlag)
    {
        if (playFlag) {
            isPlaying = true;
            iv_send_dound_gif.setVisibility(View.VISIBLE);
            guide_imgview.setVisibility(View.GONE);
            tv_state.setText(R.string.config_type_voice_doing);
        }
        else {
            isPlaying = false;
            iv_send_dound_gif.setVisibility(View.GONE);
            guide_imgview.setVisibility(View.VISIBLE);
            tv_state.setText(R.string.config_type_voice_send_over);
        }
    }

    @OnClick(R.id.tv_send_voice)
    public void sendVoiceAction(View view)
    {
        // A repeated tap while sending is ignored, so the listener and the config are not started
        // twice.
        if (isPlaying)
            return;
        doPlaySound(true);
        // The listener is set before startSmartConfig, so callbacks from this run reach a listener
        // whose playCount matches this send.
        LinkWiFiConfigApi.getInstance().setListener(new LinkWiFiConfigApi.PlayListener() {
            @Override
            public void onSinVoicePlayStart() {

            }

            @Override
            public void onSinVoicePlayEnd() {
                playCount ++;
                // Example: the first play end gives playCount 1 and nothing happens; the second
                // gives 2 and stops the send. isPlaying is cleared at once, so a third callback
                // does not stop it again.
                if (playCount >= 2 && isPlaying) {
                    isPlaying = false;
                    // stopSmartConfig runs on its own new thread rather than on the thread that
                    // delivered the callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LinkWiFiConfigApi.getInstance().stopSmartConfig();
                        }
                    }).start();
                    // The UI reset is posted to the main thread because the callback may arrive on
                    // another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doPlaySound(false);
                        }
                    });
                }
            }
        });
        // Resetting after setListener and before start makes the stop happen on the second play
        // end of this send, whatever count a previous send left.
        playCount = 0;
        // The credentials come from static fields of LuResetDeviceActivity that earlier setup
        // screens are expected to have filled.
        LinkWiFiConfigApi.getInstance().startSmartConfig(m_context, null,
                LuResetDeviceActivity.g_config_wifi_ssid, LuResetDeviceActivity.g_config_wifi_pwd,
                LuResetDeviceActivity.g_config_device_pwd,
                true);
    }
    
    /**
     * Builds a LuLiteosTipInfoDialog with the no-flash title and its help text.
     */
    public void noflashBtnAction(View view)
    {
        LuLiteosTipInfoDialog doorbellSheet = new LuLiteosTipInfoDialog(m_context,
                getString(R.string.config_type_voice_noflash),
                getString(R.string.config_type_voice_noflash_help));
    }

    /**
     * Opens the binding screen with g_config_result_code as the request code, so its result comes
     * back to onActivityResult.
     */
    public void confirmBtnAction(View view)
    {
        //跳转到绑定设备界面
        LuUtils.gotoActivityForResult(this, LuLiteosBindingDeviceActivity.class, null, LuResetDeviceActivity.g_config_result_code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LuLog.d(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        // Any return from a child screen stops the sound config, whether or not a send is running;
        // the UI is reset only if one was.
        LinkWiFiConfigApi.getInstance().stopSmartConfig();
        if (isPlaying) {
            doPlaySound(false);
        }
        if (requestCode == LuResetDeviceActivity.g_config_result_code)
        {
            if (resultCode > 0) {
                // Only result 1 for this request is passed up, and then this screen closes; a
                // result of 0, a negative value or another positive value such as 2 keeps the user
                // here.
                if (resultCode == 1)
                {
                    setResult(resultCode);
                    finish();
                }
            }
        }
    }
}
