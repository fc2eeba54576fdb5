/*
 * Shows a weekly motion-alarm schedule as a list with seven weekday rows (Sunday to Saturday),
 * each preceded by a split row. Tapping a weekday expands it into four detail rows of six hours
 * each, and tapping it again collapses it. The rows read and write the static per-day arrays
 * `_pirWeek0Time` … `_pirWeek6Time` of `LuLiteosAlarmSettingActivity` directly, so edits land in
 * shared state rather than in this activity. Saving is handed back through the static `mInterface`
 * when `willEnterEditMode` fires.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Adapter.ListViewItems.LuLiteosMotiontimeItemViewHolde;
import com.zalnelio.mykj.Adapter.ListViewItems.LuLiteosWeektimeItemViewHolde;
import com.zalnelio.mykj.Adapter.LuSettingAdapter;
import com.zalnelio.mykj.Adapter.LuSettingItem;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.liteos.LuLiteosCopyMotionTimeDialog;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LuLiteosAlarmTimeSettingActivity extends LuBasicActivity implements LuSettingAdapter.LuSettingAdapterCallback {

    /**
     * Callback that lets another screen persist the shared week-time arrays when this screen asks
     * to save.
     */
    public interface LuLiteosAlarmTimeSettingActivityInterface{
        void willSaveTimeInfo();
    }
    /**
     * Static, so whoever sets it must clear or replace it; `willEnterEditMode` skips the call
     * while it is null.
     */
    public static LuLiteosAlarmTimeSettingActivityInterface mInterface;

    /**
     * Cell ids whose digit is the day index, 0 = Sunday through 6 = Saturday, matching
     * `initTitleMap` and the tag set in `reloadData`.
     */
    private final String g_week_0_cell = "g_week_0_cell";
    private final String g_week_1_cell = "g_week_1_cell";
    private final String g_week_2_cell = "g_week_2_cell";
    private final String g_week_3_cell = "g_week_3_cell";
    private final String g_week_4_cell = "g_week_4_cell";
    private final String g_week_5_cell = "g_week_5_cell";
    private final String g_week_6_cell = "g_week_6_cell";
    private final String g_general_split_cell = "g_general_split_cell";

    @BindView(R.id.listview)
    ListView mListView = null;
    private LuSettingAdapter mListAdapter = null;
    private List<LuSettingItem> mDataList = new ArrayList<>();
    /**
     * Maps weekday cell ids to localized day names shown in the weekday rows.
     */
    private Map<String, String> mTitleMap = new HashMap<>();

    public LuCameraModel mCamModel = null;
    /**
     * Id of the single expanded weekday row, or null when all rows are collapsed.
     */
    public String expandCellid = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_root_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller supplies the bar title as the "title" extra and the camera as the "devid"
        // extra.
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        applayCustomActionBar(title);
        LuActionBar actionBar = (LuActionBar)mActionBar;
        // Labels the right action-bar button as Save.
        actionBar.setNormalRightBtnText(this.getString(R.string.global_save));

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar();

        //根据camid获取相机对象
        String devid = intent.getStringExtra("devid");
        this.mCamModel = LuDataCenter.getInstance().camModelForDevID(devid);

        this.setupSubviews();
        this.reloadData();
    }

    @Override
    public void willReturnBack() {
        super.willReturnBack();
    }

    public void setupSubviews() {
        super.setupSubviews();
        // The cast requires the list view's parent to be a `LinearLayout`; any other parent throws
        // `ClassCastException`.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.mListView.getLayoutParams();
        params.setMarginStart((int)this.getResources().getDimension(R.dimen.general_margin_15));
        params.setMarginEnd((int)this.getResources().getDimension(R.dimen.general_margin_15));
        this.mListView.setLayoutParams(params);
        this.mListAdapter = new LuSettingAdapter(this.m_context);
        this.mListAdapter.setInterface(this);

        this.mListView.setAdapter(this.mListAdapter);
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                itemClickedAction(position);
            }
        });

        this.initTitleMap();
        // `onCreate` calls `reloadData` again after this, which rebuilds the same rows.
        this.reloadData();
    }

    public void reloadData() {
        // Rebuilds the row list from scratch. Collapsed it holds 14 rows (split plus weekday per
        // day). With one day expanded it holds 18.
        synchronized (this.mDataList) {
            this.mDataList.clear();
            List<String> weekArr = Arrays.asList(g_week_0_cell, g_week_1_cell, g_week_2_cell, g_week_3_cell, g_week_4_cell, g_week_5_cell, g_week_6_cell);
            for (int wi=0; wi<weekArr.size(); wi++){
                // A split row goes before every weekday so the days appear as separate sections.
                this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_split_section, g_general_split_cell, true));

                LuSettingItem item = new LuSettingItem(LuSettingItem.LuSettingItemType_liteos_weektime, weekArr.get(wi), false);
                // The day index tag is how `updateHolder` and the copy dialog pick that day's
                // array out of the seven static arrays.
                item.setTag(wi);
                this.mDataList.add(item);
                // Only the day matching `expandCellid` gets detail rows, so at most one day is
                // open at a time.
                if (this.expandCellid != null && this.expandCellid.equals(weekArr.get(wi))){
                    // Detail cell ids encode "day_block". For example, "2_3" is day 2 (Tuesday),
                    // block 3.
                    this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_liteos_motion_time_detail, wi+"_0", false));
                    this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_liteos_motion_time_detail, wi+"_1", false));
                    this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_liteos_motion_time_detail, wi+"_2", false));
                    this.mDataList.add(new LuSettingItem(LuSettingItem.LuSettingItemType_liteos_motion_time_detail, wi+"_3", false));
                }
            }
            // The adapter gets the same list object, so positions it reports index straight into
            // `mDataList`.
            this.mListAdapter.setDataList(this.mDataList);
        }
    }

    public void initTitleMap(){
        this.mTitleMap.put(this.g_week_0_cell, this.getString(R.string.liteos_week_sunday));
        this.mTitleMap.put(this.g_week_1_cell, this.getString(R.string.liteos_week_monday));
        this.mTitleMap.put(this.g_week_2_cell, this.getString(R.string.liteos_week_tuesday));
        this.mTitleMap.put(this.g_week_3_cell, this.getString(R.string.liteos_week_wednesday));
        this.mTitleMap.put(this.g_week_4_cell, this.getString(R.string.liteos_week_thursday));
        this.mTitleMap.put(this.g_week_5_cell, this.getString(R.string.liteos_week_friday));
        this.mTitleMap.put(this.g_week_6_cell, this.getString(R.string.liteos_week_saturday));
    }

    // LuSettingAdapterCallback
    public Object createHolder(int pos, View itemView) {
        // Split rows fall through and get a null holder, which `updateHolder` ignores.
        LuSettingItem item = this.mDataList.get(pos);
        if (item.celltype == LuSettingItem.LuSettingItemType_liteos_weektime) {
            LuLiteosWeektimeItemViewHolde holde = new LuLiteosWeektimeItemViewHolde(this.m_context,itemView);
            holde.mListAdapter = this.mListAdapter;
            // The copy link opens a dialog seeded with this row's day index.
            holde.copyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LuLiteosCopyMotionTimeDialog copyDialog = new LuLiteosCopyMotionTimeDialog(m_context, (Integer)item.getTag(), new LuLiteosCopyMotionTimeDialog.LuLiteosCopyMotionTimeDialogInterface() {
                        @Override
                        public void willCopy2Index(List<Integer> indexes, int oriIndex) {
                            // The array holds references to the shared static arrays, so writing
                            // into an element changes the schedule itself.
                            int[][] alarmWeekTimeArr = new int[][]{LuLiteosAlarmSettingActivity._pirWeek0Time, LuLiteosAlarmSettingActivity._pirWeek1Time, LuLiteosAlarmSettingActivity._pirWeek2Time, LuLiteosAlarmSettingActivity._pirWeek3Time, LuLiteosAlarmSettingActivity._pirWeek4Time, LuLiteosAlarmSettingActivity._pirWeek5Time, LuLiteosAlarmSettingActivity._pirWeek6Time};
                            List<int[]> weektimeList = Arrays.asList(alarmWeekTimeArr);
                            int[] oriweektime = weektimeList.get(oriIndex);
                            for (int ti=0; ti<indexes.size(); ti++){
                                int[] destweektime = weektimeList.get(indexes.get(ti));
                                // Only element 0 of the source day's array is copied into each
                                // chosen day's array.
                                destweektime[0] = oriweektime[0];
                            }
                            // Redraws every row so the copied values show up.
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            return holde;
        } else if (item.celltype == LuSettingItem.LuSettingItemType_liteos_motion_time_detail) {
            LuLiteosMotiontimeItemViewHolde holde = new LuLiteosMotiontimeItemViewHolde(itemView);
            holde.mListAdapter = this.mListAdapter;
            return holde;
        }
        return null;
    }

    public void updateHolder(int pos, Object h) {
        if (h == null) {
            return;
        }
        LuSettingItem item = this.mDataList.get(pos);
        if (null == item) {
            return;
        }
        // Same day-index ordering as the tags, so `get(tag)` returns that day's live array.
        int[][] alarmWeekTimeArr = new int[][]{LuLiteosAlarmSettingActivity._pirWeek0Time, LuLiteosAlarmSettingActivity._pirWeek1Time, LuLiteosAlarmSettingActivity._pirWeek2Time, LuLiteosAlarmSettingActivity._pirWeek3Time, LuLiteosAlarmSettingActivity._pirWeek4Time, LuLiteosAlarmSettingActivity._pirWeek5Time, LuLiteosAlarmSettingActivity._pirWeek6Time};
        List<int[]> weektimeList = Arrays.asList(alarmWeekTimeArr);

        if (item.celltype == LuSettingItem.LuSettingItemType_liteos_weektime) {
            LuLiteosWeektimeItemViewHolde holde = (LuLiteosWeektimeItemViewHolde) h;
            holde.titleTextView.setText(this.mTitleMap.get(item.cellid));
            holde.setPirWeekTime(weektimeList.get((Integer)item.getTag()));

            // The icon reflects whether this weekday is the expanded one.
            holde.iconImageView.setImageResource((this.expandCellid!=null && this.expandCellid.equals(item.cellid))?R.mipmap.liteos_expand:R.mipmap.liteos_fold);
        } else if (item.celltype == LuSettingItem.LuSettingItemType_liteos_motion_time_detail) {
            LuLiteosMotiontimeItemViewHolde holde = (LuLiteosMotiontimeItemViewHolde) h;
            // The cell id is "day_block". For "3_2", weektag is 3 and sethour is 12, so the label
            // reads "12:00-17:59" and the holder edits Wednesday's array starting at hour 12.
            String[] celltags = item.cellid.split("_");
            int weektag = Integer.parseInt(celltags[0]);
            int sethour = 6*Integer.parseInt(celltags[1]);
            holde.tv_duration.setText(String.format(Locale.ENGLISH, "%02d:00-%02d:59", sethour, sethour + 5));
            // The holder receives the block's first hour and the whole day array, so its edits go
            // into shared state.
            holde.setPirWeekTime(sethour, weektimeList.get(weektag));
        }
    }

    /**
     * Only weekday rows react. Split and detail rows are filtered out by the `weekArr` check.
     */
    public void itemClickedAction(int p) {
        LuSettingItem item = this.mDataList.get(p);
        if (null == item) {
            return;
        }

        List<String> weekArr = Arrays.asList(g_week_0_cell, g_week_1_cell, g_week_2_cell, g_week_3_cell, g_week_4_cell, g_week_5_cell, g_week_6_cell);
        if (!weekArr.contains(item.cellid)){
            return;
        }

        // Tapping the expanded day collapses it. Tapping another day moves the expansion there.
        if (this.expandCellid!=null && this.expandCellid.equals(item.cellid)){
            this.expandCellid = null;
        }else{
            this.expandCellid = item.cellid;
        }
        // The list is rebuilt because the number of rows changes when a day expands or collapses.
        this.reloadData();
    }

    @Override
    public void willEnterEditMode(boolean enterState) {
        if (LuLiteosAlarmTimeSettingActivity.mInterface != null){
            LuLiteosAlarmTimeSettingActivity.mInterface.willSaveTimeInfo();
        }
    }
}
