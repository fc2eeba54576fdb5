// Part of the simulated cameras (no real camera here): one camera's state, told apart by DID.
// It holds the 902 settings per request path (a PUT changes what the next GET returns and is
// answered with ResponseStatus {requestURL, statusCode}), device info and capabilities of its kind,
// the password, its network cards and the Wi-Fi it sees or is told to join, the recordings and
// snapshots on its SD card, and draws the plain pictures it sends as video.
// A camera in pairing mode (pairing="1" in cameras.xml, or after its reset button) has no Wi-Fi:
// it waits in sim.wifisetup.PairingCameras for the QR / Bluetooth set-up and opens its hotspot
// "ZWAP_<DID>"; over P2P it is reachable only from a phone on that hotspot (AP set-up). Told a
// Wi-Fi, it leaves pairing mode, joins it and is online about two seconds later.
package com.welteren.gcd10000.sim;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sim.wifisetup.PairingCameras;

public class SimCamera
{
    /** one seconds-long recording on the SD card (all channels record the same times) */
    public static class Recording
    {
        public long startMs;
        public int seconds;
        public String type;

        public long endMs()
        {
            return startMs + seconds * 1000L;
        }
    }

    /** frames of a raw SD recording are this far apart, in seconds */
    static final int FILE_FRAME_SECONDS = 4;
    /** a camera told a Wi-Fi is on it this much later */
    static final long JOIN_MS = 2000;

    final String did;
    final String model;
    final boolean lan;
    final int channels;
    final Element info;
    final String ptz;
    final String shared;
    final String autoBind;
    private final int colour;
    private final Element kind;
    private final Element common;

    String user;
    String password;
    String netcardType;
    String apMode;
    String mirrorMode = "disable";
    String wifiSsid;
    String wifiPassword;
    String random;
    private boolean pairing;
    private long onlineAt = 0;
    final Map<String, Map<String, String>> networks = new LinkedHashMap<>();
    final List<String[]> aps = new ArrayList<>();
    private final Map<String, String> settings = new LinkedHashMap<>();
    private long clockDeltaMs = 0;
    final List<Recording> recordings = new ArrayList<>();
    final List<Long> snapshots = new ArrayList<>();
    private final long totalMB;
    private final Map<String, byte[]> fileCache = new HashMap<>();
    byte[] customSound;
    long talkBytes;
    private final Random mRandom = new Random();

    SimCamera(Element cam, Element kind, Element common)
    {
        this.kind = kind;
        this.common = common;
        did = cam.attributeValue("did");
        user = cam.attributeValue("user");
        password = cam.attributeValue("password");
        colour = Integer.parseInt(cam.attributeValue("colour").substring(1), 16);
        lan = "1".equals(cam.attributeValue("lan"));
        shared = cam.attributeValue("shared");
        autoBind = cam.attributeValue("autoBind");
        info = kind.element("DeviceInfo");
        model = info.attributeValue("model");
        channels = Integer.parseInt(info.attributeValue("channel"));
        ptz = kind.elementText("Ptz");
        pairing = "1".equals(cam.attributeValue("pairing"));
        netcardType = pairing ? "AP" : kind.element("Netcard").attributeValue("netcardType");
        apMode = pairing ? "AP" : kind.element("Netcard").attributeValue("apMode");
        for (Element n : kind.elements("Network"))
        {
            Map<String, String> m = new LinkedHashMap<>();
            for (org.dom4j.Attribute a : n.attributes())
            {
                m.put(a.getName(), a.getValue());
            }
            networks.put(m.get("type"), m);
        }
        Element wifi = kind.element("Wifi");
        wifiSsid = pairing ? "" : wifi.attributeValue("ssid");
        wifiPassword = pairing ? "" : wifi.attributeValue("password");
        for (Element ap : wifi.elements("AP"))
        {
            aps.add(new String[]{ap.attributeValue("ssid"), ap.attributeValue("signal")});
        }
        Element sd = kind.element("SD");
        totalMB = Long.parseLong(sd.attributeValue("totalMB"));
        fillSdCard(sd);
        resetSettings();
        if (pairing)
        {
            PairingCameras.registerP2P(did, this::joinFromPairing);
        }
    }

    /** The hotspot the camera opens in pairing mode. */
    String hotspot()
    {
        return "ZWAP_" + did;
    }

