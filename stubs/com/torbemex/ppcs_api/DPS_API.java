// Stand-in for the DPS push library (native, not available): a DPS token for this app and the
// long-poll that receives notifications for it. Every call goes to the push stand-in
// (com.velleno.pushsim.LuPushServer) that the setting "push.server.host" names in place of the
// server address passed in; with the setting unset the server is unreachable.
//
// Codes: 0 ok; -1 not initialised / server unreachable; -2 already initialised; -3 no
// notification within the time-out; -7 connection lost or DPS deinitialised while waiting; -8
// token not issued by the server; -12 the waiting thread was interrupted.
package com.torbemex.ppcs_api;

import com.velleno.pushsim.LuPushLink;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class DPS_API {
    private static boolean sInitialized;
    private static InetSocketAddress sAddress;
    /** Raised by each DeInitialize, so a wait begun before it ends. */
    private static int sGeneration;
    /** System.nanoTime of the last answer from the server. */
    private static long sLastAlive;
    private static final Set<LuPushLink> sWaiting = new HashSet<>();

    /** Connects to the server (the given server address is replaced by the setting). */
    public static int DPS_Initialize(String server, int port, String key, int option) {
        InetSocketAddress address;
        synchronized (DPS_API.class) {
            if (sInitialized) {
                return -2;
            }
            address = LuPushLink.serverAddress(port);
        }
        if (address == null || !ping(address)) {
            return -1;
        }
        synchronized (DPS_API.class) {
            if (sInitialized) {
                return -2;
            }
            sInitialized = true;
            sAddress = address;
            sLastAlive = System.nanoTime();
        }
        return 0;
    }

    public static int DPS_DeInitialize() {
        synchronized (DPS_API.class) {
            sInitialized = false;
            sGeneration++;
            for (LuPushLink link : sWaiting) {
                link.close();
            }
            sWaiting.clear();
        }
        return 0;
    }

    /** Gets a new token from the server; writes at most len bytes of it, never past buf.length. */
    public static int DPS_TokenAcquire(byte[] buf, int len) {
        InetSocketAddress address;
        synchronized (DPS_API.class) {
            if (!sInitialized) {
                return -1;
            }
            address = sAddress;
        }
        try {
            LuPushLink link = LuPushLink.open(address, "TOKEN", 3000);
            try {
                link.out().flush();
                if (link.in().readInt() != 0) {
                    return -1;
                }
                byte[] token = link.in().readUTF().getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(token, 0, buf, 0, Math.min(token.length, Math.min(len, buf.length)));
                alive();
                return 0;
            } finally {
                link.close();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Blocks until one notification for token arrives (0: the JSON in buf, size[0] set to its
     * length), or timeoutMs passes, or DPS is deinitialised. Copies at most size[0] bytes and
     * never more than buf.length.
     */
    public static int DPS_RecvNotify(String token, byte[] buf, int[] size, int timeoutMs) {
        InetSocketAddress address;
        int generation;
        synchronized (DPS_API.class) {
            if (!sInitialized) {
                return -1;
            }
            address = sAddress;
            generation = sGeneration;
        }
        LuPushLink link;
        try {
            link = LuPushLink.open(address, "RECV", 3000);
        } catch (IOException e) {
            return -7;
        }
        synchronized (DPS_API.class) {
            if (generation != sGeneration) {
                link.close();
                return -7;
            }
            sWaiting.add(link);
        }
        long deadline = System.nanoTime() + timeoutMs * 1000000L;
        try {
            link.out().writeUTF(token);
            link.out().flush();
            int code = link.in().readInt();
            if (code < 0) {
                return code;
            }
            alive();
            while (true) {
                long remainingMs = (deadline - System.nanoTime()) / 1000000L;
                if (remainingMs <= 0) {
                    return -3;
                }
                link.socket().setSoTimeout((int) Math.min(1000, remainingMs));
                int kind;
                try {
                    kind = link.in().read();
                } catch (SocketTimeoutException e) {
                    if (Thread.currentThread().isInterrupted()) {
                        return -12;
                    }
                    continue;
                }
                if (kind == 1) {
                    alive();
                } else if (kind == 2) {
                    link.socket().setSoTimeout(3000);
                    byte[] note = new byte[link.in().readInt()];
                    link.in().readFully(note);
                    link.out().writeInt(0);
                    link.out().flush();
                    alive();
                    int n = Math.min(note.length, Math.min(size[0], buf.length));
                    System.arraycopy(note, 0, buf, 0, n);
                    size[0] = n;
                    return 0;
                } else {
                    return -7;
                }
            }
        } catch (IOException e) {
            return -7;
        } finally {
            synchronized (DPS_API.class) {
                sWaiting.remove(link);
            }
            link.close();
        }
    }

    /**
     * Seconds since the server last answered. When that is over 20 s the server is asked again
     * first.
     */
    public static int DPS_GetLastAliveTime(int[] seconds) {
        InetSocketAddress address;
        long last;
        synchronized (DPS_API.class) {
            if (!sInitialized) {
                seconds[0] = 0;
                return -1;
            }
            address = sAddress;
            last = sLastAlive;
        }
        if ((System.nanoTime() - last) / 1000000000L > 20 && ping(address)) {
            alive();
        }
        synchronized (DPS_API.class) {
            seconds[0] = (int) ((System.nanoTime() - sLastAlive) / 1000000000L);
        }
        return 0;
    }

    private static synchronized void alive() {
        sLastAlive = System.nanoTime();
    }

    private static boolean ping(InetSocketAddress address) {
        try {
            LuPushLink link = LuPushLink.open(address, "PING", 3000);
            try {
                link.out().flush();
                return link.in().readInt() == 0;
            } finally {
                link.close();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
