/*
 * Builds a picker dialog over the current camera list in one of two modes, chosen by the Builder
 * constructor. In camera mode the list shows an "all" row plus one check row per camera. A tap
 * moves the check mark, and the confirm button reports the chosen device id (null for all) with
 * channel 0. In channel mode each camera is a header row that expands in place into its channel
 * rows, and tapping an enabled channel reports that device and channel index and closes the
 * dialog. Builder keeps mDataList as the single row model: reloadData rebuilds it, and the click
 * listener, createHolder and updateHolder all index it by list position.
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.Adapter.ListViewItems.LuChannelItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuCheckItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraManageCenter;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LuSelectDeviceDialog extends Dialog {

	public LuSelectDeviceDialog(Context context) {
		super(context);
		getWindow().getAttributes().gravity = Gravity.RIGHT;
	}

	public LuSelectDeviceDialog(Context context, int theme) {
		super(context, theme);
		getWindow().getAttributes().gravity = Gravity.RIGHT;
	}

	/**
	 * Helper class for creating a custom dialog two buttons
	 */
	public static class Builder implements LuSettingAdapter.LuSettingAdapterCallback {
		private Context m_context = null;
        private boolean isSelectChannel = false;   // true: 选通道; false: 选摄像头
		/**
		 * Device id whose channel rows are shown in channel mode; null means every device is
		 * collapsed, and at most one device is expanded at a time.
		 */
		private String expandDevid = null;
		private LuSelectDeviceDialogCallback mInterface = null;
		/**
		 * Selected device in camera mode: null stands for the "all" row, and the empty default
		 * matches no row, so with the one-argument constructor nothing is checked until the user
		 * taps.
		 */
		private String mCurDevid = "";
		private LuSettingAdapter mListAdapter = null;
		private ListView mListView = null;
		private static final String g_select_all_cell = "g_select_all_cell";
        private static final String g_general_split_cell = "g_general_split_cell";
		/**
		 * Rows as handed to the adapter; the positions the list view reports are positions in this
		 * list.
		 */
		private List<LuSettingItem> mDataList = new ArrayList<>();
		private List<LuCameraModel> mCameraList = new ArrayList<>();
		/**
		 * Filled together with mCameraList in create, so every camera row's devId can be looked up
		 * here when the row is bound.
		 */
		private Map<String,LuCameraModel> mCameraMap = new HashMap<>();
		/**
		 * Identifiers of device/channel pairs already held in LuCameraManageCenter's bindings; a
		 * channel row whose identifier appears here is drawn grey and cannot be picked.
		 */
		private ArrayList<String> existIdentifys = new ArrayList<>();

        /* * * 选摄像头 * * */
		public Builder(Context context) {
			m_context = context;
		}

        /* * * 选通道 * * */
		public Builder(Context context, LuSelectDeviceDialogCallback callback) {
			m_context = context;
			mInterface = callback;
            isSelectChannel = true;
		}

        /* * * 选摄像头 * * */
		public Builder(Context context, String defaultId, LuSelectDeviceDialogCallback callback) {
			m_context = context;
			mInterface = callback;
			mCurDevid = defaultId;
            isSelectChannel = false;
		}
		
		public Builder setContentView(View v) {
			return this;
		}

		// cell types: 5 split cell, 9 check cell, 16 channel cell
		private void reloadData()
		{
			// Rebuilds the rows from mCameraList and passes them to the adapter, so mListAdapter
			// must already exist; create builds it before the first call. In channel mode each
			// camera gets a split row and a header row, and only the camera equal to expandDevid
			// is followed by one row per channel tagged with its zero-based index; e.g. an
			// expanded camera with channelNum 4 yields 6 rows.
			mDataList.clear();
            if (isSelectChannel) {
                for (LuCameraModel amodel : mCameraList) {
                    mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split, g_general_split_cell, false));
                    LuSettingItem devidItem = new LuSettingItem(LuSettingItem.LuSettingItemType_channel,amodel.devId, false);
                    mDataList.add(devidItem);
                    if (expandDevid!= null && amodel.devId.equals(expandDevid)) {
                        for (int i = 0; i < amodel.channelNum; i++) {
                            String identify = LuCameraModel.identifyForDevid(amodel.devId, i);
                            LuSettingItem aitem = new LuSettingItem(LuSettingItem.LuSettingItemType_channel,identify, true);
                            aitem.setTag(i);
                            mDataList.add(aitem);
                        }
                    }
                }
            }

            else {
                // Camera mode puts the "all" row first, then one check row per camera in list
                // order.
                mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_check, g_select_all_cell, false));
                for (LuCameraModel amodel : mCameraList) {
                    LuSettingItem devidItem = new LuSettingItem(LuSettingItem.LuSettingItemType_check, amodel.devId, false);
                    mDataList.add(devidItem);
                }
            }

			mListAdapter.setDataList(mDataList);
		}

		public LuSelectDeviceDialog create() {
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final LuSelectDeviceDialog dialog = new LuSelectDeviceDialog(m_context, R.style.MyDialogStyle);
            View layout = inflater.inflate(R.layout.view_lu_select_device_dialog, null);
            mListView = layout.findViewById(R.id.listview);
            mListAdapter = new LuSettingAdapter(m_context);
            mListAdapter.setInterface(this);
            mListView.setAdapter(mListAdapter);

			// Liteos and Liteos V2 devices are kept out of both the list and the lookup map, so
			// they never appear as rows.
			List<LuCameraModel> devidArr = LuDataCenter.getInstance().curDeviceArr();
			mCameraMap.clear();
			mCameraList.clear();
			for (LuCameraModel camModel : devidArr) {
				if (!camModel.isLiteosDevice()&&!camModel.isLiteosV2Device()) {
					mCameraList.add(camModel);
					mCameraMap.put(camModel.devId,camModel);
				}
			}
			// Each existing binding adds its device/channel identifier, which later disables the
			// matching channel row.
			List<LuDisplayBindingInfo> deviceArr = LuCameraManageCenter.getInstance().deviceArr;
			for (LuDisplayBindingInfo obj : deviceArr) {
				String identify = LuCameraModel.identifyForDevid(obj.camModel.devId, obj.channel);
				existIdentifys.add(identify);
			}

			reloadData();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position maps straight into mDataList, the list last passed to the
					// adapter.
					LuSettingItem anItem = mDataList.get(position);
                    if (anItem.celltype == LuSettingItem.LuSettingItemType_check) {
                    	// null marks the "all" choice, matching the null test in updateHolder.
                    	if (anItem.cellid.equals(g_select_all_cell)) {
                    		mCurDevid = null;
						}
                    	else {
							mCurDevid = anItem.cellid;
						}
						// Only redraws; the rows stay the same and updateHolder re-reads mCurDevid
						// to move the check mark.
						mListAdapter.notifyDataSetChanged();

                    }

					else if (anItem.celltype == LuSettingItem.LuSettingItemType_channel) {
						if(isEnableItem(anItem)){
							// The click and bind code treat a channel-type row with bHasBottomLine
							// set as a channel entry. Such a row only exists under the expanded
							// device, so expandDevid names its device and the tag holds its
							// zero-based channel index.
							if (anItem.bHasBottomLine) {
								if (mInterface != null) {
									mInterface.willSelectDevice(expandDevid,(Integer)anItem.getTag());
								}
								dialog.dismiss();
							}

							else {
								// Toggles expansion: tapping the expanded device collapses it,
								// tapping another switches to it. E.g. with "A" expanded, tapping
								// "A" gives null and tapping "B" gives "B".
								if (expandDevid == null) {
									expandDevid = anItem.cellid;
								}

								else {
									expandDevid = expandDevid.equals(anItem.cellid) ? null : anItem.cellid;
								}
								// Rebuilds the rows so the channel rows appear or vanish under the
								// header.
								reloadData();
							}
						}else {
							// Only a disabled device header explains itself with a toast; taps on
							// disabled channel rows do nothing.
							if (!anItem.bHasBottomLine) {
								String errorText = LuDeviceStateCenter.getInstance().errorForDevid(anItem.cellid);
								Toast.makeText(m_context, errorText, Toast.LENGTH_SHORT).show();
							}
						}
					}
                }
            });
			
			layout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			layout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mInterface != null && !isSelectChannel) {
						// Passes null for "all" and always channel 0. In channel mode a choice is
						// only reported by tapping a channel row, so confirm reports nothing.
						mInterface.willSelectDevice(mCurDevid,0);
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
			// Split rows fall through to a null holder; only check and channel rows get one.
			LuSettingItem anItem = mDataList.get(position);
			if (anItem.celltype == LuSettingItem.LuSettingItemType_check) {
				LuCheckItemViewHolde holde = new LuCheckItemViewHolde(m_context, convertView);
				return holde;
			}

			else if (anItem.celltype == LuSettingItem.LuSettingItemType_channel) {
				LuChannelItemViewHolde holde = new LuChannelItemViewHolde(convertView);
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
				if (anItem.cellid.equals(g_select_all_cell)) {
                    holde.titleTextView.setText(R.string.lu_album_filter_all);
					// The "all" row is checked only while mCurDevid is null.
					boolean isSelected = (mCurDevid == null ? true : false);
					holde.setChecked(isSelected);
				}
				else {
					LuCameraModel amodel = mCameraMap.get(anItem.cellid);
					// Camera rows read as the alias followed by the device id in brackets.
					holde.titleTextView.setText(String.format(Locale.ENGLISH, "%s(%s)", amodel.camAlias, amodel.devId));
					boolean isSelected = (mCurDevid != null && mCurDevid.equals(amodel.devId)) ? true : false;
					holde.setChecked(isSelected);
				}
			}

			else if (anItem.celltype == LuSettingItem.LuSettingItemType_channel) {
				LuChannelItemViewHolde holde = (LuChannelItemViewHolde)holder;
                holde.showBottomLine(anItem.bHasBottomLine);
				// Channel row: no icon, and the label shows the index plus one, so tag 0 reads as
				// channel 1; the text turns grey when the channel is already bound.
				if (anItem.bHasBottomLine) {
					holde.iconImageView.setImageBitmap(null);
					holde.titleTextView.setText(String.format(Locale.ENGLISH,"%s: %d",m_context.getString(R.string.device_channel_index),(Integer)anItem.getTag()+1));
					int colorid = isEnableItem(anItem) ? R.color.generalTextColor : R.color.disableStateColor;
					holde.titleTextView.setTextColor(ContextCompat.getColor(m_context, colorid));
				}

				else {
					LuCameraModel amodel = mCameraMap.get(anItem.cellid);
					// The expanded header gets the down icon and its bottom line turned back on,
					// overriding the value set just above.
					if (expandDevid != null && expandDevid.equals(amodel.devId)) {
						holde.iconImageView.setImageResource(R.mipmap.btn_down);
						holde.showBottomLine(true);
					}

					else {
						holde.iconImageView.setImageResource(R.mipmap.btn_jian);
					}
					holde.titleTextView.setText(amodel.camAlias);
					int colorid = isEnableItem(anItem) ? R.color.generalTextColor : R.color.disableStateColor;
					holde.titleTextView.setTextColor(ContextCompat.getColor(m_context, colorid));
				}
			}
		}
		
		/**
		 * Channel rows are enabled only when their identifier is not already bound; device headers
		 * only when LuDeviceStateCenter reports state 3 for the device id.
		 */
		private boolean isEnableItem(LuSettingItem anItem) {
			if (anItem.bHasBottomLine) {
				boolean contain = existIdentifys.contains(anItem.cellid);
				return !contain;
			}

			else {
				LuDeviceStateCenter sta = LuDeviceStateCenter.getInstance();
				int state = sta.stateForDevID(anItem.cellid);
				return state == 3;
			}
		}
	}

	/**
	 * Receives the chosen device id and channel; in camera mode the id may be null for "all" and
	 * the channel is always 0.
	 */
	public interface LuSelectDeviceDialogCallback {
		void willSelectDevice(String selectDevid, int channel);
	}
}
