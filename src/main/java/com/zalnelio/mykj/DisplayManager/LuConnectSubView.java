/*
 * Draws the background and state graphic of a video tile from a connection-state code defined in
 * LuConnectView. setConnectSate and updatePreviewByPath store the state or a preview bitmap and
 * invalidate. onDraw then fills the whole view with a color chosen from the state and the
 * isPlayback flag. On top of the fill it draws one centered icon, centered wrapped tipText, or the
 * preview stretched to the view. tipText is set by the owner before the state change that displays
 * it.
 */
package com.zalnelio.mykj.DisplayManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBitmapUtils;
import com.zalnelio.mykj.Tools.LuLog;

import java.io.File;

public class LuConnectSubView extends View {
    private static final String TAG = "LuConnectSubView";

    private Paint mPaint;
    private Canvas mCanvas;

    Context m_context = null;

    public boolean isPlayback;//true 设备回看使用的状态View
    /**
     * Drawn stretched over the whole view in live mode for states without their own graphic.
     * updatePreviewByPath sets or clears it.
     */
    Bitmap previewBitmap = null;
    Bitmap addBitmap = null; //添加摄像头背景图
    /**
     * This and the next two bitmaps are loaded on the first draw that needs them and then reused.
     */
    Bitmap forwardBitmap = null;
    Bitmap backwardBitmap = null;
    Bitmap pauseBitmap = null; //回放暂停按钮背景图
    public String tipText;
    /**
     * The no-camera state until setConnectSate is called.
     */
    int connectSate = LuConnectView.LuConnectViewState_nocamera;
    public boolean enableAddChannel = true;   //是否支持添加摄像头

    //标记文字大小
    float fontSize15 = 0;
    /**
     * Loaded in init from dimension resources. drawCenterMultiText uses the 14 size as its scaling
     * base and the 11 and 15 sizes as lower and upper bounds.
     */
    float fontSize14 = 0;
    float fontSize11 = 0;

    public LuConnectSubView(Context context) {
        super(context);
        init(context);
    }

    public LuConnectSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        m_context = context;
        addBitmap = LuBitmapUtils.getBitmapResources(m_context,R.mipmap.sensor_add);

