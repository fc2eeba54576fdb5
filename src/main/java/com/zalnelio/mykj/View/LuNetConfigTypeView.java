/*
 * A selectable card for a network-configuration choice, showing an icon, a title, a detail line
 * and a check image. Init inflates the layout into the view itself and caches the child views.
 * Content can then be set from resource ids, which are also stored, or from plain strings.
 * setChecked changes both the check image and the card background, and liteosMode replaces the
 * background with a fixed one. setCheckMode can swap the check image for an arrow.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelio.mykj.R;

public class LuNetConfigTypeView extends LuBasicView {

    ImageView iconImgView;
    ImageView checkImgView;
    TextView titleTextview;
    TextView detailTextview;

    private boolean isChecked;

    private Context m_context = null;

    /**
     * The value -1 means no resource id has been stored by setContentInfo.
     */
    int titleRes = -1;
    int detailRes = -1;
    int iconRes = -1;

    public boolean liteosMode;

    public LuNetConfigTypeView(Context context) {
        super(context);
        Init(context);
    }

    public LuNetConfigTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuNetConfigTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        m_context = context;
        // Passing this view as the parent with attach set to true adds the inflated layout as its
        // child, so findViewById on the result finds the children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_net_config_type, this, true);

        iconImgView = view.findViewById(R.id.icon_imageview);
        checkImgView= view.findViewById(R.id.check_imageview);
        titleTextview = view.findViewById(R.id.title_textview);
        detailTextview = view.findViewById(R.id.detail_textview);


        if(titleRes != -1) {
            setContentInfo(titleRes, detailRes, iconRes);
        }

        // isChecked is false at this point, so a new view shows the unchecked image.
        checkImgView.setImageResource(isChecked ? R.mipmap.config_checked : R.mipmap.config_unchecked);


    }


    /**
     * Stores the ids, then applies them only if Init has already found the child views.
     */
    public void setContentInfo(int titleResId, int detailResId, int iconResId) {

        this.titleRes = titleResId;
        this.detailRes = detailResId;
        this.iconRes = iconResId;

        if(iconImgView != null) {
            iconImgView.setImageResource(iconResId);
            titleTextview.setText(m_context.getString(titleResId));
            detailTextview.setText(m_context.getString(detailResId));
        }
    }

    /**
     * Unlike the resource-id version, this stores nothing in titleRes, detailRes or iconRes.
     */
    public void setContentInfo(String title, String detail, int iconResId) {
        if(iconImgView != null) {
            iconImgView.setImageResource(iconResId);
            titleTextview.setText(title);
            detailTextview.setText(detail);

        }
    }

    /**
     * liteosMode is read here, so it has to be set before calling setChecked to affect the
     * background. In that mode the background is the same whether the card is checked or not.
     */
    public void setChecked(boolean checked) {
        this.isChecked = checked;

        /*LiteOS Mode*/
        if(liteosMode) {
            this.setBackground(m_context.getDrawable(R.drawable.round_corner_general_bg_8));
        }
        else {
            this.setBackground(checked ? m_context.getDrawable(R.drawable.round_corner_theam_bg) : m_context.getDrawable(R.drawable.round_corner_white_bg));
        }

        if(checkImgView != null)
            checkImgView.setImageResource(isChecked ? R.mipmap.config_checked : R.mipmap.config_unchecked);
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Passing false shows an arrow in place of the check mark. A later setChecked call puts the
     * check image back, because it always sets checkImgView from isChecked.
     */
    public void setCheckMode(boolean checkMode) {
        if(checkMode) {
            checkImgView.setImageResource(isChecked ? R.mipmap.config_checked : R.mipmap.config_unchecked);
        }
        else {
            checkImgView.setImageResource(R.mipmap.add_arrow);
        }
    }




}
