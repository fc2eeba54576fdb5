/*
 * Holds the views of a selectable channel row, where the icon serves as the selection mark and the
 * divider can be toggled.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelio.mykj.R;

public class LuChannelItemViewHolde {
    public TextView titleTextView;
    public ImageView iconImageView;
    public View bottomLine;
    /**
     * Mirrors the last value passed to setChecked; getChecked reads this field, not the icon's
     * visibility.
     */
    private boolean isChecked = false;

    public LuChannelItemViewHolde(View convertView)
    {
        titleTextView = convertView.findViewById(R.id.title_textview);
        iconImageView = convertView.findViewById(R.id.icon_imageview);
        bottomLine = convertView.findViewById(R.id.bottom_splitline_view);
    }

    public void setChecked(boolean v)
    {
        this.isChecked = v;
        // Checked shows the icon, and unchecked removes it with GONE.
        iconImageView.setVisibility(this.isChecked ? View.VISIBLE:View.GONE);
    }

    public boolean getChecked()
    {
        return isChecked;
    }

    public void showBottomLine(boolean show)
    {
        bottomLine.setVisibility(show?View.VISIBLE:View.GONE);
    }
}
