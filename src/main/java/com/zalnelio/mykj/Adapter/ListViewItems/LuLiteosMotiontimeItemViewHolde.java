/*
 * Shows six consecutive one-hour slots starting at a given hour and lets the user toggle each one,
 * keeping the choice as bits in element 0 of a shared int array. setPirWeekTime stores the array
 * and start hour and redraws, with bit number beginHour+i standing for slot i. A click flips the
 * slot, writes that bit into the same array, then asks the attached adapter to refresh. The array
 * is held by reference, so edits reach whoever passed it in.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.R;

import java.util.Locale;

public class LuLiteosMotiontimeItemViewHolde implements View.OnClickListener{
    public TextView tv_duration;
    public TextView tv_hour1;
    public TextView tv_hour2;
    public TextView tv_hour3;
    public TextView tv_hour4;
    public TextView tv_hour5;
    public TextView tv_hour6;

    ConstraintLayout layout_root;
    /**
     * Each slot view's tag holds its offset 0 to 5 from the start hour; onClick reads it back to
     * find the bit.
     */
    public LuLiteosMotiontimeItemViewHolde(View topView){
        layout_root = topView.findViewById(R.id.layout_root);
        tv_duration = topView.findViewById(R.id.tv_duration);
        tv_hour1       = topView.findViewById(R.id.tv_hour1);tv_hour1.setTag(0);
        tv_hour2       = topView.findViewById(R.id.tv_hour2);tv_hour2.setTag(1);
        tv_hour3       = topView.findViewById(R.id.tv_hour3);tv_hour3.setTag(2);
        tv_hour4       = topView.findViewById(R.id.tv_hour4);tv_hour4.setTag(3);
        tv_hour5       = topView.findViewById(R.id.tv_hour5);tv_hour5.setTag(4);
        tv_hour6       = topView.findViewById(R.id.tv_hour6);tv_hour6.setTag(5);

        tv_hour1.setOnClickListener(this);
        tv_hour2.setOnClickListener(this);
        tv_hour3.setOnClickListener(this);
        tv_hour4.setOnClickListener(this);
        tv_hour5.setOnClickListener(this);
        tv_hour6.setOnClickListener(this);
    }

    int _beginHour;
    int[] _pirWeekTime;
    /**
     * Must be called before any slot is clicked, since onClick writes into _pirWeekTime; beginHour
     * plus 5 is the highest bit touched.
     */
    public void setPirWeekTime(int beginHour, int[] pirWeekTime) {
        _pirWeekTime = pirWeekTime;
        _beginHour = beginHour;
        doUpdateWeekTime();
    }

    void doUpdateWeekTime(){
        // Labels run from beginHour to beginHour+6; for beginHour 18 they read 18:00-19:00 through
        // 23:00-24:00.
        tv_hour1.setText(String.format(Locale.ENGLISH,"%02d:00-%02d:00",_beginHour+0,_beginHour+0+1));
        tv_hour2.setText(String.format(Locale.ENGLISH,"%02d:00-%02d:00",_beginHour+1,_beginHour+1+1));
        tv_hour3.setText(String.format(Locale.ENGLISH,"%02d:00-%02d:00",_beginHour+2,_beginHour+2+1));
        tv_hour4.setText(String.format(Locale.ENGLISH,"%02d:00-%02d:00",_beginHour+3,_beginHour+3+1));
        tv_hour5.setText(String.format(Locale.ENGLISH,"%02d:00-%02d:00",_beginHour+4,_beginHour+4+1));
        tv_hour6.setText(String.format(Locale.ENGLISH,"%02d:00-%02d:00",_beginHour+5,_beginHour+5+1));

        // A slot is selected when its bit is 1; for beginHour 6 the fourth slot tests bit 9.
        tv_hour1.setSelected(((_pirWeekTime[0]>>(_beginHour+0))&1)==1);
        tv_hour2.setSelected(((_pirWeekTime[0]>>(_beginHour+1))&1)==1);
        tv_hour3.setSelected(((_pirWeekTime[0]>>(_beginHour+2))&1)==1);
        tv_hour4.setSelected(((_pirWeekTime[0]>>(_beginHour+3))&1)==1);
        tv_hour5.setSelected(((_pirWeekTime[0]>>(_beginHour+4))&1)==1);
        tv_hour6.setSelected(((_pirWeekTime[0]>>(_beginHour+5))&1)==1);
    }

    public LuSettingAdapter mListAdapter;
    @Override
    public void onClick(View p1) {
        int tag = (int)p1.getTag();
        // Toggles first, so the branch below sees the new state.
        p1.setSelected(!p1.isSelected());
        if(p1.isSelected()){
            _pirWeekTime[0] |= (1<<(_beginHour+tag));
        }else {
            // Clears by XOR: the view was selected just before the toggle, and doUpdateWeekTime
            // selects it only when the bit is 1.
            _pirWeekTime[0] ^= (1<<(_beginHour+tag));
        }

        // mListAdapter is optional; without it the mask still changes but no refresh is requested.
        if (mListAdapter!=null){
            mListAdapter.notifyDataSetChanged();
        }
    }
}
