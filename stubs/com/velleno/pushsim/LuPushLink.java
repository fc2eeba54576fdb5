// Stand-in part: the client side shared by the stand-ins of the push libraries (NDT_API, DPS_API,
// SPS_API). It finds the push stand-in server (LuPushServer) through the setting
// "push.server.host" and opens a connection to it. The real libraries talk to servers whose
// addresses are named in the code; those are never contacted: with the setting unset, every call
// fails as it would with the server unreachable.
package com.velleno.pushsim;

import android.content.Context;

import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LuPushLink {
    /** Setting holding "host" or "host:port" of the push stand-in. */
    public static final String SETTING_KEY = "push.server.host";
    /** Port used when the setting names no port: the DPS port of the code. */
    public static final int DEFAULT_PORT = 32750;

    static final int CONNECT_TIMEOUT_MS = 2000;

    final Socket mSocket;
    final DataInputStream mIn;
    final DataOutputStream mOut;

    private LuPushLink(Socket socket) throws IOException {
        mSocket = socket;
        mIn = new DataInputStream(socket.getInputStream());
        mOut = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * The stand-in's address from the setting, or null when the setting is unset (the server
     * counts as unreachable). Without a port in the setting, defaultPort is used.
     */
    public static InetSocketAddress serverAddress(int defaultPort) {
        Context context = LuBasicApplication.m_context;
        if (context == null) {
            return null;
        }
        String host = LuDefaultSetting.getStringForKey(context, SETTING_KEY);
        if (host == null || host.trim().length() == 0) {
            return null;
        }
        host = host.trim();
        int port = defaultPort;
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        return new InetSocketAddress(host, port);
    }

    /** Opens a connection and sends the command name; the caller writes the rest. */
    public static LuPushLink open(InetSocketAddress address, String command, int readTimeoutMs) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(address, CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(readTimeoutMs);
            LuPushLink link = new LuPushLink(socket);
            link.mOut.writeUTF(command);
            return link;
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    public DataInputStream in() {
        return mIn;
    }

    public DataOutputStream out() {
        return mOut;
    }

    public Socket socket() {
        return mSocket;
    }

    public void close() {
        try {
            mSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
