/*
 * Inflates a settings row with an icon and a title, taken from XML attributes when the view comes
 * from a layout. The XML constructors read the attributes before Init so that Init can apply them.
 * Init ends by setting the default rounded white background through setCustomBackground, which
 * also picks a matching title color.
 */
package com.zalnelio.mykj.View.liteos;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuBasicView;

public class LuLiteosSettingItemView extends LuBasicView {
	private Context m_context = null;
	private TextView tv_title = null;
	private ImageView iv_icon = null;
	private int mNormalResid;
	private String mTitle;

	/**
	 * No attributes are read here, so mTitle stays null and the title keeps the layout's own text.
	 */
	public LuLiteosSettingItemView(Context context){
		super(context);
		Init(context);
	}

	public LuLiteosSettingItemView(Context context, AttributeSet attrs){
		super(context, attrs);
		initAttrs(context, attrs);
		Init(context);
	}

	public LuLiteosSettingItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
		Init(context);
	}

	private void initAttrs(Context context, AttributeSet attrs)
	{
		// Reads the LuLinearLayoutButton styleable by raw index: 4 for the icon resource and 10
		// for the title; -1 means no icon was given.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LuLinearLayoutButton);
		mNormalResid = a.getResourceId(4,-1);
		mTitle = a.getString(10);
		a.recycle();
	}

	private void Init(Context context) {
		m_context = context;

		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View mContentView = mLayoutInflater.inflate(R.layout.view_liteos_setting_item, this, true);

		tv_title = mContentView.findViewById(R.id.tv_title);
		if (mTitle != null)
			tv_title.setText(mTitle);

		iv_icon = mContentView.findViewById(R.id.iv_icon);
		if (mNormalResid != -1)
			iv_icon.setImageResource(mNormalResid);

		setCustomBackground(context, R.drawable.round_corner_white_bg);
	}

	/**
	 * The general text color goes with the rounded white background, and white text goes with any
	 * other drawable. tv_title must already be inflated, so this works only after Init.
	 */
	public void setCustomBackground(Context context, int drawableResid) {
		setBackground(context.getDrawable(drawableResid));
		if (drawableResid == R.drawable.round_corner_white_bg) {
			tv_title.setTextColor(ContextCompat.getColor(context, R.color.generalTextColor));
		} else {
			tv_title.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
		}
	}
}
