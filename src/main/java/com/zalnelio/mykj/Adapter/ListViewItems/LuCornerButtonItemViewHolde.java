/*
 * Holds a full-width confirm button row. setMarginTop rebuilds the button's constraints inside the
 * root layout to move it down by a given offset. setThreamMode picks the button's background
 * drawable and text colour.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Px;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.ConstraintUtil;

public class LuCornerButtonItemViewHolde {
    public Button confirmButton;
    ConstraintLayout cl_root;

    public LuCornerButtonItemViewHolde(View convertView)
    {
        cl_root =  convertView.findViewById(R.id.cl_root);
        confirmButton = convertView.findViewById(R.id.confirm_button);
    }

    /**
     * top is in pixels. The side margins and height come from dimension resources, which
     * getDimension returns in pixels and the int cast truncates, so a 10.5px dimension becomes 10.
     */
    public void setMarginTop(Context context, @Px int top) {
        Resources resources = context.getResources();
        ConstraintUtil constraintUtil = new ConstraintUtil(cl_root);
        ConstraintUtil.ConstraintBegin begin = constraintUtil.begin();
        // The button's old constraints are cleared first. Only the set built here, tied to cl_root
        // on all four sides, is then applied by commit.
        begin.clear(R.id.confirm_button);
        begin.Start_toStartOf(R.id.confirm_button, R.id.cl_root);
        begin.End_toEndOf(R.id.confirm_button, R.id.cl_root);
        begin.Top_toTopOf(R.id.confirm_button, R.id.cl_root);
        begin.Bottom_toBottomOf(R.id.confirm_button, R.id.cl_root);
        begin.setHeight(R.id.confirm_button, (int) resources.getDimension(R.dimen.general_button_height));

        int side_margin = (int) resources.getDimension(R.dimen.general_margin_32);
        // The given top value is passed second, and the side margin fills the other three places.
        begin.setMargin(R.id.confirm_button, side_margin, top, side_margin, side_margin);
        begin.commit();
    }

    public void setThreamMode(Context context, boolean isRoundcornerTheam) {
        if (isRoundcornerTheam) {
            confirmButton.setBackgroundResource(R.drawable.lu_confirm_button_style);
            confirmButton.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        } else {
            confirmButton.setBackgroundResource(R.drawable.round_corner_confirm_button_style);
            confirmButton.setTextColor(ContextCompat.getColor(context, R.color.theamHighlightColor));
        }
    }
}
