/*
 * Shows six position slots for one camera and lets the user pick one. Positions are one-based
 * inside the Builder and zero-based outside it. The full constructor adds one to the given
 * position, the six item views are numbered 1 to 6, and confirm subtracts one before reporting.
 * The item views call back into didSelectPosition, which stores the choice and checks only the
 * matching view; create calls it once so the starting position is shown.
 */
package com.zalnelio.mykj.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

public class LuSelectWatchPositionDialog extends Dialog {
	public static String TAG = "WatchPositionDialog";

	public LuSelectWatchPositionDialog(Context context) {
		super(context);
		getWindow().getAttributes().gravity = Gravity.RIGHT;
	}

	public LuSelectWatchPositionDialog(Context context, int theme) {
		super(context, theme);
		getWindow().getAttributes().gravity = Gravity.RIGHT;
	}

	/**
	 * Helper class for creating a custom dialog two buttons
	 */
	public static class Builder implements LuLiveSensorItemView.LuLiveSensorItemViewCallback {
		private Context m_context = null;
		private LuSelectWatchPositionDialogCallback mInterface = null;
		LuCameraModel camModel;
		/**
		 * One-based selected slot; the default 0 from the shorter constructors matches no view, so
		 * none is checked and confirm reports -1.
		 */
		int mPosition = 0;
		LuLiveSensorItemView itemView1;
		LuLiveSensorItemView itemView2;
		LuLiveSensorItemView itemView3;
		LuLiveSensorItemView itemView4;
		LuLiveSensorItemView itemView5;
		LuLiveSensorItemView itemView6;
		public Builder(Context context) {
			m_context = context;
		}
		public Builder(Context context,LuSelectWatchPositionDialogCallback callback){
			m_context = context;
			mInterface = callback;
		}
		public Builder(Context context, LuCameraModel cameraModel, int position, LuSelectWatchPositionDialogCallback callback) {
			m_context = context;
			mInterface = callback;
			camModel = cameraModel;
			// E.g. a caller position of 2 starts with item view 3 checked.
			mPosition = position + 1;
		}
		
		public Builder setContentView(View v) {
			return this;
		}

		public LuSelectWatchPositionDialog create() {
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final LuSelectWatchPositionDialog dialog = new LuSelectWatchPositionDialog(m_context, R.style.MyDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_select_watch_position, null);
			// All six views share one binding for camModel on channel 0 and differ only in the
			// slot number passed with it.
			LuDisplayBindingInfo mLuDisplayBindingInfo = new LuDisplayBindingInfo(camModel,0);
			itemView1 = layout.findViewById(R.id.item_view1);
			itemView1.setBindingInfo(mLuDisplayBindingInfo,1);
			itemView1.setSelectMode(true);
			itemView1.setInterface(this);
			itemView2 = layout.findViewById(R.id.item_view2);
			itemView2.setBindingInfo(mLuDisplayBindingInfo,2);
			itemView2.setSelectMode(true);
			itemView2.setInterface(this);
			itemView3 = layout.findViewById(R.id.item_view3);
			itemView3.setBindingInfo(mLuDisplayBindingInfo,3);
			itemView3.setSelectMode(true);
			itemView3.setInterface(this);
			itemView4 = layout.findViewById(R.id.item_view4);
			itemView4.setBindingInfo(mLuDisplayBindingInfo,4);
			itemView4.setSelectMode(true);
			itemView4.setInterface(this);
			itemView5 = layout.findViewById(R.id.item_view5);
			itemView5.setBindingInfo(mLuDisplayBindingInfo,5);
			itemView5.setSelectMode(true);
			itemView5.setInterface(this);
			itemView6 = layout.findViewById(R.id.item_view6);
			itemView6.setBindingInfo(mLuDisplayBindingInfo,6);
			itemView6.setSelectMode(true);
			itemView6.setInterface(this);
			// Must run after all six views are assigned, since didSelectPosition touches each of
			// them.
			didSelectPosition(mPosition);
			layout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			layout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mInterface != null) {
						// Converts back to zero-based; slot 3 is reported as 2.
						mInterface.willSelectPosition(mPosition-1);
					}
					dialog.dismiss();
				}
			});

			dialog.addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

			//调整dialog背景大小
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams p = dialogWindow.getAttributes();
			p.width = WindowManager.LayoutParams.WRAP_CONTENT;
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// Centering here replaces the right gravity set by the dialog constructor.
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setAttributes(p);

			return dialog;
		}
		
		@Override
		public void willDoingPreset(int position) {

		}

		@Override
		public void willAddPresetWithPosition(int position) {

		}

		@Override
		public void didSelectPosition(int position) {
			// A value outside 1 to 6 is still stored but leaves all six views unchecked.
			mPosition = position;
			LuLog.i(TAG,"did select position: "+ position);
			itemView1.setChecked(position==1);
			itemView2.setChecked(position==2);
			itemView3.setChecked(position==3);
			itemView4.setChecked(position==4);
			itemView5.setChecked(position==5);
			itemView6.setChecked(position==6);
		}
	}

	/**
	 * Receives the zero-based slot chosen when confirm is pressed.
	 */
	public interface LuSelectWatchPositionDialogCallback {
		void willSelectPosition(int position);
	}
}
