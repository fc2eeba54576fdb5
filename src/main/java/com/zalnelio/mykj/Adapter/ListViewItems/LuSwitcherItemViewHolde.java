/*
 * Wraps a settings row with a title, an image-button switch, an optional icon and a bottom
 * divider. The on/off flag lives only in this holder: setOn records it and swaps the button image,
 * and getOn reads it back. Nothing here listens for clicks, so the state changes only when callers
 * invoke setOn. The three constructors look up the same views and differ only in background
 * handling: a fixed cell colour, a corner flag, or a numeric style code that also sets divider
 * visibility.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

public class LuSwitcherItemViewHolde {

    public TextView titleTextView;
    public ImageButton switcherButton;
    public View bottomLine;
    public ImageView iconImageView;

    /**
     * Starts false, but the button image reflects the flag only after setOn has run at least once.
     */
    private boolean isOn = false;
    public void setOn(boolean on) {
        isOn = on;
        switcherButton.setImageResource(isOn ? R.mipmap.switcher_kai : R.mipmap.switcher_guan);
    }
    public boolean getOn(){
        return isOn;
    }

    public LuSwitcherItemViewHolde(Context context, View view) {
        layout_root = view.findViewById(R.id.layout_root);
        titleTextView = view.findViewById(R.id.title_textview);
        switcherButton = view.findViewById(R.id.switcher_button);
        iconImageView = view.findViewById(R.id.icon_imageview);
        // Stays hidden until setLeftImageResid provides an image.
        iconImageView.setVisibility(View.GONE);
        bottomLine = view.findViewById(R.id.bottom_splitline_view);
        layout_root.setBackgroundColor(ContextCompat.getColor(context, R.color.generalCellBackgroundColor));
    }
    public LuSwitcherItemViewHolde(Context context, View view, boolean isCorner) {
        layout_root = view.findViewById(R.id.layout_root);
        titleTextView = view.findViewById(R.id.title_textview);
        switcherButton = view.findViewById(R.id.switcher_button);
        iconImageView = view.findViewById(R.id.icon_imageview);
        iconImageView.setVisibility(View.GONE);
        bottomLine = view.findViewById(R.id.bottom_splitline_view);
        // true uses the rounded-corner drawable. false gives the same flat cell colour as the
        // two-argument constructor.
        if (isCorner) {
            layout_root.setBackground(context.getDrawable(R.drawable.round_corner_cell_bg));
        } else {
            layout_root.setBackgroundColor(ContextCompat.getColor(context, R.color.generalCellBackgroundColor));
        }
    }

    public void showBottomLine(boolean show) {
        bottomLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLeftImageResid(int imageResid) {
        iconImageView.setImageResource(imageResid);
        iconImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Assigned first in every constructor, because each one later sets the background on it.
     */
    ConstraintLayout layout_root;
    /**
     *
     * @param style
     * 3001 (白色背景,显示下分割线)
     * 3002 (上圆角背景,显示下分割线)
     * 3003 (下圆角背景,无下分割线)
     * 3004 (圆角背景,无下分割线)
     * 其他值不设置背景
     */
    public LuSwitcherItemViewHolde(Context context, View view, int style) {
        layout_root = view.findViewById(R.id.layout_root);
        titleTextView = view.findViewById(R.id.title_textview);
        switcherButton = view.findViewById(R.id.switcher_button);
        iconImageView = view.findViewById(R.id.icon_imageview);
        iconImageView.setVisibility(View.GONE);
        bottomLine = view.findViewById(R.id.bottom_splitline_view);

        // Codes 3004 and 3003 hide the divider, while 3002 and 3001 show it. Unlike the other
        // constructors, 3001 uses the white colour resource instead of the general cell colour.
        // Any unlisted code, such as 0, leaves the background and divider exactly as the layout
        // inflated them.
        switch (style) {
            case 3004:
                layout_root.setBackground(context.getDrawable(R.drawable.round_corner_cell_bg));
                bottomLine.setVisibility(View.GONE);
                break;

            case 3003: {
                layout_root.setBackground(context.getDrawable(R.drawable.card_bottom_radius_style));
                bottomLine.setVisibility(View.GONE);
            }
            break;

            case 3002: {
                layout_root.setBackground(context.getDrawable(R.drawable.card_top_radius_style));
                bottomLine.setVisibility(View.VISIBLE);
            }
            break;

            case 3001:
            {
                layout_root.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite));
                bottomLine.setVisibility(View.VISIBLE);
            }
            break;

            default:
                break;
        }

    }
}
