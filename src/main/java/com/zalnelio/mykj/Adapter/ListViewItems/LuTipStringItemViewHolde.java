/*
 * Looks up a tip row's title text view once so callers can set its text directly.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.view.View;
import android.widget.TextView;

import com.zalnelio.mykj.R;

public class LuTipStringItemViewHolde {

    public TextView titleTextView;

    public LuTipStringItemViewHolde(View view) {
        titleTextView = view.findViewById(R.id.title_textview);
    }

}
