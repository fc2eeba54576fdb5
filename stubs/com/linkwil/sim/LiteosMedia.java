// Part of the stand-in for the native EasyCam SDK (LiteOS battery cameras): makes the media the
// simulated cameras send. Video frames and thumbnails are JPEGs of a plain coloured picture with
// the DID and a time drawn on it; audio is PCM 16-bit mono 16 kHz (a soft tone). No codec here.
package com.linkwil.sim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

public final class LiteosMedia {

    public static final int AUDIO_SAMPLE_RATE = 16000;
    /** One audio frame: 100 ms = 1600 samples = 3200 bytes. */
    public static final int AUDIO_FRAME_BYTES = 3200;
    public static final int FRAME_INTERVAL_MS = 100;

    private LiteosMedia() {
    }

    /** A JPEG of a plain picture of the given colour with the text lines drawn on it. */
    public static byte[] picture(int width, int height, int color, boolean flipH, boolean flipV, String... lines) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        Canvas canvas = new Canvas(bmp);
        canvas.scale(flipH ? -1f : 1f, flipV ? -1f : 1f, width / 2f, height / 2f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float textSize = Math.max(10f, height / 12f);
        paint.setTextSize(textSize);
        float y = height / 2f - (lines.length - 1) * textSize * 0.7f;
        for (String line : lines) {
            float w = paint.measureText(line);
            canvas.drawText(line, (width - w) / 2f, y, paint);
            y += textSize * 1.4f;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bmp.recycle();
        return out.toByteArray();
    }

    /**
     * One 100 ms audio frame of a quiet 440 Hz tone, little-endian; firstSample is the running
     * sample number so that frames join without clicks.
     */
    public static byte[] toneFrame(long firstSample) {
        byte[] out = new byte[AUDIO_FRAME_BYTES];
        for (int i = 0; i < AUDIO_FRAME_BYTES / 2; i++) {
            double t = (firstSample + i) / (double) AUDIO_SAMPLE_RATE;
            short v = (short) (Math.sin(2 * Math.PI * 440 * t) * 1200);
            out[2 * i] = (byte) (v & 0xff);
            out[2 * i + 1] = (byte) ((v >> 8) & 0xff);
        }
        return out;
    }
}
