/*
 * Extends the library's Monitor video surface so it reports to one registered callback. Each
 * displayed bitmap or YUV frame triggers didDisplayVideo after Monitor handles it. Each playback
 * date update is shifted by a fixed offset and passed to updatePlaybackTimestamp in seconds. The
 * remaining overrides only forward to Monitor.
 */
package com.zalnelio.mykj.DisplayManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.welteren.gcd10000.core.device.custom.Monitor;

import java.util.Calendar;

public class LuCustomMonitor extends Monitor {
    private Calendar m_calendar = Calendar.getInstance();


    public interface LuCustomMonitorCallback {
        void didDisplayVideo();
        void updatePlaybackTimestamp(long timstamp);
    }

    private LuCustomMonitor.LuCustomMonitorCallback mInterface = null;


    public LuCustomMonitor(Context context) {
        super(context);
    }

    public LuCustomMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The zone and DST offsets are read once at construction from a default-zone calendar and
     * negated, so UTC+8 gives -28,800,000 ms. This works because m_calendar is initialized first.
     */
    private int m_timezoneOffset = -(m_calendar.get(Calendar.ZONE_OFFSET) + m_calendar.get(Calendar.DST_OFFSET));

    //设置回调
    public void setInterface(LuCustomMonitor.LuCustomMonitorCallback inter) {
        mInterface = inter;
    }

    @Override
    public void updateMoreVFrame(String mid, int channel, Bitmap videoFrame) {
        super.updateMoreVFrame(mid, channel, videoFrame);
        if (mInterface != null) {
            mInterface.didDisplayVideo();
        }
    }

    @Override
    public void updateMoreYUVFrame(String mid, int channel, byte[] yuvData, int width, int height, int timestamp, String debugInfo) {
        super.updateMoreYUVFrame(mid, channel, yuvData, width, height, timestamp, debugInfo);
        if (mInterface != null) {
            mInterface.didDisplayVideo();
        }
    }

    /**
     * 视频信息 宽x高
     */
    @Override
    public void updateAVInfo(String mid, int width, int height, int videoType, String netInfoString) {
        super.updateAVInfo(mid, width, height, videoType, netInfoString);
    }

    @Override
    public void updateMoreDataAVInfo(String mid, int channel, byte[] data, int size, int width, int height, int frameType, int timestamp, int bitRate) {
        super.updateMoreDataAVInfo(mid, channel, data, size, width, height, frameType, timestamp, bitRate);
    }

    //timestmap 时间戳，单位：秒
    @Override
    public void updateMoreDataAVInfoDate(String mid, int channel, int timestmap, byte dateIdentity) {
        super.updateMoreDataAVInfoDate(mid, channel, timestmap, dateIdentity);
        if (mInterface != null) {
            // The seconds are converted to milliseconds before the offset is added. In UTC+8, 1000
            // s becomes 1,000,000 − 28,800,000 ms. The calendar round trip then returns seconds,
            // here 1000 − 28,800, so the shared m_calendar is overwritten on every update.
            long timeInSecond = (long) timestmap*1000 + m_timezoneOffset;
            m_calendar.setTimeInMillis(timeInSecond);
            mInterface.updatePlaybackTimestamp(m_calendar.getTimeInMillis()/1000);
        }
    }
}
