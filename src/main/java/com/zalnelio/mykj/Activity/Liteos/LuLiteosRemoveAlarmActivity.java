/*
 * Shows one switch that sets devInfoModel.removeAlarm on the camera, and puts the old value back
 * if the save fails. setupSubviews fills mTitleMap, sets up the adapter and builds the rows
 * through reloadData. The adapter then calls createHolder and updateHolder to draw each row.
 * Tapping the switch changes the model first and then calls saveBtnAction, which registers
 * mSetCallback and sends the full parameter set. mSetCallback unregisters itself on its first
 * result, closes the loading dialog and reports the outcome. devInfoModel, mCamModel, loginHandler
 * and mDialog come from LuLiteosSettingBasicActivity.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.zalnelio.mykj.Adapter.ListViewItems.LuSwitcherItemViewHolde;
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

public class LuLiteosRemoveAlarmActivity extends LuLiteosSettingBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback{
    /**
     * Cell ids are used three ways: as keys into mTitleMap, as the tag on the switch button, and
     * as the case labels the click handler switches on.
     */
    private final String g_remove_alarm_cell = "g_remove_alarm_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    /**
     * 界面相关属性
     */
    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Only the switch cell has a title here; updateHolder looks titles up only for switch rows, so
     * the split cell never needs an entry.
     */
    private Map<String, String> mTitleMap = new HashMap<>();
    private int mRemoveAlarmBeforeSave;

    /**
     * callback
     */
    EasyCamApi.CommandResultCallback mSetCallback = new EasyCamApi.CommandResultCallback() {

        // Any negative errCode counts as a failed save; zero or any positive value counts as
        // success.
        @Override
        public void onCommandResult(int handle, int errCode, String data, int seq) {
            // The callback removes itself before anything else, so it handles one result per
            // saveBtnAction call. onDestroy also removes it in case no result ever comes.
            EasyCamApi.getInstance().removeCommandResultCallback(mSetCallback);
            LuLog.d(TAG, "mCmdCallback, handle = " + handle + "errCode = " + errCode  + " data = " + data  + " seq = " + seq);
            if(errCode < 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        // The model was changed before sending, so on failure it is reset to the
                        // saved value. reloadData then gives the rows to the adapter again so the
                        // switch shows that value.
                        devInfoModel.removeAlarm = mRemoveAlarmBeforeSave;
                        reloadData();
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
        applayCustomActionBar(getString(R.string.liteos_remove_alarm));

        // 刘海屏全面屏设置
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();
        setupSubviews();
    }

    @Override
    public void onDestroy() {
        // Unregistering here covers a save whose reply is still pending when the screen closes.
        EasyCamApi.getInstance().removeCommandResultCallback(mSetCallback);
        super.onDestroy();
    }

    @Override
    public void setupSubviews() {
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        ll.setMarginStart((int) getResources().getDimension(R.dimen.general_margin_15));
        ll.setMarginEnd((int) getResources().getDimension(R.dimen.general_margin_15));
        mListView.setLayoutParams(ll);
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });
        // The titles must be in place before the first reloadData, because updateHolder reads
        // mTitleMap to label the switch.
        initTitleMap();
        reloadData();
    }

    // 元素标题map
    private void initTitleMap() {
        mTitleMap.put(g_remove_alarm_cell, getString(R.string.liteos_remove_alarm));
    }


    // 刷新数据
    private void reloadData() {
        // The list is rebuilt from scratch every time and always has exactly two rows: a split
        // section followed by the switch.
        mDataList.clear();
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, false));
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_corner_switch, g_remove_alarm_cell, false));
        mListAdapter.setDataList(mDataList);
    }

    @Override
    public void didLoadDeviceInfo() {
        // Called once the base class has device info; redrawing the rows lets updateHolder show
        // the loaded removeAlarm value.
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public Object createHolder(int position, View convertView) {
        LuSettingItem item = mDataList.get(position);
        // Only switch rows get a holder. Split rows return null, and updateHolder returns early
        // for a null holder.
        if(item.celltype == LuSettingItem.LuSettingItemType_corner_switch) {
            LuSwitcherItemViewHolde holder = new LuSwitcherItemViewHolde(m_context, convertView, true);
            holder.switcherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is the cell id that updateHolder put on the button.
                    final String cellid = (String)view.getTag();
                    // The new state is the opposite of what the switch shows now. A switch showing
                    // on gives 0, and one showing off gives 1.
                    final int state = holder.getOn() ? 0 : 1;
                    switch (cellid) {
                        case g_remove_alarm_cell:
                            // The model is changed before saveBtnAction, so saveParam carries the
                            // new value. The old value is kept so mSetCallback can put it back if
                            // the save fails.
                            mRemoveAlarmBeforeSave = devInfoModel.removeAlarm;
                            devInfoModel.removeAlarm = state;
                            saveBtnAction();
                            break;
                        default:
                            break;
                    }
                    // Redraws the switch from the model straight away, before the camera has
                    // replied.
                    reloadData();
                }
            });
            return holder;
        }
        return null;
    }

    @Override
    public void updateHolder(int position, Object holder) {
        if(holder == null) {
            return;
        }

        LuSettingItem item = mDataList.get(position);
        if(item == null) {
            return;
        }
        if(item.celltype == LuSettingItem.LuSettingItemType_corner_switch) {
            LuSwitcherItemViewHolde switcherHolder =  (LuSwitcherItemViewHolde)holder;
            switcherHolder.titleTextView.setText(mTitleMap.get(item.cellid));
            switcherHolder.showBottomLine(item.bHasBottomLine);
            switcherHolder.switcherButton.setTag(item.cellid);
            switch (item.cellid) {
                case g_remove_alarm_cell:
                    // Only removeAlarm == 1 shows as on; every other value shows as off.
                    switcherHolder.setOn(devInfoModel.removeAlarm == 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A tap on a row only looks up its item. Toggling goes through the switch's own listener in
     * createHolder.
     */
    public void itemClickedAction(int position) {
        LuSettingItem item = mDataList.get(position);
    }

    // 保存已更改的信息
    void saveBtnAction() {
        // The loading dialog stays up until mSetCallback closes it, on either outcome.
        mDialog.showLoad(m_context, null, 0, -1, null);
        // The callback is registered before sendCommand so that the reply cannot arrive first. Its
        // number is the same as the last argument of the sendCommand call below.
        EasyCamApi.getInstance().addCommandResultCallback(mSetCallback, 514);
        if (mCamModel.encrypt != null) {
            EasyCamApi.getInstance().SetSecretString(mCamModel.encrypt);
        }
        // saveParam builds the command from the whole model, so it already carries the removeAlarm
        // value set in the click handler.
        String commandStr = devInfoModel.saveParam();
        EasyCamApi.getInstance().sendCommand(loginHandler,commandStr, commandStr.length(), 514);
    }
}
