// Part of the simulated cameras (no real camera here): one P2P link to a camera. It reads the
// requests DevicesManage sends - 16-byte header (int32 LE sequence number at 0, int16 LE command
// at 4, int32 LE length at 12) and text - and answers with the same header and text: 902 requests
// with the camera's HTTP-like XML reply, the other commands with JSON. While a stream is open it
// sends the camera's pictures (video channel), a quiet tone (audio channel), SD playback frames
// and download data (file channel).
package com.welteren.gcd10000.sim;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Each accepted link runs one session. run registers it in a per-camera set used by dropAll,
 * starts a media thread that sends live, playback and audio packets every 500 ms, and reads
 * packets until the socket closes. Command packets go to handle, and talk bytes are added to the
 * camera's count. Login or auth must succeed before any other command. handle decodes the header,
 * command builds the JSON answer, and reply wraps it in a header with the same sequence number and
 * command. Each started download runs on its own thread.
 */
public class SimSession
{
    static final int CMD_902 = 902;
    static final int CMD_LOGIN = 100;
    static final int CMD_AUTH = 101;
    static final int CMD_DEVICE_INFO = 110;
    static final int CMD_DEVICE_CAP = 111;
    static final int CMD_SYS_TIME = 112;
    static final int CMD_MODIFY_PWD = 113;
    static final int CMD_REBOOT = 114;
    static final int CMD_GET_MIRROR = 115;
    static final int CMD_SET_MIRROR = 116;
    static final int CMD_NETCARD_INFO = 120;
    static final int CMD_NETCFG = 121;
    static final int CMD_WIFI_INFO = 122;
    static final int CMD_AP_LIST = 123;
    static final int CMD_SET_WIFI = 124;
    static final int CMD_VIDEO_OPEN = 130;
    static final int CMD_VIDEO_CLOSE = 131;
    static final int CMD_IMAGE_QUALITY = 132;
    static final int CMD_AUDIO_OPEN = 133;
    static final int CMD_AUDIO_CLOSE = 134;
    static final int CMD_TALK_START = 135;
    static final int CMD_TALK_STOP = 136;
    static final int CMD_PTZ = 137;
    static final int CMD_REC_MONTH = 140;
    static final int CMD_REC_DAY = 141;
    static final int CMD_PB_START = 142;
    static final int CMD_PB_SEEK = 143;
    static final int CMD_PB_SPEED = 144;
    static final int CMD_PB_PAUSE = 145;
    static final int CMD_PB_INSERT = 146;
    static final int CMD_PB_CLOSE = 147;
    static final int CMD_DL_START = 150;
    static final int CMD_DL_CTRL = 151;
    static final int CMD_DL_STOP = 152;
    static final int CMD_DL_FINISH = 153;

    static final int FLAG_PLAYBACK = 1;
    static final int FLAG_END = 2;
    private static final int TICK_MS = 500;

    private static final Map<SimCamera, Set<SimSession>> sSessions = new ConcurrentHashMap<>();
    private static int sNextTask = 1;

    private final SimCamera cam;
    private final Socket socket;
    private final DataInputStream in;
    private volatile boolean open = true;
    private boolean loggedIn;
    private final Map<Integer, String> liveChannels = new ConcurrentHashMap<>();
    private volatile boolean audioOpen;
    private volatile boolean talking;
    private final Set<Integer> pbChannels = new CopyOnWriteArraySet<>();
    private volatile long pbPos;
    private volatile long pbEnd;
    private volatile int pbSpeed = 1;
    private volatile boolean pbPaused;
    private final Map<Integer, Object[]> tasks = new HashMap<>();

    SimSession(SimCamera cam, Socket socket, DataInputStream in)
    {
        this.cam = cam;
        this.socket = socket;
        this.in = in;
    }

    /** Closes every link of the camera (reboot, new network). */
    static void dropAll(SimCamera cam, long delayMs)
    {
        Thread t = new Thread(() -> {
            try
            {
                Thread.sleep(delayMs);
            }
            catch (InterruptedException ignored)
            {
            }
            Set<SimSession> set = sSessions.get(cam);
            if (set != null)
            {
                for (SimSession s : new ArrayList<>(set))
                {
                    s.close();
                }
            }
        }, "SimCamera-drop");
        t.setDaemon(true);
        t.start();
    }

    void run()
    {
        sSessions.computeIfAbsent(cam, k -> new CopyOnWriteArraySet<>()).add(this);
        Thread media = new Thread(this::mediaLoop, "SimCamera-media-" + cam.did);
        media.setDaemon(true);
        media.start();
        try
        {
            Object[] p;
            while (open && (p = P2PTransport.readPacket(in)) != null)
            {
                int channel = (Integer) p[0];
                byte[] data = (byte[]) p[1];
                if (channel == P2PTransport.CH_CMD && data.length >= 16)
                {
                    handle(data);
                }
                else if (channel == P2PTransport.CH_TALK && talking)
                {
                    synchronized (cam)
                    {
                        cam.talkBytes += data.length;
                    }
                }
            }
        }
        catch (IOException ignored)
        {
        }
        close();
    }

