// Stand-in for the network-detect result of the NDT P2P library (not available): filled by
// NDT_API.NDT_PPCS_NetworkDetect from the push stand-in's answer (com.velleno.pushsim).
package com.ndt.ppcs_api;
public class st_NDT_NetInfo {
    /** 1 when the server answered the hello, else 0. */
    public int bServerHelloAck;

    String lanIP = "";
    int lanPort;
    String wanIP = "";
    int wanPort;

    public String getLanIP() {
        return lanIP;
    }

    public int getLanPort() {
        return lanPort;
    }

    public String getWanIP() {
        return wanIP;
    }

    public int getWanPort() {
        return wanPort;
    }
}
