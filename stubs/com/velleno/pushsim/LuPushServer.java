// Stand-in for the push servers behind the push libraries, which can't be had: the WiPN query and
// subscribe servers reached through NDT_API, the DPS notification server (DPS_API) and the SPS
// picture store (SPS_API). One small TCP server on 127.0.0.1; the library stand-ins find it through
// the setting "push.server.host" (LuPushLink).
//
// It keeps subscriptions (WiPN text commands DID=..&ACT=Subscribe|UnSubscribe|ChkSubscribe|
// EnablePush|DisablePush&...), takes alarms (raiseAlarm, called by a simulated camera or the start
// command), stores the alarm picture (drawn like the simulated cameras' frames, SimPicture), and delivers the notification JSON to every subscribed app
// whose INFO token is a DPS token it issued, through a long-poll connection (DPS_RecvNotify).
// Undelivered notifications wait in the token's queue.
//
// Connection protocol (DataInput/DataOutput): the client writes a command name (UTF) and its
// fields, the server replies with an int code (>= 0 ok) and the data:
//   HELLO                        -> 0, UTF address seen, int port seen
//   TIME                         -> 0, long server UTC seconds
//   NDT  UTF target, int n, n bytes (WiPN text)       -> 0, int n, n bytes (reply text)
//   TOKEN                        -> 0, UTF new DPS token
//   PING                         -> 0
//   RECV UTF token               -> -8 for an unknown token; else 0, then frames: byte 1
//                                   (alive, every 10 s) or byte 2, int n, n bytes (one
//                                   notification), which the client acknowledges with an int 0
//   SPS  UTF fileName, UTF key   -> 0, int n, n bytes; -14 when the file is unknown
package com.velleno.pushsim;

import android.util.Log;

