/*
 * Holds the title and divider of a row with centred text; callers set the text directly and toggle
 * the divider.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.view.View;
import android.widget.TextView;

import com.zalnelio.mykj.R;

public class LuCenterTextItemViewHolde {
    public TextView titleTextView;
    public View bottomLine;

    public LuCenterTextItemViewHolde(View convertView)
    {
        titleTextView = convertView.findViewById(R.id.title_textview);
        bottomLine = convertView.findViewById(R.id.bottom_splitline_view);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden divider takes up no space.
     */
    public void showBottomLine(boolean show)
    {
        bottomLine.setVisibility(show?View.VISIBLE:View.GONE);
    }
}
