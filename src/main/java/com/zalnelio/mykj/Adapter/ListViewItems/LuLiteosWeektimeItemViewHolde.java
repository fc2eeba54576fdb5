/*
 * Shows a schedule row with an icon and two buttons, where the select-all button fills or empties
 * the hour mask in element 0 of an int array shared with the caller. setPirWeekTime stores the
 * array and labels the button. A click writes the new mask and asks the adapter, if set, to
 * refresh.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.R;

public class LuLiteosWeektimeItemViewHolde {
    public TextView titleTextView;
    public ImageView iconImageView;
    public TextView copyTextView;
    public TextView selectTextView;

    ConstraintLayout layout_root;
    public LuLiteosWeektimeItemViewHolde(Context context, View topView){
        layout_root = topView.findViewById(R.id.layout_root);
        titleTextView = topView.findViewById(R.id.title_textview);
        iconImageView = topView.findViewById(R.id.icon_imageview);
        copyTextView = topView.findViewById(R.id.btn_copy);
        selectTextView = topView.findViewById(R.id.btn_all);
        selectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0x00ffffff sets the low 24 bits, one per hour of a day; a selected button means
                // all were set, so the click empties the mask instead.
                _pirWeekTime[0] = view.isSelected() ?0x0:0x00ffffff;

                if (mListAdapter!=null){
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    int[] _pirWeekTime;
    public LuSettingAdapter mListAdapter;
    public void setPirWeekTime(int[] pirWeekTime) {
        _pirWeekTime = pirWeekTime;
        // The button counts as selected only when exactly the 24 low bits are set; any partial
        // mask shows the all-hours label.
        boolean self = _pirWeekTime[0]==0x00ffffff;
        selectTextView.setSelected(self);
        selectTextView.setText(self?R.string.liteos_motion_detect_time_none:R.string.liteos_motion_detect_time_all);
    }

    public void setIconImageResid(int resid){
        if (resid==-1){
            iconImageView.setVisibility(View.GONE);
        }else {
            iconImageView.setVisibility(View.VISIBLE);
            iconImageView.setImageResource(resid);
        }
    }
}