    synchronized boolean isPairing()
    {
        return pairing;
    }

    /**
     * Whether a P2P link can reach the camera now: in pairing mode only from a phone on its
     * hotspot, otherwise once it is on its Wi-Fi.
     */
    synchronized boolean reachable()
    {
        if (pairing)
        {
            return hotspot().equals(PairingCameras.phoneWifi());
        }
        return System.currentTimeMillis() >= onlineAt;
    }

    /**
     * The reset button: factory settings, password "admin", the Wi-Fi forgotten, links dropped,
     * and back in pairing mode.
     */
    void pressReset()
    {
        synchronized (this)
        {
            resetSettings();
            user = "admin";
            password = "admin";
            wifiSsid = "";
            wifiPassword = "";
            random = null;
            netcardType = "AP";
            apMode = "AP";
            pairing = true;
        }
        SimSession.dropAll(this, 0);
        PairingCameras.registerP2P(did, this::joinFromPairing);
    }

    /** Wi-Fi handed over by QR code or Bluetooth; the time zone goes into /System/Time. */
    private void joinFromPairing(String ssid, String pwd, int timeZoneMinutes)
    {
        synchronized (this)
        {
            wifiSsid = ssid;
            wifiPassword = pwd;
            settings.put("/System/Time", withLeaf(settings.get("/System/Time"), "TimeZone", "" + timeZoneMinutes));
            leavePairing();
        }
        SimSession.dropAll(this, 0);
    }

    private void leavePairing()
    {
        netcardType = "wifi";
        apMode = "STA";
        pairing = false;
        onlineAt = System.currentTimeMillis() + JOIN_MS;
    }

