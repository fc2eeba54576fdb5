// Part of the simulated cameras (no real cameras or P2P network here): the "network" they sit on.
// It loads the cameras from data/cameras.xml (class-path resources), accepts P2PTransport links
// on a loopback TCP port (one SimSession per link) and answers LAN search probes on a loopback
// UDP port (system property sim.lansearch.port, default 5556) with one datagram per camera that
// is on the LAN: {"DID":"...","model":"..."}. A camera that can't be reached now (pairing mode,
// still joining its Wi-Fi) answers a link after about a second with "offline", like a P2P lookup
// that finds it nowhere, and is not on the LAN.
package com.welteren.gcd10000.sim;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One instance serves the whole process. start loads common.xml, cameras.xml and one kind file per
 * camera, then listens on an ephemeral loopback TCP port; if that fails it returns -1, and a later
 * call loads everything again. Each accepted link gets its own thread, which reads the hello
 * packet carrying the DID. It answers with status byte 0 and then runs a SimSession, with 2 after
 * OFFLINE_ANSWER_MS when the camera is unreachable, or with 5 when the DID is unknown. If the
 * search port cannot be bound, searching stays off without any error.
 */
public class SimNetwork
{
    static final String DATA = "/com/welteren/gcd10000/sim/data/";
    static final long OFFLINE_ANSWER_MS = 1000;

    private static SimNetwork sInstance;

    private final Map<String, SimCamera> mCameras = new LinkedHashMap<>();
    private ServerSocket mServer;
    private DatagramSocket mSearchSocket;

    public static synchronized SimNetwork getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new SimNetwork();
        }
        return sInstance;
    }

    static Element loadData(String name)
    {
        try (InputStream in = SimNetwork.class.getResourceAsStream(DATA + name))
        {
            if (in == null)
            {
                throw new IllegalStateException("simulated camera data missing from the class path: " + DATA + name);
            }
            SAXReader reader = new SAXReader();
            Document doc = reader.read(in);
            return doc.getRootElement();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the cameras (once); returns the TCP port links connect to. */
    public synchronized int start()
    {
        if (mServer != null)
        {
            return mServer.getLocalPort();
        }
        Element common = loadData("common.xml");
        for (Element c : loadData("cameras.xml").elements("Camera"))
        {
            Element kind = loadData("kind-" + c.attributeValue("kind") + ".xml");
            SimCamera cam = new SimCamera(c, kind, common);
            mCameras.put(cam.did, cam);
        }
        try
        {
            mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        }
        catch (IOException e)
        {
            return -1;
        }
        Thread accept = new Thread(this::acceptLoop, "SimNetwork-accept");
        accept.setDaemon(true);
        accept.start();
        startSearchResponder();
        return mServer.getLocalPort();
    }

    public synchronized SimCamera camera(String did)
    {
        return mCameras.get(did);
    }

    /** The camera's reset button (start command, tests): see SimCamera.pressReset. */
    public static boolean pressReset(String did)
    {
        SimCamera cam = getInstance().camera(did);
        if (cam == null)
        {
            return false;
        }
        cam.pressReset();
        return true;
    }

    private void acceptLoop()
    {
        while (true)
        {
            Socket s;
            try
            {
                s = mServer.accept();
            }
            catch (IOException e)
            {
                return;
            }
            Thread t = new Thread(() -> handshake(s), "SimNetwork-link");
            t.setDaemon(true);
            t.start();
        }
    }

    private void handshake(Socket s)
    {
        try
        {
            DataInputStream in = new DataInputStream(s.getInputStream());
            Object[] hello = P2PTransport.readPacket(in);
            if (hello == null || (Integer) hello[0] != P2PTransport.CH_HELLO)
            {
                s.close();
                return;
            }
            String did = new String((byte[]) hello[1], StandardCharsets.UTF_8);
            SimCamera cam = camera(did);
            if (cam == null)
            {
                P2PTransport.writePacket(s.getOutputStream(), P2PTransport.CH_HELLO, new byte[]{5});
                s.close();
                return;
            }
            if (!cam.reachable())
            {
                try
                {
                    Thread.sleep(OFFLINE_ANSWER_MS);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                P2PTransport.writePacket(s.getOutputStream(), P2PTransport.CH_HELLO, new byte[]{2});
                s.close();
                return;
            }
            P2PTransport.writePacket(s.getOutputStream(), P2PTransport.CH_HELLO, new byte[]{0});
            new SimSession(cam, s, in).run();
        }
        catch (IOException ignored)
        {
            try
            {
                s.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    private void startSearchResponder()
    {
        int port = Integer.parseInt(System.getProperty("sim.lansearch.port", "5556"));
        try
        {
            DatagramSocket socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            try
            {
                socket.setOption(StandardSocketOptions.SO_REUSEPORT, true);
            }
            catch (UnsupportedOperationException ignored)
            {
            }
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            mSearchSocket = socket;
        }
        catch (IOException e)
        {
            return;
        }
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1500];
            while (true)
            {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try
                {
                    mSearchSocket.receive(p);
                    String probe = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    if (!probe.contains("\"search\""))
                    {
                        continue;
                    }
                    for (SimCamera cam : mCameras.values())
                    {
                        if (!cam.lan || !cam.reachable())
                        {
                            continue;
                        }
                        byte[] reply = ("{\"DID\":\"" + cam.did + "\",\"model\":\"" + cam.model + "\"}").getBytes(StandardCharsets.UTF_8);
                        mSearchSocket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                    }
                }
                catch (IOException e)
                {
                    return;
                }
            }
        }, "SimNetwork-search");
        t.setDaemon(true);
        t.start();
    }
}
