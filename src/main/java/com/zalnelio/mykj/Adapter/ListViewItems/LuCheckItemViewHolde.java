/*
 * Holds the views of a check row and keeps its checked flag. The constructor that is chosen sets
 * the row background once. setChecked then shows the state in one of two ways: by showing or
 * hiding the check icon, or by swapping between a selected and an unselected image.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

public class LuCheckItemViewHolde {
    public TextView titleTextView;
    public ImageView checkImageView;
    public View bottomLine;
    private boolean isChecked = false;
    ConstraintLayout layout_root;

    /**
     * roundconer true gives the rounded cell drawable; false gives the flat general cell colour,
     * the same result as the two-argument constructor.
     */
    public LuCheckItemViewHolde(Context context, View convertView, boolean roundconer)
    {
        layout_root = convertView.findViewById(R.id.layout_root);
        titleTextView = convertView.findViewById(R.id.title_textview);
        checkImageView = convertView.findViewById(R.id.check_imageview);
        bottomLine = convertView.findViewById(R.id.bottom_splitline_view);
        if (roundconer) {
            layout_root.setBackground(context.getDrawable(R.drawable.round_corner_cell_bg));
        } else {
            layout_root.setBackgroundColor(ContextCompat.getColor(context, R.color.generalCellBackgroundColor));
        }
    }
    public LuCheckItemViewHolde(Context context, View convertView)
    {
        layout_root = convertView.findViewById(R.id.layout_root);
        titleTextView = convertView.findViewById(R.id.title_textview);
        checkImageView = convertView.findViewById(R.id.check_imageview);
        bottomLine = convertView.findViewById(R.id.bottom_splitline_view);
        layout_root.setBackgroundColor(ContextCompat.getColor(context, R.color.generalCellBackgroundColor));
    }

    public void setChecked(boolean v) {
        setChecked(v, true);
    }

    /**
     * Use only one mode per holder. In image mode the view's visibility is never changed, so an
     * icon hidden earlier by icon mode stays hidden while its image swaps.
     */
    public void setChecked(boolean v, boolean checkicon) {
        this.isChecked = v;
        if (checkicon) {
            checkImageView.setVisibility(this.isChecked ? View.VISIBLE : View.GONE);
        } else {
            checkImageView.setImageResource(isChecked ? R.mipmap.xuan_pressed : R.mipmap.btn_xuan);
        }
    }

    /**
     * Returns the stored flag rather than reading the view.
     */
    public boolean getChecked()
    {
        return isChecked;
    }

    public void showBottomLine(boolean show)
    {
        bottomLine.setVisibility(show?View.VISIBLE:View.GONE);
    }
}
