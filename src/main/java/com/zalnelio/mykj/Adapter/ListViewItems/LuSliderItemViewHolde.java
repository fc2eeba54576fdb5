/*
 * Wraps a list row with a title, a seek bar, a value text, an optional left icon and a bottom
 * divider, looking up each view once at construction. Callers write to the public views directly.
 * The constructors only fix the seek bar range, hide the icon and choose the row background.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

public class LuSliderItemViewHolde {

    public TextView titleTextView;
    public SeekBar seekbar;
    public TextView valueTextView;
    public View bottomLine;
    ImageView left_imageview;
    ConstraintLayout layout_root;

    public LuSliderItemViewHolde(Context context, View view) {
        layout_root = view.findViewById(R.id.layout_root);
        titleTextView = view.findViewById(R.id.title_textview);
        valueTextView = view.findViewById(R.id.detail_textview);
        seekbar = view.findViewById(R.id.seekbar);
        // The bar is fixed at 0 to 100, so callers must scale values into that range before
        // calling setProgress.
        seekbar.setMax(100);
        left_imageview = view.findViewById(R.id.left_imageview);
        // The icon stays hidden until setLeftImageResid supplies an image.
        left_imageview.setVisibility(View.GONE);
        bottomLine = view.findViewById(R.id.bottom_splitline_view);
        layout_root.setBackgroundColor(ContextCompat.getColor(context, R.color.generalCellBackgroundColor));
    }

    /**
     * Same setup as the two-argument constructor, except that isCorner true swaps the flat cell
     * colour for the rounded-corner drawable.
     */
    public LuSliderItemViewHolde(Context context, View view, boolean isCorner) {
        layout_root = view.findViewById(R.id.layout_root);
        titleTextView = view.findViewById(R.id.title_textview);
        valueTextView = view.findViewById(R.id.detail_textview);
        seekbar = view.findViewById(R.id.seekbar);
        seekbar.setMax(100);
        left_imageview = view.findViewById(R.id.left_imageview);
        left_imageview.setVisibility(View.GONE);
        bottomLine = view.findViewById(R.id.bottom_splitline_view);
        if (isCorner) {
            layout_root.setBackground(context.getDrawable(R.drawable.round_corner_cell_bg));
        } else {
            layout_root.setBackgroundColor(ContextCompat.getColor(context, R.color.generalCellBackgroundColor));
        }
    }

    /**
     * GONE, unlike INVISIBLE, also frees the divider's layout space.
     */
    public void showBottomLine(boolean show) {
        bottomLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Supplying an image is the only path in this holder that makes the icon visible.
     */
    public void setLeftImageResid(int imageResid) {
        left_imageview.setImageResource(imageResid);
        left_imageview.setVisibility(View.VISIBLE);
    }

}
