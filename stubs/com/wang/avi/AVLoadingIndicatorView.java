// Stand-in for the loading spinner view of com.wang.avi (not served by any registry). Only the
// members the app calls: setIndicator(String className), setIndicatorColor, getIndicator, hide.
// It draws its Indicator into its bounds and runs it while visible and attached.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Draws an Indicator, shifted by the padding, and runs it only while the view is visible and
 * attached to a window.
 */
public class AVLoadingIndicatorView extends View {
    private static final String TAG = "AVLoadingIndicatorView";

    private Indicator mIndicator = null;
    private int mIndicatorColor = Color.WHITE;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        // The attributes only reach View here, unlike the library, which reads the indicator name
        // and color from them and defaults to a ball-pulse indicator; here there is none until
        // setIndicator.
        super(context, attrs);
    }

    /**
     * Instantiates the named Indicator subclass by reflection. A class that cannot be loaded is
     * logged and the current indicator kept.
     */
    public void setIndicator(String indicatorName) {
        try {
            // A name without a dot fails here, while the library prefixes its indicators package.
            Class<?> cls = Class.forName(indicatorName);
            setIndicator((Indicator) cls.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            Log.e(TAG, "no indicator " + indicatorName + ": " + e);
        }
    }

    public void setIndicator(Indicator indicator) {
        if (mIndicator == indicator) {
            return;
        }
        if (mIndicator != null) {
            mIndicator.stop();
            mIndicator.setCallback(null);
        }
        mIndicator = indicator;
        if (mIndicator != null) {
            mIndicator.setColor(mIndicatorColor);
            mIndicator.setCallback(this);
            updateIndicatorBounds(getWidth(), getHeight());
            startAnimation();
        }
        invalidate();
    }

    public Indicator getIndicator() {
        return mIndicator;
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        if (mIndicator != null) {
            mIndicator.setColor(color);
        }
        invalidate();
    }

    /**
     * Stops the animation and takes the view out of the layout; setVisibility(VISIBLE) shows and
     * starts it again.
     */
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    void startAnimation() {
        if (mIndicator != null && getVisibility() == VISIBLE && isAttachedToWindow()) {
            mIndicator.start();
        }
    }

    void stopAnimation() {
        if (mIndicator != null) {
            mIndicator.stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateIndicatorBounds(w, h);
    }

    private void updateIndicatorBounds(int w, int h) {
        if (mIndicator != null) {
            mIndicator.setBounds(0, 0, w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mIndicator || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (drawable == mIndicator) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicator != null) {
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            mIndicator.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
