/*
 * Finds devices on the local network over UDP: one background thread sends a JSON search probe
 * about once a second and turns each JSON answer holding a DID into a handler message. shaking
 * starts a new thread and stopShaking clears mThread. The loop runs only while mThread is its own
 * thread, so a new shaking or a stop ends the old loop within about one receive timeout. The
 * search time and the multicast lock are read when a search begins, and the handler is read at
 * each answer.
 */
package com.welteren.gcd10000.core.shake;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * 局域网搜索设备：sends a UDP search probe every second for the search time and reports each
 * answer to the handler as what 18, obj {"ip": sender address, "DID": did}.
 * The probe goes to the LAN broadcast address and port 5556; the setting lansearch.host points
 * it elsewhere (e.g. 127.0.0.1).
 */
public class ShakeManager
{
    private static final String TAG = "ShakeManager";
    public static final int HANDLE_ID_SEARCH_DEVICE = 18;
    private static final String DEFAULT_HOST = "255.255.255.255";
    private static final int DEFAULT_PORT = 5556;

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static ShakeManager instance = null;

    private Handler mHandler;
    private int mSearchTime = 15000;
    private WifiManager.MulticastLock mLock;
    private volatile Thread mThread;

    private ShakeManager()
    {
    }

    public static ShakeManager getInstance()
    {
        synchronized (ShakeManager.class)
        {
            if (instance == null)
            {
                instance = new ShakeManager();
            }
            return instance;
        }
    }

    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    /** ms */
    public void setSearchTime(int time)
    {
        mSearchTime = time;
    }

    public void setLock(WifiManager.MulticastLock lock)
    {
        mLock = lock;
    }

    /** Starts a search (a running one is replaced). */
    public synchronized void shaking()
    {
        // Each call makes a new thread. Assigning it to mThread is what stops the earlier one,
        // because that loop compares mThread with its own thread.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                search();
            }
        }, "ShakeManager");
        mThread = t;
        t.start();
    }

    public synchronized void stopShaking()
    {
        // The thread is not interrupted. It notices within about 200 ms, the receive timeout, and
        // then closes its socket and releases the lock.
        mThread = null;
    }

    private String setting(String key)
    {
        Context ctx = LuBasicApplication.m_context;
        // Without an application context there is no setting, and the broadcast address is then
        // used.
        return ctx == null ? null : LuDefaultSetting.getStringForKey(ctx, key);
    }

    private void search()
    {
        String host = setting("lansearch.host");
        WifiManager.MulticastLock lock = mLock;
        if (lock != null)
        {
            // Acquired here and released in finally, only if it is still held.
            lock.acquire();
        }
        try (DatagramSocket socket = new DatagramSocket())
        {
            socket.setBroadcast(true);
            // The 200 ms receive timeout keeps the loop checking both the stop condition and the
            // probe time.
            socket.setSoTimeout(200);
            InetAddress target = InetAddress.getByName(host != null ? host : DEFAULT_HOST);
            byte[] probe = "{\"cmd\":\"search\"}".getBytes(StandardCharsets.UTF_8);
            // The search time is fixed when the search starts: with 15000 the loop ends 15 s
            // later, after about 15 probes.
            long end = System.currentTimeMillis() + mSearchTime;
            long nextProbe = 0;
            // An answer longer than 1500 bytes is cut to the buffer size by receive.
            byte[] buf = new byte[1500];
            while (mThread == Thread.currentThread() && System.currentTimeMillis() < end)
            {
                if (System.currentTimeMillis() >= nextProbe)
                {
                    // nextProbe starts at 0, so the first pass sends at once. Each later probe
                    // follows 1000 ms after the previous send.
                    socket.send(new DatagramPacket(probe, probe.length, target, DEFAULT_PORT));
                    nextProbe = System.currentTimeMillis() + 1000;
                }
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try
                {
                    socket.receive(p);
                }
                catch (SocketTimeoutException e)
                {
                    // A timeout only restarts the loop.
                    continue;
                }
                try
                {
                    // The answer must be a JSON object with a DID string, and the address comes
                    // from the packet, not the answer. Anything else is logged and skipped. A
                    // device that answers every probe is reported every time.
                    JSONObject answer = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                    JSONObject found = new JSONObject();
                    found.put("ip", p.getAddress().getHostAddress());
                    found.put("DID", answer.getString("DID"));
                    Handler h = mHandler;
                    if (h != null)
                    {
                        h.obtainMessage(HANDLE_ID_SEARCH_DEVICE, found.toString()).sendToTarget();
                    }
                }
                catch (JSONException e)
                {
                    Log.i(TAG, "not a device answer: " + e.getMessage());
                }
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "search failed: " + e);
        }
        finally
        {
            if (lock != null && lock.isHeld())
            {
                lock.release();
            }
        }
    }
}
