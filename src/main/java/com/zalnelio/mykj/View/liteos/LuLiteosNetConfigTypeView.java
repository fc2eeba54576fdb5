/*
 * Inflates a selectable card that shows an icon, a title, a detail line and a check mark. The text
 * and icon come from resource ids given through setContentInfo, and setChecked swaps the check
 * image between its pressed and default states. Every constructor goes through Init, which
 * inflates the layout and applies any stored state.
 */
package com.zalnelio.mykj.View.liteos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuBasicView;

public class LuLiteosNetConfigTypeView extends LuBasicView {
	private Context m_context = null;
	RelativeLayout rl_root;
	ImageView iconImgView;
	ImageView checkImgView;
	TextView titleTextview;
	TextView detailTextview;
	private boolean isChecked;
	/**
	 * -1 marks that no content ids have been set yet.
	 */
	int titleRes = -1; 
	int detailRes = -1;
	int iconRes = -1;
	public LuLiteosNetConfigTypeView(Context context) {
		super(context);
		Init(context);
	}
	
	public void setBackgroundImageResid(int resid) {
		rl_root.setBackgroundResource(resid);
	}
	
	public LuLiteosNetConfigTypeView(Context context, AttributeSet attrs){
		super(context, attrs);
		Init(context);
	}
	
	public LuLiteosNetConfigTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}
	
	private void Init(Context context) {
		m_context = context;

		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View mContentView = mLayoutInflater.inflate(R.layout.view_liteos_net_config_type, this, true);

        rl_root = mContentView.findViewById(R.id.rl_root);
		iconImgView = mContentView.findViewById(R.id.icon_imageview);
		checkImgView = mContentView.findViewById(R.id.check_imageview);
		titleTextview = mContentView.findViewById(R.id.title_textview);
		detailTextview = mContentView.findViewById(R.id.detail_textview);
		// Applies the stored ids, if any, once the views exist.
		if (titleRes != -1)
			setContentInfo(titleRes, detailRes, iconRes);
		checkImgView.setImageResource(isChecked ? R.mipmap.liteos_xuan_pressed : R.mipmap.liteos_xuan_def);
	}
	
	/**
	 * Stores the ids so Init can reapply them; once the views are inflated, it also resolves both
	 * strings through the context and shows them with the icon.
	 */
	public void setContentInfo(int titleResId, int detailResId, int iconResId)
	{
		titleRes = titleResId;
		detailRes = detailResId;
		iconRes = iconResId;
		if (iconImgView != null)
		{
			iconImgView.setImageResource(iconResId);
			titleTextview.setText(m_context.getString(titleResId));
			detailTextview.setText(m_context.getString(detailResId));
		}
	}
	
	public void setChecked(boolean checked)
	{
		// The flag is kept even before inflation, and Init applies it to the check image.
		isChecked = checked;
		if (checkImgView != null)
			checkImgView.setImageResource(isChecked ? R.mipmap.liteos_xuan_pressed : R.mipmap.liteos_xuan_def);
	}

	public boolean isChecked()
	{
		return isChecked;
	}
}