    private void close()
    {
        open = false;
        Set<SimSession> set = sSessions.get(cam);
        if (set != null)
        {
            set.remove(this);
        }
        try
        {
            socket.close();
        }
        catch (IOException ignored)
        {
        }
    }

    private static int le(byte[] b, int from, int n)
    {
        int v = 0;
        for (int i = from + n - 1; i >= from; i--)
        {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    private void send(int channel, byte[] data)
    {
        try
        {
            synchronized (this)
            {
                OutputStream out = socket.getOutputStream();
                P2PTransport.writePacket(out, channel, data);
            }
        }
        catch (IOException e)
        {
            close();
        }
    }

    private void reply(int seq, int cmd, String text)
    {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        byte[] pkt = new byte[16 + body.length];
        putInt(pkt, 0, seq);
        pkt[4] = (byte) cmd;
        pkt[5] = (byte) (cmd >> 8);
        putInt(pkt, 12, body.length);
        System.arraycopy(body, 0, pkt, 16, body.length);
        send(P2PTransport.CH_CMD, pkt);
    }

    private static void putInt(byte[] b, int at, int v)
    {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private void handle(byte[] pkt)
    {
        int seq = le(pkt, 0, 4);
        int cmd = le(pkt, 4, 2);
        // The declared length is clamped to the bytes actually present, so a header claiming 100
        // bytes with only 40 following reads 40.
        int len = Math.min(le(pkt, 12, 4), pkt.length - 16);
        String text = new String(pkt, 16, len, StandardCharsets.UTF_8);
        try
        {
            if (cmd == CMD_LOGIN || cmd == CMD_AUTH)
            {
                JSONObject req = new JSONObject(text);
                String pwd = req.optString("pwd");
                // Auth with an empty password passes once this session has logged in; only login
                // changes loggedIn.
                boolean ok = (cmd == CMD_AUTH && loggedIn && pwd.isEmpty()) || cam.checkPassword(req.optString("user"), pwd);
                if (cmd == CMD_LOGIN)
                {
                    loggedIn = ok;
                }
                JSONObject r = new JSONObject().put("result", ok ? "ok" : "pwd_error");
                if (cmd == CMD_AUTH)
                {
                    r.put("DeviceShared", cam.shared).put("AutoBind", cam.autoBind);
                }
                reply(seq, cmd, r.toString());
                return;
            }
            if (!loggedIn)
            {
                reply(seq, cmd, new JSONObject().put("result", "no_auth").toString());
                return;
            }
            if (cmd == CMD_902)
            {
                byte[] raw = new byte[len];
                System.arraycopy(pkt, 16, raw, 0, len);
                reply(seq, cmd, cam.handle902(text, raw));
                return;
            }
            JSONObject req = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            reply(seq, cmd, command(cmd, req).toString());
        }
        catch (JSONException e)
        {
            reply(seq, cmd, "{\"result\":\"fail\"}");
        }
    }

    private JSONObject command(int cmd, JSONObject req) throws JSONException
    {
        JSONObject r = new JSONObject().put("result", "ok");
        switch (cmd)
        {
            case CMD_DEVICE_INFO:
                r.put("channel", cam.info.attributeValue("channel")).put("model", cam.model)
                        .put("vendor", cam.info.attributeValue("vendor"))
                        .put("serial_no", cam.did.replace("-", ""))
                        .put("version", cam.info.attributeValue("version"))
                        .put("dev_type", cam.info.attributeValue("dev_type"));
                return r;
            case CMD_DEVICE_CAP:
                return r.put("ptz", cam.ptz).put("xml", cam.setting("/System/DeviceCap"));
            case CMD_SYS_TIME:
                return r.put("time", SimCamera.fmt(cam.now(), "yyyy-MM-dd HH:mm:ss")).put("timezone", TimeZone.getDefault().getID());
            case CMD_MODIFY_PWD:
                return r.put("result", cam.modifyPassword(req.optString("user"), req.optString("oldPwd"), req.optString("newPwd")) ? "ok" : "fail");
            case CMD_REBOOT:
                SimSession.dropAll(cam, 500);
                return r;
            case CMD_GET_MIRROR:
                synchronized (cam)
                {
                    return r.put("mode", cam.mirrorMode);
                }
            case CMD_SET_MIRROR:
                synchronized (cam)
                {
                    cam.mirrorMode = req.getString("mode");
                }
                return r;
            case CMD_NETCARD_INFO:
                synchronized (cam)
                {
                    return r.put("netcardType", cam.netcardType).put("apMode", cam.apMode);
                }
            case CMD_NETCFG:
            {
                JSONArray list = new JSONArray();
                synchronized (cam)
                {
                    for (Map<String, String> n : cam.networks.values())
                    {
                        list.put(new JSONObject(n));
                    }
                }
                return r.put("network", list);
            }
            case CMD_WIFI_INFO:
                synchronized (cam)
                {
                    return r.put("random", cam.newRandom()).put("mac", cam.networks.get("wireless") == null ? "" : cam.networks.get("wireless").get("mac")).put("ssid", cam.wifiSsid);
                }
            case CMD_AP_LIST:
            {
                JSONArray list = new JSONArray();
                for (String[] ap : cam.aps)
                {
                    list.put(new JSONObject().put("ssid", ap[0]).put("signal", ap[1]));
                }
                return r.put("apList", list);
            }
            case CMD_SET_WIFI:
                if (cam.joinWifi(req.getString("ssid"), req.getString("random"), req.getString("secret")))
                {
                    SimSession.dropAll(cam, 1000);
                    return r;
                }
                return r.put("result", "fail");
            case CMD_VIDEO_OPEN:
            case CMD_IMAGE_QUALITY:
                liveChannels.put(req.getInt("channel"), req.getString("quality"));
                return r.put("channel", req.getString("channel")).put("quality", req.getString("quality"));
            case CMD_VIDEO_CLOSE:
                liveChannels.remove(req.getInt("channel"));
                return r;
            case CMD_AUDIO_OPEN:
                audioOpen = true;
                return r;
            case CMD_AUDIO_CLOSE:
                audioOpen = false;
                return r;
            case CMD_TALK_START:
                talking = true;
                return r;
            case CMD_TALK_STOP:
                talking = false;
                return r;
            case CMD_PTZ:
                return r.put("result", "YES".equals(cam.ptz) ? "ok" : "unsupport");
            case CMD_REC_MONTH:
                return r.put("queryResult", cam.monthMap(req.getInt("year"), req.getInt("month")));
            case CMD_REC_DAY:
            {
                JSONArray list = new JSONArray();
                for (SimCamera.Recording rec : cam.recordingsOn(req.getInt("year"), req.getInt("month"), req.getInt("day")))
                {
                    list.put(new JSONObject().put("start_time", SimCamera.fmt(rec.startMs, "yyyyMMdd HH:mm:ss"))
                            .put("end_time", SimCamera.fmt(rec.endMs(), "yyyyMMdd HH:mm:ss"))
                            .put("channel", req.getString("channel")).put("type", rec.type));
                }
                return r.put("list", list);
            }
            case CMD_PB_START:
            {
                pbEnd = req.getLong("end");
                SimCamera.Recording rec = cam.recordingAfter(req.getLong("start"));
                if (rec == null || rec.startMs > pbEnd)
                {
                    return r.put("result", "no_record").put("channel", req.getString("channel"));
                }
                pbPos = Math.max(req.getLong("start"), rec.startMs);
                pbSpeed = 1;
                pbPaused = false;
                pbChannels.clear();
                pbChannels.add(req.getInt("channel"));
                return r.put("channel", req.getString("channel"));
            }
            case CMD_PB_SEEK:
                pbPos = req.getLong("time");
                return r;
            case CMD_PB_SPEED:
                pbSpeed = req.getInt("speed");
                if (req.has("time"))
                {
                    pbPos = req.getLong("time");
                }
                return r.put("speed", pbSpeed);
            case CMD_PB_PAUSE:
                pbPaused = req.getBoolean("pause");
                return r;
            case CMD_PB_INSERT:
                pbChannels.add(req.getInt("channel"));
                return r;
            case CMD_PB_CLOSE:
                pbChannels.remove(req.getInt("channel"));
                return r;
            case CMD_DL_START:
            {
                byte[] data = cam.fileBytes(req.getString("path"));
                if (data == null)
                {
                    return r.put("result", "fail");
                }
                int id;
                synchronized (SimSession.class)
                {
                    id = sNextTask++;
                }
                synchronized (tasks)
                {
                    tasks.put(id, new Object[]{data, 0, false});
                }
                return r.put("task_id", "" + id).put("size", data.length);
            }
            case CMD_DL_CTRL:
            {
                int id = req.getInt("task_id");
                Object[] t;
                synchronized (tasks)
                {
                    t = tasks.get(id);
                    if (t == null)
                    {
                        return r.put("result", "fail");
                    }
                    boolean start = "start".equals(req.getString("action"));
                    boolean running = (Boolean) t[2];
                    // Action start sets the running flag and starts a sender thread only if one
                    // was not already running; any other action clears the flag, which ends the
                    // sender before its next chunk.
                    t[2] = start;
                    if (!start || running)
                    {
                        return r;
                    }
                }
                Thread sender = new Thread(() -> sendFile(id), "SimCamera-download");
                sender.setDaemon(true);
                sender.start();
                return r;
            }
            case CMD_DL_STOP:
                synchronized (tasks)
                {
                    tasks.remove(req.getInt("task_id"));
                }
                return r;
            default:
                return r.put("result", "unsupport");
        }
    }

    private void sendFile(int id)
    {
        while (open)
        {
            byte[] chunk;
            synchronized (tasks)
            {
                Object[] t = tasks.get(id);
                if (t == null || !(Boolean) t[2])
                {
                    return;
                }
                byte[] data = (byte[]) t[0];
                int off = (Integer) t[1];
                if (off >= data.length)
                {
                    t[2] = false;
                    reply(0, CMD_DL_FINISH, "{\"task_id\":\"" + id + "\",\"result\":\"ok\"}");
                    return;
                }
                // Chunks hold at most 16384 bytes after a 4-byte little-endian task id, so a
                // 40000-byte file goes out as 16384, 16384 and 7232 bytes, followed by a finish
                // reply with sequence number 0.
                int n = Math.min(16 * 1024, data.length - off);
                chunk = new byte[4 + n];
                putInt(chunk, 0, id);
                System.arraycopy(data, off, chunk, 4, n);
                t[1] = off + n;
            }
            send(P2PTransport.CH_FILE, chunk);
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /** Device-local seconds: epoch seconds shifted by the zone offset, as the camera stamps frames. */
    private static int localSeconds(long ms)
    {
        return (int) ((ms + TimeZone.getDefault().getOffset(ms)) / 1000);
    }

    private void sendFrame(int ch, long ms, int flags, byte[] jpeg)
    {
        byte[] pkt = new byte[20 + jpeg.length];
        putInt(pkt, 0, ch);
        putInt(pkt, 4, localSeconds(ms));
        putInt(pkt, 8, SimPicture.WIDTH);
        putInt(pkt, 12, SimPicture.HEIGHT);
        putInt(pkt, 16, flags);
        System.arraycopy(jpeg, 0, pkt, 20, jpeg.length);
        send(P2PTransport.CH_VIDEO, pkt);
    }

    private void mediaLoop()
    {
        int tick = 0;
        while (open)
        {
            try
            {
                Thread.sleep(TICK_MS);
            }
            catch (InterruptedException e)
            {
                return;
            }
            long now = cam.now();
            for (int ch : liveChannels.keySet())
            {
                sendFrame(ch, now, 0, cam.picture(ch, now, "LIVE"));
            }
            if (!pbChannels.isEmpty() && !pbPaused)
            {
                SimCamera.Recording rec = cam.recordingAfter(pbPos);
                // Past the last recording or past the requested end, each playback channel gets
                // one empty frame flagged playback and end, and playback stops.
                if (rec == null || rec.startMs > pbEnd)
                {
                    for (int ch : pbChannels)
                    {
                        sendFrame(ch, pbPos, FLAG_PLAYBACK | FLAG_END, new byte[0]);
                    }
                    pbChannels.clear();
                }
                else
                {
                    if (pbPos < rec.startMs)
                    {
                        pbPos = rec.startMs;
                    }
                    for (int ch : pbChannels)
                    {
                        sendFrame(ch, pbPos, FLAG_PLAYBACK, cam.picture(ch, pbPos, "REC"));
                    }
                    // Position advances 500 ms times the speed on each tick, so speed 4 moves
                    // through 2000 ms of recording per 500 ms of real time.
                    pbPos += (long) TICK_MS * pbSpeed;
                }
            }
            if (audioOpen)
            {
                // Half a second of 16 kHz 16-bit little-endian samples is 16000 bytes, or 8000
                // samples, of a 440 Hz sine at amplitude 600 that the tick count carries on across
                // ticks.
                byte[] pcm = new byte[16000 * 2 * TICK_MS / 1000];
                for (int i = 0; i < pcm.length / 2; i++)
                {
                    short v = (short) (600 * Math.sin(2 * Math.PI * 440 * (tick * pcm.length / 2 + i) / 16000.0));
                    pcm[2 * i] = (byte) v;
                    pcm[2 * i + 1] = (byte) (v >> 8);
                }
                byte[] pkt = new byte[20 + pcm.length];
                // Audio packets leave bytes 0 to 3 and 8 to 19 zero; only the timestamp at offset
                // 4 is set.
                putInt(pkt, 4, localSeconds(now));
                System.arraycopy(pcm, 0, pkt, 20, pcm.length);
                send(P2PTransport.CH_AUDIO, pkt);
            }
            tick++;
        }
    }
}
