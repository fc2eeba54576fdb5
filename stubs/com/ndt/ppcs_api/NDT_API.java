// Stand-in for the NDT P2P library (native, not available) as WiPNSDK uses it: datagrams to the
// WiPN query and subscribe servers, addressed by server DID. Every call goes to the push stand-in
// (com.velleno.pushsim.LuPushServer) that the setting "push.server.host" names; with it unset the
// servers are unreachable. The init string is not read.
//
// Codes: 0 ok; -1 not initialised (Initialize: already initialised); -3 time-out / server
// unreachable; -11 invalid handle; -27 connection to the server lost.
package com.ndt.ppcs_api;

import com.velleno.pushsim.LuPushLink;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NDT_API {
    private static boolean sInitialized;
    /** Server UTC seconds when sTimeTakenAt (System.nanoTime) was taken; 0 = not known. */
    private static long sServerTime;
    private static long sTimeTakenAt;
    private static final Map<Integer, LuPushLink> sHandles = new HashMap<>();
    private static int sNextHandle;

    /**
     * Returns -1 when already initialised (callers accept 0 and -1). Asks the server for its
     * time, which GetAPIVersion reports as UTCT; it stays 0 when the server is not reachable.
     */
    public static synchronized int NDT_PPCS_Initialize(String initString, int option, Object reserved, String aesKey) {
        if (sInitialized) {
            return -1;
        }
        sInitialized = true;
        sServerTime = 0;
        InetSocketAddress address = LuPushLink.serverAddress(LuPushLink.DEFAULT_PORT);
        if (address != null) {
            try {
                LuPushLink link = LuPushLink.open(address, "TIME", 3000);
                try {
                    link.out().flush();
                    if (link.in().readInt() == 0) {
                        sServerTime = link.in().readLong();
                        sTimeTakenAt = System.nanoTime();
                    }
                } finally {
                    link.close();
                }
            } catch (IOException e) {
                // time stays unknown
            }
        }
        return 0;
    }

    public static int NDT_PPCS_DeInitialize() {
        synchronized (NDT_API.class) {
            sInitialized = false;
            sServerTime = 0;
            for (LuPushLink link : sHandles.values()) {
                link.close();
            }
            sHandles.clear();
        }
        return 0;
    }

    /** Version text with the server time: "... UTCT=0x" and 8 hex digits (0 until known). */
    public static synchronized String NDT_PPCS_GetAPIVersion(Object reserved) {
        long utct = 0;
        if (sServerTime != 0) {
            utct = sServerTime + (System.nanoTime() - sTimeTakenAt) / 1000000000L;
        }
        return String.format(Locale.ENGLISH, "NDT stand-in 1.0.0 UTCT=0x%08x", utct & 0xFFFFFFFFL);
    }

    public static int NDT_PPCS_NetworkDetect(st_NDT_NetInfo netInfo, int timeoutMs) {
        netInfo.bServerHelloAck = 0;
        synchronized (NDT_API.class) {
            if (!sInitialized) {
                return -1;
            }
        }
        InetSocketAddress address = LuPushLink.serverAddress(LuPushLink.DEFAULT_PORT);
        if (address == null) {
            return -3;
        }
        try {
            LuPushLink link = LuPushLink.open(address, "HELLO", timeoutMs);
            try {
                link.out().flush();
                if (link.in().readInt() != 0) {
                    return -3;
                }
                netInfo.wanIP = link.in().readUTF();
                netInfo.wanPort = link.in().readInt();
                netInfo.lanIP = link.socket().getLocalAddress().getHostAddress();
                netInfo.lanPort = link.socket().getLocalPort();
                netInfo.bServerHelloAck = 1;
                return 0;
            } finally {
                link.close();
            }
        } catch (IOException e) {
            return -3;
        }
    }

    /** Sends len bytes of buf to the server named serverDID; returns a handle for the reply. */
    public static int NDT_PPCS_SendTo(String serverDID, byte[] buf, int len, int mode) {
        synchronized (NDT_API.class) {
            if (!sInitialized) {
                return -1;
            }
        }
        InetSocketAddress address = LuPushLink.serverAddress(LuPushLink.DEFAULT_PORT);
        if (address == null) {
            return -3;
        }
        int n = Math.min(len, buf.length);
        LuPushLink link;
        try {
            link = LuPushLink.open(address, "NDT", 3000);
            link.out().writeUTF(serverDID);
            link.out().writeInt(n);
            link.out().write(buf, 0, n);
            link.out().flush();
        } catch (IOException e) {
            return -3;
        }
        synchronized (NDT_API.class) {
            if (!sInitialized) {
                link.close();
                return -1;
            }
            int handle = sNextHandle++;
            if (sNextHandle < 0) {
                sNextHandle = 0;
            }
            sHandles.put(handle, link);
            return handle;
        }
    }

    /** The servers are all the one stand-in, so the server string only selects the same route. */
    public static int NDT_PPCS_SendToByServer(String serverDID, byte[] buf, int len, int mode, String serverString, String aesKey) {
        return NDT_PPCS_SendTo(serverDID, buf, len, mode);
    }

    /**
     * Waits up to timeoutMs for the reply of the handle's send. Copies at most size[0] bytes (and
     * never more than buf.length), sets size[0] to the copied count and returns 0.
     */
    public static int NDT_PPCS_RecvFrom(int handle, byte[] buf, int[] size, int timeoutMs) {
        LuPushLink link;
        synchronized (NDT_API.class) {
            link = sHandles.get(handle);
        }
        if (link == null) {
            return -11;
        }
        try {
            link.socket().setSoTimeout(timeoutMs);
            int code = link.in().readInt();
            if (code < 0) {
                return code;
            }
            byte[] data = new byte[link.in().readInt()];
            link.in().readFully(data);
            int n = Math.min(data.length, Math.min(size[0], buf.length));
            System.arraycopy(data, 0, buf, 0, n);
            size[0] = n;
            return 0;
        } catch (SocketTimeoutException e) {
            return -3;
        } catch (IOException e) {
            return -27;
        }
    }

    public static int NDT_PPCS_CloseHandle(int handle) {
        LuPushLink link;
        synchronized (NDT_API.class) {
            link = sHandles.remove(handle);
        }
        if (link == null) {
            return -11;
        }
        link.close();
        return 0;
    }
}
