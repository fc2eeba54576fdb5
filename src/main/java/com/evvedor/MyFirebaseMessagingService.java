/*
 * Handles Firebase Cloud Messaging callbacks. Sent and deleted events are only logged. Each
 * incoming data message has its body, payload and SPS file info read from the data map and handed
 * to the Notifications singleton, with any exception caught and printed.
 */
package com.evvedor;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalnelio.mykj.Tools.LuLog;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    @Override
    public void onMessageSent(String msgId) {
        LuLog.e(TAG,"onMessageReceived: start received "+"Fcm MessageSent="+msgId);
    }

    @Override
    public void onDeletedMessages() {
        LuLog.e(TAG,"onMessageReceived: start received "+"Fcm MessageSent");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        LuLog.e(TAG,"222 Message data payload: " + remoteMessage.getData());

        try
        {
            // The "body" value is passed to showNotifications as its third argument, fcm_msg_id,
            // so it becomes the message model's id rather than notification text.
            String body_temp = (String) remoteMessage.getData().get("body");
            String payload = (String) remoteMessage.getData().get("payload");

            String FCMFileInfo = null;
            // The upper-case "SPS" key wins when both spellings are present; with neither, null is
            // passed on.
            if(remoteMessage.getData().containsKey("SPS"))
                FCMFileInfo = (String) remoteMessage.getData().get("SPS");
            else if(remoteMessage.getData().containsKey("sps"))
                FCMFileInfo = (String) remoteMessage.getData().get("sps");

            Notifications.getInstance(this).showNotifications(payload,FCMFileInfo, body_temp,true);

        }catch (Exception e1)
        {
            e1.printStackTrace();
        }

    }


}
