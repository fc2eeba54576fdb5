/*
 * Turns one push payload into a stored device message and then either opens a live view for call
 * events or posts a system notification. showNotifications builds the message model and drops it
 * if no camera matches its device id. Otherwise it saves the model to SQLite, downloads the
 * attached SPS file to the model's path, builds title and body text, and chooses the action.
 * doShowFCMNotification does the posting, keyed by the message's numeric identify. downloadSPSFile
 * is static and uses no instance state.
 */
package com.evvedor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.cs2.sps.SPS_API;
import com.zalnelio.mykj.Activity.Liteos.LuLiteosLiveviewActivity;
import com.zalnelio.mykj.Activity.LuLiveviewActivity;
import com.zalnelio.mykj.Activity.LuPush2Activity;
import com.zalnelio.mykj.Activity.LuPushActivity;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.zalnelio_DevMessageModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuDevMessageSQLite;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONObject;

public class Notifications
{
    private static final String TAG = "FCMNotification";
    private String className = "AiPN.Notifications";
    private Context context;

    /**
     * Created by the first getInstance call, which also fixes the Context used afterwards; later
     * calls ignore their context argument.
     */
    private static Notifications notifications;

    public Notifications(Context context) {

        this.context = context;
    }

    public static Notifications getInstance(Context context) {

        if (notifications == null)
            notifications = new Notifications(context);
        return notifications;
    }


