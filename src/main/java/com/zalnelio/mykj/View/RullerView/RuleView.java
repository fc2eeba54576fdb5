/*
 * Draws a horizontal 24-hour timeline ruler. It paints coloured bars for recorded time spans
 * across the top half, tick marks near the edges, HH:mm labels every 30 ticks and a vertical
 * centre line. Callers position it through public fields: offset for pixel scroll, hSpace for
 * pixels per tick, minutesPerSpace for minutes per tick, plus offsetIndex and isScale. Each onDraw
 * stores the canvas and the current size, then runs doDraw, which paints bars, labels, ticks and
 * finally the centre line so later layers sit on top. Every step shares one Paint and overwrites
 * its colour, stroke and text settings before drawing.
 */
package com.zalnelio.mykj.View.RullerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.DataCenter.LuCloudTimeInfoModel;
import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RuleView  extends View {
    private static final String _line_color = "white";
    private static final float _line_width = 1.0f;
    /**
     * Heights are given for a 1280-pixel-tall screen, and the constructor rescales them by the
     * real screen height, so 14 becomes 21 on a 1920-pixel screen.
     */
    private float _min_line_height = 14.0f;
    private float _middle_line_height = 19.0f;
    private float _max_line_height = 25.0f;
    private float _day_line_height = 40.0f;

    /**
     * Every 5th tick is drawn at the middle height.
     */
    private static final float _middle_line_base_space_num = 5.0f;

    /**
     * Every 30th tick is drawn at full height and gets a time label, so with the default 24
     * minutes per tick the labels are 720 minutes apart.
     */
    private static final float _max_line_base_space_num = 30.0f;
    public float hSpace = 5.0f;
    /**
     * Scroll in pixels: second 0 of the day sits at the view centre when this is 0, and a negative
     * value moves the day to the left.
     */
    public float offset = 0.0f;
    /**
     * True selects drawSplitLineFromCenter, and false selects drawSplitLineFromBaseLine.
     */
    public boolean isScale = false;

    private int m_middleLineResource;
    private int m_RuleDegResource;

    private Canvas mCanvas;
    private Paint mPaint;
    private int screenHeight;
    private Paint m_clearPaint;
    /**
     * 当前视图宽度
     */
    public int mViewWidth;
    /**
     * 当前视图高度
     */
    public int mViewHeight;
    /**
     * setRecordInfoArr never stores null here, so fillRecordStateInfo can iterate without a check.
     */
    private List<LuCloudTimeInfoModel> recordInfoArr = new ArrayList<>();
    /**
     * 一天共多少分钟
     */
    public final static int _minutes_for_one_day = 1440;
    /**
     * 当前标尺直线偏移几个间隔
     */
    public int offsetIndex = 0;
    /**
     * 每个间隔代表的分钟数
     * 每个间隔是多少像素 由 hSpace 决定
     * 根据此属性决定显示时间的间隔
     */
    public int minutesPerSpace = 24;

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Screen height in pixels, which scales both the line heights and the label text size.
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        _min_line_height = _min_line_height * screenHeight / 1280;
        _middle_line_height = _middle_line_height * screenHeight / 1280;
        _max_line_height = _max_line_height * screenHeight / 1280;
        _day_line_height = _day_line_height * screenHeight / 1280;

        m_clearPaint = new Paint();
        m_clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        m_middleLineResource = ContextCompat.getColor(context, R.color.colorWhite);
        m_RuleDegResource = ContextCompat.getColor(context, R.color.ruler_line_view);
    }

    public void setRecordInfoArr(List<LuCloudTimeInfoModel> arr) {
        // A null list is replaced with an empty one, and invalidate then schedules a redraw with
        // the new spans.
        this.recordInfoArr = arr == null ? new ArrayList<LuCloudTimeInfoModel>() : arr;
        invalidate();
    }

    /**
     * 清空当前View
     * @param canvas 画布
     */
    private void clearView(Canvas canvas) {
        canvas.drawPaint(m_clearPaint);
    }

    /**
     * 初始化数据
     * @param canvas 画布
     */
    private void initData(Canvas canvas) {
        // The drawing helpers take no canvas argument and paint onto this stored canvas, so they
        // are only valid during onDraw.
        mCanvas = canvas;
        if (mPaint == null) {
            mPaint = new Paint();
        }
        // The size is read again on every draw, so a resized view is laid out with its new
        // dimensions.
        if (mViewHeight != getHeight() || mViewWidth != getWidth()) {
            mViewHeight = getHeight();
            mViewWidth = getWidth();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clearView(canvas);
        initData(canvas);
        doDraw();
        super.onDraw(canvas);
    }

    public void doDraw() {
        // The tick count covers the view width plus 50 spare ticks, so a 1080-pixel view with
        // hSpace 5 gives 266.
        int screenNum = (int) (mViewWidth / (float) hSpace + 50);
        fillRecordStateInfo();
        //绘制刻度文字
        for(int i=0;i< screenNum; i++) {
            // Only i = 0, 30, 60 and so on produce a label.
            if (i % _max_line_base_space_num == 0) // 每30个间隔绘制一次时间文字
            {
                mPaint.setColor(Color.parseColor(_line_color));
                mPaint.setStrokeWidth(_line_width);
                drawScrollTimeText(i);
            }
        }

        if (isScale) {
            drawSplitLineFromCenter();
        } else {
            drawSplitLineFromBaseLine();
        }
        drawCenterBaseLine();
    }

    private void fillRecordStateInfo() {
        // Pixels per second: with the defaults 5 / (24 * 60) ≈ 0.00347, so a full day of 86400 s
        // spans 300 px, the same as 1440 / 24 * 5.
        float singleDef = hSpace/(minutesPerSpace * 60);
        for (LuCloudTimeInfoModel model : this.recordInfoArr) {
            float startX = offset + model.startSecond * singleDef + mViewWidth / 2;
            int endT = model.endSecond;
            // The end is clamped to the end of the day, and a span whose start is after its end is
            // drawn to the end of the day.
            if (endT > 86400 || model.startSecond > model.endSecond) {
                endT = 86400;
            }
            float timeLong = (endT - model.startSecond) * singleDef;

            // 超出屏幕不绘制
            if (startX + timeLong < 0 || startX > (float)mViewWidth) {
                continue;
            }

            // 按录像类型设置画笔颜色
            if (model.recType == 3) {
                mPaint.setColor(Color.parseColor("#FFFF00"));
            }
            else if (model.recType == 4) {
                mPaint.setColor(Color.parseColor("#FF0000"));
            }
            else if (model.recType == 2) {
                mPaint.setColor(Color.parseColor("#8DD1F4"));
            }
            else if (model.recType == 5) {
                mPaint.setColor(Color.parseColor("#BC28F8"));
            }
            else {
                mPaint.setColor(Color.parseColor("#FF5D64"));
            }

            // 左右各补充像素点
            mCanvas.drawRect(startX - 1, 0, timeLong + (startX - 1) + 2, mViewHeight / 2 + 0.0f, mPaint);
        }
    }

    /**
     *XX:XX 时间刻度
     */
    private String drawScrollTimeText(int i) {
        mPaint.getFontMetricsInt();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        //文字大小 定死
        mPaint.setTextSize( screenHeight*18/1280);

        mPaint.setColor(Color.parseColor(_line_color));

        // Pixels between two labels, 30 * hSpace, which is 150 with the defaults.
        float averageValue = hSpace * _max_line_base_space_num;
        float absOffset = Math.abs(offset);
        // gap is how far the scroll reaches past half the view width, and baseCount is the number
        // of whole label intervals in it, truncated toward zero.
        float gap = absOffset - mViewWidth / 2;
        int baseCount = (int) (gap / averageValue);
        float endX;
        float beginX;
        if (offset < 0) {
            baseCount--;
            endX = baseCount * averageValue;
            beginX = gap;
        } else {
            endX = mViewWidth + gap;
            beginX = baseCount * averageValue;
        }
        float startX = endX - beginX;
        String baseTime;
        // i is always a multiple of 30 here, so i / 30 is the label index, and its sign depends on
        // the scroll direction.
        if (offset >= 0) {
            baseTime = this.timeStringFromIndex(0, -(baseCount + i / 30));
            startX -= i * this.hSpace;
        } else {
            baseTime = this.timeStringFromIndex(0, baseCount + i / 30);
            startX += i * this.hSpace;
        }
        // x of the end of the day, which is day width plus half the view, so 300 + width / 2 with
        // the defaults.
        float rightMaxX = _minutes_for_one_day/this.minutesPerSpace * this.hSpace + mViewWidth/2 ;
        // Labels before the start of the day or more than 10 px past its end are not drawn, but
        // their text is still returned.
        if (startX < (mViewWidth/2 + this.offset) || ((absOffset + startX) > rightMaxX + 10)) {
            return baseTime;
        }
        // 真正全天24点需要修正
        if (baseTime.equals("00:00") && absOffset > mViewWidth / 2) {
            // 全天最右端
            baseTime = "24:00";
        }
        Rect textBounds = new Rect();
        mPaint.getTextBounds(baseTime, 0, 0, textBounds);
        // The label baseline sits above the bottom ticks by the middle tick height plus 20 px.
        mCanvas.drawText(baseTime, startX - textBounds.width() / 2, mViewHeight - _middle_line_height - 20, mPaint);

        // Day boundaries get an extra full-height tick.
        if (baseTime.equals("00:00") || baseTime.equals("24:00")) {
            mPaint.setColor(Color.parseColor(_line_color));
            float lineX = startX - 2;
            mCanvas.drawLine(lineX, mViewHeight, lineX, mViewHeight - _max_line_height, mPaint);
        }
        return baseTime;
    }

    /**
     * 通过坐标索引计算当前时间
     *
     * @param baseMinute 基准分钟
     * @param offInterval 间隔数量
     * @return HH:mm 格式的时间
     */
    private String timeStringFromIndex(int baseMinute, int offInterval) {
        // Each label index moves 30 * minutesPerSpace minutes: index 1 gives (1440 + 720) % 1440 =
        // 720, shown as "12:00". Index -3 gives -720, because Java's % keeps the sign, and the
        // loop adds 1440 to give 720 again.
        int minutes = (baseMinute + _minutes_for_one_day + offInterval * (int)_max_line_base_space_num * minutesPerSpace) % _minutes_for_one_day;
        while (minutes < 0){
            minutes += _minutes_for_one_day;
        }
        int hour = minutes/ 60;
        int minute = (int)(minutes % 60);
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
    }

    /**
     * 绘制刻度线
     */
    private void drawSplitLineFromCenter() {
        int screenNum = (int) (mViewWidth / (float) hSpace);
        float startPoint = mViewWidth/2;
        // Splits offsetIndex in minutes into whole ticks and a remainder fraction. For offsetIndex
        // 50 with 24 minutes per tick, minuteStart is 2, lastN is 2 and lastP is about 0.083.
        int minuteStart = offsetIndex / minutesPerSpace;
        mPaint.setColor(Color.parseColor(_line_color));
        int lastN = Math.abs(offsetIndex) % minutesPerSpace;
        float lastP = (float)lastN / minutesPerSpace;
        for (int i = 0; i < screenNum; i++) {
            float positiveTa = lastP;
            // When scrolling with a negative offset, the fraction is measured from the other side
            // of the tick.
            if (positiveTa > 0 && offset < 0) {
                positiveTa = 1 - positiveTa;
            }
            // Ticks are placed outward from the centre in both directions, i whole ticks plus the
            // fractional shift.
            float startX_positive = startPoint + (i + positiveTa) * this.hSpace;
            float negativeTa = lastP;
            float startX_negative = startPoint - (i + negativeTa) * this.hSpace;
            float rightMaxX = _minutes_for_one_day / minutesPerSpace * this.hSpace + mViewWidth / 2;

            float lineHeight;
            // Right-side ticks stop at the end of the day and are drawn at both the top and bottom
            // edges.
            if (Math.abs(offset) + startX_positive <= rightMaxX) {
                // The absolute tick number, not the screen index, decides the height, so long
                // ticks stay tied to the same time while scrolling. It is bumped once when the
                // offset falls inside a tick.
                float lineX = i + minuteStart;
                if (offsetIndex > 0 && lastN != 0) {
                    lineX++;
                }
                if (lineX % _max_line_base_space_num == 0) {
                    lineHeight = _max_line_height;
                } else if (lineX % _middle_line_base_space_num == 0) {
                    lineHeight = _middle_line_height;
                } else {
                    lineHeight =_min_line_height;
                }
                mCanvas.drawLine(startX_positive, 0, startX_positive, lineHeight, mPaint);
                if (lineX % _max_line_base_space_num == 0) {
                    lineHeight = _max_line_height;
                } else if (lineX % _middle_line_base_space_num == 0) {
                    lineHeight = _middle_line_height;
                } else {
                    lineHeight = _min_line_height;
                }
                mCanvas.drawLine(startX_positive, mViewHeight, startX_positive, mViewHeight - lineHeight, mPaint);
            }
            // Left-side ticks are drawn only at the bottom edge.
            if (Math.abs(offset)/60 + startX_negative <= mViewWidth / 2) {
                // Adding 30 leaves the value unchanged modulo 5 and modulo 30, so the heights
                // depend only on i and minuteStart.
                int lineX = (int)(i + _max_line_base_space_num - (float)minuteStart);
                if (offsetIndex < 0 && lastN != 0) {
                    lineX++;
                }
                if (lineX % _max_line_base_space_num == 0) {
                    lineHeight = _max_line_height;
                } else if (lineX % _middle_line_base_space_num == 0) {
                    lineHeight = _middle_line_height;
                } else {
                    lineHeight = _min_line_height;
                }
                mCanvas.drawLine(startX_negative, mViewHeight, startX_negative, mViewHeight - lineHeight, mPaint);
            }

        }
    }

    /**
     * 绘制一天的刻度线
     */
    private void drawSplitLineFromBaseLine() {
        int splitNum =(int)(mViewWidth / (float) hSpace + 50);
        mPaint.setColor(Color.parseColor(_line_color));
        // Screen x of the start of the day, tick 0.
        float baseX = mViewWidth/2 + offset;
        float offsetPx = (float)_max_line_base_space_num  * this.hSpace;
        // Number of whole view widths that baseX lies from the left edge, truncated.
        int tt = (int) ((float)baseX/(float)mViewWidth);
       // When the start of the day is right of the view, baseX is refolded using a2 reduced modulo
       // the label spacing (a3), so that ticks drawn from it still land in view.
       if (baseX > mViewWidth) {
            float a2 = baseX - mViewWidth;
            if (a2 == 0) {
                baseX = 0;
            } else {
                if (a2 > offsetPx) {
                    float centerOffset = offsetPx - (a2 - ((int) (a2 / offsetPx)) * offsetPx);
                    a2 = mViewWidth - centerOffset;
                } else {
                    float testOffset = offsetPx - a2;
                    if (baseX > 2 * mViewWidth) {
                        testOffset = testOffset / 2;
                    } else {
                        testOffset = testOffset / 1;
                    }
                    a2 = mViewWidth - testOffset;
                }
                float a3 = a2 - ((int) (a2 / offsetPx)) * offsetPx;
                if (a3 < offsetPx) {
                    baseX = a3 - offsetPx;
                }
            }
        } else if (baseX < 0) {
            int absTt = Math.abs(tt);
            float a2;
            if (baseX == 0) {
                baseX = mViewWidth;
            } else {
                if (Math.abs(baseX) > offsetPx) {
                    a2 = (int) (Math.abs(baseX) / offsetPx) * offsetPx + baseX + offsetPx;
                } else {
                    a2 = offsetPx + baseX;
                    if (absTt < 1) {
                        a2 = a2 / 1;
                    } else {
                        a2 = a2 / 2;
                    }
                }
                a2 = mViewWidth - a2;
                float a3 = a2 - ((int) (a2 / offsetPx)) * offsetPx;
                if (a3 < offsetPx) {
                    baseX = mViewWidth + offsetPx - a3;
                }
            }
        }

        for (int i = 0; i < splitNum; i++) {
            float startX_positive = baseX + i * this.hSpace;
            float startX_negative = baseX - i * this.hSpace;

            // x of the end of the day, as in drawScrollTimeText.
            float rightMaxX = _minutes_for_one_day / minutesPerSpace * this.hSpace + mViewWidth / 2;
            //右侧刻度
            float lineHeight;
            // Right-side ticks are drawn only while baseX is left of the right edge and before the
            // end of the day. Their height follows i, counted from baseX.
            if (baseX < mViewWidth && (Math.abs(offset) + startX_positive) <= rightMaxX) {
                if (i % _max_line_base_space_num == 0) {
                    lineHeight = _max_line_height;
                } else if (i % _middle_line_base_space_num == 0) {
                    lineHeight = _middle_line_height;
                } else {
                    lineHeight = _min_line_height;
                }
                mCanvas.drawLine(startX_positive, mViewHeight, startX_positive, mViewHeight - lineHeight, mPaint);
            }
            //左侧刻度
            boolean left1 = false, left2 = false;

            // Day width minus half the view, so 300 - 540 = -240 with the defaults on a 1080-pixel
            // view.
            float rbase = _minutes_for_one_day / minutesPerSpace * this.hSpace - mViewWidth / 2;

            //当前第一屏
            if (offset >= -rbase ||
                            ((i * this.hSpace) > (baseX - mViewWidth - rbase - offset))) {
                left1 = true;
            }

            //当前第一屏之外
            if (offset < -mViewWidth / 2 && startX_negative < baseX) {
                left2 = true;
            }

            if (left1 && left2) {
                if (i % _max_line_base_space_num == 0) {
                    lineHeight = _max_line_height;
                } else if (i % _middle_line_base_space_num == 0) {
                    lineHeight = _middle_line_height;
                } else {
                    lineHeight = _min_line_height;
                }
                mCanvas.drawLine(startX_negative, mViewHeight, startX_negative, mViewHeight - lineHeight, mPaint);
            }
        }
    }

    /**
     *绘制中间的直线
     */
    private void drawCenterBaseLine() {
        // Drawn last with a 2 px stroke so the centre marker stays above the bars and ticks.
        mPaint.setColor(m_middleLineResource);
        mPaint.setStrokeWidth(2);
        mCanvas.drawLine(mViewWidth/2, 0, mViewWidth/2, mViewHeight, mPaint);
        mCanvas.save();
    }
}
