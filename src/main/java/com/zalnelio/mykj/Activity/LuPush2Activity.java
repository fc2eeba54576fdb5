/*
 * Handles a push-notification launch in a full-screen, title-less window. If notifications are
 * enabled and the intent carries a "devid", it opens a live-view screen chosen by the device type,
 * or, if TabbarMainActivity has not yet been initialised, forwards the device id to it. The
 * activity finishes at once in every case except that forward, and the static isFinished records
 * which case happened.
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

//全屏模式
public class LuPush2Activity extends LuBasicActivity {

    private Handler handler = new Handler();

    /**
     * Static, so it holds the state of the most recent instance: true once that instance has
     * finished, false while it stays open after forwarding to TabbarMainActivity.
     */
    public static boolean isFinished = true;

    @Override
    protected int getContentView() {
        return R.layout.activity_push;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //去标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature must be requested before super.onCreate, because super calls
        // setContentView and features cannot be added after content is set.
        super.onCreate(savedInstanceState);

        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NotchScreenManager.getInstance().setDisplayInNotch(this);

        LuLog.i(TAG, "g_enableNotification = " + LuBasicApplication.g_enableNotification);


        // True means the push was handled or ignored and the activity can close at once.
        if(procPushIntent(getIntent())) {
            isFinished = true;
            finish();
        } else {
            isFinished = false;
        }
    }

    boolean procPushIntent(Intent intent) {
        // With notifications disabled nothing is launched and the method returns true, so the
        // activity just closes.
        if(LuBasicApplication.g_enableNotification) {
            Intent pushIntent = this.getIntent();
            String devid = pushIntent.getStringExtra("devid");
            LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(devid);
            LuLog.i(TAG, "devid = " + devid + " camModel = " + camModel);

            // With no "devid" extra nothing is launched and the activity still finishes.
            if(null != devid) {
                if(!TabbarMainActivity.g_didInitMainActivity) {
                    LuLog.d(TAG, devid + " proc notification without launch....");
                    Bundle bundle = new Bundle();
                    bundle.putString("devid", devid);
                    if(pushIntent.hasExtra("spsFilePath")) {
                        String spsFilePath = pushIntent.getStringExtra("spsFilePath");
                        bundle.putString("spsFilePath", spsFilePath);
                    }
                    // On a cold start the main activity receives the device id and optional
                    // spsFilePath; returning false keeps this activity open.
                    LuUtils.gotoActivity(m_context, TabbarMainActivity.class, bundle);

                    return false;
                } else {
                    LuLog.d(TAG, devid + " proc notification with launched....");

                    // An unknown device id launches nothing, yet the method still returns true.
                    if(null != camModel) {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", devid);
                        if(camModel.isLiteosDevice())
                        {
                            // Only LiteOS devices get isCallingMode and the optional spsFilePath;
                            // gun-ball and other devices receive just the device id.
                            bundle.putBoolean("isCallingMode", true);
                            if(pushIntent.hasExtra("spsFilePath")) {
                                String spsFilePath = pushIntent.getStringExtra("spsFilePath");
                                bundle.putString("spsFilePath", spsFilePath);
                            }
                            LuUtils.gotoActivity(m_context, LuLiteosLiveviewActivity.class, bundle);
                        }
                        else if(camModel.isGunBallDevice())
                        {
                            LuUtils.gotoActivity(m_context, LuTwoChannelLiveviewActivity.class, bundle);
                        }
                        else
                            LuUtils.gotoActivity(m_context, LuLiveviewActivity.class, bundle);
                    }
                }
            }
        }

        return true;
    }
}
