/*
 * Keeps ZWDPSService running: a Timer checks every 30 seconds, first after 1 s, whether a service
 * with that class name is running. If none is, it starts it through its ".START_SERVICE" action
 * within this package. onDestroy cancels the timer and makes one last check-and-start.
 * ZWDPSService runs a matching timer for this service, so each restarts the other.
 */
package com.torbemex.ppcs_api;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ZWDeamonService extends Service {
	private Timer mTimer;
	/**
	 * Compared with class names in ActivityManager's running-service list, and given the
	 * ".START_SERVICE" suffix to form the restart action.
	 */
	public static final String pushServiceName = "com.torbemex.ppcs_api.ZWDPSService";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.e("ZWDeamonService", "ZWDeamonService is onCreate ");
		// The null check means onCreate and onStartCommand together create only one timer.
		if(null == mTimer){
			mTimer = new Timer();
			mTimer.schedule(new StartPushServiceTask(),1000,30*1000);
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("ZWDeamonService", "ZWDeamonService is onStartCommand "+ "    intent="+intent);
		if(null == mTimer){
			mTimer = new Timer();
			mTimer.schedule(new StartPushServiceTask(),1000,30*1000);
		}
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.e("ZWDeamonService", "ZWDeamonService is onDestroy ");
		super.onDestroy();
		if(null != mTimer){
			mTimer.cancel();
			mTimer = null;
		}
		// Runs after the timer is cancelled, so destroying this service still tries once to
		// restart the push service.
		startPushService();
	}
    private void startPushService() {
        boolean isServiceRunning = isServiceRunning(
                getApplicationContext(), pushServiceName);

        if (!isServiceRunning) {
            Intent i = new Intent();
            i.setAction(pushServiceName + ".START_SERVICE");
            i.setPackage(getPackageName());
            i.putExtra("startId", System.currentTimeMillis() +"");
            startService(i);
        }
    }
	/**
	 * Matches by class name only, against up to Integer.MAX_VALUE entries returned by
	 * ActivityManager.
	 */
	public static boolean isServiceRunning(Context context,
			String serviceName) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> listInfo = am
				.getRunningServices(Integer.MAX_VALUE);
		for(RunningServiceInfo ai:listInfo){
			if(ai.service.getClassName().equals(serviceName)){
				return true;
			}
		}
		return false;
	}
	
    /**
     * Returns true as soon as a running app process has exactly this name, and false if none
     * match.
     */
    public static boolean isProessRunning(Context context, String proessName) {

        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
        for (RunningAppProcessInfo info : apps) {
            if (info.processName.equals(proessName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
	
	class StartPushServiceTask extends TimerTask {

		@Override
		public void run() {
			startPushService();
		}
	}
}
