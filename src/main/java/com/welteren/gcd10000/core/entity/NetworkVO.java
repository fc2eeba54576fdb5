package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 网卡配置（有线 wired / 无线 wireless）
 */
public class NetworkVO implements Serializable
{
    private String type;
    private String mac;
    private String ip;
    private String netmask;
    private String gw;
    private String dns1;
    private String dns2;
    /** "true" / "false" */
    private String dhcp;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getMac()
    {
        return mac;
    }

    public void setMac(String mac)
    {
        this.mac = mac;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public String getNetmask()
    {
        return netmask;
    }

    public void setNetmask(String netmask)
    {
        this.netmask = netmask;
    }

    public String getGw()
    {
        return gw;
    }

    public void setGw(String gw)
    {
        this.gw = gw;
    }

    public String getDns1()
    {
        return dns1;
    }

    public void setDns1(String dns1)
    {
        this.dns1 = dns1;
    }

    public String getDns2()
    {
        return dns2;
    }

    public void setDns2(String dns2)
    {
        this.dns2 = dns2;
    }

    public String getDhcp()
    {
        return dhcp;
    }

    public void setDhcp(String dhcp)
    {
        this.dhcp = dhcp;
    }
}
