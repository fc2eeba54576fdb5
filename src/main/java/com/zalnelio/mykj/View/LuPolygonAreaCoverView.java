/*
 * Shows an editable detection polygon over the picture and returns its corners for saving. Corners
 * live in mPoints in region units and are turned into view pixels only when drawing and
 * hit-testing. A touch-down near a corner picks it up, moves set it from the finger position
 * scaled back into region units, and lift or cancel drop it. setPolygonPoints and
 * setDefaultPolygon replace the corners; savePoints checks the outline before handing them out.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Polygon detection area drawn over the live picture. The corners can be dragged with a finger.
 * Points are kept and handed over in the 703 x 575 region space the other cover views use, so
 * (703, 575) is the picture's bottom-right corner whatever the view's size.
 */
public class LuPolygonAreaCoverView extends View {

    private static final float REGION_WIDTH = 703;
    private static final float REGION_HEIGHT = 575;

    private final Context m_context;
    /**
     * Corners in region units; their list order is the order the outline joins them, and the last
     * corner joins back to the first.
     */
    private final List<PointF> mPoints = new ArrayList<>();
    /**
     * Index into mPoints of the corner being dragged, or -1 when none is.
     */
    private int mDragIndex = -1;
    private final float mTouchRadius;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LuPolygonAreaCoverView(Context context) {
        this(context, null);
    }

