// Stand-in for the SPS storage library (native, not available): downloads the alarm picture named
// in a push (SPS FileName) from the push stand-in (com.velleno.pushsim.LuPushServer) that the
// setting "push.server.host" names; with it unset the server is unreachable.
//
// Codes: 0 ok; -3 server unreachable / time-out; -4 the buffer is too small (size[0] is set to
// the file size, nothing is written); -14 no such file on the server.
package com.cs2.sps;

import com.velleno.pushsim.LuPushLink;

import java.io.IOException;
import java.net.InetSocketAddress;

public class SPS_API {
    private static boolean sInitialized;

    public static synchronized int CS2_SPS_Initialize() {
        sInitialized = true;
        return 0;
    }

    public static synchronized int CS2_SPS_DeInitialize() {
        sInitialized = false;
        return 0;
    }

    /**
     * Reads the file into buf; size[0] is the room the caller offers on entry and the file size on
     * return. Never writes past buf.length.
     */
    public static int CS2_SPS_Download(String dlInfo, String key, String fileName, byte[] buf, int[] size, char flag) {
        InetSocketAddress address = LuPushLink.serverAddress(LuPushLink.DEFAULT_PORT);
        if (address == null) {
            return -3;
        }
        try {
            LuPushLink link = LuPushLink.open(address, "SPS", 5000);
            try {
                link.out().writeUTF(fileName);
                link.out().writeUTF(key == null ? "" : key);
                link.out().flush();
                int code = link.in().readInt();
                if (code < 0) {
                    return code;
                }
                int fileSize = link.in().readInt();
                if (fileSize > Math.min(size[0], buf.length)) {
                    size[0] = fileSize;
                    return -4;
                }
                link.in().readFully(buf, 0, fileSize);
                size[0] = fileSize;
                return 0;
            } finally {
                link.close();
            }
        } catch (IOException e) {
            return -3;
        }
    }
}
