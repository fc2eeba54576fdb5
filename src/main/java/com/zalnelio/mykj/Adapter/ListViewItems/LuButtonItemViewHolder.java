/*
 * Holds the single title view of a button-style list row, looked up once so that a recycled row
 * needs no new lookup.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.view.View;
import android.widget.TextView;

import com.zalnelio.mykj.R;

public class LuButtonItemViewHolder {
    public TextView titleTextView;

    public LuButtonItemViewHolder(View convertView)
    {
        titleTextView = convertView.findViewById(R.id.title_textview);
    }
}
