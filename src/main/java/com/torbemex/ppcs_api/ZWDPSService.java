/*
 * Runs a long-lived Android service that receives push messages through DPS_API and rebroadcasts
 * each one inside this app's package as a success or error intent. It uses the token saved under
 * "sub_token" in the default shared preferences. A reader thread blocks on DPS_API.DPS_RecvNotify
 * and parses the JSON it gets. A watchdog thread polls DPS_API.DPS_GetLastAliveTime, and both
 * threads reset the connection through syncDeinitAndInitDPS. A repeating wakeup alarm is armed
 * only around each blocking receive. onStartCommand starts the reader when a token exists,
 * schedules a timer that restarts ZWDeamonService and goes foreground, while onDestroy stops the
 * threads, timer and wake lock.
 */
package com.torbemex.ppcs_api;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.velleno.pushclient.PushManager;
import com.velleno.utils.PushLog;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ZWDPSService extends Service
{
    /**
     * Default shared preferences, loaded in onCreate and read later by the watchdog thread.
     */
    private SharedPreferences session;
    /**
     * Token passed to DPS_RecvNotify and shared by the reader and watchdog threads; while it is
     * empty, both wait and re-read preferences instead of receiving.
     */
    String DPS_token;
    /**
     * Loop flag for the reader thread, and also the "reader already started" marker checked in
     * onStartCommand; it is cleared on result -12 or by onDestroy.
     */
    Boolean RUN_THREAD = false;
    Thread readthread;

    public static final String DPS_SERVER = "203.0.113.10";
    public static final String DPS_KEY = "YOUR_DPS_KEY";
    
    public static final String DPS_SERVER_GZ = "203.0.113.20";
    public static final String DPS_KEY_GZ = "YOUR_AIPN_DPS_KEY";

    public static final String DPS_SERVER_BOTE = "203.0.113.30";
    public static final String DPS_KEY_BOTE = "YOUR_AIPN_DPS_KEY";

    public static final String DPS_SERVER_BOTC = "203.0.113.40";
    public static final String DPS_KEY_BOTC = "YOUR_AIPN_DPS_KEY";

    private static final int PARSE_ERROR = 101;
    private static final int RECV_ERROR = 102;
    public static final String TAG = ZWDPSService.class.getSimpleName();
    
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    /**
     * Partial wake lock held from onCreate until onDestroy, so the CPU keeps running the reader
     * and watchdog while the screen is off.
     */
    private PowerManager.WakeLock wakeLock = null;
    int maxAlarmCount = 0;
    /**
     * While false, each new reader thread calls DPS_Init before its loop; onDestroy sets it back
     * to false.
     */
    boolean isInit = false;
    private int imgIndex = 0;
    
    @Override
    public void onCreate()
    {
        acquireWakeLock();
        session = PreferenceManager.getDefaultSharedPreferences(this);
        DPS_token = session.getString("sub_token", "");
        // The reader starts here only if a token is already saved; otherwise a later
        // onStartCommand starts it once a token exists.
        if(DPS_token.length()>0)
        {
            RUN_THREAD = true;
            readthread = new Thread(DPS_RecvNotify);
            PushLog.v(TAG, "onCreate - readthread.start");
            readthread.start();
        }

        // The watchdog starts even without a token, because it waits on its own until one appears.
        watchstart();
        super.onCreate();
    }
    
    /**
     * Reader loop: it initialises DPS once under DPS_LOCK, then blocks on a receive call for up to
     * a day each pass. It handles negative codes by sleeping and possibly resetting, and turns
     * each message into a broadcast. On exit it deinitialises only if it is still the recorded
     * owner.
     */
    private Runnable DPS_RecvNotify = new Runnable()
    {
        
        @Override
        public void run()
        {
            PushLog.v(TAG, "thread.start");
            try
            {               
                // size[0] is in/out: it holds the 1440-byte capacity going into the receive call
                // and the received length coming out.
                byte buf[] = new byte[1440];
                int[] size = new int[1];
                String recvStr = null;
                String payload = null;
                String imgUrl = "";
                int initRet = 0;
                synchronized (DPS_LOCK)
                {
                    // A newer reader overwrites the static owner, so an older reader exiting later
                    // skips DPS_DeInitialize in its finally block.
                    dpsOwner = Thread.currentThread();
                    if (!isInit)
                    {
                        initRet = DPS_Init();
                    }
                }
                PushLog.v(TAG, "Thread - Init: " + initRet);
                
                while (RUN_THREAD)
                {
                    imgUrl = "";
                    // If the token is missing, it re-reads "sub_token" and polls every 30 seconds
                    // until one is saved.
                    if (DPS_token.length() == 0)
                    {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
                            ZWDPSService.this.getApplicationContext());
                            
                        DPS_token = settings.getString("sub_token", "");
                        if (DPS_token.length() == 0)
                        {
                            Thread.sleep(30000);
                            continue;
                        }
                    }
                    PushLog.v(TAG, "Thread is in a while ");
                    // The buffer is cleared and the capacity restored every pass, because the
                    // previous call shrank size[0] to that message's length.
                    Arrays.fill(buf, (byte)0);
                    size[0] = 1440;
                    
                    // The wakeup alarm lives only for the blocking call, whose timeout of 86400 *
                    // 1000 ms is 24 hours, and is cancelled as soon as the call returns.
                    SetAlarmTimer();
                    int ret = DPS_API.DPS_RecvNotify(DPS_token, buf, size, 86400 * 1000);
                    CancelAlarmTimer();
                    
                    PushLog.d(TAG, "DPS_RecvNotify ret:" + ret);
                    if (ret < 0)
                    {
                        // -12 ends the loop after the sleep below, while -1, -8 and -7 reset the
                        // connection; any other negative code simply retries after 10 seconds.
                        if (ret == -12)
                        {
                            RUN_THREAD = false;
                        }
                        else if (ret == -1 || ret == -8 || ret == -7)
                        {
                            // reinitialize the connection and wake the screen if that fails
                            int tmpret = syncDeinitAndInitDPS();
                            if ((-1) == tmpret)
                            {
                                wakeUpAndUnlock();
                            }
                        }
                        Thread.sleep(10 * 1000);
                        continue;
                    }
                    // If PushManager names a host service class and an intent action, and that
                    // service is not running, it is started before the message is handled.
                    String strServiceName = PushManager.getInstance().serviceClassName;
                    String strIntentName = PushManager.getInstance().serviceIntentString;
                    if (strServiceName.length() > 0 && strIntentName.length() > 0)
                    {
                        boolean isServiceExisted = PushManager.isServiceExisted(ZWDPSService.this,strServiceName);
                        PushLog.d(TAG,"going to start "+isServiceExisted+" service");
                        if(!isServiceExisted)
                        {
                            Intent intent = new Intent();
                            intent.setAction(strIntentName);
                            intent.setPackage(getPackageName());
                            ZWDPSService.this.startService(intent);
                        }
                    }
                    // Only the first size[0] bytes hold the message, and they are decoded with the
                    // platform default charset.
                    recvStr = new String(Arrays.copyOf(buf, size[0]));
                    String content = recvStr;
                    PushLog.i(TAG, "recvStr:" + recvStr);
                    JSONObject object;
                    try
                    {
                        // This branch runs when custom_content holds a string value. getJSONObject
                        // then throws for it, so the catch sets parsetType 1, payload becomes that
                        // raw string, and SPS is read from the top level.
                        if (recvStr.contains("\"custom_content\":\"")){
                            object = new JSONObject(recvStr);
                            content = object.optString("content");
                            JSONObject jObject = null;
                            int parsetType = 0;
                            try
                            {
                                jObject = object.getJSONObject("custom_content");
                                if(jObject != null){
                                    payload = jObject.optString("payload");
                                }else{
                                    parsetType = 1;
                                    payload = object.optString("custom_content");
                                }
                            }catch (Exception e){
                                parsetType =1;
                                payload = object.optString("custom_content");
                            }
                            JSONObject sps = null;
                            try
                            {
                                if(1 == parsetType){
                                    sps = object.getJSONObject("SPS");
                                }else{
                                    sps = jObject.getJSONObject("SPS");
                                }
                            }catch (Exception e){

                            }finally {
                                if(null!=sps)
                                {
                                    String dlinfo = sps.optString("DLInfo");
                                    String fileName = sps.optString("FileName");
                                    int fileSize = sps.optInt("FileSize");
                                    String images[] = dlinfo.split("P");
                                    if(fileName != null && fileName.length()>0 && images != null && images.length>1){
                                        imgUrl = String.format("http://"+images[1] +"/"+fileName);
                                    }
                                }
                            }
                        }else {
                            // custom_content is read here as text and parsed as its own object; a
                            // missing content, custom_content or payload key throws and leads to
                            // PUSH_ERROR.
                            JSONObject jobject = new JSONObject(recvStr);
                            content = jobject.getString("content");
                            JSONObject cJsonObject = new JSONObject(jobject.getString("custom_content"));
                            payload = cJsonObject.getString("payload");
                        }

                        // The success broadcast carries content, payload, imgUrl (empty when there
                        // is no usable SPS data) and the raw text.
                        Intent intent = new Intent();
                        // Sets the action you're broadcasting
                        intent.setAction("com.torbemex.ppcs_api.PUSH_SUCCESS");
                        intent.setPackage(getPackageName());
                        intent.putExtra("content", content);
                        intent.putExtra("payload", payload);
                        intent.putExtra("imgUrl", imgUrl);
                        intent.putExtra("all", recvStr);
                        ZWDPSService.this.sendBroadcast(intent);
                    }
                    catch (Exception e)
                    {
                        // On any parse failure, only the raw text is broadcast and the loop goes
                        // on to the next receive.
                        Intent intent = new Intent();
                        // Sets the action you're broadcasting
                        intent.setAction("com.torbemex.ppcs_api.PUSH_ERROR");
                        intent.setPackage(getPackageName());
                        intent.putExtra("all",recvStr);
                        ZWDPSService.this.sendBroadcast(intent);
                        continue;
                    }
                }
                RUN_THREAD = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }finally
            {
            	//Thread结束后，记得DeinitiaLize
            	synchronized (DPS_LOCK)
            	{
            	    if (dpsOwner == Thread.currentThread())
            	    {
            	        dpsOwner = null;
            	        DPS_API.DPS_DeInitialize();
            	    }
            	}
            }
        }
    };

    /**
     * Static, so every instance in the process shares it; it guards the DPS_Init call and the
     * hand-off of dpsOwner.
     */
    private static final Object DPS_LOCK = new Object();
    private static Thread dpsOwner;

    private Handler msgHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            int what = message.what;
        }
    };
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        PushLog.i(TAG, " is onStartCommand   intent = " + intent + "   RUN_THREAD=" + RUN_THREAD);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        DPS_token = settings.getString("sub_token", "");
        // Every start re-reads the token; without one it returns at once, starting no reader and
        // not going foreground.
        if (DPS_token.length() <= 0)
        {
            return START_STICKY;
        }
        // Since RUN_THREAD doubles as the started flag, repeated start commands don't spawn extra
        // readers while one is running.
        if (!RUN_THREAD)
        {
            RUN_THREAD = true;
            readthread = new Thread(DPS_RecvNotify);
            PushLog.i(TAG, "readthread  is start ");
            readthread.start();
        }
        // This timer is created once per instance: the first check is after 1 s, then every 60 s
        // it restarts ZWDeamonService if that service is gone.
        if(deamonTimer == null)
        {
        	deamonTimer = new Timer();
        	deamonTimer.schedule(new StartDeamonServiceTask(),1000,60*1000);
        }
        // The notification id is the current time truncated to int; on API 26+ the same value, as
        // text, is also the group key.
        int myId = (int)System.currentTimeMillis();
        String strGroup = "";
        // API 26+ needs a channel before startForeground; here the channel id and name are both
        // PushManager's channel string, at low importance.
        if (Build.VERSION.SDK_INT >= 26)
        {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setChannelId(PushManager.getInstance().getNotiChannel());
            strGroup = myId + "";
            builder.setGroup(strGroup);
            NotificationChannel channel = new NotificationChannel(PushManager.getInstance().getNotiChannel(),PushManager.getInstance().getNotiChannel(),NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            builder.setSmallIcon(PushManager.getInstance().getNotiImgRes());
            builder.setContentTitle(getResources().getString(PushManager.getInstance().getNotiTitleRes()));
            builder.setContentText(getResources().getString(PushManager.getInstance().getNotiContentRes()));
            startForeground(myId, builder.build());
        }else{
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(PushManager.getInstance().getNotiImgRes());
            builder.setContentTitle(getResources().getString(PushManager.getInstance().getNotiTitleRes()));
            builder.setContentText(getResources().getString(PushManager.getInstance().getNotiContentRes()));
            startForeground(myId, builder.build());
        }
        return Service.START_STICKY;
    }
    
    /**
     * Returns DPS_API.DPS_Initialize's code for port 32750; the reader logs it, and the reset path
     * checks it for -1.
     */
    public int DPS_Init()
    {
        String mServer = DPS_SERVER;
        String mKey = DPS_KEY;
        // default server unless the GZ region is selected
        if("DPS_GZ".equals(PushManager.DPS_AG)){ mServer = DPS_SERVER_GZ; mKey = DPS_KEY_GZ; }
        int ret = DPS_API.DPS_Initialize(mServer, 32750, mKey, 0);
        return ret;
    }
    
    @Override
    public void onDestroy()
    {
        // Clearing both loop flags ends each loop at its next check, and interrupt cuts short a
        // Thread.sleep in either thread.
        RUN_THREAD = false;
        if (readthread != null)
        {
            readthread.interrupt();
            readthread = null;
        }
        PushLog.d(TAG, "onDestroy.");
        releaseWakeLock();
        isInit = false;

        RUN_DOG = false;
        if (watchDogThread != null)
        {
            watchDogThread.interrupt();
            watchDogThread = null;
        }

        if(null != deamonTimer){
            deamonTimer.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Builds a PendingIntent that matches SetAlarmTimer's (same receiver, request code 0; extras
     * don't count toward matching), so cancel removes that alarm.
     */
    private void CancelAlarmTimer()
    {
        Context mcontext = ZWDPSService.this;
        Intent Myintent = new Intent(mcontext, Alarm_Receiver.class);
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pi = PendingIntent.getBroadcast(mcontext, 0, Myintent, flags);
        AlarmManager mAlarmManager = (AlarmManager)mcontext.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(pi);
        
    }
    
    /**
     * Arms a repeating wakeup alarm to Alarm_Receiver, first after 60 s of elapsed realtime and
     * then every 5 minutes. Any alarm already set with the same PendingIntent is cancelled first.
     */
    public void SetAlarmTimer()
    {
        Context mcontext = ZWDPSService.this;
        Intent Myintent = new Intent(mcontext, Alarm_Receiver.class);
        Myintent.putExtra("msg", "timer");
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pi = PendingIntent.getBroadcast(mcontext, 0, Myintent, flags);
        AlarmManager mAlarmManager = (AlarmManager)mcontext.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(pi);
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + 60 * 1000L,
            5 * 60 * 1000L,
            pi);
    }

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE , getClass().getCanonicalName());
            if (wakeLock != null) {
                PushLog.v(TAG,"call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    /**
     * It releases only a lock that is still held, and clears the reference so acquireWakeLock can
     * create a new one.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            PushLog.v(TAG,"call releaseWakeLock");
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Synchronized on this service instance, so the reader and the watchdog cannot deinitialise
     * and initialise at the same time; it returns DPS_Init's code.
     */
    private synchronized int syncDeinitAndInitDPS(){
        DPS_API.DPS_DeInitialize();
        return DPS_Init();
    }

    /**
     * Turns the screen on only when it is off, using a bright wake lock with a 10-second timeout
     * that is released right after being acquired.
     */
    public void wakeUpAndUnlock() {
        PowerManager pm = ((PowerManager) getSystemService(POWER_SERVICE));
        if (!pm.isScreenOn()) {
            PowerManager.WakeLock l = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            l.acquire(10000);
            l.release();
        }
    }

    private Timer deamonTimer;

    /**
     * Runs on deamonTimer's thread; it checks by class name through PushManager.isServiceExisted
     * and starts ZWDeamonService via its START_SERVICE action, passing the start time as a string
     * extra.
     */
    class StartDeamonServiceTask extends TimerTask {

        @Override
        public void run() {
        	if(!PushManager.isServiceExisted(ZWDPSService.this,"com.torbemex.ppcs_api.ZWDeamonService")){
        		Intent intent = new Intent();
        		intent.setAction("com.torbemex.ppcs_api.ZWDeamonService.START_SERVICE");
        		intent.setPackage(getPackageName());
        		intent.putExtra("startId", System.currentTimeMillis() +"");
        		ZWDPSService.this.startService(intent);
        	}
		}
    	
    }
    /**
     * Loop flag for the watchdog; it also stops watchstart from launching a second watchdog.
     */
    volatile Boolean RUN_DOG = false;
    private MyWatchDogThread watchDogThread;
    private void watchstart() {
        if (!RUN_DOG) {
            RUN_DOG = true;
            watchDogThread = new MyWatchDogThread();
            watchDogThread.start();
        }
    }

    /**
     * Every 30 s it reads the last-alive value and resets the connection when that value is above
     * 40 or the call returns a negative code. For example, 41 with return 0 resets, while 40 with
     * return 0 does not.
     */
    private class MyWatchDogThread extends Thread {

        @Override
        public void run() {
            while (RUN_DOG) {
                if (DPS_token.length()  == 0 ) {
                        // The watchdog reads the "DPS_TOKEN" key here, and retries every 20
                        // seconds while that is empty too.
                        DPS_token = session.getString("DPS_TOKEN", "");
                    if (DPS_token.length() == 0) {
                        try {
                            Thread.sleep(20 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        continue;
                    }
                }
                int[] lastAlive = new int[1];
                int ret = DPS_API.DPS_GetLastAliveTime(lastAlive);
                PushLog.d(TAG,"dog:" + lastAlive[0]);
                if (lastAlive[0] > 40 || ret < 0) {
                    syncDeinitAndInitDPS();
                }
                try {
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
