package com.zalnelio.mykj.Tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;

import com.zalnelio.mykj.DataCenter.LuDataCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up logging, the file folders and LuDataCenter, keeps the open activities
 * and ends the app.
 *
 * Leaving the app: TabbarMainActivity calls setEnableExitAPP when the system dialogs close (home
 * key: enable; recent apps: disable; lock key: enable and at once). When the last visible
 * activity stops while exit is enabled, the app exits. Screens that hand a file to another app
 * (share, system player) set isIgnoreAutoExitAPP so that leaving for it does not end the app.
 */
public class LuBasicApplication extends Application {
    private static final String TAG = "LuBasicApplication";

    private static LuBasicApplication g_application = null;

    /** Application context, for code that has no activity at hand (push handling). */
    public static Context m_context = null;
    /**
     * True while an incoming call (doorbell 208 / key-to-call 702) may open the live view by
     * itself; the video screens clear it, the device list sets it again.
     */
    public static boolean g_enableNotification = true;

    /** Set while the app is left on purpose for a share sheet or the system player. */
    public boolean isIgnoreAutoExitAPP = false;

    private boolean mEnableExitAPP = false;
    private int mStartedActivityCount = 0;
    private final List<Activity> mActivityList = new ArrayList<>();

    public static LuBasicApplication shareInstance() {
        return g_application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        g_application = this;
        m_context = getApplicationContext();

        // Album share, export and the system player hand files over as file:// Uris.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        LuLog.initLog(this, LuDefaultSetting.isOpenedLogcat(this));
        LuFileManager.initFilePath(this);
        LuLog.d(TAG, "application start, log file " + LuLog.logpath);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivityCount--;
                // A screen being recreated for rotation stops before its new copy starts.
                if (mStartedActivityCount <= 0 && !activity.isChangingConfigurations()) {
                    mStartedActivityCount = 0;
                    exitIfEnabled();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        LuDataCenter.getInstance().init(this);
    }

    public void addActivity(Activity activity) {
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * enable: whether going to the background ends the app. atOnce: the lock key, which may come
     * after the activities have already stopped, so the app exits now if nothing is visible.
     */
    public void setEnableExitAPP(boolean enable, boolean atOnce) {
        LuLog.d(TAG, "setEnableExitAPP enable = " + enable + " atOnce = " + atOnce);
        mEnableExitAPP = enable;
        if (atOnce && mStartedActivityCount == 0) {
            exitIfEnabled();
        }
    }

    private void exitIfEnabled() {
        if (mEnableExitAPP && !isIgnoreAutoExitAPP) {
            LuLog.d(TAG, "app went to the background, will exit");
            exit();
        }
    }

    /** Finishes every open activity and ends the process. */
    public void exit() {
        LuLog.d(TAG, "exit app, activities " + mActivityList.size());
        List<Activity> activities = new ArrayList<>(mActivityList);
        mActivityList.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