        fontSize11 = m_context.getResources().getDimension(R.dimen.general_detail_text_font_11);
        fontSize14 = m_context.getResources().getDimension(R.dimen.general_detail_text_font_14);
        fontSize15 = m_context.getResources().getDimension(R.dimen.general_detail_text_font_15);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        // One Paint is created on the first draw and reused. Its color is set again on every pass
        // before the fill.
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setStrokeWidth(5);
        }
        // In playback, the play and connecting states get the seek-state color, no-camera gets the
        // display color, and every other state gets clearColor. Live mode always uses the display
        // color.
        if (isPlayback) {
            LuLog.d(TAG, "this.connectSate = " + this.connectSate);
            if (this.connectSate == LuConnectView.LuConnectViewState_play || this.connectSate == LuConnectView.LuConnectViewState_connecting) {
                mPaint.setColor(ContextCompat.getColor(m_context, R.color.playback_seek_state_bg));
            } else if (this.connectSate == LuConnectView.LuConnectViewState_nocamera) {
                mPaint.setColor(ContextCompat.getColor(m_context, R.color.liveview_display_color));
            } else {
                mPaint.setColor(ContextCompat.getColor(m_context, R.color.clearColor));
            }
        } else {
            LuLog.d(TAG, "222this.connectSate = " + this.connectSate);
            mPaint.setColor(ContextCompat.getColor(m_context, R.color.liveview_display_color));
        }
        int w = this.getWidth();
        int h = this.getHeight();
        RectF r = new RectF();
        r.left = 0;
        r.top = 0;
        r.right = w;
        r.bottom = h;
        // The fill covers the full view before any icon or text, so every pass repaints from
        // scratch.
        canvas.drawRect(r, mPaint);

        if (isPlayback) {
            if (forwardBitmap == null) {
                forwardBitmap = LuBitmapUtils.getBitmapResources(m_context, R.mipmap.playback_forward);
            }
            if (backwardBitmap == null) {
                backwardBitmap = LuBitmapUtils.getBitmapResources(m_context, R.mipmap.playback_back);
            }

            // Playback states without a case here, such as pause, show only the fill.
            switch (this.connectSate) {
                case LuConnectView.LuConnectViewState_loading:
                case LuConnectView.LuConnectViewState_nocamera:
                    if (tipText != null) {
                        drawCenterMultiText(canvas, tipText);
                    }
                    break;
                case LuConnectView.LuConnectViewState_play:
                    drawBitmap(canvas, forwardBitmap, true);
                    break;
                case LuConnectView.LuConnectViewState_connecting:
                    drawBitmap(canvas, backwardBitmap, true);
                    break;
            }
        } else {
            // In live mode, play, connecting, loading and any unlisted code fall to default, which
            // shows the preview if one is loaded.
            switch (this.connectSate) {
                case LuConnectView.LuConnectViewState_nocamera:
                    if (enableAddChannel) {
                        drawBitmap(canvas, addBitmap, true);
                    }
                    break;
                case LuConnectView.LuConnectViewState_no_auth:
                case LuConnectView.LuConnectViewState_pwd_error:
                case LuConnectView.LuConnectViewState_offline:
                    if (tipText != null) {
                        drawCenterMultiText(canvas, tipText);
                    }
                    break;
                case LuConnectView.LuConnectViewState_pause:
                    if (pauseBitmap == null) {
                        pauseBitmap = LuBitmapUtils.getBitmapResources(m_context, R.mipmap.device_playicon);
                    }
                    drawBitmap(canvas, pauseBitmap, true);
                    break;
                default:
                    if (previewBitmap != null) {
                        drawBitmap(canvas, previewBitmap, false);
                    }
                    break;
            }
        }
        canvas.save();
    }

    /*
    显示位图数据
     */
    void drawBitmap(Canvas canvas, Bitmap bmp, boolean isCenter) {
        // The source rectangle is the whole bitmap. When centered, the bitmap keeps its own size;
        // otherwise it is stretched to the view bounds without keeping its aspect ratio.
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = bmp.getWidth();
        rect.top = 0;
        rect.bottom = bmp.getHeight();

        RectF rectF = new RectF();
        if (isCenter) {
            // For example, a 200-pixel-wide view and a 60-pixel bitmap give left = 70.
            rectF.left = (this.getWidth() - bmp.getWidth()) / 2f;
            rectF.top = (this.getHeight() - bmp.getHeight()) / 2f;
            rectF.right = rectF.left + bmp.getWidth();
            rectF.bottom = rectF.top + bmp.getHeight();
        } else {
            rectF.left = 0;
            rectF.top = 0;
            rectF.right = this.getWidth();
            rectF.bottom = this.getHeight();
        }
        canvas.drawBitmap(bmp, rect, rectF, mPaint);
    }

    /*
   显示中间多行文字
    */
    private void drawCenterMultiText(Canvas canvas, String showText) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        // The size scales fontSize14 by view width against a 1080 reference and is then clamped
        // between fontSize11 and fontSize15. At width 540 it is half of fontSize14, raised to
        // fontSize11 if that is smaller.
        float textSize = fontSize14 * getWidth() / 1080f;
        if (textSize > fontSize15) {
            textSize = fontSize15;
        } else if (textSize < fontSize11) {
            textSize = fontSize11;
        }
        textPaint.setTextSize(textSize);
        // Lines wrap at a fixed 300-pixel width, are centered, and get no extra line spacing.
        StaticLayout staticLayout = new StaticLayout(showText, textPaint, 300, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);

        canvas.save();
        // The translation centers the laid-out text block in the view. save and restore keep the
        // shift from affecting later drawing on this canvas.
        canvas.translate((this.getWidth() - staticLayout.getWidth()) / 2, (this.getHeight() - staticLayout.getHeight()) / 2);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /*
    设备预览显示图片缓存
     */
    public void updatePreviewByPath(String fullPath) {
        // A missing file clears the preview, so live default states show only the fill.
        if (new File(fullPath).exists()) {
            previewBitmap = LuBitmapUtils.getBitmapPath(fullPath);
        } else {
            previewBitmap = null;
        }
        this.invalidate();
    }

    /*
    更新摄像机状态
     */
    public void setConnectSate(int connectSate) {
        // Any int is accepted; a code not matched in onDraw draws the fill plus, in live mode, the
        // preview.
        this.connectSate = connectSate;
        this.invalidate();
    }
}
