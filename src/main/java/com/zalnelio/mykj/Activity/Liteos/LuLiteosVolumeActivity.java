/*
 * Shows a settings list for speaker volume, microphone volume and, on one device type, doorbell
 * ring volume, plus an LED switch. Slider and switch edits change devInfoModel right away, but
 * nothing goes to the camera until the save button is pressed. reloadData fixes the row order, and
 * createHolder and updateHolder look rows up by that same position. Each row's cell id rides in
 * the view tag, so listeners know which field to change. saveBtnAction registers mSetCallback
 * before sending, and the callback removes itself on the first result and reports success or
 * failure on the UI thread.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import butterknife.BindView;

import com.zalnelio.mykj.Adapter.ListViewItems.LuCornerButtonItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSliderItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTipStringItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.linkwil.easycamsdk.EasyCamApi;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuLiteosVolumeActivity extends LuLiteosSettingBasicActivity
        implements LuSettingAdapter.LuSettingAdapterCallback {

    /**
     * Cell ids are keys into mTitleMap and view tags, and they are compared in switch case labels,
     * which works because these final fields are initialized with string literals and so are
     * compile-time constants.
     */
    final private String g_speaker_volume_cell = "g_speak_volume_cell";
    final private String g_mic_volume_cell = "g_mic_volume_cell";
    final private String g_ring_volume_cell = "g_ring_volume_cell";
    final private String g_led_cell = "g_led_cell";
    final private String g_tip_info_cell = "g_tip_info_cell";
    final private String g_save_btn_cell = "g_save_btn_cell";
    /**
     * Every split row shares this id; it has no entry in mTitleMap and createHolder returns null
     * for it.
     */
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView;
    private LuSettingAdapter mListAdapter = null;

    /**
     * Rows in display order, rebuilt by reloadData and indexed by list position in createHolder
     * and updateHolder.
     */
    private List<LuSettingItem> mDataList = new ArrayList<LuSettingItem>();
    private Map<String, String> mTitleMap = new HashMap<String, String>();

    /**
     * One-shot handler for the save command's result; registered in saveBtnAction and removed
     * either here on the first result or in onDestroy.
     */
    EasyCamApi.CommandResultCallback mSetCallback = new EasyCamApi.CommandResultCallback() {
        @Override
        public void onCommandResult(int handle, final int errCode, String data, int seq) {
            // Unregisters first, so a later result does not close the dialog or show a message a
            // second time.
            EasyCamApi.getInstance().removeCommandResultCallback(mSetCallback);
            LuLog.d(TAG, "mCmdCallback, handle = " + handle + "errCode = " + errCode + " data = " + data + " seq = " + seq);
            // A negative errCode is reported as a failed save, zero or above as success; both
            // branches post the dialog and message work with runOnUiThread so it runs on the main
            // thread whichever thread delivers the result.
            if (errCode < 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        showMessage(m_context, R.string.global_save_failed);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        showMessage(m_context, R.string.global_save_succeed);
                    }
                });
            }
        }
    };


    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applayCustomActionBar(getString(R.string.liteos_setting_tip_and_light));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        setupSubviews();
    }

    @Override
    public void onDestroy() {
        // Removes the save callback in case the screen closes before any result arrived, so a late
        // result no longer reaches this activity's dialog.
        EasyCamApi.getInstance().removeCommandResultCallback(mSetCallback);
        super.onDestroy();
    }

    public void setupSubviews() {
        // The cast relies on the list sitting in a LinearLayout; the general_margin_15 dimension
        // is applied as both start and end margin.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.general_margin_15));
        layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.general_margin_15));
        mListView.setLayoutParams(layoutParams);

        // The adapter is linked to this callback before reloadData passes it rows, since it builds
        // and fills rows through createHolder and updateHolder.
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        // Titles are filled before the first reloadData so updateHolder finds them.
        initTitleMap();
        reloadData();
    }

    private void initTitleMap() {
        mTitleMap.put(g_speaker_volume_cell, getString(R.string.liteos_setting_speaker_volume));
        mTitleMap.put(g_mic_volume_cell, getString(R.string.liteos_setting_mic_volume));
        mTitleMap.put(g_led_cell, getString(R.string.liteos_setting_led_power));
        mTitleMap.put(g_ring_volume_cell, getString(R.string.liteos_doorbell_volume));
        mTitleMap.put(g_tip_info_cell, getString(R.string.liteos_led_switch_tip));
        mTitleMap.put(g_save_btn_cell, getString(R.string.global_save));
    }

    /**
     * Rebuilds the rows from scratch. Without devType 8 there are 9 rows: split, speaker slider,
     * split, mic slider, split, LED switch, tip, split, save button. With devType 8 a split and
     * the ring slider follow the mic slider, giving 11 rows and moving the save button from index
     * 8 to 10.
     */
    private void reloadData() {
        mDataList.clear();

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_slider, g_speaker_volume_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_slider, g_mic_volume_cell, false));
        // Only devType 8 gets the ring volume slider, so only there can ringVolume be changed on
        // this screen.
        if (mCamModel.devType == 8) {
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
            mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_slider, g_ring_volume_cell, false));
        }

        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_switch, g_led_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_tip, g_tip_info_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_button, g_save_btn_cell, false));

        mListAdapter.setDataList(this.mDataList);
    }

    @Override
    public void didLoadDeviceInfo() {
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public Object createHolder(final int index, View convertView) {
        LuSettingItem item = mDataList.get(index);
        if (item.celltype == LuSettingItem.LuSettingItemType_corner_switch) {
            final LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, convertView, true);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cellID = (String) v.getTag();
                    // getOn() true stores 0 and false stores 1, the opposite of the state read at
                    // click time; reloadData then rebuilds the rows so updateHolder redraws the
                    // switch from ledSwitch.
                    int on = holder.getOn() ? 0 : 1;
                    switch (cellID) {
                        case g_led_cell:
                            devInfoModel.ledSwitch = on;
                            break;
                    }
                    reloadData();
                }
            });
            return holder;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_corner_slider) {
            final LuSliderItemViewHolde holder = new LuSliderItemViewHolde(m_context, convertView, true);
            // Range is 0 to 100 and progress is stored with no scaling, e.g. moving the mic row to
            // 40 sets micVolume to 40.
            holder.seekbar.setMax(100);
            holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    LuLog.d(TAG, "onProgressChanged" + progress);
                    // The tag is the cell id set in updateHolder; an id that matches no branch
                    // only updates the label.
                    String cellId = (String) seekBar.getTag();
                    if (cellId.equals(g_mic_volume_cell)) {
                        devInfoModel.micVolume = progress;
                    } else if (cellId.equals(g_speaker_volume_cell)) {
                        devInfoModel.talkVol = progress;
                    } else if (cellId.equals(g_ring_volume_cell)) {
                        devInfoModel.ringVolume = progress;
                    }
                    holder.valueTextView.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    LuLog.d(TAG, "onStartTrackingTouch");
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LuLog.d(TAG, "onStopTrackingTouch");
                }
            });
            return holder;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_tip) {
            return new LuTipStringItemViewHolde(convertView);
        } else if (item.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde holde = new LuCornerButtonItemViewHolde(convertView);
            holde.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slider and switch changes stay in devInfoModel until this button sends them.
                    saveBtnAction();
                }
            });
            return holde;
        }
        return null;
    }

    @Override
    public void updateHolder(int index, Object holder) {
        // Split rows have no holder and are skipped here.
        if (holder == null)
            return;
        LuSettingItem item = mDataList.get(index);
        if (item == null)
            return;
        if (item.celltype == LuSettingItem.LuSettingItemType_corner_switch) {
            LuSwitcherItemViewHolde hd = (LuSwitcherItemViewHolde) holder;
            hd.titleTextView.setText(mTitleMap.get(item.cellid));
            hd.showBottomLine(item.bHasBottomLine);
            hd.switcherButton.setTag(item.cellid);

            hd.setLeftImageResid(R.mipmap.icon_zhi);
            switch (item.cellid) {
                case g_led_cell:
                    hd.setOn((devInfoModel.ledSwitch == 1));
                    break;
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_corner_slider) {
            LuSliderItemViewHolde hd = (LuSliderItemViewHolde) holder;
            hd.titleTextView.setText(mTitleMap.get(item.cellid));
            hd.showBottomLine(item.bHasBottomLine);
            hd.seekbar.setTag(item.cellid);

            switch (item.cellid) {
                case g_mic_volume_cell:
                    hd.setLeftImageResid(R.mipmap.icon_mai);
                    hd.seekbar.setProgress(devInfoModel.micVolume);
                    hd.valueTextView.setText("" + devInfoModel.micVolume);
                    break;
                case g_speaker_volume_cell:
                    hd.setLeftImageResid(R.mipmap.icon_yang);
                    hd.seekbar.setProgress(devInfoModel.talkVol);
                    hd.valueTextView.setText("" + devInfoModel.talkVol);
                    break;
                case g_ring_volume_cell:
                    hd.setLeftImageResid(R.mipmap.icon_yang);
                    hd.seekbar.setProgress(devInfoModel.ringVolume);
                    hd.valueTextView.setText("" + devInfoModel.ringVolume);
                    break;
            }
        } else if (item.celltype == LuSettingItem.LuSettingItemType_tip) {
            LuTipStringItemViewHolde hd = (LuTipStringItemViewHolde) holder;
            hd.titleTextView.setText(mTitleMap.get(item.cellid));
        } else if (item.celltype == LuSettingItem.LuSettingItemType_button) {
            LuCornerButtonItemViewHolde hd = (LuCornerButtonItemViewHolde) holder;
            hd.confirmButton.setText(mTitleMap.get(item.cellid));
        }
    }

    public void itemClickedAction(int idx) {
        LuSettingItem item = mDataList.get(idx);
    }

    /**
     * Shows the loading dialog, registers mSetCallback, then sends devInfoModel.saveParam() as the
     * payload. The callback is added before sending so an early reply is not missed, and 0x201 is
     * passed to both calls so the callback is tied to this command.
     */
    void saveBtnAction() {
        mDialog.showLoad(m_context, null, 0, -1L, null);
        EasyCamApi.getInstance().addCommandResultCallback(mSetCallback, 0x201);
        // A secret string is set only when the camera model carries one.
        if (mCamModel.encrypt != null) {
            EasyCamApi.getInstance().SetSecretString(mCamModel.encrypt);
        }
        String param = devInfoModel.saveParam();
        EasyCamApi.getInstance().sendCommand(loginHandler,
                param, param.length(), 0x201);
    }

}
