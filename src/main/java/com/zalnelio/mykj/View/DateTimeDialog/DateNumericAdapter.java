/*
 * Adapts an inclusive integer range, start through end, to a picker wheel as zero-padded text, one
 * item per value; LuDateTimeDialog builds one per numeric wheel, such as 2000 to 2100 for years or
 * 0 to 59 for minutes.
 */
package com.zalnelio.mykj.View.DateTimeDialog;

import android.content.Context;

import java.util.Locale;

public class DateNumericAdapter extends AbstractWheelAdapter{

    // Values
    int start;
    int end;
 
    Context context;
     
    /**
     * 构造函数
     * @param context  上下文
     * @param start 开始
     * @param end   结束
     */
    public DateNumericAdapter(Context context,int start, int end) {
        this.context = context;
        this.start = start;
        this.end = end;
    }
 
    // 显示对应的Item(这里是把int转换成为对应的String显示)
    public String getItem(int index) {
        int currentItem = start;
        if(index >=0 && index <= ((end-start)+1)){
            currentItem = start + index;
        }
        // Values above 1000 take four digits and the rest two, so 7 shows as "07" and 2024 as
        // "2024".
        if (currentItem > 1000) {
            return String.format(Locale.ENGLISH,"%04d", currentItem);
        }
        return String.format(Locale.ENGLISH,"%02d", currentItem);
    }
 
    // Item的数量
    public int getItemsCount() {
        return end - start + 1;
    }
 
    @Override
    public int getMaximumLength() {
        return end - start + 1;
    }

    public int getEnd() {
        return end;
    }
}