    public LuPolygonAreaCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        // 30 dp in pixels, e.g. 60 px at density 2; corner dots are drawn at a third of it.
        mTouchRadius = context.getResources().getDisplayMetrics().density * 30;

        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.parseColor("#4029FD2E"));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        mLinePaint.setColor(Color.parseColor("#29FD2E"));
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setColor(Color.parseColor("#29FD2E"));
        setDefaultPolygon(0);
    }

    /**
     * Shows the given corners, in region space. Fewer than three points cannot make an area, so
     * the default polygon is shown instead.
     */
    public void setPolygonPoints(List<Point> points) {
        if (points.size() < 3) {
            setDefaultPolygon(0);
            return;
        }
        mPoints.clear();
        for (Point point : points) {
            // Out-of-range coordinates are pinned to the region edge, e.g. x = 800 becomes 703 and
            // y = -5 becomes 0.
            mPoints.add(new PointF(clamp(point.x, REGION_WIDTH), clamp(point.y, REGION_HEIGHT)));
        }
        invalidate();
    }

    /**
     * Resets the area to a rectangle inset by margin region units from the picture's edges, so 0
     * covers the whole picture.
     */
    public void setDefaultPolygon(int margin) {
        mPoints.clear();
        mPoints.add(new PointF(margin, margin));
        mPoints.add(new PointF(REGION_WIDTH - margin, margin));
        mPoints.add(new PointF(REGION_WIDTH - margin, REGION_HEIGHT - margin));
        mPoints.add(new PointF(margin, REGION_HEIGHT - margin));
        // Any drag in progress ends, because the corner it pointed at is gone.
        mDragIndex = -1;
        invalidate();
    }

    /**
     * The corners in region space, rounded to whole units, or null with a message when the
     * outline crosses itself, since such an area cannot be used.
     */
    public List<Point> savePoints() {
        if (mPoints.size() < 3 || isSelfIntersecting()) {
            Toast.makeText(m_context, R.string.device_setting_polygon_area_invalid, Toast.LENGTH_SHORT).show();
            return null;
        }
        List<Point> points = new ArrayList<>();
        for (PointF point : mPoints) {
            // Region units are floats while dragging, e.g. 351.6 rounds to 352.
            points.add(new Point(Math.round(point.x), Math.round(point.y)));
        }
        return points;
    }

    private static float clamp(float value, float max) {
        return Math.max(0, Math.min(max, value));
    }

    private float toViewX(float x) {
        // Scales region units to the current view size, e.g. x = 351.5 in a 1406 px wide view
        // gives 703 px.
        return x / REGION_WIDTH * getWidth();
    }

    private float toViewY(float y) {
        return y / REGION_HEIGHT * getHeight();
    }

    /**
     * Whether two edges that do not share a corner cross each other.
     */
    private boolean isSelfIntersecting() {
        int n = mPoints.size();
        // Edge i runs from corner i to corner i + 1, and the last edge wraps back to corner 0;
        // each pair of edges is tested once.
        for (int i = 0; i < n; i++) {
            PointF a1 = mPoints.get(i);
            // With four corners only the opposite edges are compared: edges 0 and 2, and edges 1
            // and 3.
            PointF a2 = mPoints.get((i + 1) % n);
            for (int j = i + 1; j < n; j++) {
                // Neighbouring edges share a corner.
                if (j == i + 1 || (i == 0 && j == n - 1)) {
                    continue;
                }
                PointF b1 = mPoints.get(j);
                PointF b2 = mPoints.get((j + 1) % n);
                if (segmentsCross(a1, a2, b1, b2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Twice the signed area of triangle o, a, b: its sign tells on which side of the line o to a
     * the point b lies, and 0 means the three points are collinear.
     */
    private static float cross(PointF o, PointF a, PointF b) {
        return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x);
    }

    /**
     * A bounding-box test, which is enough because it is used only once cross has already found r
     * collinear with p and q.
     */
    private static boolean onSegment(PointF p, PointF q, PointF r) {
        return Math.min(p.x, q.x) <= r.x && r.x <= Math.max(p.x, q.x)
                && Math.min(p.y, q.y) <= r.y && r.y <= Math.max(p.y, q.y);
    }

    private static boolean segmentsCross(PointF p1, PointF p2, PointF q1, PointF q2) {
        float d1 = cross(q1, q2, p1);
        float d2 = cross(q1, q2, p2);
        float d3 = cross(p1, p2, q1);
        float d4 = cross(p1, p2, q2);
        // Each segment has its two ends strictly on opposite sides of the other's line, so they
        // cross properly.
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return true;
        }
        // An end touching or lying along the other segment also counts, so outlines that only
        // touch are refused as well.
        return (d1 == 0 && onSegment(q1, q2, p1)) || (d2 == 0 && onSegment(q1, q2, p2))
                || (d3 == 0 && onSegment(p1, p2, q1)) || (d4 == 0 && onSegment(p1, p2, q2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < mPoints.size(); i++) {
            float x = toViewX(mPoints.get(i).x);
            float y = toViewY(mPoints.get(i).y);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, mFillPaint);
        canvas.drawPath(path, mLinePaint);
        for (PointF point : mPoints) {
            canvas.drawCircle(toViewX(point.x), toViewY(point.y), mTouchRadius / 3, mPointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Guards the divisions by width and height when moves are turned into region units.
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The nearest corner within reach of the finger is picked up.
                mDragIndex = -1;
                // Starting at the touch radius means only corners within reach qualify; with equal
                // distances the later corner wins.
                float best = mTouchRadius;
                for (int i = 0; i < mPoints.size(); i++) {
                    float dx = toViewX(mPoints.get(i).x) - event.getX();
                    float dy = toViewY(mPoints.get(i).y) - event.getY();
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    if (distance <= best) {
                        best = distance;
                        mDragIndex = i;
                    }
                }
                if (mDragIndex >= 0 && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false when no corner was hit lets the rest of the gesture go
                // elsewhere.
                return mDragIndex >= 0;
            }

            case MotionEvent.ACTION_MOVE:
                if (mDragIndex >= 0) {
                    PointF point = mPoints.get(mDragIndex);
                    // The finger position is scaled back into region units, e.g. x = 700 px in a
                    // 1406 px wide view gives 350.
                    point.x = clamp(event.getX() / getWidth() * REGION_WIDTH, REGION_WIDTH);
                    point.y = clamp(event.getY() / getHeight() * REGION_HEIGHT, REGION_HEIGHT);
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragIndex = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
