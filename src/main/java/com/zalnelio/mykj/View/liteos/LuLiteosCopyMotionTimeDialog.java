/*
 * Presents a bottom-sheet checklist of the seven weekdays, Sunday through Saturday as indexes 0 to
 * 6, where the user picks which days receive a copy of one source day's motion-detect times. The
 * source day is pre-checked and locked. Taps on other rows go through itemClickedAction, which
 * flips their entry in selectMap and redraws the list. The adapter calls back into createHolder
 * and updateHolder to build and fill each row from mDataList and selectMap. Confirm reports the
 * checked target indexes together with the source index, and cancel just closes the sheet.
 */
package com.zalnelio.mykj.View.liteos;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalnelio.mykj.Adapter.ListViewItems.LuCheckItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuLiteosCopyMotionTimeDialog implements LuSettingAdapter.LuSettingAdapterCallback
{
    private final String g_week_0_cell = "g_week_0_cell";
    private final String g_week_1_cell = "g_week_1_cell";
    private final String g_week_2_cell = "g_week_2_cell";
    private final String g_week_3_cell = "g_week_3_cell";
    private final String g_week_4_cell = "g_week_4_cell";
    private final String g_week_5_cell = "g_week_5_cell";
    private final String g_week_6_cell = "g_week_6_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    public interface LuLiteosCopyMotionTimeDialogInterface {
        /**
         * Receives the checked target weekday indexes in ascending order, never including
         * indexFrom; the list can be empty.
         */
        void willCopy2Index(final List<Integer> copy2Indexs, int indexFrom);
    }
    LuLiteosCopyMotionTimeDialogInterface mInterface;

    private BottomSheetDialog bottomSheetDialog;
    private Context             m_context;
    /**
     * Source weekday index, 0 for Sunday through 6 for Saturday; it must be in that range or
     * weeks.get in the constructor throws.
     */
    int weekday;

    ListView mListView = null;
    private LuSettingAdapter    mListAdapter = null;
    /**
     * Rows in display order, seven check rows with a split row between each pair, 13 in all, so a
     * list position is not a weekday index.
     */
    private List<LuSettingItem> mDataList    = new ArrayList<LuSettingItem>();
    /**
     * Maps each week cell id to its localized day name; initTitleMap fills it.
     */
    private Map<String, String> mTitleMap    = new HashMap<String, String>();
    /**
     * Checked state by week cell id; a missing key counts as unchecked.
     */
    Map<String, Boolean> selectMap = new HashMap<>();

    public LuLiteosCopyMotionTimeDialog(Context context, int weekdayval, LuLiteosCopyMotionTimeDialogInterface interface2)
    {
        m_context = context;
        weekday = weekdayval;
        mInterface = interface2;

        this.bottomSheetDialog = LuUtils.onCreateBottomDialog(context, R.layout.view_liteos_copy_motion_time, true);
        // Back presses and outside taps do not close the sheet, so only the cancel and confirm
        // buttons end it.
        bottomSheetDialog.setCancelable(false);

        // 初始化每个cell的显示的名称
        initTitleMap();

        List<String> weeks = Arrays.asList(g_week_0_cell, g_week_1_cell, g_week_2_cell, g_week_3_cell, g_week_4_cell, g_week_5_cell, g_week_6_cell);
        // Pre-checks the source day; for example, weekdayval 1 marks g_week_1_cell, the Monday
        // row.
        String curWeekId = (String)weeks.get(weekday);
        selectMap.put(curWeekId, true);

        TextView tv_title = bottomSheetDialog.findViewById(R.id.tv_title);
        // initTitleMap must have run before this line, because the header is formatted with the
        // source day's name from mTitleMap.
        tv_title.setText(String.format(m_context.getString(R.string.liteos_motion_detect_time_copy_tip), mTitleMap.get(curWeekId)));

        LuSettingItem item;
        // Each check row carries its weekday index as an Integer tag, which itemClickedAction
        // reads back instead of the list position.
        item = new LuSettingItem(LuSettingItem.LuSettingItemType_check, g_week_0_cell, false); item.setTag(Integer.valueOf(0)); mDataList.add(item);
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, true));
        item = new LuSettingItem(LuSettingItem.LuSettingItemType_check, g_week_1_cell, false); item.setTag(Integer.valueOf(1)); mDataList.add(item);
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, true));
        item = new LuSettingItem(LuSettingItem.LuSettingItemType_check, g_week_2_cell, false); item.setTag(Integer.valueOf(2)); mDataList.add(item);
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, true));
        item = new LuSettingItem(LuSettingItem.LuSettingItemType_check, g_week_3_cell, false); item.setTag(Integer.valueOf(3)); mDataList.add(item);
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, true));
        item = new LuSettingItem(LuSettingItem.LuSettingItemType_check, g_week_4_cell, false); item.setTag(Integer.valueOf(4)); mDataList.add(item);
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, true));
        item = new LuSettingItem(LuSettingItem.LuSettingItemType_check, g_week_5_cell, false); item.setTag(Integer.valueOf(5)); mDataList.add(item);
        mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, true));
        item = new LuSettingItem(LuSettingItem.LuSettingItemType_check, g_week_6_cell, false); item.setTag(Integer.valueOf(6)); mDataList.add(item);

        mListView = bottomSheetDialog.findViewById(R.id.listview);
        mListAdapter = new LuSettingAdapter(m_context);
        mListAdapter.setInterface(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClickedAction(position);
            }
        });

        mListAdapter.setDataList(mDataList);

        bottomSheetDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final List<Integer> copy2Indexs = new ArrayList<>();
                final List<String> weeks = Arrays.asList(g_week_0_cell, g_week_1_cell, g_week_2_cell, g_week_3_cell, g_week_4_cell, g_week_5_cell, g_week_6_cell);
                // Walks the indexes in order, skipping the source day. With source 1 and Wednesday
                // and Friday checked, copy2Indexs is [3, 5] and indexFrom is 1.
                for (int index = 0; index <= 6; index++) {
                    String weekId = (String)weeks.get(index);
                    if (index != weekday && selectMap.containsKey(weekId) && selectMap.get(weekId).booleanValue()) {
                        copy2Indexs.add(index);
                    }
                }
                if (mInterface != null) {
                    mInterface.willCopy2Index(copy2Indexs, weekday);
                }
                // The sheet closes after confirm even when no callback is set.
                bottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Builds the id-to-name table used for the row titles and the header, with index 0 as Sunday.
     */
    public void initTitleMap()
    {
        mTitleMap.put(g_week_0_cell, m_context.getString(R.string.liteos_week_sunday));
        mTitleMap.put(g_week_1_cell, m_context.getString(R.string.liteos_week_monday));
        mTitleMap.put(g_week_2_cell, m_context.getString(R.string.liteos_week_tuesday));
        mTitleMap.put(g_week_3_cell, m_context.getString(R.string.liteos_week_wednesday));
        mTitleMap.put(g_week_4_cell, m_context.getString(R.string.liteos_week_thursday));
        mTitleMap.put(g_week_5_cell, m_context.getString(R.string.liteos_week_friday));
        mTitleMap.put(g_week_6_cell, m_context.getString(R.string.liteos_week_saturday));
    }

    @Override
    public Object createHolder(int position, View fatherView)
    {
        // Only check rows get a holder here; split rows return null.
        LuSettingItem setItem = (LuSettingItem)mDataList.get(position);
        if (setItem.celltype == LuSettingItem.LuSettingItemType_check) {
            LuCheckItemViewHolde itemViewHolde = new LuCheckItemViewHolde(m_context, fatherView, true);
            return itemViewHolde;
        } else {
            return null;
        }
    }

    @Override
    public void updateHolder(int position, Object Holder)
    {
        LuSettingItem setItem = (LuSettingItem)mDataList.get(position);
        if (setItem.celltype == LuSettingItem.LuSettingItemType_check)
        {
            LuCheckItemViewHolde checkItemViewHolde = (LuCheckItemViewHolde)Holder;
            // The title comes from mTitleMap and the check mark from selectMap, so each refresh
            // shows the current selection.
            checkItemViewHolde.titleTextView.setText((String)mTitleMap.get(setItem.cellid));
            checkItemViewHolde.showBottomLine(setItem.bHasBottomLine);
            boolean bCheck = false;
            if (selectMap.containsKey(setItem.cellid)) {
                bCheck = selectMap.get(setItem.cellid).booleanValue();
            }
            checkItemViewHolde.setChecked(bCheck, false);
        }
    }

    public void itemClickedAction(int position)
    {
        LuSettingItem setItem = (LuSettingItem)mDataList.get(position);
        if (setItem == null) {
            return;
        }

        final List<String> weeks = Arrays.asList(g_week_0_cell, g_week_1_cell, g_week_2_cell, g_week_3_cell, g_week_4_cell, g_week_5_cell, g_week_6_cell);
        // Split rows all use g_general_split_cell, which is not in weeks, so taps on them change
        // nothing.
        if (!weeks.contains(setItem.cellid)) {
            return;
        }

        // The tag gives the weekday; for example, position 4 is the Tuesday row with tag 2. This
        // local shadows the field, so the source index is read through this.weekday.
        int weekday = (int)setItem.getTag();
        // the source day stays selected and cannot be toggled
        if (weekday != this.weekday) {
            boolean isHistory = false;
            if (selectMap.containsKey(setItem.cellid)) {
                isHistory = selectMap.get(setItem.cellid).booleanValue();
            }
            // An absent entry reads as false, so the first tap on a day checks it and the next tap
            // unchecks it.
            isHistory = !isHistory;
            selectMap.put(setItem.cellid, Boolean.valueOf(isHistory));
        }

        // Tells the adapter the data changed so the rows pick up the new selectMap state; this
        // also runs after taps on the locked source day.
        mListAdapter.notifyDataSetChanged();
    }
}
