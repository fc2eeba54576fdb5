// Stand-in for the device core's GL video renderer view (Monitor): a plain View that shows the
// frames DevicesManage hands it (already decoded pictures), keeps the last frame as I420 bytes in
// m_yuvDatas for snapshots (convertBitmap turns them back into a Bitmap), and zooms digitally.
// No codec and no GL: drawing is Canvas.drawBitmap, scaled by 1 + rate / 20.
package com.welteren.gcd10000.core.device.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View
{
    public interface OnZoomChangedListener
    {
        void onZoomChanged();
    }

    /** Holds the zoom rate as the GL renderer did: zoom factor = 1 + m_rate / 20. */
    public static class GLRenderer
    {
        public int m_rate = 0;
    }

    private static final int MAX_RATE = 60;

    public GLRenderer glRenderer = new GLRenderer();
    /** last frame as I420 (Y plane, then U and V planes of a quarter size each) */
    public byte[] m_yuvDatas;
    public int m_width;
    public int m_height;

    private String mDID = "";
    private int mChannel = -1;
    private volatile Bitmap mFrame;
    private OnZoomChangedListener mZoomListener;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public Monitor(Context context)
    {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public Monitor(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setDID(String did)
    {
        mDID = did;
    }

    public void setMchannel(int channel)
    {
        mChannel = channel;
    }

    public void setZoomChangedListener(OnZoomChangedListener listener)
    {
        mZoomListener = listener;
    }

    /** Drops the shown frame (and, with clearYUV, the kept snapshot bytes). */
    public void clearDraw(boolean clearYUV)
    {
        mFrame = null;
        if (clearYUV)
        {
            m_yuvDatas = null;
            m_width = 0;
            m_height = 0;
        }
        postInvalidate();
    }

    /** Steps the digital zoom in or out by step, within 0..60; returns the new rate. */
    public int zoomWithoutMotionEvent(boolean zoomIn, int step)
    {
        int rate = glRenderer.m_rate + (zoomIn ? step : -step);
        rate = Math.max(0, Math.min(MAX_RATE, rate));
        if (rate != glRenderer.m_rate)
        {
            glRenderer.m_rate = rate;
            postInvalidate();
            if (mZoomListener != null)
            {
                mZoomListener.onZoomChanged();
            }
        }
        return rate;
    }

    /** A decoded picture for (mid, channel). */
    public void updateMoreVFrame(String mid, int channel, Bitmap videoFrame)
    {
        if (videoFrame == null)
        {
            return;
        }
        int w = videoFrame.getWidth();
        int h = videoFrame.getHeight();
        int[] argb = new int[w * h];
        videoFrame.getPixels(argb, 0, w, 0, 0, w, h);
        m_yuvDatas = toI420(argb, w, h);
        m_width = w;
        m_height = h;
        mFrame = videoFrame;
        postInvalidate();
    }

    /** A frame given as I420 bytes. */
    public void updateMoreYUVFrame(String mid, int channel, byte[] yuvData, int width, int height, int timestamp, String debugInfo)
    {
        m_yuvDatas = yuvData;
        m_width = width;
        m_height = height;
        mFrame = convertBitmap(yuvData, width, height);
        postInvalidate();
    }

    public void updateAVInfo(String mid, int width, int height, int videoType, String netInfoString)
    {
    }

    public void updateMoreDataAVInfo(String mid, int channel, byte[] data, int size, int width, int height, int frameType, int timestamp, int bitRate)
    {
    }

    /** Playback position of the shown frame, in device seconds. */
    public void updateMoreDataAVInfoDate(String mid, int channel, int timestmap, byte dateIdentity)
    {
    }

    /** I420 bytes of w x h to an ARGB bitmap; null when there is no frame. */
    public static Bitmap convertBitmap(byte[] yuv, int w, int h)
    {
        if (yuv == null || w <= 0 || h <= 0 || yuv.length < w * h * 3 / 2)
        {
            return null;
        }
        int[] argb = new int[w * h];
        int uBase = w * h;
        int vBase = uBase + (w / 2) * (h / 2);
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                int c = (yuv[y * w + x] & 0xFF) - 16;
                int ci = (y / 2) * (w / 2) + Math.min(x / 2, w / 2 - 1);
                int d = (yuv[uBase + ci] & 0xFF) - 128;
                int e = (yuv[vBase + ci] & 0xFF) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                argb[y * w + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static byte[] toI420(int[] argb, int w, int h)
    {
        byte[] out = new byte[w * h + 2 * (w / 2) * (h / 2)];
        int uBase = w * h;
        int vBase = uBase + (w / 2) * (h / 2);
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                int p = argb[y * w + x];
                int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0 && x / 2 < w / 2 && y / 2 < h / 2)
                {
                    int ci = (y / 2) * (w / 2) + x / 2;
                    out[uBase + ci] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[vBase + ci] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v)
    {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Bitmap frame = mFrame;
        if (frame == null || getWidth() == 0 || getHeight() == 0)
        {
            return;
        }
        float zoom = 1 + glRenderer.m_rate / 20.0f;
        float vw = getWidth() * zoom;
        float vh = getHeight() * zoom;
        float left = (getWidth() - vw) / 2;
        float top = (getHeight() - vh) / 2;
        canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth(), frame.getHeight()),
                new RectF(left, top, left + vw, top + vh), mPaint);
    }
}
