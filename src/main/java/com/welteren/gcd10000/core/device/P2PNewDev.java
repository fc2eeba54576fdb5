package com.welteren.gcd10000.core.device;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.logging.CoreLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备层公共状态与录像转换：回放流控标志，以及把原始录像（.prv：设备和本地录像共用的帧格式）
 * 转为 mp4（MJPEG 视频轨）。
 */
public class P2PNewDev
{
    private static final String TAG = "P2PNewDev";
    private static P2PNewDev instance = null;

    /** set while SD playback sending is suspended because the frame queue is full */
    public boolean audioRecordSuspended = false;
    public boolean videoRecordSuspended = false;

    private OnMp4ConvertOver mConvertListener;

    private P2PNewDev()
    {
    }

    public static P2PNewDev getInstance()
    {
        synchronized (P2PNewDev.class)
        {
            if (instance == null)
            {
                instance = new P2PNewDev();
            }
            return instance;
        }
    }

    /** 注册 mp4 转换回调（用于 b） */
    public void a(OnMp4ConvertOver listener)
    {
        mConvertListener = listener;
    }

    /**
     * 将下载的原始录像转为同名 .mp4（在后台线程），结果通过 a 注册的回调返回。
     * deleteSource: remove the raw file once converted.
     */
    public void b(String path, boolean deleteSource)
    {
        final OnMp4ConvertOver listener = mConvertListener;
        final String mp4Path = path.substring(0, path.lastIndexOf('.')) + ".mp4";
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                convert(path, mp4Path, deleteSource, listener);
            }
        }, "P2PNewDev-convert").start();
    }

    /**
     * Converts a raw recording ("PRV1", then per frame int32 LE length, timestamp ms, width,
     * height and the JPEG bytes) into an mp4 file; reports progress and the result to listener.
     */
    public void convert(String rawPath, String mp4Path, boolean deleteSource, OnMp4ConvertOver listener)
    {
        List<byte[]> frames = new ArrayList<>();
        List<Integer> times = new ArrayList<>();
        int width = 0;
        int height = 0;
        File raw = new File(rawPath);
        try (DataInputStream in = new DataInputStream(new FileInputStream(raw)))
        {
            byte[] magic = new byte[4];
            in.readFully(magic);
            if (magic[0] != 'P' || magic[1] != 'R' || magic[2] != 'V' || magic[3] != '1')
            {
                throw new IOException("not a raw recording: " + rawPath);
            }
            while (true)
            {
                int len;
                try
                {
                    len = readInt(in);
                }
                catch (EOFException e)
                {
                    break;
                }
                int ts = readInt(in);
                width = readInt(in);
                height = readInt(in);
                byte[] jpeg = new byte[len];
                in.readFully(jpeg);
                frames.add(jpeg);
                times.add(ts);
            }
        }
        catch (IOException e)
        {
            CoreLog.info(TAG, "convert failed: " + e);
            if (listener != null)
            {
                listener.onFail();
            }
            return;
        }
        if (frames.isEmpty())
        {
            CoreLog.info(TAG, "convert failed, no frames in " + rawPath);
            if (listener != null)
            {
                listener.onFail();
            }
            return;
        }
        try (OutputStream out = new FileOutputStream(mp4Path))
        {
            writeMp4(out, frames, times, width, height, listener);
        }
        catch (IOException e)
        {
            CoreLog.info(TAG, "convert failed: " + e);
            new File(mp4Path).delete();
            if (listener != null)
            {
                listener.onFail();
            }
            return;
        }
        if (deleteSource)
        {
            raw.delete();
        }
        if (listener != null)
        {
            listener.onSuccess(mp4Path);
        }
    }

    private static int readInt(DataInputStream in) throws IOException
    {
        int b0 = in.read();
        if (b0 < 0)
        {
            throw new EOFException();
        }
        byte[] r = new byte[3];
        in.readFully(r);
        return b0 | (r[0] & 0xFF) << 8 | (r[1] & 0xFF) << 16 | (r[2] & 0xFF) << 24;
    }

    // ----------------------------------------------------------------- ISO base media file (mp4)

    private static void writeMp4(OutputStream out, List<byte[]> frames, List<Integer> times, int width, int height,
                                 OnMp4ConvertOver listener) throws IOException
    {
        int n = frames.size();
        int[] durations = new int[n];
        long total = 0;
        for (int i = 0; i < n; i++)
        {
            int d = i + 1 < n ? times.get(i + 1) - times.get(i) : (i > 0 ? durations[i - 1] : 1000);
            durations[i] = Math.max(1, d);
            total += durations[i];
        }
        byte[] ftyp = box("ftyp", concat(ascii("isom"), int32(0x200), ascii("isom"), ascii("iso2"), ascii("mp41")));
        long mdatSize = 8;
        for (byte[] f : frames)
        {
            mdatSize += f.length;
        }
        out.write(ftyp);
        out.write(int32((int) mdatSize));
        out.write(ascii("mdat"));
        for (int i = 0; i < n; i++)
        {
            out.write(frames.get(i));
            if (listener != null && (i % 10 == 9 || i == n - 1))
            {
                listener.onProgress((i + 1) * 100 / n);
            }
        }
        int firstSample = ftyp.length + 8;
        byte[] matrix = concat(int32(0x10000), int32(0), int32(0), int32(0), int32(0x10000), int32(0), int32(0), int32(0), int32(0x40000000));
        byte[] mvhd = fullBox("mvhd", 0, 0, concat(int32(0), int32(0), int32(1000), int32((int) total), int32(0x10000),
                int16(0x100), new byte[10], matrix, new byte[24], int32(2)));
        byte[] tkhd = fullBox("tkhd", 0, 3, concat(int32(0), int32(0), int32(1), int32(0), int32((int) total), new byte[8],
                int16(0), int16(0), int16(0), int16(0), matrix, int32(width << 16), int32(height << 16)));
        byte[] mdhd = fullBox("mdhd", 0, 0, concat(int32(0), int32(0), int32(1000), int32((int) total), int16(0x55C4), int16(0)));
        byte[] hdlr = fullBox("hdlr", 0, 0, concat(int32(0), ascii("vide"), new byte[12], ascii("VideoHandler"), new byte[1]));
        byte[] vmhd = fullBox("vmhd", 0, 1, new byte[8]);
        byte[] dinf = box("dinf", fullBox("dref", 0, 0, concat(int32(1), fullBox("url ", 0, 1, new byte[0]))));
        byte[] compressor = new byte[32];
        byte[] name = ascii("Photo - JPEG");
        compressor[0] = (byte) name.length;
        System.arraycopy(name, 0, compressor, 1, name.length);
        byte[] jpeg = box("jpeg", concat(new byte[6], int16(1), new byte[16], int16(width), int16(height),
                int32(0x480000), int32(0x480000), int32(0), int16(1), compressor, int16(0x18), int16(0xFFFF)));
        byte[] stsd = fullBox("stsd", 0, 0, concat(int32(1), jpeg));
        ByteArrayOutputStream stts = new ByteArrayOutputStream();
        stts.write(int32(n));
        ByteArrayOutputStream stsz = new ByteArrayOutputStream();
        stsz.write(int32(0));
        stsz.write(int32(n));
        for (int i = 0; i < n; i++)
        {
            stts.write(int32(1));
            stts.write(int32(durations[i]));
            stsz.write(int32(frames.get(i).length));
        }
        byte[] stsc = fullBox("stsc", 0, 0, concat(int32(1), int32(1), int32(n), int32(1)));
        byte[] stco = fullBox("stco", 0, 0, concat(int32(1), int32(firstSample)));
        byte[] stbl = box("stbl", concat(stsd, fullBox("stts", 0, 0, stts.toByteArray()), stsc,
                fullBox("stsz", 0, 0, stsz.toByteArray()), stco));
        byte[] minf = box("minf", concat(vmhd, dinf, stbl));
        byte[] mdia = box("mdia", concat(mdhd, hdlr, minf));
        byte[] trak = box("trak", concat(tkhd, mdia));
        out.write(box("moov", concat(mvhd, trak)));
    }

    private static byte[] box(String type, byte[] payload)
    {
        return concat(int32(8 + payload.length), ascii(type), payload);
    }

    private static byte[] fullBox(String type, int version, int flags, byte[] payload)
    {
        return box(type, concat(int32((version << 24) | flags), payload));
    }

    private static byte[] int32(int v)
    {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] int16(int v)
    {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    private static byte[] ascii(String s)
    {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static byte[] concat(byte[]... parts)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
        {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