    private void fillSdCard(Element sd)
    {
        long now = System.currentTimeMillis();
        for (String d : sd.attributeValue("days").split(","))
        {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(d.trim()));
            for (Element r : sd.elements("Record"))
            {
                Recording rec = new Recording();
                rec.startMs = at(day, r.attributeValue("time"));
                rec.seconds = Integer.parseInt(r.attributeValue("seconds"));
                rec.type = r.attributeValue("type");
                if (rec.endMs() <= now)
                {
                    recordings.add(rec);
                }
            }
            for (Element s : sd.elements("Snapshot"))
            {
                long t = at(day, s.attributeValue("time"));
                if (t <= now)
                {
                    snapshots.add(t);
                }
            }
        }
        recordings.sort((a, b) -> Long.compare(a.startMs, b.startMs));
        snapshots.sort(Long::compare);
    }

    private static long at(Calendar day, String hms)
    {
        String[] p = hms.split(":");
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(p[1]));
        c.set(Calendar.SECOND, Integer.parseInt(p[2]));
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Initial settings: common.xml, then the kind's, with {ch} (in path and value) expanded per channel. */
    synchronized void resetSettings()
    {
        settings.clear();
        for (Element root : new Element[]{common, kind.element("Settings")})
        {
            for (Element s : root.elements("Setting"))
            {
                String path = s.attributeValue("path");
                String xml = ((Element) s.elements().get(0)).asXML();
                if (path.contains("{ch}"))
                {
                    for (int ch = 1; ch <= channels; ch++)
                    {
                        settings.put(path.replace("{ch}", "" + ch), xml.replace("{ch}", "" + ch));
                    }
                }
                else
                {
                    settings.put(path, xml);
                }
            }
        }
    }

    long now()
    {
        return System.currentTimeMillis() + clockDeltaMs;
    }

    synchronized String setting(String path)
    {
        return settings.get(path);
    }

    /** Whether the password is right (an empty user stands for the camera's own). */
    synchronized boolean checkPassword(String u, String p)
    {
        return (u == null || u.isEmpty() || u.equals(user)) && password.equals(p);
    }

    synchronized boolean modifyPassword(String u, String oldPwd, String newPwd)
    {
        if (!checkPassword(u, oldPwd) || newPwd == null || newPwd.isEmpty())
        {
            return false;
        }
        password = newPwd;
        return true;
    }

    synchronized String newRandom()
    {
        random = String.format(Locale.ENGLISH, "%08x", mRandom.nextInt());
        return random;
    }

    /** Joins ssid when secret is Base64 of "random:password" for the last random handed out. */
    synchronized boolean joinWifi(String ssid, String rnd, String secret)
    {
        String plain;
        try
        {
            plain = new String(Base64.getDecoder().decode(secret), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
        if (random == null || !random.equals(rnd) || !plain.startsWith(rnd + ":"))
        {
            return false;
        }
        wifiSsid = ssid;
        wifiPassword = plain.substring(rnd.length() + 1);
        random = null;
        if (pairing)
        {
            PairingCameras.unregister(did);
            leavePairing();
        }
        netcardType = "wifi";
        apMode = "STA";
        return true;
    }

    // ---------------------------------------------------------------- 902

    /** Answers one 902 request (request line, blank line, body); the reply is HTTP-like text. */
    String handle902(String request, byte[] raw)
    {
        String line = request;
        String body = "";
        int blank = request.indexOf("\r\n\r\n");
        int eol = request.indexOf("\r\n");
        if (eol >= 0)
        {
            line = request.substring(0, eol);
        }
        if (blank >= 0)
        {
            body = request.substring(blank + 4);
        }
        String[] parts = line.trim().split(" ");
        String method = parts[0];
        String url = parts.length > 1 ? parts[1] : "/";
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        String xml;
        synchronized (this)
        {
            if (method.equals("GET"))
            {
                xml = get(path, url);
            }
            else
            {
                xml = put(path, url, body.trim(), raw);
            }
        }
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        return "HTTP/1.1 200 OK\r\nContent-Type: application/xml; charset=UTF-8\r\nContent-Length: "
                + bytes.length + "\r\n\r\n" + xml;
    }

    static String status(String url, String code)
    {
        return "<ResponseStatus Version=\"1.0\"><requestURL>" + url + "</requestURL><statusCode>" + code
                + "</statusCode><statusString>" + ("0".equals(code) ? "OK" : "Error") + "</statusString></ResponseStatus>";
    }

    private String get(String path, String url)
    {
        if (path.startsWith("/System/DeviceCap"))
        {
            return settings.get("/System/DeviceCap");
        }
        if (path.equals("/System/Time"))
        {
            return withLeaf(settings.get(path), "SystemTime", new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH).format(new Date(now())));
        }
        if (path.equals("/Disk"))
        {
            return diskList();
        }
        if (path.equals("/Network/FTP"))
        {
            // the link to the server, as far as the camera can tell from what it holds
            return withLeaf(settings.get(path), "Status", ready(path, "IPAddress", "Port") ? "connected" : "not connect");
        }
        Matcher m = Pattern.compile("^/(RecordFileList|SnapshotFileList)/Pages/(\\d+)$").matcher(path);
        if (m.matches())
        {
            return filePage(m.group(1).equals("RecordFileList"), Integer.parseInt(m.group(2)));
        }
        String xml = settings.get(path);
        return xml != null ? xml : status(url, "unsupport");
    }

    private String put(String path, String url, String body, byte[] raw)
    {
        switch (path)
        {
            case "/System/FactoryDefault":
                resetSettings();
                return status(url, "0");
            case "/System/FactoryDefaultV2":
                resetSettings();
                password = "admin";
                return status(url, "0");
            case "/Record/Format/Call":
                recordings.clear();
                snapshots.clear();
                fileCache.clear();
                return status(url, "0");
            case "/System/DeviceCustomFunction":
                customSound = payload(raw);
                return status(url, customSound == null ? "1" : "0");
            case "/System/SendTestEmail":
                return status(url, ready("/Network/Email", "SMTPServer", "SMTPPort", "SenderEmailAddress", "EmailAddress") ? "0" : "1");
            case "/System/SendTestFTP":
                return status(url, ready("/Network/FTP", "IPAddress", "Port") ? "0" : "1");
            default:
                break;
        }
        Matcher ip = Pattern.compile("^/Network/Interfaces/([12])/IPAddress$").matcher(path);
        if (ip.matches())
        {
            return status(url, setAddress(ip.group(1).equals("1") ? "wired" : "wireless", body) ? "0" : "1");
        }
        if (!body.startsWith("<"))
        {
            // an action (presets, cruise, key frame ...) or a value the camera keeps as is
            return status(url, settings.containsKey(path) || !body.isEmpty() ? "0" : actionStatus(path));
        }
        Document doc;
        try
        {
            doc = DocumentHelper.parseText(body);
        }
        catch (DocumentException e)
        {
            return status(url, "1");
        }
        String old = settings.get(path);
        String merged = doc.getRootElement().asXML();
        if (old != null)
        {
            try
            {
                Element oldRoot = DocumentHelper.parseText(old).getRootElement();
                if (oldRoot.getName().equals(doc.getRootElement().getName()))
                {
                    merge(oldRoot, doc.getRootElement());
                    merged = oldRoot.asXML();
                }
            }
            catch (DocumentException ignored)
            {
            }
        }
        if (path.equals("/System/DeviceSleepControl"))
        {
            String sleeping = doc.getRootElement().elementText("IsSleeping");
            String info = settings.get("/System/DeviceSleepInfo");
            if (sleeping != null && info != null)
            {
                settings.put("/System/DeviceSleepInfo", withLeaf(info, "IsSleeping", sleeping));
            }
        }
        if (path.equals("/System/Time"))
        {
            String t = doc.getRootElement().elementText("SystemTime");
            if (t != null)
            {
                try
                {
                    Date d = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH).parse(t);
                    clockDeltaMs = d.getTime() - System.currentTimeMillis();
                }
                catch (java.text.ParseException ignored)
                {
                }
            }
        }
        settings.put(path, merged);
        return status(url, "0");
    }

    /**
     * Whether the function at path is on and each leaf named has a value somewhere in it (a test
     * mail needs a server, port, sender and one receiver; a test upload a server and port).
     */
    private boolean ready(String path, String... leaves)
    {
        String xml = settings.get(path);
        if (xml == null || !xml.contains("<Enable>true</Enable>"))
        {
            return false;
        }
        for (String leaf : leaves)
        {
            if (!Pattern.compile("<" + leaf + ">[^<]+</" + leaf + ">").matcher(xml).find())
            {
                return false;
            }
        }
        return true;
    }

    /** Actions the camera knows that carry no body. */
    private String actionStatus(String path)
    {
        if (path.matches("^/System/\\d+/RemoteForceIFrame$") || path.matches("^/System/\\d+/RemoteAlarmOutClear/\\d+$")
                || path.startsWith("/PTZ/"))
        {
            return "0";
        }
        return "unsupport";
    }

    /** The data after the Payload-Length header block of a binary upload. */
    private static byte[] payload(byte[] raw)
    {
        if (raw == null)
        {
            return null;
        }
        String head = new String(raw, 0, Math.min(raw.length, 512), StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("Payload-Length:\"?(\\d+)").matcher(head);
        if (!m.find())
        {
            return null;
        }
        int n = Integer.parseInt(m.group(1));
        if (n > raw.length)
        {
            return null;
        }
        byte[] out = new byte[n];
        System.arraycopy(raw, raw.length - n, out, 0, n);
        return out;
    }

    /**
     * Copies every leaf of from into to (children matched by name and position); an element whose
     * name ends in "List" (regions, receivers, time blocks) is taken whole.
     */
    private static void merge(Element to, Element from)
    {
        if (from.getName().endsWith("List"))
        {
            to.clearContent();
            for (Element f : from.elements())
            {
                to.add(f.createCopy());
            }
            return;
        }
        Map<String, Integer> seen = new HashMap<>();
        for (Element f : from.elements())
        {
            // repeated elements (the points of a polygon): the camera keeps the ones sent, no more
            if (!seen.containsKey(f.getName()) && from.elements(f.getName()).size() > 1)
            {
                for (Element old : new java.util.ArrayList<>(to.elements(f.getName())))
                {
                    to.remove(old);
                }
            }
            int idx = seen.merge(f.getName(), 1, Integer::sum) - 1;
            List<Element> same = to.elements(f.getName());
            if (idx < same.size())
            {
                Element t = same.get(idx);
                if (f.elements().isEmpty())
                {
                    t.clearContent();
                    t.setText(f.getText());
                }
                else if (t.elements().isEmpty() && f.elements().size() == 1 && f.elements().get(0).elements().isEmpty())
                {
                    // a value the camera keeps as a leaf, sent wrapped in one element
                    // (<BeepAlert><Enable>true</Enable></BeepAlert>, <SMTPTLSConfig><SMTPTLS>on</SMTPTLS></SMTPTLSConfig>)
                    t.clearContent();
                    t.setText(f.elements().get(0).getText());
                }
                else
                {
                    merge(t, f);
                }
            }
            else
            {
                to.add(f.createCopy());
            }
        }
    }

    private static String withLeaf(String xml, String leaf, String value)
    {
        return xml.replaceAll("<" + leaf + ">[^<]*</" + leaf + ">", "<" + leaf + ">" + value + "</" + leaf + ">");
    }

    private boolean setAddress(String type, String body)
    {
        Map<String, String> n = networks.get(type);
        if (n == null)
        {
            return false;
        }
        try
        {
            Element r = DocumentHelper.parseText(body).getRootElement();
            Element dhcp = r.element("DHCP");
            if (dhcp != null && dhcp.elementText("Enable") != null)
            {
                n.put("dhcp", dhcp.elementText("Enable"));
            }
            putIf(n, "ip", r.elementText("ipAddress"));
            putIf(n, "netmask", r.elementText("SubnetMask"));
            putIf(n, "gw", r.elementText("Gateway"));
            Element dns = r.element("DNS");
            if (dns != null)
            {
                putIf(n, "dns1", dns.elementText("PrimaryDNS"));
                putIf(n, "dns2", dns.elementText("SecondaryDNS"));
            }
            return true;
        }
        catch (DocumentException e)
        {
            return false;
        }
    }

    private static void putIf(Map<String, String> m, String k, String v)
    {
        if (v != null)
        {
            m.put(k, v);
        }
    }

    private String diskList()
    {
        long used = 0;
        for (Recording r : recordings)
        {
            used += r.seconds * 64L;
        }
        used = used / 1024 + snapshots.size();
        return "<DiskList Version=\"1.0\"><Disk><DiskTypeName>SD</DiskTypeName><TotalCapacity>" + totalMB
                + "</TotalCapacity><AvailableCapacity>" + (totalMB - used)
                + "</AvailableCapacity><DiskStorageAttribute>RW</DiskStorageAttribute><DiskFormatStatus>formatted</DiskFormatStatus></Disk></DiskList>";
    }

    // ---------------------------------------------------------------- SD card files

    static String fmt(long ms, String pattern)
    {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(ms));
    }

    static String recordFileName(Recording r)
    {
        return fmt(r.startMs, "yyyyMMdd_HHmmss") + "_" + r.type + ".h264";
    }

    static String snapshotFileName(long t)
    {
        return fmt(t, "yyyyMMdd_HHmmss") + ".jpg";
    }

    static String dirFor(long ms, boolean video)
    {
        return (video ? "/mnt/sd/record/" : "/mnt/sd/snapshot/") + fmt(ms, "yyyyMMdd");
    }

    /** One page of the file search set by PUT /RecordFileList/Attribute (or Snapshot...). */
    private String filePage(boolean video, int page)
    {
        String attr = settings.get(video ? "/RecordFileList/Attribute" : "/SnapshotFileList/Attribute");
        if (attr == null)
        {
            return status(video ? "/RecordFileList/Pages/" + page : "/SnapshotFileList/Pages/" + page, "1");
        }
        long begin;
        long end;
        int perPage;
        try
        {
            Element a = DocumentHelper.parseText(attr).getRootElement();
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH);
            begin = f.parse(a.elementText("begin_time")).getTime();
            end = f.parse(a.elementText("end_time")).getTime();
            perPage = Integer.parseInt(a.elementText(video ? "RecordFileCountPerPage" : "SnapshotFileCountPerPage"));
        }
        catch (Exception e)
        {
            return status(video ? "/RecordFileList/Pages/" + page : "/SnapshotFileList/Pages/" + page, "1");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(video ? "<RecordFileList Version=\"1.0\">" : "<SnapshotFileList Version=\"1.0\">");
        int index = 0;
        if (video)
        {
            for (Recording r : recordings)
            {
                if (r.startMs < begin || r.startMs > end)
                {
                    continue;
                }
                if (index++ / perPage != page - 1)
                {
                    continue;
                }
                sb.append("<RecordFile><FileName>").append(recordFileName(r)).append("</FileName><FileSize>")
                        .append(fileBytes(dirFor(r.startMs, true) + "/" + recordFileName(r)).length)
                        .append("</FileSize><PathName>").append(dirFor(r.startMs, true)).append("</PathName><StartTime>")
                        .append(fmt(r.startMs, "yyyyMMdd HH:mm:ss")).append("</StartTime><StopTime>")
                        .append(fmt(r.endMs(), "yyyyMMdd HH:mm:ss")).append("</StopTime></RecordFile>");
            }
            sb.append("</RecordFileList>");
        }
        else
        {
            for (long t : snapshots)
            {
                if (t < begin || t > end)
                {
                    continue;
                }
                if (index++ / perPage != page - 1)
                {
                    continue;
                }
                sb.append("<SnapshotFile><FileName>").append(snapshotFileName(t)).append("</FileName><FileSize>")
                        .append(fileBytes(dirFor(t, false) + "/" + snapshotFileName(t)).length)
                        .append("</FileSize><PathName>").append(dirFor(t, false)).append("</PathName><SnapshotTime>")
                        .append(fmt(t, "yyyyMMdd HH:mm:ss")).append("</SnapshotTime></SnapshotFile>");
            }
            sb.append("</SnapshotFileList>");
        }
        return sb.toString();
    }

    /** The bytes of a file on the SD card, or null when there is no such file. */
    synchronized byte[] fileBytes(String devPath)
    {
        byte[] cached = fileCache.get(devPath);
        if (cached != null)
        {
            return cached;
        }
        byte[] data = null;
        for (Recording r : recordings)
        {
            if ((dirFor(r.startMs, true) + "/" + recordFileName(r)).equals(devPath))
            {
                data = rawRecording(r);
            }
        }
        for (long t : snapshots)
        {
            if ((dirFor(t, false) + "/" + snapshotFileName(t)).equals(devPath))
            {
                data = picture(0, t, "SNAP");
            }
        }
        if (data != null)
        {
            fileCache.put(devPath, data);
        }
        return data;
    }

    /**
     * The camera's raw recording format: "PRV1", then per frame int32 LE length, timestamp (ms
     * from the start), width, height, and the JPEG bytes.
     */
    private byte[] rawRecording(Recording r)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('P');
        out.write('R');
        out.write('V');
        out.write('1');
        for (int s = 0; s < r.seconds; s += FILE_FRAME_SECONDS)
        {
            byte[] jpeg = picture(0, r.startMs + s * 1000L, "REC");
            writeInt(out, jpeg.length);
            writeInt(out, s * 1000);
            writeInt(out, SimPicture.WIDTH);
            writeInt(out, SimPicture.HEIGHT);
            out.write(jpeg, 0, jpeg.length);
        }
        return out.toByteArray();
    }

    static void writeInt(ByteArrayOutputStream out, int v)
    {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    /** The picture channel ch shows at time ms, with a label (LIVE, REC, SNAP). */
    byte[] picture(int ch, long ms, String label)
    {
        int brightness = 50;
        String color;
        synchronized (this)
        {
            color = settings.get("/Images/" + (ch + 1) + "/Color");
        }
        if (color != null)
        {
            Matcher m = Pattern.compile("<Brightness>(\\d+)</Brightness>").matcher(color);
            if (m.find())
            {
                brightness = Integer.parseInt(m.group(1));
            }
        }
        int rgb = ch == 0 ? colour : Integer.rotateLeft(colour, 8 * ch) & 0xFFFFFF;
        return SimPicture.jpeg(rgb, brightness, did, label + " CH" + (ch + 1), fmt(ms, "yyyy-MM-dd HH:mm:ss"));
    }

    /** Recordings on the given day (local time) */
    synchronized List<Recording> recordingsOn(int year, int month, int day)
    {
        List<Recording> list = new ArrayList<>();
        for (Recording r : recordings)
        {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(r.startMs);
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month && c.get(Calendar.DAY_OF_MONTH) == day)
            {
                list.add(r);
            }
        }
        return list;
    }

    /** One char per day of the month, '1' where there are recordings. */
    synchronized String monthMap(int year, int month)
    {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        for (int d = 1; d <= days; d++)
        {
            sb.append(recordingsOn(year, month, d).isEmpty() ? '0' : '1');
        }
        return sb.toString();
    }

    /** The first recording that ends after ms, or null. */
    synchronized Recording recordingAfter(long ms)
    {
        for (Recording r : recordings)
        {
            if (r.endMs() > ms)
            {
                return r;
            }
        }
        return null;
    }
}
