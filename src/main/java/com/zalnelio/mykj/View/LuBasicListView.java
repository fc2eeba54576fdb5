/*
 * A ListView with no vertical scrollbar and no dividers that measures itself at the full height of
 * all its rows instead of a scrolling window.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class LuBasicListView extends ListView {
    public LuBasicListView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LuBasicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LuBasicListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height limit is replaced by AT_MOST with a very large size, shifted right
        // by two to fit the bits a measure spec keeps for size, so every row is laid out.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // 不显示滚动条
        setVerticalScrollBarEnabled(false);
        // 去掉分割线
        setDividerHeight(0);
    }

}