    /**
     * Parses DLInfo, FileName and FileSize from the JSON, downloads into a buffer of FileSize
     * bytes, and writes only the bytes the download reports to fullPath. Malformed JSON, a missing
     * key or an I/O failure ends in the catch below, so the caller carries on with no file
     * written.
     */
    public static void downloadSPSFile(String fullPath, String jsonStr)
    {
        try
        {
            JSONObject jsonparams = new JSONObject(jsonStr);
            String DLInfo = jsonparams.getString("DLInfo");
            String FileName = jsonparams.getString("FileName");
            int FileSize = jsonparams.getInt("FileSize");
            // A negative size would make the array allocation throw; zero still proceeds, with an
            // empty buffer.
            if (FileSize < 0)
            {
                LuLog.i(TAG, "sps filename: " + FileName + " invalid size " + FileSize);
                return;
            }
            // One-element array used as an in/out argument: it carries the buffer capacity in and
            // the received length back.
            int[] outFileSize = new int[1];
            outFileSize[0] = FileSize;
            byte[] fileBuffer;
            try
            {
                fileBuffer = new byte[FileSize];
            }
            catch (OutOfMemoryError oom)
            {
                LuLog.i(TAG, "sps filename: " + FileName + " size too large " + FileSize);
                return;
            }
            int Ret = SPS_API.CS2_SPS_Download(DLInfo, "YOUR_SPS_KEY", FileName, fileBuffer, outFileSize, (char) 0);

            LuLog.i(TAG, "sps filename: " + FileName + " ret " + Ret);
            // Writes only on success and when the reported length fits the buffer. For example,
            // FileSize 1000 and a reported 800 writes 800 bytes, while a reported 1200 writes
            // nothing.
            if(Ret == 0 && outFileSize[0] >= 0 && outFileSize[0] <= fileBuffer.length)
            {
                File file = new File(fullPath);
                FileOutputStream fos = new FileOutputStream(file);
                try
                {
                    fos.write(fileBuffer, 0, outFileSize[0]);
                }
                finally
                {
                    // Closing in finally releases the file even when the write throws.
                    fos.close();
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void showNotifications(String fcm_payload, String sps, String fcm_msg_id, boolean useSound)
            throws Exception
    {
        zalnelio_DevMessageModel msg_model = new zalnelio_DevMessageModel(context);
        // Drops the first four digits of the millisecond clock: "1234567890123" becomes
        // "567890123".
        msg_model.initWithPayload(fcm_payload, fcm_msg_id,sps,Long.valueOf(System.currentTimeMillis()).toString().substring(4));

        Object cdev = LuDataCenter.getInstance().currentCamModelForDevID(msg_model.devid);
        // An unknown device stops here, before anything is saved, downloaded or shown.
        if (null == cdev)
        {
            LuLog.i(TAG, "camera is null..");
            return;
        }

        // The message is stored before the SPS download, so it is kept even if the download fails.
        LuDevMessageSQLite.getInstance(LuBasicApplication.m_context).insertModel(msg_model);

        downloadSPSFile(msg_model.spsFilePath(),sps);

        String nickname = LuDefaultSetting.getAliasForDevid(context,msg_model.devid);
        // An empty alias falls back to the raw device id as the notification title.
        if (nickname.length() <= 0)
            nickname = msg_model.devid;

        String msg_body;
        // Temperature and face events get fixed English text that includes the person name; only
        // temperature events append the reading. All other types use the localized resource with
        // date and type.
        if(msg_model.eventtype == zalnelio_DevMessageModel.eDeviceChannelEventTypeTemperature || msg_model.eventtype == zalnelio_DevMessageModel.eDeviceChannelEventTypeFaceBlack)
        {
            if(msg_model.eventtype == zalnelio_DevMessageModel.eDeviceChannelEventTypeTemperature)
            {
                msg_body = String.format(Locale.ENGLISH, "%s %s %s %s", msg_model.datetimeStr,
                        msg_model.personName,
                        msg_model.typeStr(),
                        msg_model.temperature);
            }
            else
            {
                msg_body = String.format(Locale.ENGLISH, "%s %s %s", msg_model.datetimeStr,
                        msg_model.personName,
                        msg_model.typeStr());
            }
        }

        else
            msg_body = String.format(context.getString(R.string.lu_message_body), msg_model.datetimeStr, msg_model.typeStr());
        //主界面已初始化且允许通知时，呼叫事件直接打开实时预览
        if(TabbarMainActivity.g_didInitMainActivity && msg_model.eventtype ==zalnelio_DevMessageModel.eDeviceChannelEventTypeDoorbell
                && LuBasicApplication.g_enableNotification)
        {
            // A doorbell event, once the main screen is initialized and notifications are enabled,
            // opens the live view in calling mode directly and posts no notification.
            Bundle b = new Bundle();
            b.putString("devid", msg_model.devid);
            b.putBoolean("isCallingMode", true);
            b.putString("spsFilePath", msg_model.spsFilePath());
            LuUtils.gotoActivity(LuBasicApplication.m_context, LuLiteosLiveviewActivity.class, b);

        }
        else if(TabbarMainActivity.g_didInitMainActivity && msg_model.eventtype ==zalnelio_DevMessageModel.eDeviceChannelEventTypeKeyToCall
                && LuBasicApplication.g_enableNotification)
        {
            Bundle b = new Bundle();
            b.putString("devid", msg_model.devid);
            b.putBoolean("isCallingMode", true);
            b.putString("spsFilePath", msg_model.spsFilePath());
            LuUtils.gotoActivity(LuBasicApplication.m_context, LuLiveviewActivity.class, b);
        }else
        {
            // Reached for every other event, and for call events while the main screen is not
            // initialized or notifications are disabled.
            doShowFCMNotification(msg_model.identify, msg_model.devid,msg_model.spsFilePath(),nickname, msg_body);
        }

    }


    /**
     * identify must parse as an int, otherwise NumberFormatException reaches the caller. It sets
     * both the PendingIntent request code (110 + identify) and the notification id, so identify
     * "7" gives request code 117 and id 7. A repeat of the same identify replaces the earlier
     * notification and updates its intent.
     */
    public void doShowFCMNotification(String identify, String devid,String info, String title, String message) {
        NotificationManager manager;
        final int REQUEST_CODE_MAIN = 110;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        intent.putExtra("devid", devid);
        intent.putExtra("spsFilePath", info);
        // While LuPushActivity is not finished the tap targets LuPush2Activity; in every other
        // case it targets LuPushActivity.
        if(LuPushActivity.isFinished == false)
        {
            LuLog.i(TAG,"notification with push 2");
            intent.setClass(context, LuPush2Activity.class);
        }
        else if(LuPush2Activity.isFinished == false)
        {
            LuLog.i(TAG,"notification with push 1");
            intent.setClass(context, LuPushActivity.class);
        }else
        {
            LuLog.i(TAG,"notification with push 1");
            intent.setClass(context, LuPushActivity.class);
        }

        PendingIntent pendingIntent;
        // Above API 30 the mutability flag is added, which Android 12 requires for PendingIntents.
        if (Build.VERSION.SDK_INT > 30) {
            pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_MAIN + Integer.parseInt(identify),intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
        }
        else {
            pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_MAIN + Integer.parseInt(identify), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

        }


        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // Android O and later require a channel; its id and name are the same value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = LuUtils.notifyChannelID();
            String channelName = LuUtils.notifyChannelID();
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);//震动
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)

                    .setContentText(message)
                    .setContentTitle(title).setAutoCancel(true);
            Notification notification = builder.build();

            manager.notify(Integer.parseInt(identify), notification);



        } else {

            Notification.Builder builder = null;
            builder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largeIcon).setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setContentText(message)
                    .setContentTitle(title);
            Notification notification;
            // setDefaults replaces the DEFAULT_ALL set above, leaving only the vibration default.
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            notification = builder.build();
            manager.notify(Integer.parseInt(identify), notification);
        }

    }
}
