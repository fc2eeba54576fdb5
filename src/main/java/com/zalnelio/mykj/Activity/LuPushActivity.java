/*
 * Handles a tapped push notification carrying a "devid" extra and decides where to send it.
 * onCreate sets up a full-screen, notch-aware window and then calls procPushIntent. The boolean
 * that procPushIntent returns drives both finish() and the shared static isFinished flag. If the
 * main tab screen is not initialised yet, the device id and optional SPS path are forwarded to
 * TabbarMainActivity and this activity stays open. Otherwise a live-view screen chosen by device
 * kind is opened and this activity finishes.
 */
package com.zalnelio.mykj.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.zalnelio.mykj.Activity.GunBall.LuTwoChannelLiveviewActivity;
import com.zalnelio.mykj.Activity.Liteos.LuLiteosLiveviewActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.smarx.notchlib.NotchScreenManager;

public class LuPushActivity extends LuBasicActivity {

    /**
     * Public and static, so other classes can read it: true after onCreate finished this activity,
     * false while it stays open behind the forwarded launch.
     */
    public static boolean isFinished = true;
    private Handler handler = new Handler();

    @Override
    protected int getContentView() {
        return R.layout.activity_push;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so it comes before
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        LuLog.i(TAG, "g_enableNotification = " + LuBasicApplication.g_enableNotification);
        if (procPushIntent(getIntent())) {
            isFinished = true;
            finish();
        }
        else {
            isFinished = false;
        }
    }

    /**
     * Returns false only when notifications are enabled, devid is present and the main screen is
     * not yet initialised. Every other path returns true, so the caller finishes, possibly without
     * opening anything; that includes disabled notifications, a null devid and a devid with no
     * camera model.
     */
    boolean procPushIntent(Intent intent) {
        if (LuBasicApplication.g_enableNotification) {
            Intent push_intent = getIntent();
            final String devid = push_intent.getStringExtra("devid");
            final LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(devid);

            LuLog.i(TAG, "devid = " + devid + " camModel = " + camModel);

            if (devid != null)
            {
                if (!TabbarMainActivity.g_didInitMainActivity) {
                    LuLog.d(TAG, devid + " proc notification without launch....");
                    Bundle bundle = new Bundle();
                    bundle.putString("devid", devid);
                    if (push_intent.hasExtra("spsFilePath")) {
                        bundle.putString("spsFilePath", push_intent.getStringExtra("spsFilePath"));
                    }
                    LuUtils.gotoActivity(m_context, TabbarMainActivity.class, bundle);
                    return false;
                }
                else {
                    LuLog.d(TAG, devid + " proc notification with launched....");
                    if (camModel != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", devid);
                        // Liteos is tested first, so a model that reports both kinds opens the
                        // Liteos screen. Only that screen receives isCallingMode and the SPS path.
                        if (camModel.isLiteosDevice()) {
                            bundle.putBoolean("isCallingMode", true);
                            if (push_intent.hasExtra("spsFilePath")) {
                                bundle.putString("spsFilePath", push_intent.getStringExtra("spsFilePath"));
                            }
                            LuUtils.gotoActivity(m_context, LuLiteosLiveviewActivity.class, bundle);
                        }
                        else if (camModel.isGunBallDevice()) {
                            LuUtils.gotoActivity(m_context, LuTwoChannelLiveviewActivity.class, bundle);
                        }
                        else {
                            LuUtils.gotoActivity(m_context, LuLiveviewActivity.class, bundle);
                        }
                    }
                }
            }
        }
        return true;
    }
}
