// Stand-in for com.linkwil.easycamsdk.DevListInfo of the native EasyCam SDK: one answer of a LAN
// search (EasyCamApi.startSearchDev), filled by the simulated LiteOS cameras in com.linkwil.sim.
package com.linkwil.easycamsdk;

public class DevListInfo {
    public int devType;
    public String uid;
    public String devName;
    public String fwVer;
    /** Upper-case hex CRC32 of the device password set at pairing. */
    public String token;
}
