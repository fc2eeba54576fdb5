/*
 * Holds a Wi-Fi text-entry row's title, edit field, divider, expand button and search button, each
 * looked up once from the given row view. The expand button starts hidden, and no listeners are
 * attached here, so callers wire up both public buttons themselves.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnelio.mykj.R;

public class LuWiFiTextEditItemViewHolde {

    public TextView titleTextView;
    public EditText editTextView;
    public View bottomLine;
    public ImageButton mExpandBtn;
    public Button mSearchBtn;

    public LuWiFiTextEditItemViewHolde(View view) {
        titleTextView = view.findViewById(R.id.title_textview);
        editTextView = view.findViewById(R.id.edittext_view);
        bottomLine = view.findViewById(R.id.bottom_splitline_view);
        mExpandBtn = view.findViewById(R.id.expand_btn);
        mExpandBtn.setVisibility(View.GONE);
        mSearchBtn = view.findViewById(R.id.search_btn);
    }

    /**
     * GONE frees the divider's layout space instead of leaving a gap.
     */
    public void showBottomLine(boolean show) {
        bottomLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