import com.welteren.gcd10000.sim.SimPicture;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class LuPushServer {
    private static final String TAG = "LuPushServer";

    /** Names of the subscribe servers that the query servers hand out ("Subs=2,SN1,SN2&"). */
    static final String[] SUBSCRIBE_SERVERS = {"PUSHSB-000001-LOCAL", "PUSHSB-000002-LOCAL"};

    private static final Pattern DID_PATTERN = Pattern.compile("[A-Z]{2,8}-\\d{6}-[A-Z]{5}");
    private static final int MAX_QUEUED = 100;
    private static final int MAX_PICTURES = 200;
    private static final int ALIVE_INTERVAL_S = 10;
    private static final int REQUEST_TIMEOUT_MS = 10000;

    private static LuPushServer sServer;

    private final ServerSocket mServerSocket;
    private volatile boolean mRunning = true;
    private final Set<Socket> mClients = ConcurrentHashMap.newKeySet();

    /** did -> token -> subscription */
    private final Map<String, Map<String, Subscription>> mSubscriptions = new HashMap<>();
    /** issued DPS tokens -> notifications waiting for delivery */
    private final Map<String, LinkedBlockingDeque<byte[]>> mDpsQueues = new ConcurrentHashMap<>();
    /** SPS file name -> picture */
    private final Map<String, byte[]> mPictures = new LinkedHashMap<>();
    private int mResourceNumber;
    private final SecureRandom mRandom = new SecureRandom();

    private static class Subscription {
        final String did;
        String channel;
        final String token;
        boolean enabled = true;

        Subscription(String did, String token) {
            this.did = did;
            this.token = token;
        }
    }

    private LuPushServer(int port) throws IOException {
        mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptThread = new Thread(this::acceptLoop, "LuPushServer-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 = any free port) and returns its port. Already running:
     * returns the running server's port.
     */
    public static synchronized int start(int port) throws IOException {
        if (sServer == null) {
            sServer = new LuPushServer(port);
            Log.i(TAG, "push stand-in listening on 127.0.0.1:" + sServer.mServerSocket.getLocalPort());
        }
        return sServer.mServerSocket.getLocalPort();
    }

    /** Stops the server, closing every connection; subscriptions and queues are dropped. */
    public static synchronized void stop() {
        if (sServer == null) {
            return;
        }
        LuPushServer server = sServer;
        sServer = null;
        server.mRunning = false;
        try {
            server.mServerSocket.close();
        } catch (IOException e) {
            // closed
        }
        for (Socket s : server.mClients) {
            try {
                s.close();
            } catch (IOException e) {
                // closed
            }
        }
        server.mClients.clear();
    }

    /**
     * An alarm of camera did: builds the payload (DID=<did>,MT=..#CH=..#TM=yyyyMMddHHmmss+0000#ET=..
     * #RN=..#RT=1) and a picture of the alarm, stores the picture for SPS, and queues the
     * notification for every enabled subscription of did that holds an issued DPS token. Returns the
     * notification JSON {"content","custom_content":{"payload","SPS":{"DLInfo","FileName",
     * "FileSize"}}}, which is also what an FCM delivery carries (payload, body = content, SPS).
     */
    public static String raiseAlarm(String did, int eventType, int channel) {
        LuPushServer server;
        synchronized (LuPushServer.class) {
            server = sServer;
        }
        if (server == null) {
            throw new IllegalStateException("push stand-in is not running");
        }
        return server.alarm(did, eventType, channel);
    }

    private String alarm(String did, int eventType, int channel) {
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String tm = format.format(now);
        byte[] picture = drawPicture(did, eventType, channel, now);
        int rn;
        String fileName;
        List<String> tokens = new ArrayList<>();
        synchronized (this) {
            rn = ++mResourceNumber;
            fileName = did + "_" + tm + "_" + rn;
            mPictures.put(fileName, picture);
            if (mPictures.size() > MAX_PICTURES) {
                Iterator<String> it = mPictures.keySet().iterator();
                it.next();
                it.remove();
            }
            Map<String, Subscription> subs = mSubscriptions.get(did);
            if (subs != null) {
                for (Subscription sub : subs.values()) {
                    if (sub.enabled) {
                        tokens.add(sub.token);
                    }
                }
            }
        }
        // device events (below 100, system messages, power-on) and channel events
        int mainType = (eventType < 100 || eventType == 500 || eventType >= 10000) ? 101 : 102;
        String payload = "DID=" + did + ",MT=" + mainType + "#CH=" + channel + "#TM=" + tm + "+0000"
                + "#ET=" + eventType + "#RN=" + rn + "#RT=1";
        String json;
        try {
            JSONObject sps = new JSONObject();
            sps.put("DLInfo", "IP" + mServerSocket.getInetAddress().getHostAddress() + ":" + mServerSocket.getLocalPort());
            sps.put("FileName", fileName);
            sps.put("FileSize", picture.length);
            JSONObject custom = new JSONObject();
            custom.put("payload", payload);
            custom.put("SPS", sps);
            JSONObject note = new JSONObject();
            note.put("content", did + " CH" + channel + " event " + eventType);
            note.put("custom_content", custom);
            json = note.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        int delivered = 0;
        for (String token : tokens) {
            LinkedBlockingDeque<byte[]> queue = mDpsQueues.get(token);
            if (queue == null) {
                Log.i(TAG, "alarm " + did + ": token " + token + " is no DPS token, not delivered here");
                continue;
            }
            while (queue.size() >= MAX_QUEUED) {
                queue.pollFirst();
            }
            queue.offerLast(bytes);
            delivered++;
        }
        Log.i(TAG, "alarm " + payload + " queued for " + delivered + " DPS app(s)");
        return json;
    }

    /** The camera's picture of the alarm: its DID, the event and channel, and the time (UTC). */
    private static byte[] drawPicture(String did, int eventType, int channel, Date time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return SimPicture.jpeg(0x703828, 50, did, "ALARM " + eventType + " CH" + channel, format.format(time));
    }

    private void acceptLoop() {
        while (mRunning) {
            try {
                Socket socket = mServerSocket.accept();
                mClients.add(socket);
                Thread t = new Thread(() -> serve(socket), "LuPushServer-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (mRunning) {
                    Log.e(TAG, "accept: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(REQUEST_TIMEOUT_MS);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            String command = in.readUTF();
            switch (command) {
                case "HELLO":
                    out.writeInt(0);
                    out.writeUTF(socket.getInetAddress().getHostAddress());
                    out.writeInt(socket.getPort());
                    break;
                case "TIME":
                    out.writeInt(0);
                    out.writeLong(System.currentTimeMillis() / 1000);
                    break;
                case "NDT": {
                    String target = in.readUTF();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    byte[] reply = wipn(target, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    out.writeInt(0);
                    out.writeInt(reply.length);
                    out.write(reply);
                    break;
                }
                case "TOKEN":
                    out.writeInt(0);
                    out.writeUTF(newToken());
                    break;
                case "PING":
                    out.writeInt(0);
                    break;
                case "RECV":
                    recv(socket, in, out, in.readUTF());
                    break;
                case "SPS": {
                    String fileName = in.readUTF();
                    in.readUTF();
                    byte[] picture;
                    synchronized (this) {
                        picture = mPictures.get(fileName);
                    }
                    if (picture == null) {
                        out.writeInt(-14);
                    } else {
                        out.writeInt(0);
                        out.writeInt(picture.length);
                        out.write(picture);
                    }
                    break;
                }
                default:
                    out.writeInt(-1);
                    break;
            }
            out.flush();
        } catch (IOException e) {
            // client gone
        } finally {
            mClients.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Character.forDigit(mRandom.nextInt(16), 16));
        }
        String token = sb.toString();
        mDpsQueues.put(token, new LinkedBlockingDeque<>());
        Log.i(TAG, "issued DPS token " + token);
        return token;
    }

    /**
     * Long poll of one DPS client: alive frames every 10 s until a notification is waiting, then
     * that one notification. One that is not acknowledged goes back to the head of the queue.
     */
    private void recv(Socket socket, DataInputStream in, DataOutputStream out, String token) throws IOException {
        LinkedBlockingDeque<byte[]> queue = mDpsQueues.get(token);
        if (queue == null) {
            out.writeInt(-8);
            return;
        }
        out.writeInt(0);
        out.flush();
        int idle = 0;
        while (mRunning && !socket.isClosed()) {
            byte[] note;
            try {
                note = queue.pollFirst(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (note == null) {
                if (++idle >= ALIVE_INTERVAL_S) {
                    idle = 0;
                    out.writeByte(1);
                    out.flush();
                }
                continue;
            }
            try {
                out.writeByte(2);
                out.writeInt(note.length);
                out.write(note);
                out.flush();
                in.readInt();
            } catch (IOException e) {
                queue.offerFirst(note);
                throw e;
            }
            return;
        }
    }

    /** One WiPN text command sent to the server named target; returns the reply text. */
    private synchronized String wipn(String target, String text) {
        Map<String, String> p = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String did = p.get("DID");
        String act = p.get("ACT");
        String reply;
        if (act == null) {
            // query server: which subscribe servers serve this device
            if (did == null || !DID_PATTERN.matcher(did).matches()) {
                reply = "RET=-1&";
            } else {
                reply = "DID=" + did + "&Subs=" + SUBSCRIBE_SERVERS.length + "," + String.join(",", SUBSCRIBE_SERVERS) + "&";
            }
        } else if (!isSubscribeServer(target)) {
            reply = "RET=-2&";
        } else {
            reply = subscribeCommand(act, did, p);
        }
        Log.i(TAG, "WiPN to " + target + ": " + text + " -> " + reply);
        return reply;
    }

    private String subscribeCommand(String act, String did, Map<String, String> p) {
        String token = p.get("INFO");
        if (token == null || token.length() == 0) {
            return "RET=-3&";
        }
        if ("ChkSubscribe".equals(act)) {
            StringBuilder list = new StringBuilder();
            for (Map<String, Subscription> subs : mSubscriptions.values()) {
                Subscription sub = subs.get(token);
                if (sub != null) {
                    list.append(sub.did).append(':').append(sub.channel).append(',');
                }
            }
            return "List=" + (list.length() > 0 ? list.toString() : "00,") + "&";
        }
        if (did == null || !DID_PATTERN.matcher(did).matches()) {
            return "RET=-1&";
        }
        Map<String, Subscription> subs = mSubscriptions.get(did);
        switch (act) {
            case "Subscribe": {
                if (subs == null) {
                    subs = new HashMap<>();
                    mSubscriptions.put(did, subs);
                }
                Subscription sub = subs.get(token);
                if (sub == null) {
                    sub = new Subscription(did, token);
                    subs.put(token, sub);
                }
                sub.channel = p.get("CH");
                sub.enabled = true;
                return "OK&";
            }
            case "UnSubscribe":
                if (subs != null) {
                    subs.remove(token);
                    if (subs.isEmpty()) {
                        mSubscriptions.remove(did);
                    }
                }
                return "OK&";
            case "EnablePush":
            case "DisablePush": {
                Subscription sub = subs == null ? null : subs.get(token);
                if (sub == null) {
                    return "RET=-6&";
                }
                sub.enabled = "EnablePush".equals(act);
                return "OK&";
            }
            default:
                return "RET=-5&";
        }
    }

    private static boolean isSubscribeServer(String name) {
        for (String s : SUBSCRIBE_SERVERS) {
            if (s.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
