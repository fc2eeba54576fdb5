/*
 * Shows a titled single-choice list of strings and reports the chosen string when confirm is
 * pressed. The Builder turns each string into a check row in its constructor, and create wires the
 * list, both buttons and the window. A row tap only moves mCurValue and redraws; nothing is
 * reported until confirm. Cancel, a tap outside or the back key closes the dialog without calling
 * the callback.
 */
package com.zalnelio.mykj.View;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelio.mykj.Adapter.ListViewItems.LuCheckItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.List;

public class LuSelectItemDialog extends Dialog {

	public LuSelectItemDialog(Context context) {
		super(context);
		getWindow().getAttributes().gravity = Gravity.RIGHT;
	}

	public LuSelectItemDialog(Context context, int theme) {
		super(context, theme);
		getWindow().getAttributes().gravity = Gravity.RIGHT;
	}

	public static class Builder implements LuSettingAdapter.LuSettingAdapterCallback {
		private Context m_context = null;
		/**
		 * Must not be null: updateHolder calls equals on it for every row.
		 */
		private String mCurValue = "";
		private String mTitle = null;
		
		private LuSelectItemDialogCallback mInterface = null;

		private LuSettingAdapter mListAdapter = null;
		private ListView mListView = null;
		private List<LuSettingItem> mDataList = new ArrayList<>();

		/**
		 * With this constructor the list stays empty and no callback is set, so the dialog shows
		 * the fallback title and an empty list.
		 */
		public Builder(Context context) {
			m_context = context;
		}

		public Builder(Context context, String title,List<String> itemArr, String selItem, LuSelectItemDialogCallback callback) {
			m_context = context;
			mInterface = callback;
			mDataList.clear();

			// cell type 9: check cell
			for (String s : itemArr) {
				// Rows keep the order of itemArr; a selItem that matches none of them leaves every
				// row unchecked.
				LuSettingItem anItem = new LuSettingItem(LuSettingItem.LuSettingItemType_check, s, false);
				mDataList.add(anItem);
			}
			
			mCurValue = selItem;
			mTitle = title;
		}

		public LuSelectItemDialog create() {
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LuSelectItemDialog dialog = new LuSelectItemDialog(m_context, R.style.MyDialogStyle);
			// Reuses the device picker layout, which supplies the title, list and both buttons
			// looked up below.
			View layout = inflater.inflate(R.layout.view_lu_select_device_dialog, null);

			TextView contentTx = layout.findViewById(R.id.title_textview);
			// A null title falls back to the global tip string.
			contentTx.setText(mTitle == null ? m_context.getString(R.string.global_tip) : mTitle);

			mListView = layout.findViewById(R.id.listview);
			mListAdapter = new LuSettingAdapter(m_context);
			mListAdapter.setInterface(this);
			mListView.setAdapter(mListAdapter);
			mListAdapter.setDataList(mDataList);

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LuSettingItem anItem = mDataList.get(position);
					// The row's own text is the selection, so duplicate strings in itemArr both
					// show checked.
					mCurValue = anItem.cellid;
					mListAdapter.notifyDataSetChanged();
				}
			});

			layout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			layout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mInterface != null) {
						// Reports mCurValue even if no row was tapped, in which case it is still
						// the selItem given to the constructor.
						mInterface.willSelectValue(mCurValue);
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
		public Object createHolder(int position, View convertView) {
			LuSettingItem anItem = mDataList.get(position);
			if (anItem.celltype == LuSettingItem.LuSettingItemType_check) {
				LuCheckItemViewHolde holde = new LuCheckItemViewHolde(m_context, convertView);
				return holde;
			}

			return null;
		}

		@Override
		public void updateHolder(int position, Object holder) {
			LuSettingItem anItem = mDataList.get(position);
			if (anItem == null) {
				return;
			}

			if (anItem.celltype == LuSettingItem.LuSettingItemType_check) {
				LuCheckItemViewHolde holde = (LuCheckItemViewHolde)holder;
                holde.showBottomLine(anItem.bHasBottomLine);
                holde.titleTextView.setText(anItem.cellid);
				// Exactly the rows whose text equals mCurValue are checked.
				boolean isSelected = mCurValue.equals(anItem.cellid);
				holde.setChecked(isSelected);
			}
		}
	}

	public interface LuSelectItemDialogCallback {
		/**
		 * Called only from the confirm button, with the selected string.
		 */
		void willSelectValue(String value);
	}
}
