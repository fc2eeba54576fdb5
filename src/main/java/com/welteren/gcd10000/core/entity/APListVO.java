package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 设备扫描到的 Wi-Fi 热点
 */
public class APListVO implements Serializable
{
    private String ssid;
    /** signal strength 0..100 as a decimal string */
    private String signal;

    public String getSsid()
    {
        return ssid;
    }

    public void setSsid(String ssid)
    {
        this.ssid = ssid;
    }

    public String getSignal()
    {
        return signal;
    }

    public void setSignal(String signal)
    {
        this.signal = signal;
    }
}
