/*
 * Shows a mobile-signal icon, a battery icon and a battery percentage along the bottom-right of
 * its own bounds. The constructors build the three children hidden. setBatteryAnd4G picks each
 * image and the text from the signal level, battery level and charging flag, shows or hides the
 * children, and then calls onLayout itself with the current bounds. onLayout lays the children out
 * from right to left (signal, battery, text), sizes each from the view width against a 280-pixel
 * reference, and aligns them to the bottom edge.
 */
package com.zalnelio.mykj.DisplayManager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

public class LuBatteryAnd4GView extends ViewGroup {

    private Context m_context = null;
    ImageView iv_signal;//信号
    ImageView iv_battery;//电池
    TextView tv_battery; //电池电量百分比显示

    public LuBatteryAnd4GView(Context context) {
        super(context);
        Init(context);
    }

    public LuBatteryAnd4GView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        Init(context);
    }

    public LuBatteryAnd4GView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        Init(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
    }

    private void Init(Context context) {
        m_context = context;
        iv_signal = new ImageView(m_context);
        iv_signal.setBackgroundResource(R.mipmap.signalval_4g_icon_5);
        // Starting GONE gives the icon zero width in onLayout until setBatteryAnd4G receives a
        // signal of 0 or more.
        iv_signal.setVisibility(GONE);
        addView(iv_signal);

        iv_battery = new ImageView(m_context);
        iv_battery.setBackgroundResource(R.mipmap.battary_100_charge);
        iv_battery.setVisibility(GONE);
        addView(iv_battery);

        tv_battery = new TextView(m_context);
        // Placeholder text; it stays hidden until setBatteryAnd4G sets real text and visibility.
        tv_battery.setText("100%");
        tv_battery.setTextColor(ContextCompat.getColor(m_context, R.color.colorWhite));
        tv_battery.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv_battery.setIncludeFontPadding(false);
        tv_battery.setVisibility(GONE);
        addView(tv_battery);
    }

    public void setBatteryAnd4G(LuDisplayBindingInfo deviceInfo, int battery, boolean isCharging, int signal) {
        // A negative signal hides the icon. Values 0 to 3 pick the first four bar images, and
        // anything above 3 gets the fullest one; for example, a signal of 7 shows icon 5.
        iv_signal.setVisibility(signal < 0 ? GONE : VISIBLE);
        if (signal == 0) {
            iv_signal.setBackgroundResource(R.mipmap.signalval_4g_icon_1);
        }else if (signal == 1) {
            iv_signal.setBackgroundResource(R.mipmap.signalval_4g_icon_2);
        }else if (signal == 2) {
            iv_signal.setBackgroundResource(R.mipmap.signalval_4g_icon_3);
        }else if (signal == 3) {
            iv_signal.setBackgroundResource(R.mipmap.signalval_4g_icon_4);
        }else {
            iv_signal.setBackgroundResource(R.mipmap.signalval_4g_icon_5);
        }

        // A negative battery hides both the icon and the text. The image chain below still runs,
        // so -1 selects the lowest image, and the text is clamped to 0%.
        iv_battery.setVisibility(battery < 0 ? GONE : VISIBLE);
        tv_battery.setVisibility(battery < 0 ? GONE : VISIBLE);
        // The upper bounds are inclusive: up to 5, 6–20, 21–40, 41–60, 61–80, and above 80. For
        // example, 45 while charging selects the 60 charge image.
        if (battery <= 5){
            this.iv_battery.setBackgroundResource(isCharging ? R.mipmap.battary_5_charge : R.mipmap.battary_5);
        }else if (battery <= 20) {
            this.iv_battery.setBackgroundResource(isCharging ? R.mipmap.battary_20_charge : R.mipmap.battary_20);
        }else if(battery <= 40) {
            this.iv_battery.setBackgroundResource(isCharging ? R.mipmap.battary_40_charge : R.mipmap.battary_40);
        }else if (battery <= 60) {
            this.iv_battery.setBackgroundResource(isCharging ? R.mipmap.battary_60_charge : R.mipmap.battary_60);
        }else if(battery <= 80) {
            this.iv_battery.setBackgroundResource(isCharging ? R.mipmap.battary_80_charge : R.mipmap.battary_80);
        }else {
            this.iv_battery.setBackgroundResource(isCharging ? R.mipmap.battary_100_charge : R.mipmap.battary_100);
        }
        // For a bound device whose camera model reports isLiteosV2Device, the percentage text is
        // blanked while the battery icon stays visible.
        if (deviceInfo != null && deviceInfo.camModel.isLiteosV2Device()) {
            this.tv_battery.setText("");
        } else {
            this.tv_battery.setText((battery >= 0 ? battery : 0) + "%");
        }
        // Calling onLayout directly repositions the children immediately. For example, hiding the
        // signal drops its width to 0, so the battery moves to the right edge in the same call.
        onLayout(false, getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewWidth = (r - l);
        int viewHeight = (b - t);
        // The gap between items is width*16/280, clamped to 9..18. A 280-pixel view gets 16; a
        // 560-pixel view would get 32, which is capped at 18.
        int spaceWidth = (int) Math.max(Math.min(viewWidth * 16 / 280f, 18), 9);

        // The signal width is clamped to 51..90, and its height is half its width. A 280-pixel
        // view gives 90x45. When hidden, the width is 0, so signalLeft equals the view width.
        int signalWidth = iv_signal.getVisibility() == VISIBLE ? (int) Math.max(Math.min(viewWidth * 90 / 280f, 90), 51) : 0;
        int signalHeight = (int)(signalWidth * 9 / 18f);
        int signalLeft = viewWidth - signalWidth;
        int signalTop = (viewHeight - signalHeight);
        iv_signal.layout(signalLeft, signalTop, signalLeft + signalWidth, signalTop + signalHeight);

        // The battery width is clamped to 40..70, and its height is width*10/22. A 280-pixel view
        // gives 70x31, since 31.8 is truncated.
        int batteryWidth = iv_battery.getVisibility() == VISIBLE ? (int) Math.max(Math.min(viewWidth * 70 / 280f, 70), 40) : 0;
        int batteryHeight = (int)(batteryWidth * 10 / 22f);
        // The battery sits one gap to the left of the signal. At width 280 that is 190-70-16,
        // giving 104.
        int batteryLeft = signalLeft - batteryWidth - spaceWidth;
        int batteryTop = (viewHeight - batteryHeight);
        iv_battery.layout(batteryLeft, batteryTop, batteryLeft + batteryWidth, batteryTop + batteryHeight);

        int textWidth = batteryWidth;
        // The text box has the battery's width and height and sits half a gap to its left. At
        // width 280 that is 104-70-8, giving 26.
        int textLeft = batteryLeft - textWidth - spaceWidth / 2;
        int textTop = batteryTop;
        tv_battery.layout(textLeft, textTop, textLeft + textWidth, textTop + batteryHeight);

        // The text size in pixels follows the battery width: 70 gives 25. A hidden battery gives
        // width 0 and therefore text size 0.
        int textSize = (int)(batteryWidth * 29 / 80f);
        tv_battery.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LuLog.d("onLayout4gsignal", "textSize = " + textSize + " tmpWidth = " + batteryWidth);
    }
}
