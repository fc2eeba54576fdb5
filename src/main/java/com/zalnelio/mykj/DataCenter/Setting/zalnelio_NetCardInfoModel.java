/*
 * Holds the settings of a device's wired and wireless network cards as two NetworkVO objects plus
 * a map of intent extras, and turns the selected card's addressing into an IPAddress XML string.
 * curType picks which card the DHCP, IP, netmask, gateway and DNS setters and getters touch: 0 for
 * wired, 1 for wireless. Any other value, such as the 4G constant, makes those setters do nothing
 * and those getters return "" or false. isWireless and isAPMode come from the netcardType extra in
 * setNetWorkInfo and drive currentNetInfo independently of curType.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.zalnelio.mykj.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class zalnelio_NetCardInfoModel {
    public static final int zalnelio_NetCard_wired = 0;
    public static final int zalnelio_NetCard_wireless = 1;
    public static final int zalnelio_NetCard_4g = 2;

    public NetworkVO wiredInfo;
    String wiredOriginXML;

    public NetworkVO wirelessInfo;
    String wirelessOriginXML;

    public Map<String,String> netWorkInfo = new HashMap<>();
    public Map<String,String> wifiRandomInfo = new HashMap<>();

    public String netcard_type;
    public String AP_mode;
    /**
     * Changing curType switches every card accessor to the other card without copying values
     * between them.
     */
    public int curType = zalnelio_NetCard_wired;
    /**
     * Set only by setNetWorkInfo; true for netcardType wifi, 3G, 4G or 5G.
     */
    public boolean isWireless = false;
    public boolean isAPMode = false;

    Context m_context;
    public zalnelio_NetCardInfoModel(Context context) {
        m_context = context;
    }

    public void setWiredInfo(String xml,NetworkVO netInfo) {
        wiredInfo = netInfo;
    }

    public void setWirelessInfo(String xml,NetworkVO netInfo) {
        wirelessInfo = netInfo;
    }

    /**
     * Rebuilds netWorkInfo on each call, so keys from an earlier intent don't linger. Expects the
     * intent to carry extras, including netcardType.
     */
    public void setNetWorkInfo(Intent intent) {
        netWorkInfo.clear();
        Bundle bundle = intent.getExtras();
        Set<String> key = bundle.keySet();
        for (String keyName : key) {
            try {
                // Bundle.getString gives null for an extra holding a non-String value, so such
                // keys are stored with null. The try keeps one bad key from stopping the loop.
                netWorkInfo.put(keyName,bundle.getString(keyName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        netcard_type = intent.getStringExtra("netcardType");
        AP_mode = intent.getStringExtra("apMode");
        // Matching is exact and case-sensitive, so "WiFi" or "4g" counts as wired here.
        isWireless = netcard_type.equals("wifi")||netcard_type.equals("3G")
                ||netcard_type.equals("4G") || netcard_type.equals("5G");
        // AP is not one of the wireless names, so an AP card gives isAPMode true and isWireless
        // false.
        isAPMode = netcard_type.equals("AP");
    }

    /**
     * Adds or overwrites only the random, mac and ssid entries without clearing the map; an absent
     * extra is stored as null.
     */
    public void setWiFiRandomInfo(Intent intent) {
        wifiRandomInfo.put("random",intent.getStringExtra("random"));
        wifiRandomInfo.put("mac",intent.getStringExtra("mac"));
        wifiRandomInfo.put("ssid",intent.getStringExtra("ssid"));
    }

    //dhcp
    public void setDhcp(boolean value) {
        if (this.curType == zalnelio_NetCard_wired) {
            // NetworkVO keeps DHCP as the text "true" or "false", which dhcp() later compares
            // against.
            wiredInfo.setDhcp(value?"true":"false");
        } else if (this.curType == zalnelio_NetCard_wireless) {
            wirelessInfo.setDhcp(value?"true":"false");
        }
    }
    //ipaddress
    public void setIpaddress(String value) {
        if (this.curType == zalnelio_NetCard_wired) {
            wiredInfo.setIp(value);
        } else if (this.curType == zalnelio_NetCard_wireless) {
            wirelessInfo.setIp(value);
        }
    }

    public void setNetmask(String value) {
        if (this.curType == zalnelio_NetCard_wired) {
            wiredInfo.setNetmask(value);
        } else if (this.curType == zalnelio_NetCard_wireless) {
            wirelessInfo.setNetmask(value);
        }
    }

    public void setGateway(String value) {
        if (this.curType == zalnelio_NetCard_wired) {
            wiredInfo.setGw(value);
        } else if (this.curType == zalnelio_NetCard_wireless) {
            wirelessInfo.setGw(value);
        }
    }

    public void setDns1(String value) {
        if (this.curType == zalnelio_NetCard_wired) {
            wiredInfo.setDns1(value);
        } else if (this.curType == zalnelio_NetCard_wireless) {
            wirelessInfo.setDns1(value);
        }
    }

    public void setDns2(String value) {
        if (this.curType == zalnelio_NetCard_wired) {
            wiredInfo.setDns2(value);
        } else if (this.curType == zalnelio_NetCard_wireless) {
            wirelessInfo.setDns2(value);
        }
    }

    public boolean dhcp() {
        if (this.curType == zalnelio_NetCard_wired) {
           // Only the exact text "true" counts as enabled; "TRUE", "1" or an empty value read as
           // false.
           return wiredInfo.getDhcp().equals("true");
        } else if (this.curType == zalnelio_NetCard_wireless) {
            return wirelessInfo.getDhcp().equals("true");
        }
        return false;
    }

    /**
     * Maps dhcp() to a localized on or off label for display.
     */
    public String dhcpStr() {
        if (dhcp()) {
            return this.m_context.getString(R.string.device_setting_wired_dpcp_on);
        }

        return this.m_context.getString(R.string.device_setting_wired_dpcp_off);
    }

    public String dns1() {
        if (this.curType == zalnelio_NetCard_wired) {
            return wiredInfo.getDns1();
        } else if (this.curType == zalnelio_NetCard_wireless) {
            return wirelessInfo.getDns1();
        }

        return "";
    }

    public String dns2() {
        if (this.curType == zalnelio_NetCard_wired) {
            return wiredInfo.getDns2();
        } else if (this.curType == zalnelio_NetCard_wireless) {
            return wirelessInfo.getDns2();
        }

        return "";
    }

    public String gateway() {
        if (this.curType == zalnelio_NetCard_wired) {
            return wiredInfo.getGw();
        } else if (this.curType == zalnelio_NetCard_wireless) {
            return wirelessInfo.getGw();
        }

        return "";
    }

    public String netmask() {
        if (this.curType == zalnelio_NetCard_wired) {
            return wiredInfo.getNetmask();
        } else if (this.curType == zalnelio_NetCard_wireless) {
            return wirelessInfo.getNetmask();
        }

        return "";
    }

    public String ipaddress() {
        if (this.curType == zalnelio_NetCard_wired) {
            return wiredInfo.getIp();
        } else if (this.curType == zalnelio_NetCard_wireless) {
            return wirelessInfo.getIp();
        }

        return "";
    }
    public String mac() {
        if (this.curType == zalnelio_NetCard_wired) {
            return wiredInfo.getMac();
        } else if (this.curType == zalnelio_NetCard_wireless) {
            return wirelessInfo.getMac();
        }

        return "";
    }
    public String netcardName() {
        // Uses the same wireless names as setNetWorkInfo, read from netcard_type, so the label
        // follows the intent rather than curType.
        if (netcard_type.equals("wifi")||netcard_type.equals("3G")
                ||netcard_type.equals("4G")||netcard_type.equals("5G")) {
            return this.m_context.getString(R.string.device_setting_devinfo_net_type_wireless);
        }else {
            return this.m_context.getString(R.string.device_setting_devinfo_net_type_wired);
        }
    }
    public String apmodeDescrib() {
        // STA gets a localized label; any other mode, for instance AP, is shown as its raw text.
        if (AP_mode.equals("STA")) {
           return this.m_context.getString(R.string.device_setting_wireless_stamode);
        }
        return AP_mode;
    }

    /**
     * Chooses by isWireless, not curType, so it can return a different card than the getters above
     * when the two disagree.
     */
    public NetworkVO currentNetInfo() {
        if (isWireless) {
            return wirelessInfo;
        }
        return wiredInfo;
    }

    public String saveParam() {
        // Any curType other than wired, including the 4G value 2, serializes the wireless card.
        // The ipVersion, MacAddress, IPAdaptive, DHCP Status and DNS Enable elements are sent
        // empty; a card whose DHCP text is "false" yields <Enable>false</Enable> inside DHCP.
        NetworkVO curNetCardInfo = curType ==zalnelio_NetCard_wired?wiredInfo :wirelessInfo;
        String cardInfo = "<IPAddress Version=\"1.0\"><ipVersion></ipVersion>" +
                "<ipAddress>" + curNetCardInfo.getIp() + "</ipAddress>"+
                "<SubnetMask>" + curNetCardInfo.getNetmask() + "</SubnetMask>"+
                "<Gateway>" + curNetCardInfo.getGw() + "</Gateway>"+
                "<MacAddress></MacAddress><IPAdaptive></IPAdaptive>"+
                "<DHCP Version=\"1.0\"><Enable>" + curNetCardInfo.getDhcp() + "</Enable><Status></Status></DHCP>"+
                "<DNS Version=\"1.0\"><Enable></Enable><PrimaryDNS>" + curNetCardInfo.getDns1() + "</PrimaryDNS>"+
                "<SecondaryDNS>" + curNetCardInfo.getDns2() + "</SecondaryDNS></DNS>"+
                "</IPAddress>";
        return cardInfo;
    }

}
