/*
 * Subclass of Android's gesture detector that adds nothing. Its constructor accepts only the
 * nested listener type, which is itself an empty extension of the platform listener.
 */
package com.welteren.gcd10000.core.widget.device;

import android.content.Context;

/**
 * 监控画面手势识别（单击、双击、长按、滑动）
 */
public class GestureDetector extends android.view.GestureDetector
{
    public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener
    {
    }

    public GestureDetector(Context context, SimpleOnGestureListener listener)
    {
        super(context, listener);
    }
}
