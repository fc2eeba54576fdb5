/*
 * Caches the child views of a general list row and styles its background when built, so an adapter
 * can fill title, detail, icon and divider without repeated lookups. All three constructors look
 * up the same views by id and hide the icon. They differ only in how they set the root background
 * and the bottom divider. After construction, showBottomLine and setIconImageResid change
 * visibility for each row, and callers write text directly through the public fields.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

public class LuGeneralItemViewHolde{
    public TextView titleTextView;
    public TextView detailTextView;
    public ImageView iconImageView;
    public View bottomLine;
    public ImageView arrowImageView;

    /**
     * Root container of the row; the constructors change only its background.
     */
    ConstraintLayout layout_root;
    /**
     * Plain variant: flat generalCellBackgroundColor fill, with the bottom divider left as the
     * layout declares it.
     */
    public LuGeneralItemViewHolde(Context context, View topView){
        layout_root = topView.findViewById(R.id.layout_root);
        titleTextView = topView.findViewById(R.id.title_textview);
        detailTextView = topView.findViewById(R.id.detail_textview);
        iconImageView = topView.findViewById(R.id.icon_imageview);
        // The icon starts hidden; setIconImageResid is the way to show one.
        iconImageView.setVisibility(View.GONE);
        bottomLine = topView.findViewById(R.id.bottom_splitline_view);
        arrowImageView = topView.findViewById(R.id.arrow_imageview);

        layout_root.setBackgroundColor(ContextCompat.getColor(context,R.color.generalCellBackgroundColor));
    }

    /**
     * When isRoundBgCorner is true the root gets the fully rounded drawable, otherwise the same
     * flat fill as the two-argument constructor; the divider is not touched in either case.
     */
    public LuGeneralItemViewHolde(Context context, View topView,boolean isRoundBgCorner){
        layout_root = topView.findViewById(R.id.layout_root);
        titleTextView = topView.findViewById(R.id.title_textview);
        detailTextView = topView.findViewById(R.id.detail_textview);
        iconImageView = topView.findViewById(R.id.icon_imageview);
        iconImageView.setVisibility(View.GONE);
        bottomLine = topView.findViewById(R.id.bottom_splitline_view);
        arrowImageView = topView.findViewById(R.id.arrow_imageview);

        if(isRoundBgCorner){
            layout_root.setBackground(context.getDrawable(R.drawable.round_corner_cell_bg));
        }else {
            layout_root.setBackgroundColor(ContextCompat.getColor(context,R.color.generalCellBackgroundColor));
        }
    }

    /**
     * radiusType picks both background and divider. 3001 and 3002 keep the divider visible, while
     * 3003 and 3004 hide it, and 3001 uses a flat white fill rather than the general cell color. A
     * value outside 3001 to 3004 matches no case, so the background and divider stay as inflated.
     */
    public LuGeneralItemViewHolde(Context context, View topView,int radiusType){
        layout_root = topView.findViewById(R.id.layout_root);
        titleTextView = topView.findViewById(R.id.title_textview);
        detailTextView = topView.findViewById(R.id.detail_textview);
        iconImageView = topView.findViewById(R.id.icon_imageview);
        iconImageView.setVisibility(View.GONE);
        bottomLine = topView.findViewById(R.id.bottom_splitline_view);
        arrowImageView = topView.findViewById(R.id.arrow_imageview);

        // corner radius types: 3001 none, 3002 top, 3003 bottom, 3004 all
        switch (radiusType){
            case 3002:{
                layout_root.setBackground(context.getDrawable(R.drawable.card_top_radius_style));
                bottomLine.setVisibility(View.VISIBLE);
            }
            break;
            case 3003:{
                layout_root.setBackground(context.getDrawable(R.drawable.card_bottom_radius_style));
                bottomLine.setVisibility(View.GONE);
            }
            break;
            case 3004:{
                layout_root.setBackground(context.getDrawable(R.drawable.round_corner_cell_bg));
                bottomLine.setVisibility(View.GONE);
            }
            break;
            case 3001:{
                layout_root.setBackgroundColor(ContextCompat.getColor(context,R.color.colorWhite));
                bottomLine.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * Per-row divider control that overrides whatever the constructor chose.
     */
    public void showBottomLine(boolean isShow){
        bottomLine.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    /**
     * A resid of -1 hides the icon; any other value is loaded as a drawable resource and made
     * visible.
     */
    public void setIconImageResid(int resid){
        if (resid==-1){
            iconImageView.setVisibility(View.GONE);
        }else {
            iconImageView.setVisibility(View.VISIBLE);
            iconImageView.setImageResource(resid);
        }
    }
}
