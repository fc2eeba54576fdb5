/*
 * Holds the views of a list row that has a value text, an icon, an arrow and a bottom divider
 * besides title and detail, and sets the row background once when built. Both constructors hide
 * the icon and differ only in whether the root gets the rounded drawable or the flat cell color.
 * Afterwards setIconImageResid and setArrowImageResid switch the two images per row, with -1
 * meaning hide.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

public class LuGeneralTopItemViewHolde{
    public TextView titleTextView;
    public TextView detailTextView;
    public TextView valueTextView;
    public View bottomLine;
    public ImageView arrowImageView;
    public ImageView iconImageView;

    public RelativeLayout rl_root;

    public LuGeneralTopItemViewHolde(Context context, View topView){
        rl_root = topView.findViewById(R.id.rl_root);
        titleTextView = topView.findViewById(R.id.title_textview);
        detailTextView = topView.findViewById(R.id.detail_textview);
        valueTextView = topView.findViewById(R.id.value_textview);
        bottomLine = topView.findViewById(R.id.bottom_splitline_view);
        arrowImageView = topView.findViewById(R.id.arrow_imageview);
        iconImageView = topView.findViewById(R.id.icon_imageview);
        iconImageView.setVisibility(View.GONE);

        rl_root.setBackgroundColor(ContextCompat.getColor(context,R.color.generalCellBackgroundColor));
    }

    /**
     * isRoundBgCorner true gives the fully rounded drawable; false gives the same flat fill as the
     * two-argument constructor.
     */
    public LuGeneralTopItemViewHolde(Context context, View topView,boolean isRoundBgCorner){
        rl_root = topView.findViewById(R.id.rl_root);
        titleTextView = topView.findViewById(R.id.title_textview);
        detailTextView = topView.findViewById(R.id.detail_textview);
        valueTextView = topView.findViewById(R.id.value_textview);
        bottomLine = topView.findViewById(R.id.bottom_splitline_view);
        arrowImageView = topView.findViewById(R.id.arrow_imageview);
        iconImageView = topView.findViewById(R.id.icon_imageview);
        iconImageView.setVisibility(View.GONE);

        if(isRoundBgCorner){
            rl_root.setBackground(context.getDrawable(R.drawable.round_corner_cell_bg));
        }else {
            rl_root.setBackgroundColor(ContextCompat.getColor(context,R.color.generalCellBackgroundColor));
        }
    }

    /**
     * Only changes visibility; neither constructor sets the divider, so it shows as declared in
     * the layout until this is called.
     */
    public void showBottomLine(boolean isShow){
        bottomLine.setVisibility(isShow?View.VISIBLE:View.GONE);
    }
    public void setIconImageResid(int resid){
        if (resid==-1){
            iconImageView.setVisibility(View.GONE);
        }else {
            iconImageView.setVisibility(View.VISIBLE);
            iconImageView.setImageResource(resid);
        }
    }

    /**
     * Same -1 rule as the icon, but the arrow is not hidden at construction, so it stays visible
     * with its layout image until given -1.
     */
    public void setArrowImageResid(int resid){
        if (resid==-1){
            arrowImageView.setVisibility(View.GONE);
        }else {
            arrowImageView.setVisibility(View.VISIBLE);
            arrowImageView.setImageResource(resid);
        }
    }
}
