// Stand-in for the native P2P library under DevicesManage (no P2P servers or real cameras here).
// It keeps the library's shape - initialize / connect a DID / write on a channel / close, with
// received data and closed links reported to a listener on the library's own reader thread - and
// carries the bytes over a loopback TCP socket to the simulated cameras of SimNetwork.
// Wire format of one packet: int32 little-endian length, one channel byte, the payload.
// Channel 255 is the link handshake: the DID out, one status byte back (0 up, 2 offline, 5 unknown DID).
package com.welteren.gcd10000.sim;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class P2PTransport
{
    public static final int CH_CMD = 0;
    public static final int CH_VIDEO = 1;
    public static final int CH_AUDIO = 2;
    public static final int CH_FILE = 3;
    public static final int CH_TALK = 4;
    static final int CH_HELLO = 255;

    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_OFFLINE = -2;
    public static final int ERROR_INVALID_ID = -5;

    public interface Listener
    {
        void onReceive(int session, String did, int channel, byte[] data);

        void onClose(int session, String did);
    }

    private static P2PTransport sInstance;

    private int mPort = -1;
    private int mNextSession = 1;
    private final Map<Integer, Link> mLinks = new HashMap<>();

    public static synchronized P2PTransport getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new P2PTransport();
        }
        return sInstance;
    }

    /** Brings the P2P stack up (here: finds the simulated network on this machine). */
    public synchronized int initialize()
    {
        if (mPort < 0)
        {
            mPort = SimNetwork.getInstance().start();
        }
        return mPort > 0 ? 0 : ERROR_NOT_INITIALIZED;
    }

    /** Tears the stack down: every open link is closed and reported. */
    public void deInitialize()
    {
        Link[] links;
        synchronized (this)
        {
            links = mLinks.values().toArray(new Link[0]);
            mPort = -1;
        }
        for (Link l : links)
        {
            l.close();
        }
    }

    /** Opens a link to a DID; blocks until it is up. Returns a session id (> 0) or an error. */
    public int connect(String did, Listener listener)
    {
        int port;
        synchronized (this)
        {
            port = mPort;
        }
        if (port < 0)
        {
            return ERROR_NOT_INITIALIZED;
        }
        Socket socket = new Socket();
        try
        {
            socket.connect(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port), 5000);
            socket.setSoTimeout(10000);
            writePacket(socket.getOutputStream(), CH_HELLO, did.getBytes(StandardCharsets.UTF_8));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            Object[] hello = readPacket(in);
            int status = hello == null ? 2 : ((byte[]) hello[1])[0];
            if (status != 0)
            {
                socket.close();
                return status == 5 ? ERROR_INVALID_ID : ERROR_OFFLINE;
            }
            socket.setSoTimeout(0);
            Link link;
            synchronized (this)
            {
                link = new Link(mNextSession++, did, socket, listener);
                mLinks.put(link.session, link);
            }
            link.start();
            return link.session;
        }
        catch (IOException e)
        {
            try
            {
                socket.close();
            }
            catch (IOException ignored)
            {
            }
            return ERROR_OFFLINE;
        }
    }

    public int write(int session, int channel, byte[] data)
    {
        Link link;
        synchronized (this)
        {
            link = mLinks.get(session);
        }
        if (link == null)
        {
            return ERROR_OFFLINE;
        }
        try
        {
            synchronized (link)
            {
                writePacket(link.socket.getOutputStream(), channel, data);
            }
            return data.length;
        }
        catch (IOException e)
        {
            link.close();
            return ERROR_OFFLINE;
        }
    }

    public void close(int session)
    {
        Link link;
        synchronized (this)
        {
            link = mLinks.get(session);
        }
        if (link != null)
        {
            link.close();
        }
    }

    static void writePacket(OutputStream out, int channel, byte[] data) throws IOException
    {
        byte[] head = new byte[5];
        int n = data.length;
        head[0] = (byte) n;
        head[1] = (byte) (n >> 8);
        head[2] = (byte) (n >> 16);
        head[3] = (byte) (n >> 24);
        head[4] = (byte) channel;
        out.write(head);
        out.write(data);
        out.flush();
    }

    /** {Integer channel, byte[] payload}, or null at the end of the stream. */
    static Object[] readPacket(DataInputStream in) throws IOException
    {
        byte[] head = new byte[5];
        try
        {
            in.readFully(head);
        }
        catch (java.io.EOFException e)
        {
            return null;
        }
        int n = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16 | (head[3] & 0xFF) << 24;
        byte[] data = new byte[n];
        in.readFully(data);
        return new Object[]{head[4] & 0xFF, data};
    }

    private class Link extends Thread
    {
        final int session;
        final String did;
        final Socket socket;
        final Listener listener;
        private boolean closed;

        Link(int session, String did, Socket socket, Listener listener)
        {
            super("P2PTransport-" + did);
            setDaemon(true);
            this.session = session;
            this.did = did;
            this.socket = socket;
            this.listener = listener;
        }

        @Override
        public void run()
        {
            try
            {
                InputStream raw = socket.getInputStream();
                DataInputStream in = new DataInputStream(raw);
                Object[] p;
                while ((p = readPacket(in)) != null)
                {
                    listener.onReceive(session, did, (Integer) p[0], (byte[]) p[1]);
                }
            }
            catch (IOException ignored)
            {
            }
            close();
        }

        void close()
        {
            synchronized (this)
            {
                if (closed)
                {
                    return;
                }
                closed = true;
            }
            synchronized (P2PTransport.this)
            {
                mLinks.remove(session);
            }
            try
            {
                socket.close();
            }
            catch (IOException ignored)
            {
            }
            listener.onClose(session, did);
        }
    }
}
