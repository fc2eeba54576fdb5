package com.welteren.gcd10000.core;

import android.content.Intent;

/**
 * 设备层回调接口
 */
public class P2PInterface
{
    public interface IReceiveSettingListener
    {
        /** A 902 reply: requestPath is the path of the request it answers ("/Images/1/Color"),
            text is the device's reply (status line, headers, blank line, XML). */
        void onReceiveSetting(String did, int cmd, String requestPath, String text);

        /** A device event that is not 902 XML, as an Intent (action com.welteren.gcd10000.RET_*,
            extras as the matching broadcast, plus "DID"). Called before the broadcast, if any. */
        void onDeviceEvent(String did, Intent data);

        /** Connection state: 1 transport up, 2 broken/offline, 4 wrong password, 5 invalid id,
            6 no auth. */
        void onConnectState(String did, int state);
    }

    public interface IFileDownloadListener
    {
        /** size: bytes received since the last call */
        void updateFileDownProgress(String devID, int size);
    }

    public interface OnMp4ConvertOver
    {
        void onFail();

        void onSuccess(String filePath);

        void onProgress(int progress);
    }
}
