package com.zalnelio.mykj.DisplayManager;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import com.wang.avi.Indicator;

import java.util.ArrayList;

/**
 * Loading animation of the video panes: four balls in the four ball colours circle the centre
 * while each one shrinks and grows in turn. The colours are shared by every instance and are set
 * by the panes before the indicator is created. Sizes are taken from the bounds at each draw, so
 * a new pane size needs no new animators; resetAnimals restarts the animation from its first
 * frame.
 */
public class LuFourBallIndicator extends Indicator {

    public static int ball1Color = 0xFF1E88E5;
    public static int ball2Color = 0xFF43A047;
    public static int ball3Color = 0xFFFB8C00;
    public static int ball4Color = 0xFFE53935;

    private static final int BALL_COUNT = 4;
    private static final long ROTATE_DURATION = 1200;
    private static final long SCALE_DURATION = 800;

    private float mDegrees = 0;
    private final float[] mScales = new float[]{1, 1, 1, 1};

    public LuFourBallIndicator() {
        super();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float width = getWidth();
        float height = getHeight();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float ballRadius = size / 10;
        float orbit = size / 2 - ballRadius;
        int[] colors = new int[]{ball1Color, ball2Color, ball3Color, ball4Color};
        int oldColor = paint.getColor();

        canvas.save();
        canvas.rotate(mDegrees, width / 2, height / 2);
        for (int i = 0; i < BALL_COUNT; i++) {
            double angle = Math.toRadians(i * 360.0 / BALL_COUNT - 90);
            float x = (float) (width / 2 + orbit * Math.cos(angle));
            float y = (float) (height / 2 + orbit * Math.sin(angle));
            paint.setColor(colors[i]);
            canvas.drawCircle(x, y, ballRadius * mScales[i], paint);
        }
        canvas.restore();
        paint.setColor(oldColor);
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();

        ValueAnimator rotateAnim = ValueAnimator.ofFloat(0, 360);
        rotateAnim.setDuration(ROTATE_DURATION);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        addUpdateListener(rotateAnim, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDegrees = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animators.add(rotateAnim);

        for (int i = 0; i < BALL_COUNT; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.5f, 1);
            scaleAnim.setDuration(SCALE_DURATION);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            // Each ball starts a quarter of the cycle after the one before it.
            scaleAnim.setStartDelay(i * SCALE_DURATION / BALL_COUNT);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mScales[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }

    /**
     * Puts the balls back to their first frame; a running animation starts again from there.
     */
    public void resetAnimals() {
        boolean running = isRunning();
        stop();
        mDegrees = 0;
        for (int i = 0; i < BALL_COUNT; i++) {
            mScales[i] = 1;
        }
        if (running) {
            start();
        }
        postInvalidate();
    }
}
