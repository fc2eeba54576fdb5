/*
 * Draws a circular progress ring: setProgress clamps the value and requests a redraw. onDraw then
 * fits a square inside the padding, derives the stroke and radius from it, and draws a full pale
 * ring with a rounded arc over it.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

/**
 * Ring-shaped progress indicator. The progress, 0 to 100, is drawn as an arc clockwise from the
 * top over a pale full ring; values outside that range are clamped.
 */
public class LuDonutProgress extends View {

    private float mProgress = 0;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public LuDonutProgress(Context context) {
        this(context, null);
    }

    public LuDonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuDonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(ContextCompat.getColor(context, R.color.disableStateColor));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.theamHighlightColor));
    }

    public void setProgress(float progress) {
        // Clamped to 0 to 100: 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Nothing is drawn before layout or when padding leaves no room.
        if (size <= 0) {
            return;
        }
        // The stroke is 8% of the square: at size 200 it is 16, and the radius of 92 keeps the
        // outer edge of the stroke at 100, exactly half the size.
        float stroke = size * 0.08f;
        mRingPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);

        // The center is taken from the padded area on each axis, so a non-square view draws the
        // ring centered in its longer side.
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawCircle(cx, cy, radius, mRingPaint);
        // An angle of -90 is the top; at 25% progress the sweep is 90 degrees, ending at the
        // right.
        canvas.drawArc(mRect, -90, 360 * mProgress / 100f, false, mProgressPaint);
    }
}
