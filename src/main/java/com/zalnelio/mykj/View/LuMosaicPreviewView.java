/*
 * Draws a preview of a multi-pane layout. setMosaicModel loads a preview bitmap for each bound
 * slot from 0 to 15 and triggers a redraw. onDraw either stretches a default image over the whole
 * view, or lays out pageSize panes from fractional rectangles in LuDisplayManager's tables. The
 * row of those tables is chosen through pageIndexMap. A pane with a bitmap shows it scaled to fit;
 * a pane without one shows a filled rectangle with a centered add icon.
 */
package com.zalnelio.mykj.View;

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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.DataCenter.LuMosaicModel;
import com.zalnelio.mykj.DisplayManager.LuDisplayManager;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBitmapUtils;

import java.util.HashMap;
import java.util.Map;

public class LuMosaicPreviewView extends View {

    private static final String TAG = "LuMosaicPreviewView";
    Context m_context = null;
    LuMosaicModel mosaicModel = null;
    Bitmap defaultBitmap = null;
    Bitmap defaultSubBitmap = null;
    private Canvas mCanvas;
    private Paint mPaint;
    Map<Integer,Bitmap> bitmapMap = new HashMap<>();
    /**
     * Maps a pane count to a row of the scale tables; for example, pageSize 9 selects row 4. A
     * pageSize outside 1, 4, 6, 8, 9 and 16 makes the lookup return null, and unboxing it throws.
     */
    Map<Integer,Integer> pageIndexMap = new HashMap<>();

    public LuMosaicPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        // Both fallback images are loaded once, at construction.
        defaultBitmap = LuBitmapUtils.getBitmapResources(context,R.mipmap.mosaic_default_preview);
        defaultSubBitmap =  LuBitmapUtils.getBitmapResources(context,R.mipmap.sensor_add);

        pageIndexMap.put(1,0);
        pageIndexMap.put(4,1);
        pageIndexMap.put(6,2);
        pageIndexMap.put(8,3);
        pageIndexMap.put(9,4);
        pageIndexMap.put(16,5);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setColor( ContextCompat.getColor(m_context, R.color.liveview_display_color));
            mPaint.setStrokeWidth(5);
        }
        int width = getWidth();
        int height = getHeight();

        // Falls back to the default image when there is no model, the model is private, or no
        // preview bitmap could be loaded, even if some slots are bound.
        if (mosaicModel == null || mosaicModel.isPrivacy || bitmapMap.size() == 0) {
            Rect bsrc = new Rect();
            bsrc.left = 0;
            bsrc.right = defaultBitmap.getWidth();
            bsrc.top = 0;
            bsrc.bottom = defaultBitmap.getHeight();
            Rect bdst = new Rect();
            bdst.left = 0;
            bdst.top = 0;
            bdst.bottom = height;
            bdst.right = width;
            canvas.drawBitmap(defaultBitmap,bsrc,bdst,mPaint);
        } else {
            int curPageSize = mosaicModel.pageSize;
            int curIndex = pageIndexMap.get(curPageSize);
            // Draws at most 16 panes, and never more than pageSize.
            for (int i = 0; i < 16 && i < curPageSize; i++) {
                RectF rect = new RectF();
                // The table values are multiplied by the view size, so they act as fractions. For
                // example, a left value of 0.5 in an 800-wide view puts the pane's left edge at
                // 400.
                rect.left = LuDisplayManager.leftScaleArr[curIndex][i]   * width;
                rect.top = LuDisplayManager.topScaleArr[curIndex][i]   * height;
                rect.right = LuDisplayManager.rightScaleArr[curIndex][i]   * width;
                rect.bottom = LuDisplayManager.bottomScaleArr[curIndex][i]   * height;
                // Bitmaps are keyed by the same slot index i that setMosaicModel used.
                Bitmap preBitmap =  bitmapMap.get(i);
                if (preBitmap != null) {
                    Rect bsrc = new Rect();
                    bsrc.left = 0;
                    bsrc.right = preBitmap.getWidth();
                    bsrc.top = 0;
                    bsrc.bottom = preBitmap.getHeight();
                    canvas.drawBitmap(preBitmap,bsrc,rect,mPaint);
                } else {
                    // Fills the pane, then centers the icon at its natural size. The pane's width
                    // and height are read before right and bottom are reassigned. For example, a
                    // 200-wide pane with a 48-wide icon moves left in by 76.
                    canvas.drawRect(rect,mPaint);
                    Rect bsrc = new Rect();
                    bsrc.left = 0;
                    bsrc.right = defaultSubBitmap.getWidth();
                    bsrc.top = 0;
                    bsrc.bottom = defaultSubBitmap.getHeight();
                    rect.left += (rect.width() - defaultSubBitmap.getWidth()) / 2;
                    rect.top += (rect.height() - defaultSubBitmap.getHeight()) / 2;
                    rect.right = rect.left + defaultSubBitmap.getWidth();
                    rect.bottom = rect.top + defaultSubBitmap.getHeight();
                    canvas.drawBitmap(defaultSubBitmap,bsrc,rect,mPaint);
                }
            }

        }

        canvas.save();
    }
    /**
     * Lays out fixed text in a 300-pixel-wide centered block. It moves the origin so the block
     * sits in the middle of the view, and save and restore keep that translation from affecting
     * later drawing.
     */
    private void drawCenterMultiText1(Canvas canvas) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.RED);
        textPaint.setTextSize(m_context.getResources().getDimension(R.dimen.general_detail_text_font_14));

        StaticLayout myStaticLayout = new StaticLayout("我的网络摄像机当前离线", textPaint, 300, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        canvas.save();
        //translate 是调整原点
        canvas.translate((getWidth() - myStaticLayout.getWidth()) / 2, (getHeight() - myStaticLayout.getHeight()) / 2);
        myStaticLayout.draw(canvas);
        canvas.restore();
    }

    public void setMosaicModel(LuMosaicModel mosaicModel) {
        this.mosaicModel = mosaicModel;
        // Old bitmaps are cleared first, so a null model or an unbound slot never shows a stale
        // preview.
        bitmapMap.clear();
        if (mosaicModel != null) {
            Map<Integer, LuDisplayBindingInfo> bindingInfoMap = mosaicModel.bindingInfo();
            for (int i = 0;i < 16;i++) {
                if (bindingInfoMap.containsKey(i)) {
                    LuDisplayBindingInfo bindingInfo = bindingInfoMap.get(i);
                    // Bitmaps are loaded synchronously on the caller's thread. A slot whose load
                    // returns null is left out and draws as an add placeholder.
                    Bitmap bitmap = LuBitmapUtils.getBitmapPath(bindingInfo.previewPath());
                    if (bitmap != null) {
                        bitmapMap.put(i, bitmap);
                    }
                }
            }
        }

        invalidate();
    }
}
