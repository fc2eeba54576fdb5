/*
 * Singleton that shares one settings listener with DevicesManage and parses raw device command
 * packets. It reads number, command and body length from fixed header offsets, decodes the body as
 * UTF-8 from byte 16, and forwards everything, including the raw packet, to
 * DevicesManage.receiveCmd.
 */
package com.welteren.gcd10000.core.global;

import android.util.Log;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IReceiveSettingListener;

/**
 * 实例调用
 */

public class DevicesOperate
{
    private static final String TAG = "DevicesOperate";
    static IReceiveSettingListener mSettingListener;
    private static DevicesOperate manager = null;

    private DevicesOperate(){}

    public static DevicesOperate getInstance()
    {
        synchronized (DevicesOperate.class)
        {
            if (manager == null)
            {
                manager = new DevicesOperate();
            }
            return manager;
        }
    }

    /**
     * Both fields are static, so the latest listener applies to every caller.
     */
    public void setCallBack(IReceiveSettingListener settingListener)
    {
        mSettingListener = settingListener;
        DevicesManage.mSettingListener = settingListener;
    }


    public static void receiveCommand(String did, byte[] data)
    {
        int transmissionNumber = PublicFunction.getLong(data, 0, 3);
        int transmissionCmd = PublicFunction.getLong(data, 4, 5);
        int transmissionDataLen = PublicFunction.getLong(data, 12, 15);

        // Packets with a zero or negative body length are ignored.
        if (transmissionDataLen <= 0)
        {
            return;
        }
        String transmissionData;
        try
        {
            // A packet shorter than 16 plus the stated length throws here and is dropped after
            // logging.
            transmissionData = new String(data, 16, transmissionDataLen, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            return;
        }
        // Command 902 and all other commands reach the same DevicesManage call.
        if (902 == transmissionCmd)
        {

            DevicesManage.receiveCmd(did, transmissionNumber, transmissionCmd, transmissionDataLen, transmissionData, data);
        }
        else
        {
            DevicesManage.receiveCmd(did, transmissionNumber, transmissionCmd, transmissionDataLen, transmissionData, data);
        }
    }

    public static void sendLog(String log)
    {
    }
}
